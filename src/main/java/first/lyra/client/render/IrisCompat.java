/*
 * Wraps Iris queries behind one check of whether the "iris" mod is loaded, so without it each
 * method returns false or does nothing.
 */
package first.lyra.client.render;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.gl.blending.DepthColorStorage;
import net.irisshaders.iris.shadows.ShadowRenderingState;
import net.neoforged.fml.ModList;

public final class IrisCompat {
	private static final boolean IrisLoaded = ModList.get().isLoaded("iris");

	public static boolean isShadowPass() {
		// The && short-circuit keeps Iris classes untouched when the mod is absent.
		return IrisLoaded && ShadowRenderingState.areShadowsCurrentlyBeingRendered();
	}

	public static boolean isUsingShaderPack() {
		return IrisLoaded && Iris.isPackInUseQuick();
	}

	/**
	 * Unlocks Iris's depth/color state if it is currently locked.
	 */
	public static void unlockDepthColor() {
		if (IrisLoaded && DepthColorStorage.isDepthColorLocked()) {
			DepthColorStorage.unlockDepthColor();
		}
	}
}
