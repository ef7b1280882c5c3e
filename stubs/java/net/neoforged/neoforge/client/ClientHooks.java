// Stand-in for the loader's ClientHooks: only the tooltip gathering that ClientHooksMixin wraps.
package net.neoforged.neoforge.client;

import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientHooks {
    // Listeners may change the elements; each then becomes drawn lines. With a width limit an
    // element may wrap into several lines (flatMap); the stand-in font has no glyph widths, so
    // each stays one line.
    public static List<ClientTooltipComponent> gatherTooltipComponentsFromElements(ItemStack stack, List<Either<FormattedText, TooltipComponent>> elements, int maxWidth) {
        RenderTooltipEvent.GatherComponents event = new RenderTooltipEvent.GatherComponents(stack, elements);
        NeoForge.EVENT_BUS.post(event);
        Stream<Either<FormattedText, TooltipComponent>> stream = event.getTooltipElements().stream();
        return (maxWidth > 0 ? stream.flatMap(element -> Stream.of(line(element))) : stream.map(ClientHooks::line)).toList();
    }

    // Only text: the stand-in game has no client forms of tooltip components.
    private static ClientTooltipComponent line(Either<FormattedText, TooltipComponent> element) {
        FormattedText text = element.left().orElseThrow();
        return ClientTooltipComponent.create((text instanceof Component component ? component : Component.literal(text.getString())).getVisualOrderText());
    }
}
