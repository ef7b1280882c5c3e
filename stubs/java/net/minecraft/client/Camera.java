// Stand-in for the game's Camera: position, angles, the entity it follows and whether it is detached.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private Vec3 position = Vec3.ZERO;
    private float xRot, roll;
    private Entity entity;
    private boolean detached;

    public void setup(Entity entity, Vec3 position, boolean detached) {
        this.entity = entity;
        this.position = position;
        this.detached = detached;
    }

    /** Degrees, as the game measures an entity's yaw and pitch; the start applies ComputeCameraAngles here. */
    public void setRotation(float yRot, float xRot, float roll) {
        this.xRot = xRot;
        this.roll = roll;
        // Yaw 0 looks along +Z: the camera's -Z turns half a turn, pitches down by xRot, then rolls.
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot),
                (float) -Math.toRadians(roll));
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getRoll() {
        return roll;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }
}
