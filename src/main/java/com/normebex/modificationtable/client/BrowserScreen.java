/*
 * Shows a browser of loot table ids and lets the player pick one to open on the server. Each
 * refresh filters the given tables by the current category tab and the search text, sorts them by
 * mod, and rebuilds the list with a gold header for each namespace. The screen keeps the category,
 * the search text and the edited set in fields, so they survive init running again and are read on
 * every refresh or frame. Clicks and drawing use the same tab geometry. Opening a table, by
 * double-click or the Open button, only sends a RequestTable payload and leaves the reply to the
 * network side.
 */
package com.normebex.modificationtable.client;

import com.normebex.modificationtable.network.ModificationTableNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The loot-table browser. A category bar, a search field (by name or id, with an optional
 * {@code @mod} filter), and a grouped-by-mod list of the given tables; double-click (or the
 * Open button) sends a request for that table to the server.
 */
public class BrowserScreen extends Screen {
    /** Vanilla creative-inventory tab sprites 1..7; categories past the seventh reuse the last one. */
    private static final ResourceLocation[] TAB_SELECTED = tabSprites("tab_top_selected_");
    private static final ResourceLocation[] TAB_UNSELECTED = tabSprites("tab_top_unselected_");
    /**
     * Tabs are 26 pixels wide but placed every 28, which leaves a 2-pixel gap between them.
     */
    private static final int TAB_W = 26, TAB_H = 32, TAB_SPACING = 28;
    private static final int TOP = 8;

    /**
     * setEdited adds to and removes from this set directly, so the caller must pass a modifiable
     * set.
     */
    private final List<ResourceLocation> tables;
    private final Set<ResourceLocation> edited;
    /**
     * Caches display names per namespace, so the mod list is only looked up once for each
     * namespace.
     */
    private final Map<String, String> modNames = new HashMap<>();

    private Category category = Category.ALL;
    private EditBox search;
    private TableList list;
    private String lastSearch = "";

    public BrowserScreen(List<ResourceLocation> tables, Set<ResourceLocation> edited) {
        super(Component.literal("Modification Table"));
        this.tables = tables;
        this.edited = edited;
    }

    private static ResourceLocation[] tabSprites(String prefix) {
        ResourceLocation[] out = new ResourceLocation[7];
        for (int i = 0; i < 7; i++) {
            out[i] = ResourceLocation.withDefaultNamespace("container/creative_inventory/" + prefix + (i + 1));
        }
        return out;
    }

    /** Mod display name for a namespace, falling back to the raw id. */
    String modName(String namespace) {
        return modNames.computeIfAbsent(namespace, ns -> ns.equals("minecraft")
                ? "Minecraft"
                : ModList.get().getModContainerById(ns)
                        .map(c -> c.getModInfo().getDisplayName())
                        .orElse(ns));
    }

    /**
     * Only the set changes here; each TableRow reads it when it renders, so the "edited" tag
     * updates on the next frame without a refresh.
     */
    void setEdited(ResourceLocation id, boolean isEdited) {
        if (isEdited) {
            edited.add(id);
        } else {
            edited.remove(id);
        }
    }

    private int tabsLeft() {
        // Centres the tab strip; with 8 categories it is 224 pixels wide, so on a 400-pixel screen
        // the first tab starts at x 88.
        return (this.width - Category.values().length * TAB_SPACING) / 2;
    }

    @Override
    protected void init() {
        // Tab top and tab height, then the search field at y 44 with 18 height plus a small gap.
        int listTop = TOP + TAB_H + 26; // tabs + search row
        search = new EditBox(this.font, this.width / 2 - 110, 44, 220, 18, Component.literal("Search"));
        search.setHint(Component.literal("Search tables or @mod...").withStyle(ChatFormatting.DARK_GRAY));
        // The old text is restored before the responder is attached, so it fires no refresh while
        // list is still null.
        search.setValue(lastSearch);
        search.setResponder(text -> {
            lastSearch = text;
            refresh();
        });
        this.addRenderableWidget(search);

        list = new TableList(this.minecraft, this.width, this.height - listTop - 32, listTop);
        this.addRenderableWidget(list);

        this.addRenderableWidget(Button.builder(Component.literal("Open"), b -> openSelected())
                .bounds(this.width / 2 - 154, this.height - 26, 150, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> this.onClose())
                .bounds(this.width / 2 + 4, this.height - 26, 150, 20).build());

        // This runs only after the list exists, because refresh ends by filling it.
        refresh();
        this.setInitialFocus(search);
    }

