// Stand-in for Minecraft's Item: a registered item with its display name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    public Component getDescription() {
        return Component.literal(name);
    }
}
