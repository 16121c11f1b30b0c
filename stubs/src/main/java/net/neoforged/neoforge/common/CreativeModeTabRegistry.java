// Stand-in for NeoForge's CreativeModeTabRegistry: the creative tabs in menu order.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabRegistry {
    private CreativeModeTabRegistry() {}

    /**
     * Keeps registry order, while NeoForge sorts tabs by their ordering constraints.
     */
    public static List<CreativeModeTab> getSortedCreativeModeTabs() {
        List<CreativeModeTab> tabs = new ArrayList<>();
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tabs::add);
        return tabs;
    }
}
