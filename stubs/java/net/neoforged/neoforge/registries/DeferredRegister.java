// Stand-in for the loader's DeferredRegister: entries made and registered when RegisterEvent
// reaches the mod bus for their registry.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        var holder = new DeferredHolder<T, I>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        // A repeated name is not rejected here; the real DeferredRegister throws
        // IllegalArgumentException for a duplicate registration.
        entries.put(holder, factory);
        return holder;
    }

    public void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistry() == registry) entries.forEach(this::fill);
        });
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void fill(DeferredHolder<T, I> holder, Supplier<? extends T> factory) {
        holder.value = (I) factory.get();
        Registry.register(registry, holder.getId(), holder.value);
    }
}
