package first.lyra.common.attachmentEntity;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.connection.ConnectionType;

/**
 * Ordered sync fields. On the wire every field is a presence flag followed, when set, by its
 * encoded value, so one decode reads full and delta updates alike. Values are compared by their
 * encoded bytes, so any codec works without the value type defining equals.
 */
public class SyncFieldDispatcher {
    private final List<Field<?>> fields = new ArrayList<>();

    public static SyncFieldDispatcher create(Consumer<SyncFieldDispatcher> register) {
        var dispatcher = new SyncFieldDispatcher();
        register.accept(dispatcher);
        return dispatcher;
    }

    public <T> void field(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, Supplier<T> getter, Consumer<T> setter) {
        fields.add(new Field<>(codec, getter, setter));
    }

    public void encode(RegistryFriendlyByteBuf buf, Level level, boolean full) {
        write(buf, level, full, false);
    }

    /**
     * Returns whether any field differed from the baseline, even when full writes them all.
     */
    public boolean encodeChanges(RegistryFriendlyByteBuf buf, Level level, boolean full) {
        return write(buf, level, full, true);
    }

    public void decode(RegistryFriendlyByteBuf buf, Level level) {
        for (var field : fields) {
            if (buf.readBoolean()) field.read(buf);
        }
    }

    public CompoundTag saveNBT(Level level) {
        var tag = new CompoundTag();
        for (int i = 0; i < fields.size(); i++) {
            tag.putByteArray(Integer.toString(i), fields.get(i).bytes(level));
        }
        return tag;
    }

    /**
     * Keys are register indices, so a field added after a save keeps its current value.
     */
    public void loadNBT(CompoundTag tag, Level level) {
        for (int i = 0; i < fields.size(); i++) {
            var key = Integer.toString(i);
            if (!tag.contains(key)) continue;
            var buf = buffer(Unpooled.wrappedBuffer(tag.getByteArray(key)), level);
            try {
                fields.get(i).read(buf);
            } finally {
                buf.release();
            }
        }
    }

    private boolean write(RegistryFriendlyByteBuf buf, Level level, boolean full, boolean moveBaseline) {
        boolean changed = false;
        for (var field : fields) {
            var bytes = field.bytes(level);
            var differs = !Arrays.equals(bytes, field.baseline);
            changed |= differs;
            buf.writeBoolean(full || differs);
            if (full || differs) buf.writeBytes(bytes);
            if (moveBaseline) field.baseline = bytes;
        }
        return changed;
    }

    private static RegistryFriendlyByteBuf buffer(ByteBuf bytes, Level level) {
        return new RegistryFriendlyByteBuf(bytes, level.registryAccess(), ConnectionType.NEOFORGE);
    }

    private static final class Field<T> {
        final StreamCodec<? super RegistryFriendlyByteBuf, T> codec;
        final Supplier<T> getter;
        final Consumer<T> setter;
        // Null until the first encodeChanges, so every field counts as changed then.
        byte[] baseline;

        Field(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, Supplier<T> getter, Consumer<T> setter) {
            this.codec = codec;
            this.getter = getter;
            this.setter = setter;
        }

        byte[] bytes(Level level) {
            var buf = buffer(Unpooled.buffer(), level);
            try {
                codec.encode(buf, getter.get());
                var bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return bytes;
            } finally {
                buf.release();
            }
        }

        void read(RegistryFriendlyByteBuf buf) {
            setter.accept(codec.decode(buf));
        }
    }
}
