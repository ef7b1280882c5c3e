/*
 * Keeps a list of decaying shakes that tick weakens each client tick and that apply sums into
 * pitch and roll offsets for the camera each frame.
 */
package first.lyra.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ViewportEvent;

/// Client-side procedural camera shake.
public final class CameraShake {

    private static final List<Shake> SHAKES = new ArrayList<>();

    private CameraShake() {
    }

    /// Adds a decaying shake; non-positive values are ignored and strength is capped at 1.
    public static void add(float value) {
        if (value > 0) SHAKES.add(new Shake(Math.min(value, 1), (float) (Math.random() * Math.PI * 2)));
    }

    public static void tick() {
        for (var shake : SHAKES) {
            shake.previous = shake.strength;
            // Strength falls 15% per tick and snaps to zero below 0.001, so a full-strength shake
            // reaches zero after 43 ticks.
            shake.strength *= 0.85f;
            if (shake.strength < 0.001f) shake.strength = 0;
        }
        // A shake stays one tick past reaching zero so apply can still interpolate down from its
        // last nonzero strength.
        SHAKES.removeIf(shake -> shake.previous <= 0 && shake.strength <= 0);
    }

    public static void apply(ViewportEvent.ComputeCameraAngles event) {
        // A detached camera gets no shake.
        if (event.getCamera().isDetached() || SHAKES.isEmpty()) return;
        var partial = (float) event.getPartialTick();
        var time = event.getCamera().getEntity().tickCount + event.getPartialTick();
        float pitch = 0, roll = 0;
        for (var shake : SHAKES) {
            if (shake == null) continue;
            var strength = Mth.lerp(partial, shake.previous, shake.strength);
            // Each shake adds up to 3 degrees of pitch and 5 of roll per unit strength, offset by
            // its random phase so overlapping shakes do not line up.
            pitch += (float) Math.sin(time * 2.1 + shake.phase) * strength * 3;
            roll += (float) Math.sin(time * 1.7 + 1.2 + shake.phase) * strength * 5;
        }
        event.setPitch(event.getPitch() + pitch);
        event.setRoll(event.getRoll() + roll);
    }

    public static void clear() {
        SHAKES.clear();
    }

    private static final class Shake {

        private final float phase;
        private float strength;
        private float previous;

        private Shake(float strength, float phase) {
            this.strength = strength;
            this.phase = phase;
        }
    }
}
