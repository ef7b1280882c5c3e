package first.lyra.common.attachmentEntity;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * One pose along a path. Angles are in degrees, measured as the game measures an entity's yaw and
 * pitch.
 */
public record PathNode(Vec3 pos, float yaw, float pitch, float roll) {

    public PathNode lerp(PathNode other, float t) {
        return new PathNode(pos.lerp(other.pos, t),
                angle(yaw, other.yaw, t), angle(pitch, other.pitch, t), angle(roll, other.roll, t));
    }

    public PathNode modifyEuler(float yaw, float pitch, float roll) {
        return new PathNode(pos, yaw, pitch, roll);
    }

    /**
     * Yaw is negated because the game's yaw turns clockwise seen from above: yaw 90 looks along -X.
     * Positive pitch then tips +Z down, as a positive game pitch looks down.
     */
    public Quaternionf toQuaternion() {
        return new Quaternionf()
                .rotationY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(pitch))
                .rotateZ((float) Math.toRadians(roll));
    }

    // The difference is wrapped into [-180, 180), so 350 -> 10 turns 20 degrees through 0.
    private static float angle(float from, float to, float t) {
        float delta = ((to - from) % 360 + 540) % 360 - 180;
        return from + delta * t;
    }
}
