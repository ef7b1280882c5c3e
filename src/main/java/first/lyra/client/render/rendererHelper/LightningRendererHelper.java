package first.lyra.client.render.rendererHelper;

import com.mojang.blaze3d.vertex.PoseStack;

import first.lyra.client.render.Color;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

/**
 * A jagged bolt: the points between the ends are moved by up to spread on each axis, and each
 * segment is drawn as a laser. The same seed gives the same bolt; change it to make it flicker.
 */
public class LightningRendererHelper {
    public Vec3 from = Vec3.ZERO;
    public Vec3 to = Vec3.ZERO;
    public int segments = 8;
    public float spread = 0.3f;
    public long seed;
    public float width = 0.05f;
    public Color color = Color.WHITE;

    public static LightningRendererHelper builder() {
        return new LightningRendererHelper();
    }

    public LightningRendererHelper from(Vec3 from) {
        this.from = from;
        return this;
    }

    public LightningRendererHelper to(Vec3 to) {
        this.to = to;
        return this;
    }

    public LightningRendererHelper segments(int segments) {
        this.segments = segments;
        return this;
    }

    public LightningRendererHelper spread(float spread) {
        this.spread = spread;
        return this;
    }

    public LightningRendererHelper seed(long seed) {
        this.seed = seed;
        return this;
    }

    public LightningRendererHelper width(float width) {
        this.width = width;
        return this;
    }

    public LightningRendererHelper color(Color color) {
        this.color = color;
        return this;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffers) {
        var random = new Random(seed);
        var laser = LaserRendererHelper.builder().width(width).color(color);
        var count = Math.max(1, segments);
        var previous = from;
        for (int i = 1; i <= count; i++) {
            // The ends stay where they were asked to be.
            var next = i == count ? to : from.lerp(to, (double) i / count).add(
                    (random.nextFloat() * 2 - 1) * spread,
                    (random.nextFloat() * 2 - 1) * spread,
                    (random.nextFloat() * 2 - 1) * spread);
            laser.from(previous).to(next).render(poseStack, buffers);
            previous = next;
        }
    }
}