    private void refresh() {
        // "@create drill" gives the mod filter "create" and the query "drill". "@create" alone
        // gives an empty query. A bare "@" gives an empty mod filter, and because contains("") is
        // true that matches every mod.
        String query = lastSearch.trim().toLowerCase(Locale.ROOT);
        String modFilter = null;
        if (query.startsWith("@")) {
            int space = query.indexOf(' ');
            modFilter = space < 0 ? query.substring(1) : query.substring(1, space);
            query = space < 0 ? "" : query.substring(space + 1).trim();
        }

        List<ResourceLocation> shown = new ArrayList<>();
        for (ResourceLocation id : tables) {
            if (!category.contains(id)) {
                continue;
            }
            // The mod filter passes if it is a substring of either the namespace or the
            // lower-cased display name.
            if (modFilter != null
                    && !id.getNamespace().contains(modFilter)
                    && !modName(id.getNamespace()).toLowerCase(Locale.ROOT).contains(modFilter)) {
                continue;
            }
            // The query is matched against the full "namespace:path" id and the friendly name, so
            // both "chests/" and "village - armorer" find tables.
            if (!query.isEmpty()
                    && !id.toString().contains(query)
                    && !Category.friendlyName(id).toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            shown.add(id);
        }
        // Sorted by mod first, then by namespace (two mods may share a display name), so
        // TableList.show can insert a header whenever the namespace changes.
        shown.sort(Comparator
                .comparing((ResourceLocation id) -> modName(id.getNamespace()).toLowerCase(Locale.ROOT))
                .thenComparing(ResourceLocation::getNamespace)
                .thenComparing(id -> Category.friendlyName(id).toLowerCase(Locale.ROOT)));
        list.show(shown);
    }

    private void openSelected() {
        // This is a no-op when nothing is selected. TableList.setSelected rejects headers, so only
        // a TableRow can be selected.
        if (list.getSelected() instanceof TableRow row) {
            open(row.id);
        }
    }

    private void open(ResourceLocation id) {
        PacketDistributor.sendToServer(new ModificationTableNetwork.RequestTable(id.toString()));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tabs are hit-tested before the widgets. A click on a tab switches the category and is
        // consumed, and any other click falls through to super.
        Category[] cats = Category.values();
        int left = tabsLeft();
        for (int i = 0; i < cats.length; i++) {
            int x = left + i * TAB_SPACING;
            if (mouseX >= x && mouseX < x + TAB_W && mouseY >= TOP && mouseY < TOP + TAB_H) {
                category = cats[i];
                refresh();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets and background are drawn first, so the tabs, count and tooltip paint on top.
        super.render(g, mouseX, mouseY, partialTick);

        Category[] cats = Category.values();
        int left = tabsLeft();
        Category hovered = null;
        for (int i = 0; i < cats.length; i++) {
            int x = left + i * TAB_SPACING;
            boolean selected = cats[i] == category;
            g.blitSprite((selected ? TAB_SELECTED : TAB_UNSELECTED)[Math.min(i, 6)], x, TOP, TAB_W, TAB_H);
            // This offset puts the 16-pixel item icon inside the 26x32 tab sprite.
            g.renderItem(cats[i].icon(), x + 5, TOP + 9);
            if (mouseX >= x && mouseX < x + TAB_W && mouseY >= TOP && mouseY < TOP + TAB_H) {
                hovered = cats[i];
            }
        }
        // The label starts 6 pixels right of the search box, which ends at width / 2 + 110. The
        // count covers only tables, not headers.
        g.drawString(this.font,
                Component.literal(category.title + " - " + list.tableCount() + " tables").withStyle(ChatFormatting.GRAY),
                this.width / 2 + 116, 49, 0xFFFFFF);
        if (hovered != null) {
            g.renderTooltip(this.font, Component.literal(hovered.title), mouseX, mouseY);
        }
    }

    /** Doesn't pause the game. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // --------------------------------------------------------------------- list rows

    abstract static class Row extends ObjectSelectionList.Entry<Row> {}

    /**
     * Holds ModHeader and TableRow entries mixed together and tracks how many of them are tables.
     */
    class TableList extends ObjectSelectionList<Row> {
        private int tableCount;

        TableList(Minecraft mc, int width, int height, int top) {
            // Every entry is 22 pixels tall, which fits two text lines of a row.
            super(mc, width, height, top, 22);
        }

        void show(List<ResourceLocation> ids) {
            clearEntries();
            setScrollAmount(0);
            String lastNamespace = null;
            for (ResourceLocation id : ids) {
                // This depends on refresh sorting by namespace, so each namespace forms one run.
                // Two namespaces with the same display name still get separate headers with the
                // same label.
                if (!id.getNamespace().equals(lastNamespace)) {
                    lastNamespace = id.getNamespace();
                    addEntry(new ModHeader(modName(lastNamespace)));
                }
                addEntry(new TableRow(id));
            }
            tableCount = ids.size();
        }

        int tableCount() {
            return tableCount;
        }

        @Override
        public int getRowWidth() {
            // Rows are at most 360 pixels wide but shrink to leave 20 pixels each side on narrow
            // screens.
            return Math.min(360, this.width - 40);
        }

        @Override
        public void setSelected(Row row) {
            // Headers are never selected, so getSelected returns only a TableRow or null.
            if (row instanceof TableRow) {
                super.setSelected(row);
            }
        }
    }

    class ModHeader extends Row {
        private final String name;

        ModHeader(String name) {
            this.name = name;
        }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick) {
            g.drawString(BrowserScreen.this.font,
                    Component.literal(name).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    left + 2, top + 8, 0xFFFFFF);
        }

        @Override
        public Component getNarration() {
            return Component.literal(name);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false; // headers never steal a selection
        }
    }

    class TableRow extends Row {
        final ResourceLocation id;
        private final String name;
        private final Category cat;
        /**
         * This starts at 0 and is kept per row, so clicks on two different rows never count as a
         * double-click.
         */
        private long lastClick;

        TableRow(ResourceLocation id) {
            this.id = id;
            this.name = Category.friendlyName(id);
            this.cat = Category.of(id);
        }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick) {
            g.renderItem(cat.icon(), left + 2, top + 2);
            g.drawString(BrowserScreen.this.font, name, left + 24, top + 2, 0xFFFFFF);
            g.drawString(BrowserScreen.this.font,
                    Component.literal(id.toString()).withStyle(ChatFormatting.DARK_GRAY),
                    left + 24, top + 11, 0xFFFFFF);
            if (edited.contains(id)) {
                Component tag = Component.literal("edited").withStyle(ChatFormatting.YELLOW);
                g.drawString(BrowserScreen.this.font, tag,
                        left + width - BrowserScreen.this.font.width(tag) - 4, top + 6, 0xFFFFFF);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            long now = System.currentTimeMillis();
            // A click at 1000 ms and another at 1250 ms on the same row is 250 ms apart, under
            // 300, so the table opens.
            boolean doubleClick = now - lastClick < 300;
            lastClick = now;
            if (doubleClick) {
                open(id);
            }
            // Every click on a row reports itself handled, including a first single click that
            // does not open anything.
            return true;
        }

        @Override
        public Component getNarration() {
            return Component.literal(name);
        }
    }
}
