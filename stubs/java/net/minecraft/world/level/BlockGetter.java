// Stand-in for the game's BlockGetter: only the build-height check this mod calls.
package net.minecraft.world.level;

public interface BlockGetter {
    boolean isOutsideBuildHeight(int y);
}
