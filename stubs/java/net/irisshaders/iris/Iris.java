// Stand-in for Iris: whether a shader pack is in use; none is here.
package net.irisshaders.iris;

public class Iris {
    public static boolean isPackInUseQuick() {
        return false;
    }
}
