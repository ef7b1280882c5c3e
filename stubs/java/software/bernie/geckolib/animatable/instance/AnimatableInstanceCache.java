// Stand-in for GeckoLib's AnimatableInstanceCache: per-object animation state (none kept here).
package software.bernie.geckolib.animatable.instance;

public class AnimatableInstanceCache {
}
