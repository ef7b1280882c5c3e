/*
 * Makes AttachmentEntity a GeckoLib GeoAnimatable. It registers no animation controllers, builds
 * its animatable instance cache on first request, and reports the entity's tick count as the
 * animation time.
 */
package first.lyra.mixin.gecko;

import first.lyra.common.attachmentEntity.AttachmentEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

@Mixin(AttachmentEntity.class)
public abstract class AttachmentEntityMixin implements GeoAnimatable {
    @Unique
    private AnimatableInstanceCache lyra$animationCache;

    /**
     * The shadowed field binds to the tickCount that the target class inherits, so no copy is kept
     * here.
     */
    @Shadow
    protected int tickCount;

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache is created on the first call and then reused, so each entity gets exactly one
        // cache.
        if (lyra$animationCache == null) lyra$animationCache = GeckoLibUtil.createInstanceCache(this);
        return lyra$animationCache;
    }

    @Override
    public double getTick(Object object) {
        return tickCount;
    }
}
