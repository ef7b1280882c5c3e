// Stand-in for Iris's ShadowRenderingState: whether the shadow pass is running, as the host sets it.
package net.irisshaders.iris.shadows;

public class ShadowRenderingState {
    public static boolean rendering;

    public static boolean areShadowsCurrentlyBeingRendered() {
        return rendering;
    }
}
