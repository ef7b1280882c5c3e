/*
 * Pairs a tooltip line function with a priority; the function receives the stack and a possibly
 * null player and returns the lines to append.
 */
package first.lyra.client.tooltip;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record TooltipProvider(
        int priority,
        BiFunction<@NotNull ItemStack, @Nullable Player, @NotNull List<Component>> function
) implements Comparable<TooltipProvider> {
    public TooltipProvider(
            BiFunction<@NotNull ItemStack, @Nullable Player, @NotNull List<Component>> function
    ) {
        // Providers built without an explicit priority get 0.
        this(0, function);
    }

    @Override
    public int compareTo(@NotNull TooltipProvider tooltipProvider) {
        // Sorts in ascending order, so a provider with priority -5 runs before one with 0.
        return Integer.compare(this.priority, tooltipProvider.priority);
    }
}
