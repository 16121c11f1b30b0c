// Stand-in for Minecraft's CreativeModeTabs: builds every tab's contents, the operator tab only for those who may use it.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("op_blocks"));

    private CreativeModeTabs() {}

    /**
     * Rebuilds every tab on each call and returns nothing, whereas the game's method returns a
     * boolean and skips the rebuild when its inputs are unchanged.
     */
    public static void tryRebuildTabContents(FeatureFlagSet features, boolean hasPermissions, HolderLookup.Provider registries) {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(hasPermissions || !OP_BLOCKS.location().equals(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab)));
        }
    }
}
