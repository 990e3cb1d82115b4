// Stand-in for Fabric API's ServerPlayNetworking: sends a payload to a player; here it is encoded/decoded with its playS2C codec and recorded on the player.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.playS2C().codec(payload.type().id());
        if (codec == null) {
            throw new IllegalStateException("Payload type '" + payload.type().id() + "' is not registered with PayloadTypeRegistry.playS2C()");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            // Decoding on the sending side happens only in this stub; with Fabric API the
            // receiving client decodes the payload.
            CustomPacketPayload decoded = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload '" + payload.type().id() + "' left "
                        + buf.readableBytes() + " unread bytes after decoding");
            }
            player.sentPayloads.add(decoded);
        } finally {
            buf.release();
        }
    }
}
