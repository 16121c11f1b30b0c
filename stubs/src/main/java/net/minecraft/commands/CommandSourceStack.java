// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console) and where its output goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Host;

public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private final ServerPlayer player;
    private final int permissionLevel;

    /** The console when the player is null. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; the game may also log the message and pass it to
        // operators.
        send(message.get().getString());
    }

    public void sendFailure(Component message) {
        send(message.getString());
    }

    private void send(String text) {
        if (player != null) {
            Host.chat(text);
        } else {
            LOGGER.info(text);
        }
    }
}
