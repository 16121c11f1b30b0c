// Stand-in for Minecraft's Player: a named player with an operator permission level.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public abstract class Player {
    private final String name;
    private final int permissionLevel;

    protected Player(String name, int permissionLevel) {
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }
}
