// Stand-in for the loader's RegistryBuilder: makes an empty registry for a new key.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> key;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    // Single integrated game: nothing to sync to.
    public RegistryBuilder<T> sync(boolean sync) {
        return this;
    }

    public Registry<T> create() {
        return new MappedRegistry<>(key);
    }
}
