// Stand-in for NeoForge's PayloadRegistrar: registers payload types with their codec and handler (into NetworkRegistry).
package net.neoforged.neoforge.network.registration;

import java.util.Objects;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = Objects.requireNonNull(version, "version");
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.Registration<T> registration = new NetworkRegistry.Registration<>(version,
                Objects.requireNonNull(codec, "codec"), Objects.requireNonNull(handler, "handler"));
        if (NetworkRegistry.PLAY_TO_CLIENT.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Payload type '" + type.id() + "' is already registered");
        }
        return this;
    }
}
