// Stand-in for the game's FriendlyByteBuf: a view of a netty buffer (writes and reads go to it).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
