/*
 * Framebuffer target whose color texture is stored as 16-bit float RGBA, so values can go beyond
 * 1.0. createBuffers lets the parent build the target, then redefines the color texture's storage,
 * sets linear filtering and clears to transparent black. resize creates or resizes a target only
 * when the size changes.
 */
package first.lyra.client.render;

import static org.lwjgl.opengl.GL11.GL_FLOAT;
import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL30.GL_RGBA16F;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

public class HdrTarget extends TextureTarget {

	public HdrTarget(int pWidth, int pHeight, boolean pUseDepth) {
		super(pWidth, pHeight, pUseDepth, Minecraft.ON_OSX);
	}

	@Override
	public void createBuffers(int pWidth, int pHeight, boolean clearError) {
		super.createBuffers(pWidth, pHeight, clearError);
		// Redefining storage on the texture the parent already attached changes its format while
		// keeping the same texture id.
		GlStateManager._bindTexture(this.getColorTextureId());
		GlStateManager._texImage2D(
				GL_TEXTURE_2D,
				0,
				GL_RGBA16F,
				pWidth,
				pHeight,
				0,
				GL_RGBA,
				GL_FLOAT,
				null
		);
		GlStateManager._bindTexture(0);
		this.setFilterMode(GL_LINEAR);
		this.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);
		this.clear(clearError);
	}

	public static HdrTarget resize(HdrTarget target, int width, int height, boolean depth) {
		// The depth flag only matters on creation; an existing target keeps its own depth setting.
		if (target == null || target.width != width || target.height != height) {
			var state = new RenderState();
			// Scissor is off and all masks are on so the clear inside createBuffers reaches every
			// pixel and channel; the changes sit between capture and restore.
			RenderSystem.disableScissor();
			RenderSystem.colorMask(true, true, true, true);
			RenderSystem.depthMask(true);
			if (target == null) {
				target = new HdrTarget(width, height, depth);
			} else {
				target.resize(width, height, Minecraft.ON_OSX);
			}
			state.restore();
		}
		return target;
	}
}
