// Stand-in for the game's HolderLookup: only the provider type data generation passes around.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
