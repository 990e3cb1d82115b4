// Stand-in for NeoForge's PacketDistributor: sends payloads to clients; here each is encoded/decoded with its registered codec and recorded on the player.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload extra : payloads) {
            send(player, extra);
        }
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.PLAY_TO_CLIENT.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload type '" + payload.type().id() + "' is not registered with playToClient");
        }
        player.sentPayloads.add(registration.roundTrip(payload));
    }
}
