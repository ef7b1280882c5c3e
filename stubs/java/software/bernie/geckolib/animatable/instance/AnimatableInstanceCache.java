// Stand-in for GeckoLib's AnimatableInstanceCache: per-object animation state (none kept here).
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableInstanceCache {
    public final GeoAnimatable animatable;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }
}
