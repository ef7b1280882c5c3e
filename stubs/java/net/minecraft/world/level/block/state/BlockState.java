// Stand-in for the game's BlockState: a block's single state, answering from the block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        // Only plain air counts here, while the game also treats cave and void air as air.
        return block == Blocks.AIR;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags.contains(tag);
    }

    public boolean canOcclude() {
        return block.canOcclude;
    }

    public VoxelShape getOcclusionShape(BlockGetter level, BlockPos pos) {
        return block.canOcclude ? block.shape : Blocks.AIR.shape;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.shape;
    }
}
