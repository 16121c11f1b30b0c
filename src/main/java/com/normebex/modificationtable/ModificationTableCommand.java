package com.normebex.modificationtable;

import com.normebex.modificationtable.network.ModificationTableNetwork;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers {@code /modificationtable}, which opens the loot-table browser for the invoking player.
 * Gated to operators (permission level 2): you can change how every loot table drops, so this is
 * a server-admin tool.
 *
 * The command itself just calls {@link ModificationTableNetwork#openBrowser}.
 */
public final class ModificationTableCommand {
    /** Vanilla "gamemaster" permission level - the same as /gamemode. */
    public static final int PERMISSION = Commands.LEVEL_GAMEMASTERS;

    private ModificationTableCommand() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("modificationtable")
                .requires(source -> source.hasPermission(PERMISSION))
                .executes(context -> {
                    // Throws a command error for console or command blocks, since the browser
                    // needs a player connection.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    ModificationTableNetwork.openBrowser(player);
                    context.getSource().sendSuccess(() -> Component.literal("Opening Modification Table..."), false);
                    // The usual Brigadier success count.
                    return 1;
                }));
    }
}
