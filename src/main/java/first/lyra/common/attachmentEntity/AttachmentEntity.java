package first.lyra.common.attachmentEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import first.lyra.client.render.AfterimageContext;
import first.lyra.client.render.RenderContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A client-side visual entity: no server counterpart, no sync. Instances are kept per client
 * level, ticked by the client tick and drawn by AttachmentEntityRenderDispatcher.
 */
public abstract class AttachmentEntity {
    // Weak keys let an unloaded level's entities go with it. Entities hold no level for that
    // reason: a value referencing its key would keep the entry alive.
    private static final Map<Level, List<AttachmentEntity>> ENTITIES = new WeakHashMap<>();

    // Also the GeckoLib animation clock (AttachmentEntityMixin shadows it).
    protected int tickCount;
    public PathNode node;
    public PathNode previousNode;
    public @Nullable AfterimageContext afterimage;

    protected AttachmentEntity(Level level, PathNode node) {
        this.node = node;
        this.previousNode = node;
        ENTITIES.computeIfAbsent(level, key -> new ArrayList<>()).add(this);
    }

    /**
     * A copy, so entities may discard themselves or spawn others while the caller iterates.
     */
    public static List<AttachmentEntity> getAll(@Nullable Level level) {
        var entities = ENTITIES.get(level);
        return entities == null ? List.of() : List.copyOf(entities);
    }

    public void discard() {
        ENTITIES.values().forEach(entities -> entities.remove(this));
    }

    /**
     * Subclasses call super first, then move node; the previous tick's node is kept for lerping.
     */
    public void tick() {
        previousNode = node;
        tickCount++;
    }

    public PathNode getRenderNode(float partialTick) {
        return previousNode.lerp(node, partialTick);
    }

    /**
     * The pose is already translated to the render node; draw relative to it.
     */
    public abstract void render(RenderContext<?> context, PoseStack poseStack, MultiBufferSource buffers, float partialTick);
}
