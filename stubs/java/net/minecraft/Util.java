// Stand-in for the game's Util: only the clock this mod reads.
package net.minecraft;

public class Util {
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
