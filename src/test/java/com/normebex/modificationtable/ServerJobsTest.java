/*
 * Exercises the server side: the edits pack under the config directory, the /modificationtable
 * command, and the RequestTable, SaveTable and ResetTable packets sent with
 * PacketDistributor.sendToServer. Each test starts from Game.start, with no edits and an op
 * player. Every payload handled lands in order in Host.delivered, so tests pick replies by index.
 * A non-op request leaves exactly one entry there, and an oversized save leaves none. Console and
 * log text is captured with Game.output.
 */
package com.normebex.modificationtable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.normebex.modificationtable.model.TableModel;
import com.normebex.modificationtable.network.ModificationTableNetwork.OpenBrowser;
import com.normebex.modificationtable.network.ModificationTableNetwork.RequestTable;
import com.normebex.modificationtable.network.ModificationTableNetwork.ResetTable;
import com.normebex.modificationtable.network.ModificationTableNetwork.Result;
import com.normebex.modificationtable.network.ModificationTableNetwork.SaveTable;
import com.normebex.modificationtable.network.ModificationTableNetwork.TableData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

class ServerJobsTest {
    /**
     * Edit files go below this folder as data/<namespace>/loot_table/<path>.json, as the save test
     * checks.
     */
    private static final Path PACK = FMLPaths.CONFIGDIR.get().resolve("modificationtable/pack");
    private MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = Game.start();
    }

    /**
     * Clearing first makes indices count from this save; the list returned is Host.delivered
     * itself, so later sends also show up in it.
     */
    private static List<CustomPacketPayload> save(String json) {
        Host.delivered.clear();
        PacketDistributor.sendToServer(new SaveTable(Game.DUNGEON.toString(), json));
        return Host.delivered;
    }

    @Test
    void loadingMakesTheEditsPackAndPutsItOnTopOfTheServerData() throws Exception {
        assertTrue(Files.isDirectory(PACK.resolve("data")));
        List<String> selected = List.copyOf(server.getPackRepository().getSelectedIds());
        // The edits pack is selected after vanilla, so its tables override the vanilla ones, and
        // nothing is added to the client's resources.
        assertEquals(List.of("vanilla", EditsPack.PACK_ID), selected);
        assertTrue(Host.clientResourceSources.isEmpty());

        Path meta = PACK.resolve("pack.mcmeta");
        String made = Files.readString(meta);
        assertTrue(made.contains("\"pack_format\": 48"));
        Files.writeString(meta, "{\"pack\":{\"description\":\"mine\",\"pack_format\":48}}");
        try {
            // init must leave an existing pack.mcmeta as it is; the finally puts the generated one
            // back for other tests.
            EditsPack.init();
            assertEquals("{\"pack\":{\"description\":\"mine\",\"pack_format\":48}}", Files.readString(meta));
        } finally {
            Files.writeString(meta, made);
        }
    }

    @Test
    void theCommandSendsAnOpEveryTableAndTheEditedOnes() {
        // Saving the unchanged vanilla JSON still counts as an edit, which is why the browser
        // lists the dungeon as edited.
        save(LootTables.read(server, Game.DUNGEON).getOrThrow());
        Host.delivered.clear();
        // true runs the command as the connected player; false runs it from the console, which the
        // next test expects to be refused.
        Host.runCommand("modificationtable", true);

        OpenBrowser browser = (OpenBrowser) Host.delivered.get(0);
        // The minecraft namespace holds as many tables as LootTables.ids reports in total.
        assertEquals(LootTables.ids(server).size(), browser.tablesByNamespace().get("minecraft").size());
        assertTrue(browser.tablesByNamespace().get("minecraft").contains("chests/simple_dungeon"));
        assertEquals(List.of("minecraft:chests/simple_dungeon"), browser.edited());
        assertTrue(Host.chatLog.contains("Opening Modification Table..."));
    }

    @Test
    void theCommandNeedsAPlayerThatIsAnOp() {
        String console = Game.output(() -> Host.runCommand("modificationtable", false));
        assertTrue(console.contains("A player is required to run this command here"), console);

        // Level 1 is not enough: the command is as unknown as a missing one, and nothing is sent.
        Host.connect(1);
        Host.runCommand("modificationtable", true);
        assertTrue(Host.chatLog.get(0).startsWith("Unknown or incomplete command"));
        assertTrue(Host.delivered.isEmpty());
    }

    @Test
    void aRequestGetsTheTableOrAFailureAndANonOpIsIgnored() {
        PacketDistributor.sendToServer(new RequestTable(Game.DUNGEON.toString()));
        TableData data = (TableData) Host.delivered.get(1);
        assertTrue(data.json().contains("\"name\":\"minecraft:saddle\""));
        assertFalse(data.edited());

        // A missing id produces a failed Result whose message names the id.
        PacketDistributor.sendToServer(new RequestTable("minecraft:chests/no_such_table"));
        Result missing = (Result) Host.delivered.get(3);
        assertFalse(missing.ok());
        assertEquals("Can't open this table: No loot table minecraft:chests/no_such_table", missing.message());

        // With level 0 the request is only logged as ignored, so the one recorded payload is the
        // request with no reply.
        Host.connect(0);
        Host.delivered.clear();
        String log = Game.output(() -> PacketDistributor.sendToServer(new RequestTable(Game.DUNGEON.toString())));
        assertEquals(1, Host.delivered.size());
        assertTrue(log.contains("Ignored a ModificationTable request from Player (not an op)"), log);
    }

    @Test
    void aSavedEditIsWrittenReloadedAndSentBack() throws Exception {
        TableModel model = TableModel.parse(LootTables.read(server, Game.DUNGEON).getOrThrow());
        // The new diamond entry with weight 3 is written compactly in TableData, while the file
        // itself is pretty-printed with two-space indents.
        model.pools().get(0).addItem("minecraft:diamond").setWeight(3);
        List<CustomPacketPayload> sent = save(model.toJson());

        Path file = EditsPack.fileFor(Game.DUNGEON);
        assertEquals(PACK.resolve("data/minecraft/loot_table/chests/simple_dungeon.json"), file);
        assertTrue(Files.readString(file).contains("\n  \"pools\": ["));
        TableData data = (TableData) sent.get(1);
        assertTrue(data.json().contains("{\"type\":\"minecraft:item\",\"name\":\"minecraft:diamond\",\"weight\":3}"));
        assertTrue(data.edited());
        assertEquals(new Result(Game.DUNGEON.toString(), true, "Saved - loot table updated"), sent.get(2));
    }

    @Test
    void aSaveThatIsNotALootTableOrTooBigIsRefusedAndWritesNothing() {
        Result notJson = (Result) save("{\"pools\": [").get(1);
        assertFalse(notJson.ok());
        // Malformed JSON fails first; valid JSON naming an unknown item is refused with the path
        // of the offending entry.
        assertTrue(notJson.message().startsWith("Not valid JSON: "));

        String missingItem = LootTables.read(server, Game.DUNGEON).getOrThrow().replace("minecraft:saddle", "minecraft:no_such_item");
        Result refused = (Result) save(missingItem).get(1);
        assertEquals("Not a valid loot table: pools[0].entries[0]: unknown item \"minecraft:no_such_item\"", refused.message());

        // 30000 extra spaces push the packet past its limit, so it is dropped before any handler
        // runs: no reply and no edit file.
        String big = LootTables.read(server, Game.DUNGEON).getOrThrow() + " ".repeat(30_000);
        String log = Game.output(() -> assertTrue(save(big).isEmpty()));
        assertTrue(log.contains("Dropped a broken modificationtable:save_table packet"), log);
        assertFalse(EditsPack.isEdited(Game.DUNGEON));
    }

    @Test
    void aResetDeletesTheEditAndTheVanillaTableIsBack() {
        String vanilla = LootTables.read(server, Game.DUNGEON).getOrThrow();
        save(vanilla.replace("\"weight\":20", "\"weight\":21"));
        assertTrue(LootTables.read(server, Game.DUNGEON).getOrThrow().contains("\"weight\":21"));

        Host.delivered.clear();
        PacketDistributor.sendToServer(new ResetTable(Game.DUNGEON.toString()));
        assertFalse(EditsPack.isEdited(Game.DUNGEON));
        // After the reset the server's table equals the vanilla JSON exactly.
        assertEquals(vanilla, LootTables.read(server, Game.DUNGEON).getOrThrow());
        assertEquals(new Result(Game.DUNGEON.toString(), true, "Reset to the original table"), Host.delivered.get(2));
    }

    @Test
    void theEditListSkipsFilesThatAreNotLootTables() throws Exception {
        Files.createDirectories(PACK.resolve("data/minecraft/loot_table"));
        // Files outside loot_table or named with characters not allowed in an id are skipped;
        // kept.json is left behind, and the next Game.start deletes it with the other listed
        // edits.
        Files.writeString(PACK.resolve("data/minecraft/x.json"), "{}");
        Files.writeString(PACK.resolve("data/minecraft/loot_table/Not An Id.json"), "{}");
        Files.writeString(PACK.resolve("data/minecraft/loot_table/kept.json"), "{}");
        try {
            assertEquals(List.of(net.minecraft.resources.ResourceLocation.withDefaultNamespace("kept")), EditsPack.edited());
        } finally {
            Files.delete(PACK.resolve("data/minecraft/x.json"));
            Files.delete(PACK.resolve("data/minecraft/loot_table/Not An Id.json"));
        }
    }
}
