/*
 * Defines a pluggable renderer for rarity-styled tooltip text. An implementation receives a
 * Context bundling the stack, font, text, position, matrix, buffers and a time value, and can call
 * draw one or more times with different offsets and colors. nameColor lets a renderer supply a
 * name color and returns null unless overridden.
 */
package first.lyra.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

@FunctionalInterface
public interface RarityTextRenderer {
    void render(Context context);

    @Nullable
    default TextColor nameColor(ItemStack stack, double time) {
        return null;
    }

    record Context(
            ItemStack stack,
            Font font,
            FormattedCharSequence text,
            int x,
            int y,
            Matrix4f matrix,
            MultiBufferSource.BufferSource buffers,
            double time) {
        public void draw(float offsetX, float offsetY, int argb, boolean shadow) {
            // TextColor holds only RGB, so alpha is masked off here, while the full argb value is
            // still passed as the draw color; for example 0x80FF0000 gives the color 0xFF0000.
            TextColor color = TextColor.fromRgb(argb & 0xFFFFFF);
            // Rewrites each character's style to this one color, replacing any colors already in
            // the text but keeping its other style properties.
            FormattedCharSequence tinted = sink -> text.accept((index, style, codePoint) ->
                    sink.accept(index, style.withColor(color), codePoint));

            // Draws at full brightness with no background, shifted from the tooltip position by
            // the offsets, so repeated calls can layer passes.
            font.drawInBatch(
                    tinted,
                    x + offsetX,
                    y + offsetY,
                    argb,
                    shadow,
                    matrix,
                    buffers,
                    Font.DisplayMode.NORMAL,
                    0,
                    LightTexture.FULL_BRIGHT);
        }
    }
}
