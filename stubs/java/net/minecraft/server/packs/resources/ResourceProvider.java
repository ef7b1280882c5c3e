// Stand-in for the game's ResourceProvider: finds a resource by its full location.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** Resources on the classpath, at assets/<namespace>/<path>. */
    ResourceProvider CLASSPATH = location -> Optional
            .ofNullable(ResourceProvider.class.getClassLoader()
                    .getResource("assets/" + location.getNamespace() + "/" + location.getPath()))
            .map(url -> url::openStream);

    Optional<Resource> getResource(ResourceLocation location);
}
