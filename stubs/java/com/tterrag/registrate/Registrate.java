// Stand-in for Registrate: keeps the entries a mod declares, each made on first get.
package com.tterrag.registrate;

import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registrate {
    private final String modid;
    private final List<RegistryEntry<?, ?>> entries = new ArrayList<>();

    private Registrate(String modid) {
        this.modid = modid;
    }

    public static Registrate create(String modid) {
        return new Registrate(modid);
    }

    public <R, T extends R> RegistryEntry<R, T> simple(String name, ResourceKey<? extends Registry<R>> registry, NonNullSupplier<T> factory) {
        var entry = new RegistryEntry<>(registry, ResourceLocation.fromNamespaceAndPath(modid, name), factory);
        entries.add(entry);
        return entry;
    }

    public List<RegistryEntry<?, ?>> getAll(ResourceKey<? extends Registry<?>> registry) {
        return entries.stream().filter(entry -> entry.registry.equals(registry)).toList();
    }
}
