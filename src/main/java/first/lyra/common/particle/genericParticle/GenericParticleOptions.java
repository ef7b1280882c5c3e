/*
 * Describes one generic particle by two ARGB colours, a lifetime in ticks, friction, scale and
 * spin speed. CODEC stores the six values as a named map for data use, and STREAM_CODEC writes
 * them by position for packets. getType ties every instance to the one Generic particle type, and
 * the client uses that type to find the GenericParticleProvider that receives them.
 */
package first.lyra.common.particle.genericParticle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import first.lyra.register.LyraParticleRegister;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.NotNull;

/**
 * Colours are ARGB; GenericParticleRenderer batches by their RGB. Lifetime is in ticks.
 */
public record GenericParticleOptions(
        int centerColor,
        int edgeColor,
        int lifetime,
        float friction,
        float scale,
        float spinSpeed
) implements ParticleOptions {

    /**
     * Every key is required, with no defaults, so a map missing any of the six fails to decode.
     * The keys are the snake_case forms of the record components.
     */
    public static final MapCodec<GenericParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("center_color").forGetter(GenericParticleOptions::centerColor),
            Codec.INT.fieldOf("edge_color").forGetter(GenericParticleOptions::edgeColor),
            Codec.INT.fieldOf("lifetime").forGetter(GenericParticleOptions::lifetime),
            Codec.FLOAT.fieldOf("friction").forGetter(GenericParticleOptions::friction),
            Codec.FLOAT.fieldOf("scale").forGetter(GenericParticleOptions::scale),
            Codec.FLOAT.fieldOf("spin_speed").forGetter(GenericParticleOptions::spinSpeed)
    ).apply(instance, GenericParticleOptions::new));

    /**
     * Same six values in the same order as CODEC. Colours are fixed-width ints, because ARGB with
     * alpha set is negative and a var-int would take five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GenericParticleOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, GenericParticleOptions::centerColor,
            ByteBufCodecs.INT, GenericParticleOptions::edgeColor,
            ByteBufCodecs.INT, GenericParticleOptions::lifetime,
            ByteBufCodecs.FLOAT, GenericParticleOptions::friction,
            ByteBufCodecs.FLOAT, GenericParticleOptions::scale,
            ByteBufCodecs.FLOAT, GenericParticleOptions::spinSpeed,
            GenericParticleOptions::new
    );

    /**
     * The same registered type comes back for every options value, so colours or lifetime never
     * change which provider handles a particle.
     */
    @Override
    public @NotNull ParticleType<?> getType() {
        return LyraParticleRegister.Generic.get();
    }
}
