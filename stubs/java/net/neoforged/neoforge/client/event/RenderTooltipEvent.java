// Stand-in for the loader's tooltip render events: only the gathering of tooltip elements.
package net.neoforged.neoforge.client.event;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    /**
     * Holds only the stack and elements, while the game's event also carries the screen size and a
     * settable maximum width.
     */
    public static class GatherComponents extends RenderTooltipEvent {
        private final ItemStack itemStack;
        private final List<Either<FormattedText, TooltipComponent>> tooltipElements;

        public GatherComponents(ItemStack itemStack, List<Either<FormattedText, TooltipComponent>> tooltipElements) {
            this.itemStack = itemStack;
            this.tooltipElements = tooltipElements;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() {
            return tooltipElements;
        }
    }
}
