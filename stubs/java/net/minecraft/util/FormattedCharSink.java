// Stand-in for the game's FormattedCharSink: receives styled characters; false stops the walk.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
