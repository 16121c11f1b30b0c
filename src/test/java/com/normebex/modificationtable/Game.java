package com.normebex.modificationtable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import standin.Host;
import standin.Launcher;

/** The game as the stand-in host runs it: booted once, then driven as a player would. */
final class Game {
    static final ResourceLocation DUNGEON = ResourceLocation.withDefaultNamespace("chests/simple_dungeon");

    private Game() {}

    /** The booted game with no edits, an op player, no screen, shift up and nothing sent yet. */
    static MinecraftServer start() throws Exception {
        MinecraftServer server = Host.boot();
        // Edits left by an earlier test are deleted, so every test starts from the unedited
        // tables.
        for (ResourceLocation id : EditsPack.edited()) {
            EditsPack.delete(id);
        }
        // The reload makes the server drop those edits. join waits for it, so the first action
        // sees the original tables.
        LootTables.reload(server).join();
        // Level 4 gives the op player the doc promises. ServerJobsTest reconnects with 1 or 0 to
        // get a player that is not an op.
        Host.connect(4);
        Host.shiftDown = false;
        // These are cleared last, so indexes into delivered and chatLog count from this start.
        Host.delivered.clear();
        Host.chatLog.clear();
        return server;
    }

    static void act(String line) {
        Launcher.act(line);
    }

    static Drawn find(String text) {
        List<Drawn> frame = Launcher.frame();
        return frame.stream().filter(d -> d.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("Not on screen: " + text + "\n"
                        + frame.stream().map(Drawn::toString).collect(Collectors.joining("\n"))));
    }

    static boolean shows(String text) {
        return Launcher.frame().stream().anyMatch(d -> d.text().equals(text));
    }

    /** Clicks the middle of what shows the text, count times in a row. */
    static void click(String text, int count) {
        Drawn d = find(text);
        // Integer halves pick the centre: x 100 and width 51 click at 125.
        act("click " + (d.x() + d.width() / 2) + " " + (d.y() + d.height() / 2) + " " + count);
    }

    static void click(String text) {
        click(text, 1);
    }

    /** What the game printed (its log included) while the action ran. */
    static String output(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action doesn't leave later output captured.
            System.setOut(out);
        }
        return captured.toString();
    }
}
