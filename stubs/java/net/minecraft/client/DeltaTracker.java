// Stand-in for the game's DeltaTracker: the partial tick of the frame.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
