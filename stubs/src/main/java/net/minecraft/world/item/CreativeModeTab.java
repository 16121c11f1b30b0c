// Stand-in for Minecraft's CreativeModeTab: a creative-menu category with its items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final List<Item> items;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component displayName, List<Item> items) {
        this.displayName = displayName;
        this.items = items;
    }

    public Type getType() {
        // Always CATEGORY here, while the game also has search, hotbar and inventory tabs.
        return Type.CATEGORY;
    }

    /** A tab shows only once its contents are built and hold something. */
    public boolean shouldDisplay() {
        return !displayItems.isEmpty();
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public ItemStack getIconItem() {
        return new ItemStack(items.get(0));
    }

    public Component getDisplayName() {
        return Component.literal(displayName.getString());
    }

    void buildContents(boolean show) {
        displayItems.clear();
        if (show) items.forEach(item -> displayItems.add(new ItemStack(item)));
    }

    public enum Type {
        CATEGORY
    }
}
