package com.normebex.modificationtable;

import static com.normebex.modificationtable.Game.act;
import static com.normebex.modificationtable.Game.click;
import static com.normebex.modificationtable.Game.find;
import static com.normebex.modificationtable.Game.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.normebex.modificationtable.client.BrowserScreen;
import com.normebex.modificationtable.client.ItemPickerScreen;
import com.normebex.modificationtable.client.TableScreen;
import com.normebex.modificationtable.network.ModificationTableNetwork.RequestTable;
import com.normebex.modificationtable.network.ModificationTableNetwork.ResetTable;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Launcher;

class ScreensTest {
    /**
     * Game.start must run before the command so the browser opens on a game with no edits and an
     * op player; test one asserts the screen is a BrowserScreen right after this.
     */
    @BeforeEach
    void start() throws Exception {
        Game.start();
        act("/modificationtable");
    }

    /**
     * Null once the last screen is closed, as the first test checks after Close.
     */
    private static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** The browser's category tabs: All, Chests, Loot Bags, Mob Drops, Fishing, Archaeology, Blocks, Other. */
    private static void tab(int index) {
        // Tabs sit 28 GUI pixels apart from x 114 on the row at y 24, so index 6 (Blocks) clicks x
        // 114 + 6 * 28 = 282.
        act("click " + (114 + 28 * index) + " 24");
    }

    private static boolean active(String button) {
        // Inactive buttons are drawn with a style that does not start with "active", so
        // assertFalse(active(...)) checks that a button is disabled.
        return find(button).style().startsWith("active");
    }

    /** The item in the picker's top left grid cell. */
    private static String firstCell() {
        // Throws NoSuchElementException when no icon is drawn at (125, 70), for example when the
        // search matches nothing.
        return Launcher.frame().stream().filter(d -> d.kind().equals("icon") && d.x() == 125 && d.y() == 70)
                .findFirst().orElseThrow().text();
    }

    private static void openDungeon() {
        // A single click only selects a table (see Village - Armorer followed by Open); the double
        // click opens it straight away.
        act("type dungeon");
        click("Simple Dungeon", 2);
    }

    @Test
    void theBrowserFiltersByTabAndSearchAndOpensATable() {
        assertTrue(screen() instanceof BrowserScreen);
        assertEquals("GOLD BOLD", find("Minecraft").style());
        assertTrue(shows("All - 10 tables"));
        // All counts 10 tables while Blocks alone counts 251, because All leaves out the block
        // tables (see CategoryTest).
        tab(6);
        assertTrue(shows("Blocks - 251 tables"));
        assertTrue(shows("minecraft:blocks/acacia_log"));

        tab(0);
        act("type fish");
        assertTrue(shows("All - 4 tables"));
        assertTrue(shows("Fishing - Treasure"));
        act("backspace 4");
        // The search also matches the id path, so "chests/village" narrows the list to the one
        // Armorer table.
        act("type chests/village");
        assertTrue(shows("All - 1 tables"));
        assertTrue(shows("Village - Armorer"));
        act("backspace 14");
        // A leading @ filters by namespace; no table lives in "nomod", so 0 remain, and at 172 it
        // combines with a word.
        act("type @nomod");
        assertTrue(shows("All - 0 tables"));
        act("backspace 6");
        act("type @minecraft fish");
        assertTrue(shows("All - 4 tables"));
        act("backspace 19");
        act("type village");

        // With nothing selected, Open keeps the browser and sends no RequestTable to the server.
        click("Open");
        assertTrue(screen() instanceof BrowserScreen);
        assertTrue(Host.delivered.stream().noneMatch(p -> p instanceof RequestTable));
        click("Village - Armorer");
        click("Open");
        assertEquals("Village - Armorer", screen().getTitle().getString());
        click("Back");
        act("backspace 7");
        openDungeon();
        assertEquals("Simple Dungeon", screen().getTitle().getString());
        click("Back");
        click("Close");
        assertNull(screen());
    }

