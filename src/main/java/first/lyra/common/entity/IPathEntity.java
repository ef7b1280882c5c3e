/*
 * Moves an entity along a server-planned path and mirrors it to clients through the sync-field
 * mechanism. On the server, tickPath advances the plan one node per tick, builds render keyframes
 * for that step and encodes the changes. On the client, tickPath decodes the synced tick, node and
 * keyframes, places the entity at the node and sets its previous pose to the prior node.
 * getRenderNode then blends between the two for smooth rendering.
 */
package first.lyra.common.entity;

import first.lyra.common.attachmentEntity.PathNode;
import first.lyra.common.attachmentEntity.PlannedPath;
import first.lyra.common.attachmentEntity.RenderKeyframe;
import first.lyra.common.attachmentEntity.SyncFieldDispatcher;
import first.lyra.utils.LyraStreamCodecs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public interface IPathEntity extends ISyncEntity {

    default EntityPathData getPathData() {
        var syncData = getSyncData();
        // Created lazily and stored on the sync attachment.
        if (syncData.path == null) syncData.path = new EntityPathData(getSyncEntity());
        return syncData.path;
    }

    @Override
    default void registerSyncFields(SyncFieldDispatcher fields) {
        fields.field(LyraStreamCodecs.INT, () -> getPathData().tick, value -> getPathData().tick = value);
        // The setter also moves the entity, so a decoded node takes effect immediately.
        fields.field(LyraStreamCodecs.PATH_NODE, this::getCurrentPathNode, this::setCurrentPathNode);
        // 关键帧只由服务端生成，通过本字段下发完整列表。
        fields.field(LyraStreamCodecs.RENDER_KEYFRAMES, this::getRenderKeyframes, this::setRenderKeyframes);
    }

    @Override
    default void loadSyncFields(CompoundTag tag) {
        ISyncEntity.super.loadSyncFields(tag);

        var path = getPathData();
        // 清除路径计划，以及除最新节点外的轨迹点
        path.path = null;
        path.history.clear();
        path.history.add(path.node);
        path.lastRenderTick = path.tick;
        path.renderKeyframesActive = false;

        var entity = getSyncEntity();

        // Makes the previous pose equal the loaded pose so the first rendered frame doesn't sweep
        // from an old position.
        entity.setOldPosAndRot();
        if (entity instanceof LivingEntity living) {
            living.yBodyRotO = living.yBodyRot;
            living.yHeadRotO = living.yHeadRot;
        }
    }

    default void tickPath() {
        var entity = getSyncEntity();
        var data = getPathData();
        // Records the node from before this tick, capped at 16 entries.
        data.history.addFirst(data.node);
        if (data.history.size() > 16) {
            data.history.removeLast();
        }

        if (entity.level().isClientSide()) {
            // Decodes pending updates first, so tick and node below are this tick's values.
            tickSyncFields();

            // Keyframes are only used on the client tick where the synced tick counter moved;
            // otherwise stale frames would replay.
            data.renderKeyframesActive = data.tick != data.lastRenderTick;
            data.lastRenderTick = data.tick;

            // 服务端每 tick 推进一次（advance()）；客户端在此将收到的节点应用到实体实位置
            // （渲染用 getRenderNode lerp 平滑）。
            applyPathNode(data.node);

            // This is the pre-decode node just pushed, so vanilla interpolation runs from the old
            // node to the new one.
            var head = data.history.getFirst();
            entity.xo = head.pos().x;
            entity.yo = head.pos().y;
            entity.zo = head.pos().z;
            entity.xOld = head.pos().x;
            entity.yOld = head.pos().y;
            entity.zOld = head.pos().z;
            entity.yRotO = head.yaw();
            entity.xRotO = head.pitch();
            if (entity instanceof LivingEntity living) {
                living.yBodyRotO = head.yaw();
                living.yHeadRotO = head.yaw();
            }
        } else {
            data.tick++;
            // Frames last one server tick; they are rebuilt only when this tick's step has
            // keyframes.
            data.frames = List.of();
            data.renderKeyframesActive = false;

            if (isExecutingPath()) {
                // Read before advance, since they describe the step out of the current index.
                var keyframes = data.path.getRenderKeyframes(data.path.getCurrentIndex());
                var previousNode = data.node;
                setCurrentPathNode(data.path.advance());
                if (!keyframes.isEmpty()) {
                    // Brackets the step: time 0 is the node before advance and time 1 the node
                    // after. Keyframes at 0.5 give [0 previous, 0.5 keyframe, 1 new].
                    var frames = new ArrayList<RenderKeyframe>(keyframes.size() + 2);
                    frames.add(new RenderKeyframe(0, previousNode));
                    frames.addAll(keyframes);
                    frames.add(new RenderKeyframe(1, data.node));
                    data.frames = List.copyOf(frames);
                    data.renderKeyframesActive = true;
                }
            } else {
                // With no active plan, the node follows wherever the entity actually is, keeping
                // the current roll.
                data.node = new PathNode(entity.position(), entity.getYRot(), entity.getXRot(), getRoll());
            }

            // Runs after the node and frames change, so this tick's values are encoded.
            tickSyncFields();
        }
    }

    default void applyPathNode(PathNode node) {
        var entity = getSyncEntity();
        entity.setPos(node.pos());
        entity.setYRot(node.yaw());
        entity.setXRot(node.pitch());
        if (entity instanceof LivingEntity living) {
            living.yBodyRot = node.yaw();
            living.yHeadRot = node.yaw();
        }
    }

    // ===== 节点 =====

    default PathNode getCurrentPathNode() {
        return getPathData().node;
    }

    default void setCurrentPathNode(PathNode node) {
        getPathData().node = node;
        applyPathNode(node);
    }

    // ===== 路径计划 =====

    default PlannedPath getCurrentPath() {
        return getPathData().path;
    }

    default void setPlannedPath(PlannedPath path) {
        var data = getPathData();
        data.path = path;
        // Keyframes from the previous plan would no longer match the new one.
        data.frames = List.of();
        data.renderKeyframesActive = false;
    }

    default boolean isExecutingPath() {
        var path = getCurrentPath();
        return path != null && !path.isFinished();
    }

    default void setPath(List<PathNode> path) {
        setPath(new PlannedPath(path));
    }

    default void setPath(PlannedPath path) {
        setPlannedPath(path);
        // An empty plan leaves the current node and entity position unchanged.
        if (!path.getNodes().isEmpty()) {
            setCurrentPathNode(path.getNodes().getFirst());
        }
    }

    // ===== 历史与渲染插值 =====

    default ArrayList<PathNode> getHistoryNodes() {
        return getPathData().history;
    }

    default PathNode getRenderNode(float partialTick) {
        var data = getPathData();
        // Keyframes win when active; otherwise blend from the most recent history node to the
        // current node.
        if (data.renderKeyframesActive && !data.frames.isEmpty()) {
            return RenderKeyframe.interpolate(data.frames, partialTick);
        }
        if (!data.history.isEmpty()) {
            return data.history.getFirst().lerp(data.node, partialTick);
        }
        return data.node;
    }

    // ===== 关键帧 =====

    default List<RenderKeyframe> getRenderKeyframes() {
        return getPathData().frames;
    }

    default void setRenderKeyframes(List<RenderKeyframe> frames) {
        getPathData().frames = frames;
    }

    // ===== 便捷字段 =====

    default float getRoll() {
        return getCurrentPathNode().roll();
    }

    default void setRoll(float roll) {
        var data = getPathData();
        // Only the stored node changes; the entity itself is not repositioned.
        data.node = data.node.modifyEuler(data.node.yaw(), data.node.pitch(), roll);
    }
}
