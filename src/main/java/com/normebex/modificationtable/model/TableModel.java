package com.normebex.modificationtable.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Lee y escribe las tablas en un modelo sencillo de pools y entry.
 *
 * Un pool es: rolls (un número o un min-max) y una lista de entry que tiran con peso.
 * El modelo edita el árbol del JSON en su sitio, así que lo que no entiende ni toca
 * (condiciones, funciones, otros tipos de entry) se mantiene tal cual.
 */
public final class TableModel {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject root;
    private final List<Pool> pools = new ArrayList<>();

    private TableModel(JsonObject root) {
        this.root = root;
        // The model holds references into this same tree, so every edit to a Pool or Entry changes
        // root directly, and toJson shows it with no copy step.
        JsonArray poolArray = root.has("pools") && root.get("pools").isJsonArray()
                ? root.getAsJsonArray("pools") : null;
        if (poolArray == null) { // una tabla sin pools: la hacemos editable igual
            poolArray = new JsonArray();
            root.add("pools", poolArray);
        }
        // Pools that are not objects are skipped for editing, yet stay in the JSON array
        // untouched.
        for (JsonElement pool : poolArray) {
            if (pool.isJsonObject()) pools.add(new Pool(pool.getAsJsonObject()));
        }
    }

    public static TableModel parse(String json) {
        return new TableModel(JsonParser.parseString(json).getAsJsonObject());
    }

    /** La tabla entera en JSON. */
    public String toJson() {
        return GSON.toJson(root);
    }

    public List<Pool> pools() {
        return pools;
    }

    public Pool addPool() {
        JsonObject json = new JsonObject();
        json.addProperty("rolls", 1);
        json.add("entries", new JsonArray());
        // Added both to the JSON array and to the list, so the two stay in step; the constructor
        // ensured "pools" is an array.
        root.getAsJsonArray("pools").add(json);
        Pool pool = new Pool(json);
        pools.add(pool);
        return pool;
    }

    // ===== rolls y count =====

