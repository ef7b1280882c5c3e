package first.lyra.common.particle.genericParticle;

import first.lyra.client.render.GenericParticleRenderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;

import org.jetbrains.annotations.Nullable;

public class GenericParticleProvider implements ParticleProvider<GenericParticleOptions> {
    private final SpriteSet sprites;

    public GenericParticleProvider(SpriteSet sprites) {
        this.sprites = sprites;
    }

    /**
     * The particle goes to GenericParticleRenderer, which ticks and draws it in instanced
     * batches; returning null keeps the vanilla engine from holding a second copy.
     */
    @Override
    public @Nullable Particle createParticle(GenericParticleOptions options, ClientLevel level,
                                             double x, double y, double z, double vx, double vy, double vz) {
        GenericParticleRenderer.add(x, y, z, vx, vy, vz, sprites, options);
        return null;
    }
}
