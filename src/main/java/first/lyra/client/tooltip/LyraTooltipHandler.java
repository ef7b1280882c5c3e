/*
 * Collects registered tooltip providers in a static list kept sorted by priority. For each tooltip
 * event passed to handler, it appends every provider's lines to the event's tooltip in ascending
 * priority order. Providers only affect events handled after they are registered.
 */
package first.lyra.client.tooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class LyraTooltipHandler {
    private static final List<TooltipProvider> providers = new ArrayList<>();

    public static void register(TooltipProvider tooltipProvider) {
        providers.add(tooltipProvider);
        // Sorting on every add keeps the list ordered, and the sort is stable, so providers with
        // equal priority keep their registration order.
        Collections.sort(providers);
    }

    public static void handler(ItemTooltipEvent event) {
        Player player = event.getEntity();
        ItemStack itemStack = event.getItemStack();
        List<Component> toolTip = event.getToolTip();

        for (TooltipProvider provider : providers) {
            List<Component> lines = provider.function().apply(itemStack, player);

            if (!lines.isEmpty()) {
                toolTip.addAll(lines);
            }
        }
    }
}
