// Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf that reads and writes straight through to a source buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;
import java.nio.ByteOrder;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    // Netty's only public pass-through wrapper swaps byte order, so wrap a little-endian view of the source:
    // the two swaps cancel out, and every call (indices included) lands on the source in big-endian order.
    public FriendlyByteBuf(ByteBuf source) {
        super(source.order(ByteOrder.LITTLE_ENDIAN));
    }
}
