// Stand-in for the game's Component: styled text, literal or translated.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    MutableComponent copy();

    // One character per code point, each with this component's style.
    default FormattedCharSequence getVisualOrderText() {
        return sink -> {
            String text = getString();
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)))
                if (!sink.accept(i, getStyle(), text.codePointAt(i))) return false;
            return true;
        };
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args, Style.EMPTY);
    }
}
