package first.lyra.client.render;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Used in shadow passes, where nothing is captured: the model draws straight into the shadow
 * buffers with its alpha carried on the vertex colours.
 */
final class ShadowBufferSource extends ColorBufferSource {
    ShadowBufferSource(MultiBufferSource original, float alpha) {
        super(original);
        setAlpha(alpha);
    }
}
