// Stand-in for Iris: whether a shader pack is in use, as the host sets it.
package net.irisshaders.iris;

public class Iris {
    public static boolean packInUse;

    public static boolean isPackInUseQuick() {
        return packInUse;
    }
}
