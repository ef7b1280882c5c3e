// Stand-in for the game's ParticleProvider: makes the particle for one type's options.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    @Nullable
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);
}
