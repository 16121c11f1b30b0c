// Stand-in for Minecraft's ObjectSelectionList: rows laid out from its top, scrolled, clicked and selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private static final int PADDING = 4;
    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    /**
     * The minecraft argument is ignored here.
     */
    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        int maxScroll = Math.max(0, children.size() * itemHeight + PADDING - (height - PADDING));
        scrollAmount = Math.max(0, Math.min(maxScroll, amount));
    }

    public int getRowWidth() {
        return 220;
    }

    private int rowLeft() {
        return x + width / 2 - getRowWidth() / 2 + 2;
    }

    private int rowTop(int index) {
        return y + PADDING - (int) scrollAmount + index * itemHeight;
    }

    private E entryAt(double mouseX, double mouseY) {
        if (mouseX < rowLeft() - 2 || mouseX >= rowLeft() - 2 + getRowWidth() || !isMouseOver(mouseX, mouseY)) return null;
        int index = (int) Math.floor((mouseY - y - PADDING + scrollAmount) / itemHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    /** A row that accepts the click becomes the selected one. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        E entry = entryAt(mouseX, mouseY);
        if (entry == null || !entry.mouseClicked(mouseX, mouseY, button)) return false;
        setSelected(entry);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    /** Renders the rows wholly in view only; the selected one gets a white outline. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
        // No background or scrollbar is recorded here; the game's list draws both around its rows.
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top < y || top + itemHeight - PADDING > y + height) continue;
            E entry = children.get(i);
            if (entry == selected) {
                // Only the outer white box is recorded; the game then fills the inside black,
                // leaving an outline.
                graphics.fill(rowLeft() - 2, top - 2, rowLeft() - 2 + getRowWidth(), top + itemHeight - 2, 0xFFFFFFFF);
            }
            entry.render(graphics, i, top, rowLeft(), getRowWidth() - 4, itemHeight - PADDING, mouseX, mouseY,
                    entry == hovered, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract Component getNarration();

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return true;
        }
    }
}
