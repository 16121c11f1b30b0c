// Stand-in for NeoForge's PacketDistributor: sends payloads between the one client and the server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.Host;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * The player is ignored, unlike NeoForge, which sends over that player's connection.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Host.deliver(payload, true);
        for (CustomPacketPayload more : payloads) Host.deliver(more, true);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Host.deliver(payload, false);
        for (CustomPacketPayload more : payloads) Host.deliver(more, false);
    }
}
