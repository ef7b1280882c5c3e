// Stand-in for the game's SectionPos: 16-block section coordinates packed into a long.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class SectionPos {
    // 22 bits x, 22 bits z, 20 bits y.
    public static long asLong(int x, int y, int z) {
        return (x & 0x3FFFFFL) << 42 | (z & 0x3FFFFFL) << 20 | (y & 0xFFFFFL);
    }

    public static int x(long packed) {
        return (int) (packed >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }

    public static int blockToSectionCoord(double coord) {
        return Mth.floor(coord) >> 4;
    }
}