    @Test
    void theEditorShowsPoolsAndEntriesAndEditsThem() {
        tab(1);
        openDungeon();
        // The pool line reads number, rolls and entry count; 20.6% is the per-roll chance drawn
        // beside weight 20.
        assertTrue(shows("Pool 1  -  1-3 rolls  -  8 entries"));
        assertTrue(shows("minecraft:saddle") && shows("20.6%") && shows("weight 20") && shows("x1"));
        // Rarer and Reset to original start disabled: nothing is selected and the table has no
        // saved edit.
        assertFalse(active("Rarer"));
        assertFalse(active("Reset to original"));

        click("Saddle");
        // Commoner adds 1 to the selected entry's weight (20 to 21) and marks the table unsaved.
        click("Commoner");
        assertTrue(shows("weight 21"));
        assertEquals("YELLOW", find("Unsaved changes").style());
        assertTrue(active("Save"));
        act("shift on");
        // With shift held a step is 10: 21 becomes 31, and four Rarer clicks go 31, 21, 11, 1 and
        // then stay at 1.
        click("Commoner");
        assertTrue(shows("weight 31"));
        for (int i = 0; i < 4; i++) click("Rarer");
        assertTrue(shows("weight 1"));
        act("shift off");
        // Starting from x1, these two clicks leave the entry at x2-3.
        click("Min +");
        click("Max +");
        assertTrue(shows("x2-3"));
        click("Remove");
        assertTrue(shows("Pool 1  -  1-3 rolls  -  7 entries"));
        assertFalse(shows("minecraft:saddle"));
        // The added pool is Pool 4, so the dungeon has three; scrolling down by 100 brings it into
        // view.
        click("+ Add pool");
        act("scroll 200 100 -100");
        assertTrue(shows("Pool 4  -  1 roll  -  0 entries"));

        // Back keeps the Chests tab and the typed "dungeon" search, which find reads as the search
        // box text.
        click("Back");
        assertTrue(shows("Chests - 1 tables"));
        assertEquals("dungeon", find("dungeon").text());
        act("backspace 7");
        act("type fishing");
        tab(0);
        click("Fishing", 2);
        assertTrue(shows("loot_table minecraft:gameplay/fishing/treasure"));
        // Entries that point at another table are drawn as "loot_table <id>"; this one's weight is
        // drawn with a trailing asterisk.
        assertTrue(shows("weight 5 *"));
        click("loot_table minecraft:gameplay/fishing/junk");
        // On a selected table-reference entry Rarer is enabled while Min - stays disabled.
        assertTrue(active("Rarer"));
        assertFalse(active("Min -"));
        click("Back");
        act("backspace 7");
        act("type zombie");
        click("Zombie", 2);
        // A pool with conditions says so at the end of its summary line.
        assertTrue(shows("Pool 2  -  1 roll  -  3 entries  -  has conditions"));
    }

