// Stand-in for Minecraft's LocalPlayer: the client's own player and its chat.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import standin.Host;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(String name, int permissionLevel) {
        super(name, permissionLevel);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // overlay is ignored; the game shows those above the hotbar.
        Host.chat(message.getString());
    }

    public boolean canUseGameMasterBlocks() {
        return hasPermissions(2);
    }
}
