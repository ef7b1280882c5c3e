/*
 * Exposes LightTexture's private lightPixels image so other code can read or write the lightmap
 * pixels directly.
 */
package first.lyra.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LightTexture.class)
public interface LightTextureAccessor {
	@Accessor("lightPixels")
	NativeImage getLightPixels();
}
