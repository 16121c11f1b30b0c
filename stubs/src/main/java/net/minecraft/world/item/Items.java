// Stand-in for Minecraft's Items: the vanilla items the mod names, looked up in the item registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = get("air");
    public static final Item COMPASS = get("compass");
    public static final Item CHEST = get("chest");
    public static final Item BUNDLE = get("bundle");
    public static final Item ZOMBIE_HEAD = get("zombie_head");
    public static final Item FISHING_ROD = get("fishing_rod");
    public static final Item BRUSH = get("brush");
    public static final Item GRASS_BLOCK = get("grass_block");
    public static final Item BOOK = get("book");
    public static final Item BARRIER = get("barrier");
    public static final Item COMMAND_BLOCK = get("command_block");
    public static final Item CHAIN_COMMAND_BLOCK = get("chain_command_block");
    public static final Item REPEATING_COMMAND_BLOCK = get("repeating_command_block");
    public static final Item COMMAND_BLOCK_MINECART = get("command_block_minecart");
    public static final Item STRUCTURE_BLOCK = get("structure_block");
    public static final Item STRUCTURE_VOID = get("structure_void");
    public static final Item JIGSAW = get("jigsaw");
    public static final Item LIGHT = get("light");
    public static final Item DEBUG_STICK = get("debug_stick");
    public static final Item KNOWLEDGE_BOOK = get("knowledge_book");
    public static final Item SPAWNER = get("spawner");
    public static final Item TRIAL_SPAWNER = get("trial_spawner");
    public static final Item VAULT = get("vault");

    private Items() {}

    /**
     * Fails class loading with an IllegalStateException when the item registry lacks the id,
     * whereas a lookup in the game's defaulted item registry gives air.
     */
    private static Item get(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("Missing item " + id);
        return BuiltInRegistries.ITEM.get(id);
    }
}
