// Stand-in for Iris's DepthColorStorage: the depth/colour write lock, never taken here.
package net.irisshaders.iris.gl.blending;

public class DepthColorStorage {
    public static boolean isDepthColorLocked() {
        return false;
    }

    public static void unlockDepthColor() {
    }
}