    /** De un número o un {min, max} como el que escribe el juego. Null si es un provider más raro. */
    static double[] range(JsonElement value) {
        if (value == null) return null;
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            double v = value.getAsDouble();
            return new double[]{v, v};
        }
        if (value.isJsonObject()) {
            JsonObject o = value.getAsJsonObject();
            // A provider object with no "type" is read as uniform, just like an unqualified
            // "uniform".
            String type = o.has("type") ? o.get("type").getAsString() : "minecraft:uniform";
            if (type.equals("minecraft:constant") && o.has("value")) {
                return range(o.get("value"));
            }
            if ((type.equals("minecraft:uniform") || type.equals("uniform"))
                    && o.has("min") && o.has("max")) {
                double[] lo = range(o.get("min"));
                double[] hi = range(o.get("max"));
                // Nested providers are allowed: the low end comes from min's own range and the
                // high end from max's, e.g. min 1, max uniform 2-4 gives 1-4.
                if (lo != null && hi != null) return new double[]{lo[0], hi[1]};
            }
        }
        return null;
    }

    static JsonElement numberProvider(int min, int max) {
        // Equal ends give a plain number, so setting a count of 3 writes 3 rather than a uniform
        // 3-3.
        if (min == max) return new JsonPrimitive(min);
        JsonObject o = new JsonObject();
        o.addProperty("type", "minecraft:uniform");
        o.addProperty("min", min);
        o.addProperty("max", max);
        return o;
    }

    private static String fmt(double v) {
        // Whole values print without ".0", e.g. 3.0 gives "3" and 2.5 stays "2.5", so rolls read
        // as "1-3".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ===== pool =====

    public final class Pool {
        private final JsonObject json;
        private final List<Entry> entries = new ArrayList<>();

        private Pool(JsonObject json) {
            this.json = json;
            if (!json.has("entries") || !json.get("entries").isJsonArray()) {
                json.add("entries", new JsonArray());
            }
            for (JsonElement entry : json.getAsJsonArray("entries")) {
                if (entry.isJsonObject()) entries.add(new Entry(this, entry.getAsJsonObject()));
            }
        }

        public List<Entry> entries() {
            return entries;
        }

        /** El pool entero solo tira bajo condiciones: su peso puede ser mentira. */
        public boolean hasConditions() {
            // Assumes that "conditions", when present, is an array; any other shape throws here.
            return json.has("conditions") && json.getAsJsonArray("conditions").size() > 0;
        }

        public String rollsText() {
            double[] r = range(json.get("rolls"));
            if (r == null) return "?";
            return r[0] == r[1] ? fmt(r[0]) : fmt(r[0]) + "-" + fmt(r[1]);
        }

        public int totalWeight() {
            int total = 0;
            // Counts every entry type, not just items, since tags and nested tables share the same
            // roll.
            for (Entry e : entries) total += e.weight();
            return total;
        }

        public Entry addItem(String itemId) {
            JsonObject entry = new JsonObject();
            entry.addProperty("type", "minecraft:item");
            entry.addProperty("name", itemId);
            entry.addProperty("weight", 1);
            json.getAsJsonArray("entries").add(entry);
            Entry e = new Entry(this, entry);
            entries.add(e);
            return e;
        }

        public void remove(Entry entry) {
            // Removes this entry's own JSON object (by identity), so an identical entry elsewhere in
            // the pool stays attached.
            json.getAsJsonArray("entries").asList().removeIf(e -> e == entry.json);
            entries.remove(entry);
        }
    }

    // ===== entry =====

    public final class Entry {
        private final Pool pool;
        private final JsonObject json;

        private Entry(Pool pool, JsonObject json) {
            this.pool = pool;
            this.json = json;
        }

        public Pool pool() {
            return pool;
        }

        public String type() {
            return json.has("type") ? json.get("type").getAsString() : "?";
        }

        /** Solo los entry de tipo item que tienen nombre. */
        public boolean isItem() {
            return (type().equals("minecraft:item") || type().equals("item")) && json.has("name");
        }

        /** El id del item. Null si el entry no es de item. */
        public String itemId() {
            return isItem() ? json.get("name").getAsString() : null;
        }

        /** Qué hay en el entry: de todos los tipos, no solo item. "item minecraft:diamond". */
        public String describe() {
            String t = type().replace("minecraft:", "");
            if (json.has("name")) {
                return t + " " + (t.equals("tag") ? "#" : "") + json.get("name").getAsString();
            }
            if (json.has("value") && json.get("value").isJsonPrimitive()) { // loot_table
                return t + " " + json.get("value").getAsString();
            }
            return t;
        }

        /** El entry tira bajo condiciones: su peso no manda solo. */
        public boolean hasConditions() {
            return json.has("conditions") && json.getAsJsonArray("conditions").size() > 0;
        }

        public int weight() {
            return json.has("weight") ? json.get("weight").getAsInt() : 1;
        }

        public void setWeight(int weight) {
            // Weights below 1 are raised to 1, so an entry can never be given weight zero or less
            // through here.
            json.addProperty("weight", Math.max(1, weight));
        }

        /** Probabilidad de este entry si se tirara solo en el pool — mentirosa si tiene condiciones. */
        public double chancePerRoll() {
            int total = pool.totalWeight();
            // A pool with no entries gives 0 rather than dividing by zero.
            return total <= 0 ? 0 : (double) weight() / total;
        }

        /** La función set_count del entry; si no está y create es true, la añade. */
        private JsonObject setCountFunction(boolean create) {
            JsonArray functions = json.has("functions") && json.get("functions").isJsonArray()
                    ? json.getAsJsonArray("functions") : null;
            if (functions != null) {
                for (JsonElement f : functions) {
                    if (!f.isJsonObject()) continue;
                    JsonObject o = f.getAsJsonObject();
                    String name = o.has("function") ? o.get("function").getAsString() : "";
                    // Only the first set_count is read or changed; any later ones are left as they
                    // are.
                    if (name.equals("minecraft:set_count") || name.equals("set_count")) return o;
                }
            }
            if (!create) return null;
            if (functions == null) {
                functions = new JsonArray();
                json.add("functions", functions);
            }
            JsonObject o = new JsonObject();
            o.addProperty("function", "minecraft:set_count");
            functions.add(o);
            return o;
        }

        /** null si el entry tiene un set_count con un provider raro que no se sabe leer. */
        public int[] count() {
            JsonObject f = setCountFunction(false);
            if (f == null) return new int[]{1, 1}; // sin set_count = 1 fijo
            double[] r = range(f.get("count"));
            // Rounded to whole numbers, so a provider such as 1.5-2.5 is reported as 2-3.
            return r == null ? null : new int[]{(int) Math.round(r[0]), (int) Math.round(r[1])};
        }

        /** Escribe un número si min y max coinciden; si no, un rango uniforme. */
        public void setCount(int min, int max) {
            // Swapped ends are put in order and negative ones raised to 0, e.g. setCount(5, -2)
            // writes uniform 0-5.
            int lo = Math.max(0, Math.min(min, max)); // una cantidad de 0 es admisible
            int hi = Math.max(lo, Math.max(min, max));
            // No set_count is added just to state the default count of 1, which keeps the entry as
            // it was; an existing one is still overwritten with 1.
            if (lo == 1 && hi == 1 && setCountFunction(false) == null) return; // ya es el 1 de por sí
            // add replaces any existing "count", including a provider that could not be read,
            // whereas conditions and other keys on the function are kept.
            setCountFunction(true).add("count", numberProvider(lo, hi));
        }
    }
}
