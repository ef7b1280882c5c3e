/*
 * Targets the private nested MutableSpriteSet class by its name string, because it cannot be
 * referenced directly, and exposes its list of sprites.
 */
package first.lyra.mixin;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.particle.ParticleEngine$MutableSpriteSet")
public interface ParticleSpriteSetAccessor {
    @Accessor("sprites")
    List<TextureAtlasSprite> lyra$getSprites();
}
