// Stand-in for the game's VoxelShape: a block's shape as a list of boxes in block space.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }
}
