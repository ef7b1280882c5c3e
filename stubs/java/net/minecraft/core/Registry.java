// Stand-in for the game's Registry: values by id, ids by value.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Registering needs a MappedRegistry here; the game takes any writable registry.
 */
public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return ((MappedRegistry<V>) registry).register(id, value);
    }
}
