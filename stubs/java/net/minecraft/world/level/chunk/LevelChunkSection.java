// Stand-in for the game's LevelChunkSection: 16x16x16 block states, air unless set.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states[y << 8 | z << 4 | x];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Unlike the game's section, this takes no lock and keeps no ticking-block or fluid counts.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        states[y << 8 | z << 4 | x] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }
}
