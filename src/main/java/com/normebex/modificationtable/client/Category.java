package com.normebex.modificationtable.client;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side classification of tables by name heuristics. Purely for browsing;
 * the server never needs to know a table's category.
 */
public enum Category {
    ALL("All", () -> new ItemStack(Items.COMPASS)),
    CHESTS("Chests", () -> new ItemStack(Items.CHEST)),
    LOOT_BAGS("Loot Bags", () -> new ItemStack(Items.BUNDLE)),
    MOB_DROPS("Mob Drops", () -> new ItemStack(Items.ZOMBIE_HEAD)),
    FISHING("Fishing", () -> new ItemStack(Items.FISHING_ROD)),
    ARCHAEOLOGY("Archaeology", () -> new ItemStack(Items.BRUSH)),
    BLOCKS("Blocks", () -> new ItemStack(Items.GRASS_BLOCK)),
    OTHER("Other", () -> new ItemStack(Items.BOOK));

    public final String title;
    private final Supplier<ItemStack> icon;
    /**
     * Built lazily because ItemStacks need the item registry, which is not ready when the enum
     * loads.
     */
    private ItemStack cachedIcon;

    Category(String title, Supplier<ItemStack> icon) {
        this.title = title;
        this.icon = icon;
    }

    public ItemStack icon() {
        if (cachedIcon == null) {
            cachedIcon = icon.get();
        }
        return cachedIcon;
    }

    public static Category of(ResourceLocation id) {
        String path = id.getPath().toLowerCase(Locale.ROOT);
        // The checks run in order and the first match wins, so a path with both fishing and chest
        // counts as FISHING.
        if (id.getNamespace().equals("mob_loot_bags")
                || path.contains("loot_bag") || path.contains("lootbag")) {
            return LOOT_BAGS;
        }
        if (path.contains("fishing")) {
            return FISHING;
        }
        if (path.startsWith("archaeology/") || path.contains("archaeology")
                || (path.contains("archeology") && !path.contains("chest"))) {
            return ARCHAEOLOGY;
        }
        if (path.startsWith("chests/") || path.contains("/chest") || path.contains("chest_") || path.contains("chests")) {
            return CHESTS;
        }
        if (path.startsWith("entities/") || path.startsWith("entity/")) {
            return MOB_DROPS;
        }
        if (path.startsWith("blocks/") || path.startsWith("block/")) {
            return BLOCKS;
        }
        return OTHER;
    }

    public boolean contains(ResourceLocation id) {
        // Blocks has one table per block - "All" hides it, but you can still browse it by
        // picking that tab.
        return this == ALL ? of(id) != BLOCKS : of(id) == this;
    }

    /**
     * A readable label for a table: the file name without its parent folder's prefix or a
     * {@code chest_}/{@code chests_} prefix, title-cased, preceded by the parent folder when the
     * path is at least three levels deep - {@code minecraft:chests/village/village_armorer} reads
     * as {@code "Village - Armorer"}.
     */
    public static String friendlyName(ResourceLocation id) {
        String[] parts = id.getPath().split("/");
        String last = parts[parts.length - 1];
        // Strips a prefix repeating the parent folder: village/village_armorer becomes armorer.
        if (parts.length > 1 && last.startsWith(parts[parts.length - 2] + "_")) {
            last = last.substring(parts[parts.length - 2].length() + 1);
        }
        for (String prefix : new String[] {"chest_", "chests_"}) {
            // The length check keeps a bare chest_ from becoming an empty name.
            if (last.startsWith(prefix) && last.length() > prefix.length()) {
                last = last.substring(prefix.length());
            }
        }
        StringBuilder out = new StringBuilder();
        // Only paths three or more levels deep get a folder prefix; chests/simple_dungeon gives
        // just Simple Dungeon.
        if (parts.length > 2) {
            out.append(titleCase(parts[parts.length - 2])).append(" - ");
        }
        out.append(titleCase(last));
        return out.toString();
    }

    private static String titleCase(String snake) {
        StringBuilder out = new StringBuilder();
        for (String word : snake.split("[_\\-]")) {
            // Splitting on doubled or edge separators leaves empty words, skipped so no extra
            // spaces appear.
            if (word.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
