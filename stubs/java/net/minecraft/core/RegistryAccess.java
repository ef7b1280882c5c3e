// Stand-in for the game's RegistryAccess: buffers and levels carry one; nothing is looked up in it.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
