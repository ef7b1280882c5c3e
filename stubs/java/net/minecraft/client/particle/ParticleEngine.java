// Stand-in for the game's ParticleEngine: providers by particle type. The mod's provider hands its particles to
// its own renderer and returns none, so the engine keeps no particles.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    public final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    // The start fills each set's sprites (the game loads them from particles/<name>.json).
    public final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(type, sprites);
        providers.put(type, registration.create(sprites));
    }

    // No provider for the type: nothing is made.
    @SuppressWarnings("unchecked")
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        var provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        return provider == null ? null
                : provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    // Mixin target (ParticleEngineMixin).
    public void tick() {
    }

    // Mixin target (ParticleEngineMixin).
    public void clearParticles() {
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    // Mixin target (ParticleSpriteSetAccessor reads sprites).
    public static class MutableSpriteSet implements SpriteSet {
        public List<TextureAtlasSprite> sprites = List.of();
    }
}
