// Stand-in for the game's ResourceKey: an id within a named registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * Unlike the game's interned keys, these compare by value.
 */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location(), location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ROOT, location);
    }
}
