// Stand-in for the game's ItemStack: an item and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return (T) components.get(type.get());
    }

    // Returns the previous value; null removes the component.
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(Supplier<? extends DataComponentType<? super T>> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type.get()) : components.put(type.get(), value));
    }

    // Mixin target (ItemStackMixin colours the returned name).
    public Component getHoverName() {
        return Component.translatable(item.descriptionId);
    }
}
