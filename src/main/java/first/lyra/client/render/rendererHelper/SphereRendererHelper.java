/*
 * Emits one quad per ring-and-slice cell into the trail render type. corner computes each vertex
 * from its ring and slice index on the unit sphere, scales it by radius and moves it to center.
 * With detail 16 that is 16 rings by 32 slices: 512 quads and 2048 vertices.
 */
package first.lyra.client.render.rendererHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import first.lyra.client.render.Color;
import first.lyra.client.render.LyraRenderTypes;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

/**
 * A latitude/longitude sphere: detail rings from pole to pole, twice as many slices around.
 */
public class SphereRendererHelper {
    public Vec3 center = Vec3.ZERO;
    public float radius = 1.0f;
    public int detail = 16;
    public Color color = Color.WHITE;

    public static SphereRendererHelper builder() {
        return new SphereRendererHelper();
    }

    public SphereRendererHelper center(Vec3 center) {
        this.center = center;
        return this;
    }

    public SphereRendererHelper radius(float radius) {
        this.radius = radius;
        return this;
    }

    public SphereRendererHelper detail(int detail) {
        this.detail = detail;
        return this;
    }

    public SphereRendererHelper color(Color color) {
        this.color = color;
        return this;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffers) {
        var consumer = buffers.getBuffer(LyraRenderTypes.getTrail());
        var pose = poseStack.last();
        // Detail below 2 is raised to 2, giving 4 slices and 8 quads.
        int rings = Math.max(2, detail);
        // Twice the slices over twice the angle, so each cell spans pi/rings both ways.
        int slices = rings * 2;
        for (int ring = 0; ring < rings; ring++) {
            for (int slice = 0; slice < slices; slice++) {
                // This order winds counter-clockwise seen from outside.
                corner(consumer, pose, ring, slice, rings, slices);
                corner(consumer, pose, ring, slice + 1, rings, slices);
                corner(consumer, pose, ring + 1, slice + 1, rings, slices);
                corner(consumer, pose, ring + 1, slice, rings, slices);
            }
        }
    }

    private void corner(VertexConsumer consumer, PoseStack.Pose pose, int ring, int slice, int rings, int slices) {
        // Polar runs from 0 at ring 0 (y = 1, top) to pi at the last ring (y = -1); ring 4 of 16
        // is pi/4, y ≈ 0.707.
        double polar = Math.PI * ring / rings;
        // slice == slices gives 2 pi, the same point as slice 0, so the last column closes the
        // seam while u reaches 1.
        double azimuth = 2 * Math.PI * slice / slices;
        // The unit direction is both the normal and the offset from the centre.
        float x = (float) (Math.sin(polar) * Math.cos(azimuth));
        // At the poles sin(polar) is 0, so every slice meets at one point and the top and bottom
        // quads have two equal corners.
        float y = (float) Math.cos(polar);
        float z = (float) (Math.sin(polar) * Math.sin(azimuth));
        LaserRendererHelper.vertex(consumer, pose,
                (float) center.x + radius * x, (float) center.y + radius * y, (float) center.z + radius * z,
                color.argbInt(), (float) slice / slices, (float) ring / rings, x, y, z);
    }
}
