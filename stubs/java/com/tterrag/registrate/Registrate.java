// Stand-in for Registrate: keeps the entries a mod declares, each made on first get or when registered.
package com.tterrag.registrate;

import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Only create and simple exist, with no builders or data generation; entries are registered by the
 * listener added in create, matched by each event's registry key.
 */
public class Registrate {
    private final String modid;
    private final List<RegistryEntry<?, ?>> entries = new ArrayList<>();

    private Registrate(String modid) {
        this.modid = modid;
    }

    /** Its entries are registered when RegisterEvent reaches the mod's bus for their registry. */
    @SuppressWarnings("unchecked")
    public static Registrate create(String modid) {
        Registrate registrate = new Registrate(modid);
        ModList.get().getModContainerById(modid).orElseThrow().getEventBus().addListener(RegisterEvent.class, event ->
                registrate.entries.stream().filter(entry -> entry.registry.equals(event.getRegistry().key())).toList()
                        .forEach(entry -> Registry.register((Registry<Object>) event.getRegistry(), entry.getId(), entry.get())));
        return registrate;
    }

    public <R, T extends R> RegistryEntry<R, T> simple(String name, ResourceKey<? extends Registry<R>> registry, NonNullSupplier<T> factory) {
        var entry = new RegistryEntry<>(registry, ResourceLocation.fromNamespaceAndPath(modid, name), factory);
        entries.add(entry);
        return entry;
    }
}
