/*
 * Client screen that edits one loot table in place. It parses the table's JSON into a TableModel
 * and shows every pool and entry as rows of a single scrolling selection list. Each edit goes
 * through changed(), which marks the screen dirty, rebuilds the list with the edited entry still
 * selected and refreshes which buttons are active; selecting a row refreshes them too, through
 * EntryList.setSelected. Save serializes the model and sends it to the server, reset asks the
 * server to restore the table, and load() swaps in a new model and clears the dirty flag.
 */
package com.normebex.modificationtable.client;

import com.normebex.modificationtable.model.TableModel;
import com.normebex.modificationtable.network.ModificationTableNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Editor for a single loot table. The whole table is shown in one list grouped
 * by pool.
 */
public class TableScreen extends Screen {

    private final BrowserScreen browser;
    private final ResourceLocation tableId;
    private TableModel model;
    /**
     * Flag passed in by the caller and by load(): it enables the reset button and adds "edited" to
     * the subtitle, apart from any local unsaved changes.
     */
    private boolean edited;
    /**
     * True once the model has been changed locally and not yet replaced by load(); only this
     * enables Save, and save() itself leaves it set.
     */
    private boolean dirty;

    private EntryList list;
    /**
     * Status line drawn just above the first button row; changed(), save(), reset(), addItem() and
     * showResult() overwrite it.
     */
    private Component message = Component.empty();

    /**
     * Order matters: updateButtons() treats indices 2 to 5 as the Min/Max count buttons, so init()
     * must add them in exactly that position.
     */
    private final List<Button> entryButtons = new ArrayList<>();
    private Button resetButton;
    private Button saveButton;

    public TableScreen(BrowserScreen browser, ResourceLocation tableId, String json, boolean edited) {
        super(Component.literal(Category.friendlyName(tableId)));
        this.browser = browser;
        this.tableId = tableId;
        // The model is parsed here, before init() runs, so the list always has a model to build
        // from.
        this.model = TableModel.parse(json);
        this.edited = edited;
    }

    public ResourceLocation tableId() {
        return tableId;
    }

