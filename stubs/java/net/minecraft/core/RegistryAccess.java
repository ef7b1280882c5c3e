// Stand-in for the game's RegistryAccess: levels hand one out for buffers; nothing is looked up in it.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
