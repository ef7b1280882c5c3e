// Stand-in for the game's shader Uniform: only records the last value set.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
    private Object value;

    public void set(float... values) {
        value = values.clone();
    }

    public void set(int... values) {
        value = values.clone();
    }

    public void set(Matrix4f matrix) {
        value = new Matrix4f(matrix);
    }

    /** A float[], int[] or Matrix4f copy of what was set last, or null. */
    public Object get() {
        return value;
    }
}
