/*
 * Lets the player pick a set of items from a grid styled like the creative inventory, then hands
 * their registry ids, as strings, to a callback once they confirm. The constructor collects every
 * registered item except air for the "All items" view. Init builds the category tabs from the
 * creative menu's display lists and then lays out the widgets. Refresh rebuilds the shown list
 * from the current tab and the search text, and both rendering and clicks read shown, scrollRow
 * and page, so refresh must follow any tab or filter change. The selection is a set of items that
 * survives tab and search changes until Clear or Add.
 */
package com.normebex.modificationtable.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * Picks items from a creative-inventory-style grid. The tab bar shows only categories
 * that hold items.
 */
public class ItemPickerScreen extends Screen {
    private static final ResourceLocation BACKGROUND = ResourceLocation.withDefaultNamespace(
            "textures/gui/container/creative_inventory/tab_item_search.png");
    private static final ResourceLocation SCROLLER = ResourceLocation.withDefaultNamespace(
            "container/creative_inventory/scroller");
    private static final ResourceLocation SCROLLER_DISABLED = ResourceLocation.withDefaultNamespace(
            "container/creative_inventory/scroller_disabled");
    /**
     * Each array holds one sprite per tab column, indexed by slot % TABS_PER_ROW in renderTab.
     */
    private static final ResourceLocation[] TOP_SELECTED = tabSprites("tab_top_selected_");
    private static final ResourceLocation[] TOP_UNSELECTED = tabSprites("tab_top_unselected_");
    private static final ResourceLocation[] BOTTOM_SELECTED = tabSprites("tab_bottom_selected_");
    private static final ResourceLocation[] BOTTOM_UNSELECTED = tabSprites("tab_bottom_unselected_");

    /**
     * Size of the background region drawn at (left, top); the grid, search box, scroller and tab
     * offsets below are all measured from that corner.
     */
    private static final int BG_W = 195;
    private static final int BG_H = 136;
    private static final int COLS = 9;
    private static final int ROWS = 5;
    private static final int TAB_W = 26;
    private static final int TAB_H = 32;
    private static final int TABS_PER_ROW = 7;
    /**
     * Slot 0 of the first page is the fixed "All items" tab, so that page fits only 13 category
     * tabs.
     */
    private static final int TABS_PER_PAGE = TABS_PER_ROW * 2;
    /**
     * Caps only selectAllShown; single clicks can still grow the selection past it.
     */
    private static final int MAX_SELECT_ALL = 300;

    /** Items always treated as operator-only. */
    private static final Set<Item> OPERATOR_ITEMS = Set.of(
            Items.COMMAND_BLOCK,
            Items.CHAIN_COMMAND_BLOCK,
            Items.REPEATING_COMMAND_BLOCK,
            Items.COMMAND_BLOCK_MINECART,
            Items.BARRIER,
            Items.STRUCTURE_BLOCK,
            Items.STRUCTURE_VOID,
            Items.JIGSAW,
            Items.LIGHT,
            Items.DEBUG_STICK,
            Items.KNOWLEDGE_BOOK,
            Items.SPAWNER,
            Items.TRIAL_SPAWNER,
            Items.VAULT);

    /** Sprites for the seven tab columns with the given prefix. */
    private static ResourceLocation[] tabSprites(String prefix) {
        ResourceLocation[] out = new ResourceLocation[TABS_PER_ROW];
        for (int i = 0; i < TABS_PER_ROW; i++) {
            out[i] = ResourceLocation.withDefaultNamespace(
                    "container/creative_inventory/" + prefix + (i + 1));
        }
        return out;
    }

    /**
     * The id string includes the namespace, so any item whose namespace or path contains
     * "creative" or "debug" also counts as operator-only.
     */
    private static boolean isOperatorItem(Item item) {
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        return OPERATOR_ITEMS.contains(item) || id.contains("creative") || id.contains("debug");
    }