    @Test
    void saveAndResetFromTheEditorReachTheServerAndTheBrowser() throws Exception {
        openDungeon();
        click("Saddle");
        click("Commoner");
        click("Save");
        assertEquals("GREEN", find("Saved - loot table updated").style());
        assertTrue(shows("weight 21"));
        assertFalse(active("Save"));
        assertTrue(active("Reset to original"));
        assertTrue(LootTables.read(Host.boot(), Game.DUNGEON).getOrThrow().contains("\"weight\":21"));
        click("Back");
        // The browser tags a table with a saved edit as "edited" in yellow.
        assertEquals("YELLOW", find("edited").style());

        click("Simple Dungeon", 2);
        // Resetting removes the edit, so the button disables itself and the browser drops the tag.
        click("Reset to original");
        assertEquals("GREEN", find("Reset to the original table").style());
        assertFalse(active("Reset to original"));
        click("Back");
        assertFalse(shows("edited"));

        // A directory at the edit file's path makes writing fail, so Save must show the red error;
        // the finally removes it so later Game.start calls can clear edits.
        Path file = EditsPack.fileFor(Game.DUNGEON);
        Files.createDirectories(file);
        try {
            click("Simple Dungeon", 2);
            click("+ Add pool");
            click("Save");
            assertTrue(Launcher.frame().stream().anyMatch(d -> d.text().startsWith("Couldn't write the edit: ") && d.style().equals("RED")));
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void aTableTooBigToSendIsRefusedOnTheClient() {
        openDungeon();
        // Select all shown stops at 300 items, so two pools of 300 new entries make JSON longer
        // than the client's 30000-character limit.
        click("+ Add item");
        click("Select all shown");
        click("Add 300");
        click("+ Add pool");
        // Scrolling by -1000 reaches the bottom, where the new Pool 4 header can be clicked to
        // select that pool.
        act("scroll 200 100 -1000");
        click("Pool 4  -  1 roll  -  0 entries");
        click("+ Add item");
        click("Select all shown");
        click("Add 300");
        click("Save");
        assertTrue(Launcher.frame().stream().anyMatch(d -> d.text().startsWith("This table is too big to send (")
                && d.text().endsWith(" characters, max 30000)") && d.style().equals("RED")));
        // The refusal happens on the client, so no edit file is written for the dungeon.
        assertFalse(EditsPack.isEdited(Game.DUNGEON));
    }

    @Test
    void theItemPickerFiltersSelectsAndAddsToThePool() {
        openDungeon();
        click("+ Add item");
        assertTrue(screen() instanceof ItemPickerScreen);
        // With op items off the picker lists 433 items and hides Command Block; turning them on
        // lets "command" match 4.
        assertTrue(shows("433 items") && shows("Pig Spawn Egg"));
        assertFalse(shows("Command Block"));
        act("type command");
        assertTrue(shows("0 items"));
        click("Op items: off");
        assertTrue(shows("Op items: on") && shows("4 items") && shows("Command Block"));
        act("click 200 60");
        act("backspace 7");
        click("Command Block");
        assertTrue(shows("14 items"));
        click("Compass");
        assertTrue(shows("447 items"));

        // Clicking the top-left cell toggles it: the first click makes Add 1 active, the second
        // leaves Add 0 disabled.
        act("click 125 75");
        assertTrue(active("Add 1"));
        act("click 125 75");
        assertFalse(active("Add 0"));
        click("Select all shown");
        // Select all shown is capped at 300 and says so.
        assertTrue(shows("Add 300") && shows("Stopped at 300 selected - narrow the search to pick the rest"));
        click("Clear");
        assertFalse(active("Add 0"));

        assertEquals("Bricks", firstCell());
        // One scroll notch moves the grid down one row, from Bricks to Mossy Cobblestone in the
        // top-left cell.
        act("scroll 200 100 -1");
        assertEquals("Mossy Cobblestone", firstCell());
        // Dragging the scrollbar at x 297 down to y 190 reaches the end of the list, where Vault
        // is shown.
        act("drag 297 75 297 190");
        assertTrue(shows("Vault"));

        act("click 200 60");
        // "@mine" still finds minecraft:saddle, and the selection survives changing the search, so
        // Saddle and Diamond give Add 2.
        act("type @mine saddle");
        click("Saddle");
        act("backspace 6");
        act("type diamond");
        click("Diamond");
        click("Add 2");
        assertTrue(screen() instanceof TableScreen);
        // The saddle is already in the pool, so only the diamond is added and the entry count goes
        // from 8 to 9.
        assertTrue(shows("Added 1 item (1 already in this pool) - unsaved"));
        assertTrue(shows("Pool 1  -  1-3 rolls  -  9 entries"));

        click("+ Add item");
        act("click 125 75");
        // Cancel discards the picked cell and returns without adding, so the pool keeps 9 entries.
        click("Cancel");
        assertTrue(shows("Pool 1  -  1-3 rolls  -  9 entries"));
    }

    @Test
    void aResultWithNoEditorOpenGoesToTheChat() {
        // After the click at (217, 214), no editor receives the reset Result, so its message is
        // expected in the chat with a "[Modification Table]" prefix.
        act("click 217 214");
        PacketDistributor.sendToServer(new ResetTable(Game.DUNGEON.toString()));
        assertTrue(Host.chatLog.contains("[Modification Table] Reset to the original table"));
    }
}
