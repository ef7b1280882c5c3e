// Stand-in for the game's Block: a fixed shape, whether it occludes, and its tags; one state.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public final VoxelShape shape;
    public final boolean canOcclude;
    public final Set<TagKey<Block>> tags;
    private final BlockState state = new BlockState(this);

    public Block(VoxelShape shape, boolean canOcclude, Set<TagKey<Block>> tags) {
        this.shape = shape;
        this.canOcclude = canOcclude;
        this.tags = tags;
    }

    public BlockState defaultBlockState() {
        return state;
    }

    // Shapes here never depend on position.
    public boolean hasDynamicShape() {
        return false;
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        for (AABB box : shape.toAabbs())
            if (box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1) return true;
        return false;
    }
}