    /**
     * Restored on Add, Cancel or close.
     */
    private final Screen parent;
    private final Consumer<List<String>> onPick;
    private final List<ItemStack> allItems = new ArrayList<>();
    private final List<CreativeModeTab> tabs = new ArrayList<>();
    /**
     * Holds the same keys, in the same order, as tabs; buildTabs clears and refills both together.
     */
    private final Map<CreativeModeTab, List<ItemStack>> tabItems = new LinkedHashMap<>();
    /**
     * The current filtered view; grid cell indices are positions in this list.
     */
    private final List<ItemStack> shown = new ArrayList<>();
    /**
     * Insertion order is click order, which becomes the order of ids passed to onPick.
     */
    private final Set<Item> selected = new LinkedHashSet<>();
    private EditBox search;
    private Button addButton;
    private boolean showOperatorItems;
    /** -1 = the "All items" search tab; otherwise an index into {@link #tabs}. */
    private int tab = -1;
    private int page;
    /**
     * First visible grid row, kept between 0 and maxScrollRow.
     */
    private int scrollRow;
    private boolean draggingScroller;
    private Component note = Component.empty();
    /**
     * Top-left corner of the background, recomputed in init.
     */
    private int left;
    private int top;

    /**
     * allItems lists every registered item; the operator filter is applied to it later, in
     * refresh.
     */
    public ItemPickerScreen(Screen parent, Consumer<List<String>> onPick) {
        super(Component.literal("Add items"));
        this.parent = parent;
        this.onPick = onPick;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR) {
                allItems.add(new ItemStack(item));
            }
        }
    }

    /** Rebuilds the tab list from the creative menu's own category contents. */
    private void buildTabs() {
        // Keeps the tab object rather than its index, because indices shift when the list is
        // rebuilt.
        CreativeModeTab current = tab >= 0 ? tabs.get(tab) : null;
        tabs.clear();
        tabItems.clear();
        if (minecraft != null && minecraft.player != null && minecraft.level != null) {
            // Asks the creative menu to rebuild its display lists; operator entries are requested
            // only when the toggle is on and the player may use game-master blocks.
            CreativeModeTabs.tryRebuildTabContents(
                    minecraft.player.connection.enabledFeatures(),
                    showOperatorItems && minecraft.player.canUseGameMasterBlocks(),
                    minecraft.level.registryAccess());
        }
        for (var creativeTab : CreativeModeTabRegistry.getSortedCreativeModeTabs()) {
            if (creativeTab.getType() != CreativeModeTab.Type.CATEGORY || !creativeTab.shouldDisplay()) {
                continue;
            }
            // The operator-blocks category gets no tab while the toggle is off.
            boolean opTab = CreativeModeTabs.OP_BLOCKS.location().equals(
                    BuiltInRegistries.CREATIVE_MODE_TAB.getKey(creativeTab));
            if (opTab && !showOperatorItems) {
                continue;
            }
            // One plain stack per item, in display order.
            Map<Item, ItemStack> unique = new LinkedHashMap<>();
            for (ItemStack stack : creativeTab.getDisplayItems()) {
                // putIfAbsent keeps an item at its first position when several display stacks
                // share it, and the fresh stack carries none of their components.
                unique.putIfAbsent(stack.getItem(), new ItemStack(stack.getItem()));
            }
            // Categories with no items get no tab, so the bar never shows an empty one.
            if (unique.isEmpty()) {
                continue;
            }
            tabs.add(creativeTab);
            tabItems.put(creativeTab, new ArrayList<>(unique.values()));
        }
        // The tabs can shift when operator items are toggled. The shown tab is found again by
        // itself; one that is gone falls back to "All items", and a stale page falls back to the
        // first, so later lookups stay in range.
        tab = current == null ? -1 : tabs.indexOf(current);
        if (page >= pageCount()) page = 0;
    }

    /**
     * The +1 counts the "All items" slot. With 20 category tabs, (20 + 1 + 13) / 14 = 2 pages;
     * with none it is 1.
     */
    private int pageCount() {
        return Math.max(1, (tabs.size() + 1 + TABS_PER_PAGE - 1) / TABS_PER_PAGE);
    }

    @Override
    protected void init() {
        left = (width - BG_W) / 2;
        top = (height - BG_H) / 2;

        // Must run before refresh, which indexes tabs with the stored tab index.
        buildTabs();

        search = new EditBox(font, left + 82, top + 6, 80, font.lineHeight, Component.literal("Search"));
        search.setBordered(false);
        search.setTextColor(0xFFFFFF);
        search.setMaxLength(50);
        // Every keystroke refilters and scrolls back to the top.
        search.setResponder(text -> refresh());
        addRenderableWidget(search);

        // Adding pageCount before subtracting keeps the modulo non-negative, so "<" on page 0
        // wraps to the last page.
        addRenderableWidget(Button.builder(Component.literal("<"), btn ->
                        page = (page + pageCount() - 1) % pageCount())
                .bounds(left - 26, top + BG_H / 2 - 10, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), btn ->
                        page = (page + 1) % pageCount())
                .bounds(left + BG_W + 6, top + BG_H / 2 - 10, 20, 20).build());

        // Five 78-wide buttons with 4-pixel gaps span 406 pixels, centred below the bottom tab
        // row.
        int y = top + BG_H + 32;
        int x = (width - 406) / 2;
        addRenderableWidget(Button.builder(Component.literal("Select all shown"), btn -> selectAllShown())
                .bounds(x, y, 78, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Clear"), btn -> {
                    selected.clear();
                    note = Component.empty();
                    updateAddButton();
                }).bounds(x + 82, y, 78, 20).build());
        // Tabs are rebuilt before refresh because both the operator category and refresh's
        // operator filter depend on the flag.
        addRenderableWidget(Button.builder(toggleLabel(), btn -> {
                    showOperatorItems = !showOperatorItems;
                    btn.setMessage(toggleLabel());
                    buildTabs();
                    refresh();
                }).bounds(x + 164, y, 78, 20).build());
        // Its label and active state are set by updateAddButton right after.
        addButton = addRenderableWidget(Button.builder(Component.empty(), btn -> addSelected())
                .bounds(x + 246, y, 78, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> onClose())
                .bounds(x + 328, y, 78, 20).build());
        updateAddButton();

        refresh();
        setInitialFocus(search);
    }

    private Component toggleLabel() {
        return Component.literal(showOperatorItems ? "Op items: on" : "Op items: off");
    }

    private void updateAddButton() {
        // Guards calls made before init has created the button.
        if (addButton == null) return;
        addButton.setMessage(Component.literal("Add " + selected.size())
                .withStyle(selected.isEmpty() ? ChatFormatting.GRAY : ChatFormatting.GREEN));
        addButton.active = !selected.isEmpty();
    }

    private void refresh() {
        // A leading "@" word filters by namespace substring, and the rest, if any, matches path or
        // display name. For example, "@mine stone" keeps items whose namespace contains "mine" and
        // whose path or name contains "stone"; "@mine" alone keeps that whole namespace.
        String query = search.getValue().trim().toLowerCase(Locale.ROOT);
        String mod = null;
        if (query.startsWith("@")) {
            int space = query.indexOf(' ');
            mod = space < 0 ? query.substring(1) : query.substring(1, space);
            query = space < 0 ? "" : query.substring(space + 1).trim();
        }
        // The stored index is either -1 or valid here, because buildTabs maps a vanished tab to
        // -1.
        List<ItemStack> source = tab < 0 ? allItems : tabItems.get(tabs.get(tab));
        shown.clear();
        for (ItemStack stack : source) {
            if (!showOperatorItems && isOperatorItem(stack.getItem())) continue;
            var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (mod != null && !id.getNamespace().contains(mod)) continue;
            if (query.isEmpty()
                    || id.getPath().contains(query)
                    || stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) {
                shown.add(stack);
            }
        }
        // The shown list changed length, so the old scroll position may be out of range.
        scrollRow = 0;
    }

    /**
     * Items already selected are passed over without counting. Once the selection reaches
     * MAX_SELECT_ALL, each further new item only bumps skipped, and any skip sets the warning
     * note. With 280 selected and 50 new items shown, 20 are added and 30 skipped.
     */
    private void selectAllShown() {
        int skipped = 0;
        for (ItemStack stack : shown) {
            if (selected.contains(stack.getItem())) continue;
            if (selected.size() >= MAX_SELECT_ALL) {
                skipped++;
                continue;
            }
            selected.add(stack.getItem());
        }
        note = skipped > 0
                ? Component.literal("Stopped at " + MAX_SELECT_ALL
                        + " selected - narrow the search to pick the rest").withStyle(ChatFormatting.YELLOW)
                : Component.empty();
        updateAddButton();
    }

    private void addSelected() {
        if (selected.isEmpty()) return;
        List<String> ids = new ArrayList<>();
        for (Item item : selected) {
            ids.add(BuiltInRegistries.ITEM.getKey(item).toString());
        }
        // The parent is current before the callback runs, so the callback acts on the restored
        // screen.
        minecraft.setScreen(parent);
        onPick.accept(ids);
    }

    private int maxScrollRow() {
        // Rows needed for shown, rounded up, minus the five visible ones: 50 items need 6 rows,
        // which allows one row of scroll.
        return Math.max(0, (shown.size() + COLS - 1) / COLS - ROWS);
    }

    private ItemStack stackAt(double mouseX, double mouseY) {
        // Cells are 18 pixels from (left + 9, top + 18). Floor keeps points slightly left of or
        // above the grid negative, so they are rejected; a plain cast would truncate them to cell
        // 0.
        int col = (int) Math.floor((mouseX - left - 9) / 18);
        int row = (int) Math.floor((mouseY - top - 18) / 18);
        if (col < 0 || col >= COLS || row < 0 || row >= ROWS) return null;
        int index = (scrollRow + row) * COLS + col;
        return index < shown.size() ? shown.get(index) : null;
    }

    // -- tabs ----------------------------------------------------------------------------------

    /** The tab shown in bar slot {@code slot} (0-6 top, 7-13 bottom), or -2 if that slot is empty. */
    private int tabInSlot(int slot) {
        // Slots are offset by one for the "All items" tab, which exists only in slot 0 of page 0.
        // On later pages, index is never -1. Example: page 1, slot 3 gives 14 + 3 - 1 = 16.
        int index = page * TABS_PER_PAGE + slot - 1;
        if (index == -1) return -1;
        return index >= 0 && index < tabs.size() ? index : -2;
    }

    private int slotX(int slot) {
        return left + (slot % TABS_PER_ROW) * (TAB_W + 1);
    }

    private int slotY(int slot) {
        // Top-row tabs overlap the background by 4 pixels above it, and bottom-row tabs by 4
        // pixels below.
        return slot < TABS_PER_ROW ? top - TAB_H + 4 : top + BG_H - 4;
    }

    private ItemStack tabIcon(int tabIndex) {
        return tabIndex < 0 ? new ItemStack(Items.COMPASS) : tabs.get(tabIndex).getIconItem();
    }

    private Component tabName(int tabIndex) {
        return tabIndex < 0 ? Component.literal("All items") : tabs.get(tabIndex).getDisplayName();
    }

    /**
     * Draws only tabs whose selection state matches the pass, which lets render paint unselected
     * tabs under the background and the selected one over it.
     */
    private void renderTab(GuiGraphics g, int slot, boolean selectedPass) {
        int t = tabInSlot(slot);
        if (t == -2 || (t == tab) != selectedPass) return;
        boolean topRow = slot < TABS_PER_ROW;
        int column = slot % TABS_PER_ROW;
        ResourceLocation[] sprites = topRow
                ? (selectedPass ? TOP_SELECTED : TOP_UNSELECTED)
                : (selectedPass ? BOTTOM_SELECTED : BOTTOM_UNSELECTED);
        int x = slotX(slot);
        int y = slotY(slot);
        g.blitSprite(sprites[column], x, y, TAB_W, TAB_H);
        g.renderItem(tabIcon(t), x + 5, y + (topRow ? 9 : 7));
    }

    // -- rendering -----------------------------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Unselected tabs go first so the background covers their inner edge; the selected tab,
        // drawn after it, looks joined to the panel.
        for (int slot = 0; slot < TABS_PER_PAGE; slot++) {
            renderTab(g, slot, false);
        }
        g.blit(BACKGROUND, left, top, 0, 0, BG_W, BG_H);
        for (int slot = 0; slot < TABS_PER_PAGE; slot++) {
            renderTab(g, slot, true);
        }

        g.drawString(font, Component.literal(shown.size() + " items"), left + 8, top + 6, 0x404040, false);
        search.render(g, mouseX, mouseY, partialTick);

        if (pageCount() > 1) {
            g.drawCenteredString(font, Component.literal((page + 1) + "/" + pageCount())
                    .withStyle(ChatFormatting.GRAY), left - 16, top + BG_H / 2 + 14, 0xFFFFFF);
        }
        // The note sits just under the button row.
        g.drawCenteredString(font, note, width / 2, top + BG_H + 32 + 24, 0xFFFFFF);

        ItemStack hovered = null;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int index = (scrollRow + row) * COLS + col;
                // Break ends only this row, but every later index is larger, so the remaining rows
                // draw nothing either.
                if (index >= shown.size()) break;
                ItemStack stack = shown.get(index);
                int x = left + 9 + col * 18;
                int y = top + 18 + row * 18;
                if (selected.contains(stack.getItem())) {
                    g.fill(x - 1, y - 1, x + 17, y + 17, 0xC040C040);
                }
                g.renderItem(stack, x, y);
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    g.fill(x, y, x + 16, y + 16, 0x60FFFFFF);
                    hovered = stack;
                }
            }
        }

        int max = maxScrollRow();
        // The thumb travels 97 pixels: at scrollRow 2 of max 4, it sits 48 pixels below the track
        // top.
        int scrollerY = top + 18 + (max == 0 ? 0 : (int) (97f * ((float) scrollRow / max)));
        g.blitSprite(max == 0 ? SCROLLER_DISABLED : SCROLLER, left + 175, scrollerY, 12, 15);

        if (hovered != null) {
            List<Component> tip = new ArrayList<>();
            tip.add(hovered.getHoverName());
            tip.add(Component.literal(BuiltInRegistries.ITEM.getKey(hovered.getItem()).toString())
                    .withStyle(ChatFormatting.DARK_GRAY));
            tip.add(Component.literal(selected.contains(hovered.getItem()) ? "Selected - click to untick" : "Click to select")
                    .withStyle(ChatFormatting.GRAY));
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
            // An item tooltip takes priority, so returning here skips the tab-name tooltips.
            return;
        }
        // Tab names on hover.
        for (int slot = 0; slot < TABS_PER_PAGE; slot++) {
            int t = tabInSlot(slot);
            if (t == -2) continue;
            int x = slotX(slot);
            int y = slotY(slot);
            if (mouseX >= x && mouseX < x + TAB_W && mouseY >= y && mouseY < y + TAB_H) {
                g.renderTooltip(font, tabName(t), mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        ItemStack stack = stackAt(mouseX, mouseY);
        if (stack != null && button == 0) {
            // Left click toggles: remove returns false when the item was not selected, and then it
            // is added.
            if (!selected.remove(stack.getItem())) {
                selected.add(stack.getItem());
            }
            updateAddButton();
            return true;
        }
        // Clicking a tab, even the one already selected, reruns refresh and resets the scroll.
        for (int slot = 0; slot < TABS_PER_PAGE; slot++) {
            int t = tabInSlot(slot);
            if (t == -2) continue;
            int x = slotX(slot);
            int y = slotY(slot);
            if (mouseX >= x && mouseX < x + TAB_W && mouseY >= y && mouseY < y + TAB_H) {
                tab = t;
                refresh();
                return true;
            }
        }
        // The hit area covers the scroller track from top + 18 to top + 130, 12 pixels wide.
        if (mouseX >= left + 175 && mouseX < left + 187 && mouseY >= top + 18 && mouseY < top + 130) {
            draggingScroller = true;
            scrollTo(mouseY);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScroller) {
            scrollTo(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends a drag, whichever button it was.
        draggingScroller = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void scrollTo(double mouseY) {
        // The 7.5 offset centres the 15-pixel thumb on the pointer, and the 97-pixel travel then
        // maps to a row. For example, with a max of 4, a pointer 56 pixels below the track top
        // gives (56 - 7.5) / 97 = 0.5, which is row 2.
        float f = (float) ((mouseY - top - 18 - 7.5) / 97.0);
        scrollRow = Math.max(0, Math.min(maxScrollRow(), Math.round(f * maxScrollRow())));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel event moves one row whatever its magnitude, and the event is always consumed.
        scrollRow = Math.max(0, Math.min(maxScrollRow(), scrollRow - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void onClose() {
        // Closing returns to the parent without calling onPick.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // False keeps a single-player world running while the picker is open.
        return false;
    }
}
