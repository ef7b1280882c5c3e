// Stand-in for GeckoLib's GeoAnimatable: what an animated object gives GeckoLib.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar registrar);

    AnimatableInstanceCache getAnimatableInstanceCache();

    // The animation clock.
    double getTick(Object object);
}
