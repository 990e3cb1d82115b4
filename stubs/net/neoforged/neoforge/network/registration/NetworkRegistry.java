// Stand-in for NeoForge's NetworkRegistry: the registered payload types (id -> codec, handler), public so tests can read or clear them.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public static final Map<ResourceLocation, Registration<?>> PLAY_TO_CLIENT = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    public record Registration<T extends CustomPacketPayload>(String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        /** Encodes {@code payload} with the codec and decodes it back, as a trip over the wire would; leftover bytes fail. */
        @SuppressWarnings("unchecked")
        public T roundTrip(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            try {
                codec.encode(buf, (T) payload);
                T decoded = codec.decode(buf);
                if (buf.readableBytes() > 0) {
                    throw new IllegalStateException("Payload '" + payload.type().id() + "' left "
                            + buf.readableBytes() + " unread bytes after decoding");
                }
                return decoded;
            } finally {
                buf.release();
            }
        }

        /** Passes a payload of this type to the handler. */
        @SuppressWarnings("unchecked")
        public void handle(CustomPacketPayload payload, IPayloadContext context) {
            handler.handle((T) payload, context);
        }
    }
}
