/*
 * Replaces a plain tooltip text line with one drawn by the renderer bound to a rarity id. The
 * text, stack and id are stored at construction. Each renderText call looks the renderer up again,
 * builds a fresh Context with the current time and hands drawing over to it.
 */
package first.lyra.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public final class RarityTextTooltip extends ClientTextTooltip {
    private final FormattedCharSequence text;
    private final ItemStack stack;
    private final ResourceLocation rarityId;

    public RarityTextTooltip(FormattedCharSequence text, ItemStack stack, ResourceLocation rarityId) {
        super(text);
        this.text = text;
        this.stack = stack;
        this.rarityId = rarityId;
    }

    @Override
    public void renderText(@NotNull Font font, int x, int y, @NotNull Matrix4f matrix, MultiBufferSource.@NotNull BufferSource buffers) {
        // Throws if the id no longer resolves to a registered rarity with a bound renderer, so
        // binding must happen before this tooltip is drawn.
        RarityTextRenderer renderer = RarityTextRenderers.get(rarityId);
        renderer.render(new RarityTextRenderer.Context(
                stack, font, text, x, y, matrix, buffers, RarityTextRenderers.time()));
    }
}
