// Stand-in for the game's DataComponentType: a typed key for item stack data.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    // Item stacks are neither saved nor sent here, so the codecs are not kept.
    public static class Builder<T> {
        public Builder<T> persistent(Codec<T> codec) {
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>();
        }
    }
}
