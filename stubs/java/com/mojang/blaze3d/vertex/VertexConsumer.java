// Stand-in for the game's VertexConsumer: the 1.21 chained vertex writer.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/**
 * Holds only the setters and pose helpers the mod calls, without the game's full-vertex and
 * bulk-quad defaults.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    /** Overlay coordinates. */
    VertexConsumer setUv1(int u, int v);

    /** Light coordinates. */
    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer setLight(int packed) {
        return setUv2(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    default VertexConsumer setOverlay(int packed) {
        return setUv1(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        var position = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        var normal = pose.normal().transform(x, y, z, new Vector3f()).normalize();
        return setNormal(normal.x, normal.y, normal.z);
    }
}
