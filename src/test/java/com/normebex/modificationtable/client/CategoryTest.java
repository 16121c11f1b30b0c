/*
 * Checks how Category sorts loot table ids into tabs, what the All tab includes, and the display
 * names built from ids.
 */
package com.normebex.modificationtable.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class CategoryTest {
    private static ResourceLocation id(String id) {
        return ResourceLocation.tryParse(id);
    }

    @Test
    void theFirstMatchingRuleDecides() {
        // The namespace rule comes first, so mob_loot_bags:chests/fishing is a loot bag;
        // fishing_hut beats chests, and blocks/chest beats blocks.
        assertEquals(Category.LOOT_BAGS, Category.of(id("mob_loot_bags:chests/fishing")));
        assertEquals(Category.FISHING, Category.of(id("minecraft:chests/fishing_hut")));
        assertEquals(Category.ARCHAEOLOGY, Category.of(id("minecraft:archaeology/desert_pyramid")));
        assertEquals(Category.CHESTS, Category.of(id("minecraft:blocks/chest")));
        assertEquals(Category.MOB_DROPS, Category.of(id("minecraft:entities/zombie")));
        assertEquals(Category.BLOCKS, Category.of(id("minecraft:blocks/stone")));
        assertEquals(Category.OTHER, Category.of(id("minecraft:gameplay/cat_morning_gift")));
    }

    @Test
    void allHidesBlocksThatTheirOwnTabShows() {
        assertFalse(Category.ALL.contains(id("minecraft:blocks/stone")));
        assertTrue(Category.BLOCKS.contains(id("minecraft:blocks/stone")));
        assertTrue(Category.ALL.contains(id("minecraft:entities/zombie")));
    }

    @Test
    void friendlyNamesDropRepeatedAndChestPrefixes() {
        // The repeated "village" segment is dropped and segments are joined with " - "; a "chest_"
        // prefix goes unless nothing would remain.
        assertEquals("Village - Armorer", Category.friendlyName(id("minecraft:chests/village/village_armorer")));
        assertEquals("Simple Dungeon", Category.friendlyName(id("minecraft:chests/simple_dungeon")));
        assertEquals("Chest", Category.friendlyName(id("minecraft:chests/chest_")));
        assertEquals("Loot", Category.friendlyName(id("minecraft:chests/chest_loot")));
    }
}