    public BrowserScreen browser() {
        return browser;
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * The list is null until init() has run, so a load before the screen is shown only replaces
     * the model. Rebuilding with null drops the selection, because entries of the old model no
     * longer exist in the new one.
     */
    public void load(String json, boolean edited) {
        this.model = TableModel.parse(json);
        this.edited = edited;
        this.dirty = false;
        if (list != null) {
            list.rebuild(null);
        }
        updateButtons();
    }

    public void showResult(boolean ok, String text) {
        this.message = Component.literal(text).withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    @Override
    protected void init() {
        // init() can run again, for example on a resize, and the old buttons are dropped then, so
        // the list is emptied to keep indices 2 to 5 on the count buttons.
        entryButtons.clear();
        int footer = 78;
        // The list starts 34 pixels down, below the two title lines, and leaves a 78-pixel footer
        // for the message and the three button rows; with a height of 240 the list is 128 pixels
        // tall.
        list = new EntryList(minecraft, width, height - 34 - footer, 34);
        addRenderableWidget(list);
        list.rebuild(null);

        int row1 = height - 72;
        int row2 = height - 48;
        int row3 = height - 24;
        // All rows share a 400-pixel-wide block centred on the screen; row 1 ends at left + 332 +
        // 68 = left + 400.
        int left = width / 2 - 200;

        // Row 1 - act on the selected entry. Shift makes the +/- steps bigger.
        entryButtons.add(addRenderableWidget(Button.builder(Component.literal("Rarer"), b -> changeWeight(-step()))
                .bounds(left, row1, 60, 20).tooltip(Tooltip.create(Component.literal("Lower weight (shift: -10)"))).build()));
        entryButtons.add(addRenderableWidget(Button.builder(Component.literal("Commoner"), b -> changeWeight(step()))
                .bounds(left + 62, row1, 66, 20).tooltip(Tooltip.create(Component.literal("Higher weight (shift: +10)"))).build()));
        entryButtons.add(addRenderableWidget(Button.builder(Component.literal("Min -"), b -> changeCount(-step(), 0))
                .bounds(left + 136, row1, 44, 20).build()));
        entryButtons.add(addRenderableWidget(Button.builder(Component.literal("Min +"), b -> changeCount(step(), 0))
                .bounds(left + 182, row1, 44, 20).build()));
        entryButtons.add(addRenderableWidget(Button.builder(Component.literal("Max -"), b -> changeCount(0, -step()))
                .bounds(left + 234, row1, 44, 20).build()));
        entryButtons.add(addRenderableWidget(Button.builder(Component.literal("Max +"), b -> changeCount(0, step()))
                .bounds(left + 280, row1, 44, 20).build()));
        entryButtons.add(addRenderableWidget(Button.builder(Component.literal("Remove").withStyle(ChatFormatting.RED),
                b -> removeSelected()).bounds(left + 332, row1, 68, 20).build()));

        // Row 2 - structure, save, reset.
        addRenderableWidget(Button.builder(Component.literal("+ Add item"), b -> addItem())
                .bounds(left, row2, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+ Add pool"), b -> addPool())
                .bounds(left + 100, row2, 98, 20).build());
        saveButton = addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(left + 202, row2, 98, 20).build());
        resetButton = addRenderableWidget(Button.builder(Component.literal("Reset to original"), b -> reset())
                .bounds(left + 302, row2, 98, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(width / 2 - 75, row3, 150, 20).build());

        updateButtons();
    }

    /**
     * Plain clicks change values by 1, shift-clicks by 10.
     */
    private static int step() {
        return Screen.hasShiftDown() ? 10 : 1;
    }

    private TableModel.Entry selectedEntry() {
        // Null when nothing is selected or when the selection is a pool header row.
        return list != null && list.getSelected() instanceof EntryRow row ? row.entry : null;
    }

    /**
     * Selecting either a pool header or one of its entries counts as selecting that pool, so "+
     * Add item" targets the pool the user is looking at.
     */
    private TableModel.Pool selectedPool() {
        if (list == null) {
            return null;
        }
        if (list.getSelected() instanceof EntryRow row) {
            return row.entry.pool();
        }
        if (list.getSelected() instanceof PoolRow poolRow) {
            return poolRow.pool;
        }
        return null;
    }

    void updateButtons() {
        TableModel.Entry entry = selectedEntry();
        boolean item = entry != null && entry.isItem();
        for (int i = 0; i < entryButtons.size(); i++) {
            // Rarer, Commoner and Remove (indices 0, 1, 6) work for any selected entry; the count
            // buttons need an item entry, since only items carry a count here.
            boolean countButton = i >= 2 && i <= 5;
            entryButtons.get(i).active = entry != null && (item || !countButton);
        }
        // These two buttons are null if this runs before init(), through load() or a list
        // selection.
        if (resetButton != null) {
            resetButton.active = edited;
        }
        if (saveButton != null) {
            saveButton.active = dirty;
        }
    }

    /**
     * Common tail of every edit; keep is the entry to reselect after the rebuild, or null to clear
     * the selection.
     */
    private void changed(TableModel.Entry keep) {
        dirty = true;
        message = Component.literal("Unsaved changes").withStyle(ChatFormatting.YELLOW);
        list.rebuild(keep);
        updateButtons();
    }

    // --- editing -----------------------------------------------------------

    private void changeWeight(int delta) {
        TableModel.Entry e = selectedEntry();
        if (e == null) {
            return;
        }
        e.setWeight(e.weight() + delta);
        changed(e);
    }

    private void changeCount(int dMin, int dMax) {
        TableModel.Entry e = selectedEntry();
        if (e == null || !e.isItem()) {
            return;
        }
        // A missing count is treated as exactly one item.
        int[] c = e.count();
        if (c == null) {
            c = new int[] {1, 1};
        }
        // Min is kept at 0 or above and max at 1 or above. When the two cross, the side that was
        // moved wins: with min 3 and max 3, "Min +" gives min 4 and pulls max up to 4, while "Max
        // -" gives max 2 and pulls min down to 2.
        int min = Math.max(0, c[0] + dMin);
        // With shift held, max 5 minus 10 stops at 1, and a min of 5 is then lowered to 1 as well.
        int max = Math.max(1, c[1] + dMax);
        if (dMin != 0 && min > max) {
            max = min;
        }
        if (dMax != 0 && max < min) {
            min = max;
        }
        e.setCount(min, max);
        changed(e);
    }

    private void removeSelected() {
        TableModel.Entry e = selectedEntry();
        if (e == null) {
            return;
        }
        e.pool().remove(e);
        // The removed entry has no row any more, so the selection is cleared.
        changed(null);
    }

    private void addItem() {
        TableModel.Pool pool = selectedPool();
        // With no selection the first pool is used, and a new pool is created first when the table
        // has none.
        if (pool == null) {
            pool = model.pools().isEmpty() ? model.addPool() : model.pools().get(0);
        }
        // The lambda needs an effectively final copy of the chosen pool.
        TableModel.Pool target = pool;
        minecraft.setScreen(new ItemPickerScreen(this, itemIds -> {
            // Multi-select: add every picked item; items already in the pool are skipped.
            TableModel.Entry last = null;
            int added = 0;
            for (String itemId : itemIds) {
                // Duplicates are judged by item ID and only within the target pool; the same item
                // may still sit in other pools.
                boolean present = target.entries().stream().anyMatch(e -> itemId.equals(e.itemId()));
                if (present) {
                    continue;
                }
                last = target.addItem(itemId);
                added++;
            }
            // For example, picking 5 items of which 2 already exist adds 3 and reports "Added 3
            // items (2 already in this pool) - unsaved".
            int skipped = itemIds.size() - added;
            if (added == 0) {
                message = Component.literal("Nothing added - " + skipped + " already in this pool")
                        .withStyle(ChatFormatting.YELLOW);
                return;
            }
            // changed() sets its own "Unsaved changes" text, so the more detailed message must be
            // written after it.
            changed(last);
            message = Component.literal("Added " + added + " item" + (added == 1 ? "" : "s")
                    + (skipped > 0 ? " (" + skipped + " already in this pool)" : "") + " - unsaved")
                    .withStyle(ChatFormatting.YELLOW);
        }));
    }

    private void addPool() {
        model.addPool();
        changed(null);
    }

    private void save() {
        String json = model.toJson();
        // JSON longer than the server accepts is refused here, before any packet is sent.
        if (json.length() > ModificationTableNetwork.MAX_SAVE_CHARS) {
            showResult(false, "This table is too big to send (" + json.length() + " characters, max "
                    + ModificationTableNetwork.MAX_SAVE_CHARS + ")");
            return;
        }
        message = Component.literal("Saving...").withStyle(ChatFormatting.GRAY);
        // The table is identified by its ID string and the reply is shown through showResult().
        PacketDistributor.sendToServer(new ModificationTableNetwork.SaveTable(tableId.toString(), json));
    }

    private void reset() {
        message = Component.literal("Resetting...").withStyle(ChatFormatting.GRAY);
        // Only the ID is sent; the model here is not changed until a new one is loaded.
        PacketDistributor.sendToServer(new ModificationTableNetwork.ResetTable(tableId.toString()));
    }

    @Override
    public void onClose() {
        // Going back returns to the browser screen instead of closing the GUI.
        minecraft.setScreen(browser);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The title is rebuilt as a literal so it can be drawn in bold.
        Component title = Component.literal(getTitle().getString()).withStyle(ChatFormatting.BOLD);
        g.drawCenteredString(font, title, width / 2, 6, 0xFFFFFF);
        Component sub = Component.literal(browser.modName(tableId.getNamespace()) + "  -  " + tableId
                + (edited ? "  -  edited" : "")).withStyle(ChatFormatting.GRAY);
        g.drawCenteredString(font, sub, width / 2, 18, 0xFFFFFF);
        g.drawCenteredString(font, message, width / 2, height - 86, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in singleplayer while this screen is open.
        return false;
    }

    // --- the entry list ----------------------------------------------------

    abstract static class Row extends ObjectSelectionList.Entry<Row> {
    }

    /** A pool header row - rolls count and number of entries. */
    class PoolRow extends Row {

        /**
         * Read by selectedPool() when a header row is selected.
         */
        final TableModel.Pool pool;
        private final int number;

        PoolRow(TableModel.Pool pool, int number) {
            this.pool = pool;
            this.number = number;
        }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Rolls are shown as text from the model, and only the text "1" takes the singular
            // "roll".
            String text = "Pool " + number + "  -  " + pool.rollsText()
                    + (pool.rollsText().equals("1") ? " roll" : " rolls")
                    + "  -  " + pool.entries().size() + " entries"
                    + (pool.hasConditions() ? "  -  has conditions" : "");
            g.drawString(font, Component.literal(text).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    left + 2, top + 7, 0xFFFFFF);
        }

        @Override
        public Component getNarration() {
            return Component.literal("Pool " + number);
        }
    }

    /** One loot entry - icon, name, chance, weight and count. */
    class EntryRow extends Row {

        final TableModel.Entry entry;
        private final ItemStack stack;

        /**
         * The icon stack is resolved once per rebuild rather than every frame. Non-item entries,
         * IDs that do not parse and IDs that resolve to air all show a barrier.
         */
        EntryRow(TableModel.Entry entry) {
            this.entry = entry;
            Item item = Items.AIR;
            if (entry.isItem()) {
                ResourceLocation id = ResourceLocation.tryParse(entry.itemId());
                if (id != null) {
                    item = BuiltInRegistries.ITEM.get(id);
                }
            }
            this.stack = item == Items.AIR ? new ItemStack(Items.BARRIER) : new ItemStack(item);
        }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Entries are indented 14 pixels so they sit visibly under their pool header.
            int x = left + 14;
            if (entry.isItem()) {
                g.renderItem(stack, x, top + 2);
                g.drawString(font, stack.getHoverName(), x + 22, top + 2, 0xFFFFFF);
                g.drawString(font, Component.literal(entry.itemId()).withStyle(ChatFormatting.DARK_GRAY),
                        x + 22, top + 11, 0xFFFFFF);
            } else {
                g.drawString(font, Component.literal(entry.describe()).withStyle(ChatFormatting.GRAY,
                        ChatFormatting.ITALIC), x + 22, top + 6, 0xFFFFFF);
            }

            // Chance and weight are right-aligned against this edge by subtracting each string's
            // width.
            int right = left + width - 4;
            // The chance per roll is a fraction; 0.125 is shown as "12.5%".
            String chance = String.format("%.1f%%", entry.chancePerRoll() * 100.0);
            g.drawString(font, Component.literal(chance).withStyle(ChatFormatting.GREEN),
                    right - font.width(chance), top + 2, 0xFFFFFF);
            String weight = "weight " + entry.weight() + (entry.hasConditions() ? " *" : "");
            g.drawString(font, Component.literal(weight).withStyle(ChatFormatting.DARK_GRAY),
                    right - font.width(weight), top + 11, 0xFFFFFF);

            if (entry.isItem()) {
                int[] c = entry.count();
                // Counts {2,2} show as "x2", {1,3} as "x1-3", and a missing count as "x ?". The
                // text is right-aligned 70 pixels left of the edge so it stays clear of the chance
                // column.
                String count = c == null ? "x ?" : (c[0] == c[1] ? "x" + c[0] : "x" + c[0] + "-" + c[1]);
                g.drawString(font, count, right - 70 - font.width(count), top + 6, 0xFFFFFF);
            }

            // Conditions are not part of the chance figure, so hovering a marked entry explains
            // the asterisk.
            if (hovering && entry.hasConditions()) {
                g.renderTooltip(font, Component.literal("Has conditions (only drops sometimes)"
                        + " - the chance shown ignores them"), mouseX, mouseY);
            }
        }

        @Override
        public Component getNarration() {
            return entry.isItem() ? stack.getHoverName() : Component.literal(entry.describe());
        }
    }

    class EntryList extends ObjectSelectionList<Row> {

        /**
         * Rows are 22 pixels high, enough for an item icon with two text lines.
         */
        EntryList(Minecraft mc, int width, int height, int top) {
            super(mc, width, height, top, 22);
        }

        void rebuild(TableModel.Entry keepSelected) {
            // Rebuilding clears all rows, so the scroll position is saved and restored to stop the
            // view from jumping after each edit.
            double scroll = getScrollAmount();
            clearEntries();
            Row select = null;
            // Pools are numbered from 1 in list order, matching the "Pool n" headers.
            int n = 1;
            for (TableModel.Pool pool : model.pools()) {
                addEntry(new PoolRow(pool, n++));
                for (TableModel.Entry entry : pool.entries()) {
                    EntryRow row = new EntryRow(entry);
                    addEntry(row);
                    // The row to reselect is matched by object identity, so only the same entry
                    // object, not an equal one, gets its selection back.
                    if (entry == keepSelected) {
                        select = row;
                    }
                }
            }
            // A null selection here still goes through the override below, so the buttons update
            // on every rebuild.
            setSelected(select);
            setScrollAmount(scroll);
        }

        @Override
        public void setSelected(Row row) {
            // Selection changes from clicks and from rebuild() both refresh the buttons through
            // this one path.
            super.setSelected(row);
            TableScreen.this.updateButtons();
        }

        @Override
        public int getRowWidth() {
            // Rows are at most 400 pixels wide, matching the button block; on a 300-pixel screen
            // they shrink to 260.
            return Math.min(400, width - 40);
        }
    }
}
