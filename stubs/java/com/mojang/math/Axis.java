// Stand-in for the game's Axis: rotations about the axes this mod names.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XN = radians -> new Quaternionf().rotationX(-radians);
    Axis ZN = radians -> new Quaternionf().rotationZ(-radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
