// Stand-in for the game's PoseStack: a stack of pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Only the translate, scale, rotate, push and pop calls the mod uses exist; pushPose copies the
 * top pair of pose and normal matrices.
 */
public class PoseStack {
    private final ArrayDeque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        last().pose.translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        var pose = last();
        pose.pose.scale(x, y, z);
        // A uniform scale keeps normal directions; otherwise normals scale inversely.
        if (x != y || y != z) pose.normal.scale(1 / x, 1 / y, 1 / z);
        else if (x < 0) pose.normal.scale(-1);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose), new Matrix3f(last().normal)));
    }

    public void popPose() {
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
