// Stand-in for GeckoLib's AnimatableManager: only the registrar type animatables are handed.
package software.bernie.geckolib.animation;

public class AnimatableManager {
    public static class ControllerRegistrar {
    }
}
