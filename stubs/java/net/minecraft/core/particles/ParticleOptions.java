// Stand-in for the game's ParticleOptions: a particle's settings, naming its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
