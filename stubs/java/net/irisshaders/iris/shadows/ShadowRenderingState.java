// Stand-in for Iris's ShadowRenderingState: whether the shadow pass is running; the host runs none.
package net.irisshaders.iris.shadows;

public class ShadowRenderingState {
    public static boolean areShadowsCurrentlyBeingRendered() {
        return false;
    }
}
