package first.lyra.client.render.rendererHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import first.lyra.client.render.Color;
import first.lyra.client.render.LyraRenderTypes;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A straight beam drawn as two crossed quads along the segment, so it looks the same from any
 * camera without facing it. Positions are in the pose's space.
 */
public class LaserRendererHelper {
    public Vec3 from = Vec3.ZERO;
    public Vec3 to = Vec3.ZERO;
    public float width = 0.1f;
    public Color color = Color.WHITE;

    public static LaserRendererHelper builder() {
        return new LaserRendererHelper();
    }

    public LaserRendererHelper from(Vec3 from) {
        this.from = from;
        return this;
    }

    public LaserRendererHelper to(Vec3 to) {
        this.to = to;
        return this;
    }

    public LaserRendererHelper width(float width) {
        this.width = width;
        return this;
    }

    public LaserRendererHelper color(Color color) {
        this.color = color;
        return this;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffers) {
        var a = new Vector3f((float) from.x, (float) from.y, (float) from.z);
        var b = new Vector3f((float) to.x, (float) to.y, (float) to.z);
        var direction = new Vector3f(b).sub(a);
        // A zero-length beam has no direction to build the cross on.
        if (direction.lengthSquared() < 1e-12f) return;
        direction.normalize();
        // Any axis not along the beam gives the first side; the second is square to both.
        var side = Math.abs(direction.y) < 0.99f
                ? direction.cross(0, 1, 0, new Vector3f()) : direction.cross(1, 0, 0, new Vector3f());
        side.normalize();
        var other = direction.cross(side, new Vector3f());
        var consumer = buffers.getBuffer(LyraRenderTypes.getTrail());
        var pose = poseStack.last();
        var argb = color.argbInt();
        strip(consumer, pose, argb, a, b, new Vector3f(side).mul(width / 2), other.negate(new Vector3f()));
        strip(consumer, pose, argb, a, b, new Vector3f(other).mul(width / 2), side);
    }

    // One quad from a to b, offset either way by half; normal is the side its winding faces.
    private static void strip(VertexConsumer consumer, PoseStack.Pose pose, int argb,
                              Vector3f a, Vector3f b, Vector3f half, Vector3f normal) {
        vertex(consumer, pose, a.x - half.x, a.y - half.y, a.z - half.z, argb, 0, 0, normal.x, normal.y, normal.z);
        vertex(consumer, pose, a.x + half.x, a.y + half.y, a.z + half.z, argb, 0, 1, normal.x, normal.y, normal.z);
        vertex(consumer, pose, b.x + half.x, b.y + half.y, b.z + half.z, argb, 1, 1, normal.x, normal.y, normal.z);
        vertex(consumer, pose, b.x - half.x, b.y - half.y, b.z - half.z, argb, 1, 0, normal.x, normal.y, normal.z);
    }

    /**
     * Full-bright (block and sky light 15), as these shapes glow rather than take the world's light.
     */
    static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int argb,
                       float u, float v, float nx, float ny, float nz) {
        consumer.addVertex(pose, x, y, z)
                .setColor(argb)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, nx, ny, nz);
    }
}
