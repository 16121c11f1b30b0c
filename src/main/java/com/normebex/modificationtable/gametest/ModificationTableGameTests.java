package com.normebex.modificationtable.gametest;

import com.mojang.serialization.DataResult;
import com.normebex.modificationtable.EditsPack;
import com.normebex.modificationtable.LootTables;
import com.normebex.modificationtable.ModificationTable;
import com.normebex.modificationtable.model.TableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The server-side half of the tests: these run inside the game and reach the
 * server, the loot tables and the edit files directly.
 *
 * Everything goes through the product's own code or verifies it from the outside,
 * so if the test breaks, it's the product that broke.
 */
@GameTestHolder("modificationtable")
@PrefixGameTestTemplate(false)
public class ModificationTableGameTests {

    private static final String EMPTY = "empty16";
    private static final ResourceLocation DUNGEON =
            ResourceLocation.withDefaultNamespace("chests/simple_dungeon");

    // ===== it reads everything =====

    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void everyTableCanBeRead(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();

        List<String> failed = new ArrayList<>();
        int count = 0;
        for (ResourceLocation id : LootTables.ids(server)) {
            count++;
            DataResult<String> json = LootTables.read(server, id);
            if (json.error().isPresent()) {
                failed.add(id + ": " + json.error().get().message());
            }
        }

        ModificationTable.LOGGER.info("[GameTest] read {} loot tables, {} failed", count, failed.size());
        // A bare minimum, so that an empty or mostly empty id list cannot pass the test simply by
        // having nothing to fail on.
        if (count < 100) helper.fail("Only " + count + " loot tables found");
        if (!failed.isEmpty()) helper.fail(failed.size() + " tables couldn't be read, first: " + failed.get(0));
        helper.succeed();
    }

    // ===== the full cycle in the game =====

    /**
     * The whole cycle in one test: change the table, save, then reload and require
     * that what's live already changed, and finally reset and require that it goes back.
     */
    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void editSavesReloadsAndResets(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();

        // record a modification of the *real* table
        TableModel model = TableModel.parse(LootTables.read(server, DUNGEON).getOrThrow());
        // Pool 0 of the real dungeon table is assumed to exist; with no pools this throws instead
        // of failing cleanly.
        TableModel.Entry diamond = model.pools().get(0).addItem("minecraft:diamond");
        diamond.setWeight(7);
        diamond.setCount(2, 4);
        String error = LootTables.save(server, DUNGEON, model.toJson());
        if (error != null) helper.fail("Save refused: " + error);
        if (!EditsPack.isEdited(DUNGEON)) helper.fail("No edit file was written");

        // reload: the edit must already be live, no restart
        CompletableFuture<Void> firstReload = LootTables.reload(server);
        // Lambdas can only capture effectively final locals, so the second reload's future lives
        // in a one-slot array; null there means the first phase has not run yet.
        final CompletableFuture<?>[] resetReload = new CompletableFuture[1];
        helper.onEachTick(() -> {
            // The tick callback runs every tick until succeed or fail, so this branch must fire
            // only once: setting resetReload[0] below is what keeps it from resetting and
            // reloading again.
            if (resetReload[0] == null && firstReload.isDone()) {
                if (firstReload.isCompletedExceptionally()) helper.fail("Reload failed");
                String live = LootTables.read(server, DUNGEON).getOrThrow();
                // The check looks for the compact form "weight":7, which holds only while the read
                // JSON has no spaces after colons.
                if (!live.contains("minecraft:diamond") || !live.contains("\"weight\":7")) {
                    helper.fail("The live table doesn't have the edit: " + live);
                }

                // now reset and require that it goes back to the original
                String resetError = LootTables.reset(DUNGEON);
                if (resetError != null || EditsPack.isEdited(DUNGEON)) {
                    helper.fail("Reset didn't remove the edit");
                }
                // The second reload starts only after the first has completed and been checked, so
                // the two never overlap.
                resetReload[0] = LootTables.reload(server);
            } else if (resetReload[0] != null && resetReload[0].isDone()) {
                String live = LootTables.read(server, DUNGEON).getOrThrow();
                // Only the weight is checked after reset, because the original dungeon table may
                // list diamonds of its own.
                if (live.contains("\"weight\":7")) helper.fail("The edit is still live after reset");
                helper.succeed();
            }
        });
    }

    // ===== it refuses items that don't exist =====

    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void saveRefusesMissingItems(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();

        // The id belongs to the mod's own namespace and is not a real table, so a refused save
        // must leave no edit file behind.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("modificationtable", "test/missing_item");
        String json = "{\"type\":\"minecraft:chest\",\"pools\":[{\"rolls\":1,\"entries\":["
                + "{\"type\":\"minecraft:item\",\"name\":\"modificationtable:no_such_item\"}]}]}";

        String error = LootTables.save(server, id, json);
        if (error == null) helper.fail("A table with a missing item was accepted");
        if (EditsPack.isEdited(id)) helper.fail("A refused table was still written");
        helper.succeed();
    }

    // ===== maintaining what it doesn't understand =====

    /**
     * What the real tables are made of, together. If the editor forgets something on
     * modifying, the table is left different from what it intended — and that's precisely
     * what we're testing.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void editingKeepsWhatItDoesNotUnderstand(GameTestHelper helper) {
        String json = "{\"pools\":[{\"rolls\":{\"type\":\"minecraft:uniform\",\"min\":1,\"max\":3},"
                + "\"conditions\":[{\"condition\":\"minecraft:killed_by_player\"}],"
                + "\"entries\":["
                + "{\"type\":\"minecraft:item\",\"name\":\"minecraft:apple\",\"weight\":4,"
                + "\"functions\":[{\"function\":\"minecraft:enchant_randomly\"}]},"
                + "{\"type\":\"minecraft:tag\",\"name\":\"minecraft:logs\",\"expand\":true}]}]}";

        TableModel model = TableModel.parse(json);
        TableModel.Pool pool = model.pools().get(0);

        if (!pool.rollsText().equals("1-3")) helper.fail("Rolls read as " + pool.rollsText());

        TableModel.Entry apple = pool.entries().get(0);
        // Apple weight 4 plus the tag entry's default weight of 1 gives a total of 5, so 4 / 5 =
        // 0.8; compared with a tolerance because it is a double.
        if (Math.abs(apple.chancePerRoll() - 0.8) > 1e-9) {
            helper.fail("Apple chance " + apple.chancePerRoll() + ", expected 0.8 (4 of 5)");
        }

        // modify count and weight, without ever touching the rest
        apple.setCount(2, 5);
        apple.setWeight(9);
        String out = model.toJson();

        for (String kept : new String[]{"minecraft:killed_by_player", "minecraft:enchant_randomly",
                "\"name\":\"minecraft:logs\"", "\"expand\":true"}) {
            if (!out.contains(kept)) helper.fail("Lost " + kept + " in " + out);
        }

        // Parsed again from the output so the count is checked as it would be read from the file,
        // not from the live tree.
        int[] count = TableModel.parse(out).pools().get(0).entries().get(0).count();
        if (count == null || count[0] != 2 || count[1] != 5) {
            helper.fail("Count didn't save: " + out);
        }
        if (!out.contains("\"weight\":9")) helper.fail("Weight didn't save: " + out);
        helper.succeed();
    }
}
