// Stand-in for the game's MutableComponent: literal text or a translation key with arguments, styled.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class MutableComponent implements Component {
    // Translations by key (the game's language); the start may load a lang file here. Unknown keys
    // read as the key itself, as in the game.
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final String key;
    private final Object[] args;
    private Style style;

    MutableComponent(String text, String key, Object[] args, Style style) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.style = style;
    }

    @Override
    public String getString() {
        if (key == null) return text;
        String pattern = LANGUAGE.getOrDefault(key, key);
        try {
            return String.format(pattern, Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args, style);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }
}
