/*
 * Registers one particle type, "generic", through the shared Registrate instance, with
 * GenericParticleOptions as its options. The anonymous ParticleType returns the options' MapCodec
 * and StreamCodec, which are used to read and write the options in data and over the network. The
 * true argument is ParticleType's override-limiter flag.
 */
package first.lyra.register;

import com.mojang.serialization.MapCodec;
import com.tterrag.registrate.Registrate;
import com.tterrag.registrate.util.entry.RegistryEntry;

import first.lyra.Lyra;
import first.lyra.common.particle.genericParticle.GenericParticleOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.NotNull;

public class LyraParticleRegister {
    /**
     * Fetched when the class initializes, so the shared Registrate has to exist by then.
     */
    private static final Registrate REGISTER = Lyra.REGISTRATE.get();

    public static final RegistryEntry<ParticleType<?>, ParticleType<GenericParticleOptions>> Generic = REGISTER.simple(
            "generic",
            Registries.PARTICLE_TYPE,
            () -> new ParticleType<>(true) {
                @Override
                public @NotNull MapCodec<GenericParticleOptions> codec() {
                    return GenericParticleOptions.CODEC;
                }

                @Override
                public @NotNull StreamCodec<RegistryFriendlyByteBuf, GenericParticleOptions> streamCodec() {
                    return GenericParticleOptions.STREAM_CODEC;
                }
            }
    );

    /**
     * Left empty on purpose: calling it loads the class, which runs the static initializers and so
     * registers Generic.
     */
    public static void init() {
    }
}
