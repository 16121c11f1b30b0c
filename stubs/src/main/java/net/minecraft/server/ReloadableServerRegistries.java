// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables of the last completed reload.
package net.minecraft.server;

import java.util.Collection;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static class Holder {
        private final Map<ResourceLocation, LootTable> lootTables;
        private final HolderLookup.Provider lookup = new HolderLookup.Provider();

        public Holder(Map<ResourceLocation, LootTable> lootTables) {
            this.lootTables = lootTables;
        }

        public HolderLookup.Provider get() {
            return lookup;
        }

        /** Loot tables are the only reloadable registry here. */
        public Collection<ResourceLocation> getKeys(ResourceKey<? extends Registry<?>> registry) {
            return lootTables.keySet();
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }
    }
}
