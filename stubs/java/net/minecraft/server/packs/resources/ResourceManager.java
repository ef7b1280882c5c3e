// Stand-in for the game's ResourceManager: the resources of every loaded pack; here, the class path's.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
}
