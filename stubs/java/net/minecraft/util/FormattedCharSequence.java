// Stand-in for the game's FormattedCharSequence: styled characters handed to a sink in order.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
