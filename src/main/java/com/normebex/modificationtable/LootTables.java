package com.normebex.modificationtable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Loot table read/write/reset and the reload that makes an edit take effect. Reading goes through
 * the live loot table registry (so overrides show their current content); writing puts the result
 * into our edits pack, which sits above the other packs.
 */
public final class LootTables {
    // Edits are stored as pretty JSON; tables read for the editor are compact.
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();

    private LootTables() {}

    public static Collection<ResourceLocation> ids(MinecraftServer server) {
        // These are the ids from the last completed reload, so a freshly written edit only shows
        // after reload.
        return server.reloadableRegistries().getKeys(Registries.LOOT_TABLE);
    }

    private static RegistryOps<JsonElement> ops(MinecraftServer server) {
        return server.reloadableRegistries().get().createSerializationContext(JsonOps.INSTANCE);
    }

    private static ResourceKey<LootTable> key(ResourceLocation id) {
        return ResourceKey.create(Registries.LOOT_TABLE, id);
    }

    /** The table as its current effective JSON (errors if no such table at all). */
    public static DataResult<String> read(MinecraftServer server, ResourceLocation id) {
        // Checked first so an unknown id reports an error and never encodes a lookup fallback.
        if (!ids(server).contains(id)) {
            return DataResult.error(() -> "No loot table " + id);
        }
        LootTable table = server.reloadableRegistries().getLootTable(key(id));
        // The registry holds the effective table, so an edited table reads back as the edit, not
        // the original.
        return LootTable.DIRECT_CODEC.encodeStart(ops(server), table).map(COMPACT::toJson);
    }

    /** Validates the JSON against the loot table codec and writes the edit; returns an error or null. */
    public static String save(MinecraftServer server, ResourceLocation id, String json) {
        JsonElement element;
        try {
            // Gson throws JsonSyntaxException, a RuntimeException, for malformed text.
            element = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return "Not valid JSON: " + e.getMessage();
        }
        // Parsing uses the live registry ops so references to other registries resolve as they
        // would at load.
        DataResult<LootTable> parsed = LootTable.DIRECT_CODEC.parse(ops(server), element);
        if (parsed.error().isPresent()) {
            return "Not a valid loot table: " + parsed.error().get().message();
        }
        try {
            // The original parsed JSON is stored, not a re-encoding of the parsed table, so the
            // user's fields stay as written.
            EditsPack.write(id, PRETTY.toJson(element));
            return null;
        } catch (IOException e) {
            return "Couldn't write the edit: " + e.getMessage();
        }
    }

    /** Removes our edit (the table goes back to its pre-edit definition). */
    public static String reset(ResourceLocation id) {
        try {
            // Whether a file existed is ignored; resetting an unedited table still counts as
            // success.
            EditsPack.delete(id);
            return null;
        } catch (IOException e) {
            return "Couldn't remove the edit: " + e.getMessage();
        }
    }

    /**
     * Re-runs the resource reload so the edits pack is picked up and fresh table definitions apply.
     * The edits pack is added to the selection if it's available but not selected.
     */
    public static CompletableFuture<Void> reload(MinecraftServer server) {
        PackRepository packs = server.getPackRepository();
        // Rescans first so the edits pack becomes available if it was not at startup.
        packs.reload();
        List<String> selected = new ArrayList<>(packs.getSelectedIds());
        if (!selected.contains(EditsPack.PACK_ID) && packs.isAvailable(EditsPack.PACK_ID)) {
            // Without this, an edits pack missing from the saved selection would never load even
            // though its files exist.
            selected.add(EditsPack.PACK_ID);
        }
        return server.reloadResources(selected);
    }
}
