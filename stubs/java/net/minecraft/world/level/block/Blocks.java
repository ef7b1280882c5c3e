// Stand-in for the game's Blocks: only air, which empty sections hold.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    public static final Block AIR = new Block(new VoxelShape(List.of()), false, Set.of());
}
