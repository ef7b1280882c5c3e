// Stand-in for the game's DataComponentType: a typed key for item stack data, with its codecs.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

public final class DataComponentType<T> {
    private final @Nullable Codec<T> codec;
    private final @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private DataComponentType(Builder<T> builder) {
        this.codec = builder.codec;
        this.streamCodec = builder.streamCodec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(this);
        }
    }
}
