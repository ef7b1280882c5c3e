/*
 * Wraps another buffer source. setAlpha sets a factor, 1 by default, and each vertex colour's
 * alpha is multiplied by it as it is written. The factor is read at every setColor, so changing it
 * affects later vertices even in buffers already handed out.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Passes every vertex on to another buffer source with its colour alpha scaled, so a model drawn
 * inside another one keeps its own transparency.
 */
class ColorBufferSource implements MultiBufferSource {
    private final MultiBufferSource delegate;
    private float alpha = 1.0f;

    ColorBufferSource(MultiBufferSource delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns this, so it chains straight after the constructor.
     */
    ColorBufferSource setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        VertexConsumer buffer = delegate.getBuffer(type);
        // A new wrapper per call. Each method returns the wrapper rather than the inner buffer, so
        // chained calls keep passing through it.
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                buffer.addVertex(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                // The parameter hides the field, hence the qualified name; alpha 255 at factor 0.5
                // gives round(127.5) = 128.
                buffer.setColor(red, green, blue, Math.round(alpha * ColorBufferSource.this.alpha));
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                buffer.setUv(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                buffer.setUv1(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                buffer.setUv2(u, v);
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                buffer.setNormal(x, y, z);
                return this;
            }
        };
    }
}
