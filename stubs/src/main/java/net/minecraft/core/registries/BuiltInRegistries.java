// Stand-in for Minecraft's BuiltInRegistries: items and creative tabs, filled from the stand-in's vanilla data.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

import standin.Vanilla;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>();

    static {
        Vanilla.registerItemsAndTabs(ITEM, CREATIVE_MODE_TAB);
    }

    private BuiltInRegistries() {}
}
