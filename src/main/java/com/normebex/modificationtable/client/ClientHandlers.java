/*
 * Turns the mod's three server payloads into client screen changes. The browser payload opens a
 * new browser screen. Table data either reloads the open table screen for the same id or opens one
 * on top of the browser. A result is shown on the table screen and copied into its browser's
 * edited marks; with no table screen open, it falls back to a chat line.
 */
package com.normebex.modificationtable.client;

import com.normebex.modificationtable.network.ModificationTableNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Client-only handlers for the mod's network payloads. */
public final class ClientHandlers {
    private ClientHandlers() {}

    public static void openBrowser(ModificationTableNetwork.OpenBrowser data) {
        List<ResourceLocation> tables = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : data.tablesByNamespace().entrySet()) {
            for (String path : entry.getValue()) {
                // Ids that tryBuild rejects are dropped, so one bad entry shortens the list
                // instead of failing the whole open.
                var id = ResourceLocation.tryBuild(entry.getKey(), path);
                if (id != null) tables.add(id);
            }
        }
        Set<ResourceLocation> edited = new HashSet<>();
        for (String s : data.edited()) {
            var id = ResourceLocation.tryParse(s);
            if (id != null) edited.add(id);
        }
        Minecraft.getInstance().setScreen(new BrowserScreen(tables, edited));
    }

    public static void tableData(ModificationTableNetwork.TableData data) {
        var id = ResourceLocation.tryParse(data.id());
        if (id == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Data for another table, or data that arrives while neither screen is open, matches no
        // branch and is ignored.
        if (mc.screen instanceof TableScreen screen && screen.tableId().equals(id)) {
            screen.load(data.json(), data.edited());
        } else if (mc.screen instanceof BrowserScreen browser) {
            mc.setScreen(new TableScreen(browser, id, data.json(), data.edited()));
        }
    }

    public static void result(ModificationTableNetwork.Result data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TableScreen screen) {
            screen.showResult(data.ok(), data.message());
            // Only on success does the browser's mark copy the table screen's own edited state, so
            // a failed save leaves the browser list unchanged.
            if (data.ok() && screen.browser() != null) {
                var id = ResourceLocation.tryParse(data.id());
                if (id != null) screen.browser().setEdited(id, screen.isEdited());
            }
        } else if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal("[Modification Table] " + data.message()), false);
        }
    }
}
