// Stand-in for the game's MappedRegistry: the registry kind new registries are made as.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        // Only a repeated id throws here; the game also rejects a repeated value, which here would
        // remap getKey to the newer id.
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration: " + id);
        ids.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }
}
