/*
 * Exposes the private text field of ClientTextTooltip, so tooltip code can rebuild a line from its
 * formatted character sequence.
 */
package first.lyra.mixin;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientTextTooltip.class)
public interface ClientTextTooltipAccessor {
	@Accessor("text")
	FormattedCharSequence lyra$getText();
}
