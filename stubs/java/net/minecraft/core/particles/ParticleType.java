// Stand-in for the game's ParticleType: the codecs for its options.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public abstract class ParticleType<T extends ParticleOptions> {
    // No particle limit here, so the override flag has nothing to override.
    protected ParticleType(boolean overrideLimiter) {
    }

    public abstract MapCodec<T> codec();

    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
