// Stand-in for the loader's DeferredHolder: a registry entry's id, and its value once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceLocation id;
    protected T value;

    public DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return value;
    }

    @Override
    public R value() {
        return get();
    }
}
