/*
 * Holds one entity's path state: current node, recent nodes newest first, planned path, render
 * keyframes and the synced tick counter; IPathEntity and EntitySyncData read and write these
 * package-private fields directly.
 */
package first.lyra.common.entity;

import first.lyra.common.attachmentEntity.PathNode;
import first.lyra.common.attachmentEntity.PlannedPath;
import first.lyra.common.attachmentEntity.RenderKeyframe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class EntityPathData {
    final ArrayList<PathNode> history = new ArrayList<>();
    PathNode node;
    PlannedPath path;
    List<RenderKeyframe> frames = List.of();
    int tick;
    /**
     * Starts at -1 so the first client tick sees it differ from tick 0.
     */
    int lastRenderTick = -1;
    boolean renderKeyframesActive;

    public EntityPathData(Entity entity) {
        // Seeds the node from the entity's current pose with roll 0.
        this.node = new PathNode(entity.position(), entity.getYRot(), entity.getXRot(), 0f);
    }
}
