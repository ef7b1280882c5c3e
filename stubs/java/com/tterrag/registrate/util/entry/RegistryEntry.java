// Stand-in for Registrate's RegistryEntry: its value is made on first get.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

public class RegistryEntry<R, T extends R> extends DeferredHolder<R, T> {
    public final ResourceKey<? extends Registry<R>> registry;
    private final NonNullSupplier<T> factory;

    public RegistryEntry(ResourceKey<? extends Registry<R>> registry, ResourceLocation id, NonNullSupplier<T> factory) {
        super(id);
        this.registry = registry;
        this.factory = factory;
    }

    @Override
    public T get() {
        // Unlike the real entry, which returns the object bound in the registry, this stub builds
        // its value from the factory itself.
        if (value == null) value = factory.get();
        return value;
    }
}
