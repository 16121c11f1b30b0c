package com.normebex.modificationtable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.BuiltInPackSource;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * A server <em>data</em> pack folder of our own. Edited loot tables are written here as
 * {@code data/<namespace>/loot_table/<path>.json} next to a minimal {@code pack.mcmeta}; a resource
 * reload then picks them up at the TOP pack position, so they override other packs' versions of
 * that specific table only. Resetting a table just deletes its file.
 *
 * The pack lives in our own config dir, not {@code world/datapacks}; {@link #onAddPackFinders}
 * registers it explicitly as a repository source - required, at the TOP position.
 */
public final class EditsPack {
    public static final String PACK_ID = "modificationtable_edits";
    /**
     * Everything in the pack is resolved from here; the pack folder is separate from any world, so
     * edits apply to every world this config dir serves.
     */
    private static final Path ROOT = FMLPaths.CONFIGDIR.get().resolve("modificationtable").resolve("pack");

    private EditsPack() {}

    /** Creates the pack skeleton if missing. */
    public static void init() {
        try {
            Files.createDirectories(ROOT.resolve("data"));
            Path meta = ROOT.resolve("pack.mcmeta");
            // An existing pack.mcmeta is left untouched, so a hand-edited description or format
            // survives restarts.
            if (!Files.exists(meta)) {
                Files.writeString(meta, """
                        {
                          "pack": {
                            "description": "Modification Table loot table edits",
                            "pack_format": 48
                          }
                        }
                        """, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Failure is only logged; onAddPackFinders then finds no usable pack.mcmeta and
            // registers nothing.
            ModificationTable.LOGGER.error("Couldn't create the ModificationTable edits pack at {}", ROOT, e);
        }
    }

    /**
     * Registers the edits pack into the server-data pack repository at the highest priority.
     * {@link Pack#readMetaAndCreate} returns null when the pack.mcmeta can't be used - then nothing
     * gets registered.
     */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Client resource packs go through this event too; only the server-data repository gets
        // the pack.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        Pack pack = Pack.readMetaAndCreate(
                new PackLocationInfo(PACK_ID, Component.literal("Modification Table edits"),
                        PackSource.BUILT_IN, Optional.empty()),
                BuiltInPackSource.fromName(info -> new PathPackResources(info, ROOT)),
                PackType.SERVER_DATA,
                new PackSelectionConfig(true, Pack.Position.TOP, false));
        if (pack == null) {
            ModificationTable.LOGGER.error("The ModificationTable edits pack at {} has no valid pack.mcmeta - edits won't load", ROOT);
            return;
        }
        // The same Pack instance is handed out on every repository scan.
        event.addRepositorySource(consumer -> consumer.accept(pack));
    }

    /**
     * For example minecraft:chests/village/village_armorer maps to
     * data/minecraft/loot_table/chests/village/village_armorer.json.
     */
    public static Path fileFor(ResourceLocation table) {
        return ROOT.resolve("data").resolve(table.getNamespace()).resolve("loot_table")
                .resolve(table.getPath() + ".json");
    }

    public static boolean isEdited(ResourceLocation table) {
        return Files.exists(fileFor(table));
    }

    /** Writes (or overwrites) an edit at the table's own resource location. */
    public static void write(ResourceLocation table, String json) throws IOException {
        Path file = fileFor(table);
        // Nested table paths need their intermediate folders created first.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json, StandardCharsets.UTF_8);
    }

    /** Removes the edit so the table falls back to the next pack's version. */
    public static boolean delete(ResourceLocation table) throws IOException {
        // Returns false when there was no edit; deleting a missing table is not an error.
        return Files.deleteIfExists(fileFor(table));
    }

    /** Every table this pack currently overrides. */
    public static List<ResourceLocation> edited() {
        List<ResourceLocation> out = new ArrayList<>();
        Path data = ROOT.resolve("data");
        // An empty list, not an exception, when init never managed to create the folder.
        if (!Files.isDirectory(data)) {
            return out;
        }
        // <namespace>/loot_table/<path...>.json under data/
        try (Stream<Path> files = Files.walk(data)) {
            files.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                Path rel = data.relativize(p);
                // Skips JSON files outside a loot_table folder, such as data/<namespace>/x.json,
                // which are not loot tables.
                if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("loot_table")) {
                    return;
                }
                // The path is rebuilt with forward slashes so Windows separators still yield a
                // valid resource path.
                String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                ResourceLocation id = ResourceLocation.tryBuild(
                        rel.getName(0).toString(), path.substring(0, path.length() - ".json".length()));
                // Folder names that are not valid resource location characters are dropped
                // silently.
                if (id != null) {
                    out.add(id);
                }
            });
        } catch (IOException e) {
            ModificationTable.LOGGER.error("Couldn't list ModificationTable edits", e);
        }
        return out;
    }
}
