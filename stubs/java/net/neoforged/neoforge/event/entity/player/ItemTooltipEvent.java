// Stand-in for the loader's item tooltip event: listeners add lines to the tooltip.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final @Nullable Player entity;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player entity, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.entity = entity;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    // Null when the tooltip is built without a player.
    public @Nullable Player getEntity() {
        return entity;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }
}
