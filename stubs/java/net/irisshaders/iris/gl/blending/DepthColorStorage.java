// Stand-in for Iris's DepthColorStorage: the depth/colour write lock.
package net.irisshaders.iris.gl.blending;

public class DepthColorStorage {
    public static boolean locked;

    public static boolean isDepthColorLocked() {
        return locked;
    }

    public static void unlockDepthColor() {
        locked = false;
    }
}
