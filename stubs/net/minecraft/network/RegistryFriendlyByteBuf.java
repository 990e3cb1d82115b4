// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer that play-phase payload codecs work on.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
