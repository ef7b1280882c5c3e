// Stand-in for the game's Style: only the colour this mod sets and reads.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

public record Style(@Nullable TextColor color) {
    public static final Style EMPTY = new Style(null);

    public @Nullable TextColor getColor() {
        return color;
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color);
    }
}
