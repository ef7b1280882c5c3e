// Stand-in for the game's Font: drawing text is left to subclasses; this one draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    /** Returns the x after the text; with no glyphs that is x. */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x;
    }

    public enum DisplayMode {
        NORMAL
    }
}
