// Stand-in for the game's ByteBufCodecs: stream codecs for plain values and lists.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    // Seven bits a byte, low bits first; the high bit says another byte follows.
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> {
        int value = 0;
        // Unlike the game's reader, which throws past five bytes, this loop has no length limit.
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
    });
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        // No maximum-length check; the game's STRING_UTF8 rejects strings over 32767 characters.
        byte[] bytes = new byte[VAR_INT.decode(buf)];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buf, values) -> {
            VAR_INT.encode(buf, values.size());
            for (V value : values) codec.encode(buf, value);
        }, buf -> {
            int size = VAR_INT.decode(buf);
            List<V> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) values.add(codec.decode(buf));
            return values;
        });
    }
}
