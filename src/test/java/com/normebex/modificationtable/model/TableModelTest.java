/*
 * Parses small hand-written loot table JSON with TableModel, edits it and compares toJson output.
 * The expected strings show that key order is kept, that unknown keys and pools or entries that
 * are not objects are written back unchanged, and that only the fields touched by an edit change.
 */
package com.normebex.modificationtable.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TableModelTest {
    private static TableModel pool(String poolJson) {
        return TableModel.parse("{\"pools\":[" + poolJson + "]}");
    }

    @Test
    void removingOneOfTwoIdenticalEntriesKeepsTheOtherAttached() {
        String apple = "{\"type\":\"minecraft:item\",\"name\":\"minecraft:apple\"}";
        TableModel model = pool("{\"rolls\":1,\"entries\":[" + apple + "," + apple + "]}");
        TableModel.Pool pool = model.pools().get(0);
        pool.remove(pool.entries().get(1));
        pool.entries().get(0).setWeight(5);
        assertEquals("{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:apple\",\"weight\":5}]}]}",
                model.toJson());
    }

    @Test
    void rollsReadAsANumberARangeOrUnknown() {
        assertEquals("2", pool("{\"rolls\":2}").pools().get(0).rollsText());
        assertEquals("1-3", pool("{\"rolls\":{\"type\":\"minecraft:uniform\",\"min\":1,\"max\":3}}").pools().get(0).rollsText());
        // A nested range as max counts by its own upper bound, giving 1-4, and a binomial roll
        // count is shown as "?".
        assertEquals("1-4", pool("{\"rolls\":{\"min\":1,\"max\":{\"type\":\"uniform\",\"min\":2,\"max\":4}}}").pools().get(0).rollsText());
        assertEquals("?", pool("{\"rolls\":{\"type\":\"minecraft:binomial\",\"n\":3,\"p\":0.5}}").pools().get(0).rollsText());
    }

    @Test
    void countsAreRoundedAndSetInOrderWithoutAddingTheDefault() {
        TableModel model = pool("{\"rolls\":1,\"entries\":[{\"type\":\"item\",\"name\":\"a\",\"functions\":[{\"function\":\"set_count\","
                + "\"count\":{\"type\":\"minecraft:uniform\",\"min\":1.5,\"max\":2.5}}]},{\"type\":\"item\",\"name\":\"b\"}]}");
        TableModel.Entry counted = model.pools().get(0).entries().get(0);
        TableModel.Entry plain = model.pools().get(0).entries().get(1);
        // Range bounds are rounded half up: 1.5 to 2 and 2.5 to 3.
        assertArrayEquals(new int[] {2, 3}, counted.count());

        // setCount(5, -2) is written as min 0 and max 5, and setCount(1, 1) on a plain entry adds
        // no set_count function.
        counted.setCount(5, -2);
        plain.setCount(1, 1);
        assertEquals("{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"item\",\"name\":\"a\",\"functions\":[{\"function\":\"set_count\","
                + "\"count\":{\"type\":\"minecraft:uniform\",\"min\":0,\"max\":5}}]},{\"type\":\"item\",\"name\":\"b\"}]}]}", model.toJson());
    }

    @Test
    void anEntryOfAPoolWithNoWeightHasNoChance() {
        TableModel model = pool("{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:empty\",\"weight\":0}]}");
        // Total pool weight is 0 here, and the chance comes out as 0.0.
        assertEquals(0.0, model.pools().get(0).entries().get(0).chancePerRoll());
    }

    @Test
    void aTableWithNoPoolsTakesOneAndUnknownPartsStay() {
        TableModel empty = TableModel.parse("{\"type\":\"minecraft:chest\"}");
        // The missing pools array is added after the existing type key, with one roll and an apple
        // of weight 1.
        empty.addPool().addItem("minecraft:apple");
        assertEquals("{\"type\":\"minecraft:chest\",\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\","
                + "\"name\":\"minecraft:apple\",\"weight\":1}]}]}", empty.toJson());

        TableModel odd = TableModel.parse("{\"pools\":[\"not a pool\",{\"rolls\":1,\"entries\":[7,{\"type\":\"item\",\"name\":\"a\","
                + "\"functions\":[{\"function\":\"furnace_smelt\"},{\"function\":\"set_count\",\"count\":2,\"conditions\":[]}]}]}]}");
        // Index 0 is the first object pool and entry, skipping the string and the 7; only count
        // changes to 3, keeping furnace_smelt and the conditions.
        odd.pools().get(0).entries().get(0).setCount(3, 3);
        assertEquals("{\"pools\":[\"not a pool\",{\"rolls\":1,\"entries\":[7,{\"type\":\"item\",\"name\":\"a\",\"functions\":"
                + "[{\"function\":\"furnace_smelt\"},{\"function\":\"set_count\",\"count\":3,\"conditions\":[]}]}]}]}", odd.toJson());
    }
}
