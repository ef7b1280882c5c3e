/*
 * Holds a mutable description of one light: where it is, its color and strength, how far it
 * reaches, and whether it is a point light or a cone. Each setter returns the same instance so
 * calls can be chained, and `reset` puts every field back to its starting value so an instance can
 * be reused. `LightOcclusion` reads `position`, `range` and `castShadows` to decide which block
 * sections it must voxelize.
 */
package first.lyra.client.light;

import org.joml.Vector3d;
import org.joml.Vector3f;

public class DynamicLight {
    /**
     * World-space position as doubles; `LightOcclusion` subtracts `range` from each axis to find
     * the sections the light can touch.
     */
    public final Vector3d position = new Vector3d();

    public final Vector3f color = new Vector3f(1.0f);

    /**
     * Defaults to pointing straight down along negative Y.
     */
    public final Vector3f direction = new Vector3f(0.0f, -1.0f, 0.0f);

    public float intensity = 1.0f;

    public float range = 8.0f;

    public float innerAngle = 25.0f;

    public float outerAngle = 40.0f;

    public float startRadius;

    public float sourceRadius = 0.1f;

    public float volumetric;

    /**
     * Only lights with this set make `LightOcclusion.render` rebuild and draw occlusion data.
     */
    public boolean castShadows;

    public boolean enabled = true;

    public boolean spotlight;

    public DynamicLight at(double x, double y, double z) {
        position.set(x, y, z);
        return this;
    }

    public DynamicLight color(float red, float green, float blue) {
        color.set(red, green, blue);
        return this;
    }

    /**
     * Maps 0–255 channels to 0–1 floats, e.g. (255, 128, 0) becomes (1.0, about 0.502, 0.0).
     */
    public DynamicLight color(int red, int green, int blue) {
        return color(red / 255.0f, green / 255.0f, blue / 255.0f);
    }

    public DynamicLight intensity(float value) {
        intensity = value;
        return this;
    }

    public DynamicLight range(float value) {
        range = value;
        return this;
    }

    public DynamicLight point() {
        spotlight = false;
        return this;
    }

    /**
     * Switches to cone mode and sets both cone angles in one call; `point` clears only the flag
     * and leaves the angles as they were.
     */
    public DynamicLight spot(float inner, float outer) {
        spotlight = true;
        innerAngle = inner;
        outerAngle = outer;
        return this;
    }

    public DynamicLight direction(float x, float y, float z) {
        direction.set(x, y, z);
        return this;
    }

    public DynamicLight startRadius(float value) {
        startRadius = value;
        return this;
    }

    public DynamicLight shadows(boolean value) {
        castShadows = value;
        return this;
    }

    public DynamicLight sourceRadius(float value) {
        sourceRadius = value;
        return this;
    }

    public DynamicLight volumetric(float value) {
        volumetric = value;
        return this;
    }

    /**
     * Restores the same values the field initializers give, so a reset instance matches a newly
     * built one.
     */
    public DynamicLight reset() {
        position.zero();
        color.set(1.0f);
        direction.set(0.0f, -1.0f, 0.0f);
        intensity = 1.0f;
        range = 8.0f;
        innerAngle = 25.0f;
        outerAngle = 40.0f;
        startRadius = 0.0f;
        sourceRadius = 0.1f;
        volumetric = 0.0f;
        castShadows = false;
        enabled = true;
        spotlight = false;
        return this;
    }
}
