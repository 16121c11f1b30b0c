// Stand-in for Minecraft's LootTable: a table's JSON, with a codec that checks the structure the game requires.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    private static final Set<String> ENTRY_TYPES =
            Set.of("item", "tag", "loot_table", "empty", "dynamic", "alternatives", "group", "sequence");

    /** JSON is the only format in this stand-in, so the ops' values are JSON elements. */
    @SuppressWarnings("unchecked")
    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootTable table) {
            return DataResult.success((T) table.json.deepCopy());
        }

        // Checks only the shape: pools need rolls and an entries list, entries need a known type,
        // and item entries need a registered item. Conditions and functions are only checked to be
        // objects and rolls only to be present, whereas the game's codec decodes each of them and
        // rejects unknown condition or function types.
        @Override
        public <T> DataResult<LootTable> parse(DynamicOps<T> ops, T input) {
            try {
                JsonObject table = object((JsonElement) input, "table");
                checkList(table, "functions", "table");
                if (table.has("pools")) {
                    JsonArray pools = array(table.get("pools"), "pools");
                    for (int i = 0; i < pools.size(); i++) checkPool(pools.get(i), "pools[" + i + "]");
                }
                return DataResult.success(new LootTable(table.deepCopy()));
            } catch (RuntimeException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

    private final JsonObject json;

    private LootTable(JsonObject json) {
        this.json = json;
    }

    private static void checkPool(JsonElement element, String where) {
        JsonObject pool = object(element, where);
        if (!pool.has("rolls")) throw new IllegalArgumentException(where + ": no rolls");
        checkEntries(pool.get("entries"), where + ".entries");
        checkList(pool, "conditions", where);
        checkList(pool, "functions", where);
    }

    private static void checkEntries(JsonElement element, String where) {
        JsonArray entries = array(element, where);
        for (int i = 0; i < entries.size(); i++) checkEntry(entries.get(i), where + "[" + i + "]");
    }

    private static void checkEntry(JsonElement element, String where) {
        JsonObject entry = object(element, where);
        String type = entry.has("type") ? entry.get("type").getAsString().replace("minecraft:", "") : "";
        if (!ENTRY_TYPES.contains(type)) throw new IllegalArgumentException(where + ": unknown entry type '" + type + "'");
        checkList(entry, "conditions", where);
        checkList(entry, "functions", where);
        if (type.equals("alternatives") || type.equals("group") || type.equals("sequence")) {
            checkEntries(entry.get("children"), where + ".children");
        } else if (type.equals("item")) {
            ResourceLocation id = entry.has("name") ? ResourceLocation.tryParse(entry.get("name").getAsString()) : null;
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                throw new IllegalArgumentException(where + ": unknown item " + entry.get("name"));
            }
        }
    }

    private static void checkList(JsonObject owner, String key, String where) {
        if (!owner.has(key)) return;
        JsonArray list = array(owner.get(key), where + "." + key);
        for (int i = 0; i < list.size(); i++) object(list.get(i), where + "." + key + "[" + i + "]");
    }

    private static JsonObject object(JsonElement element, String where) {
        if (element == null || !element.isJsonObject()) throw new IllegalArgumentException(where + ": not an object");
        return element.getAsJsonObject();
    }

    private static JsonArray array(JsonElement element, String where) {
        if (element == null || !element.isJsonArray()) throw new IllegalArgumentException(where + ": not a list");
        return element.getAsJsonArray();
    }
}
