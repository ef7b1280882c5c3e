package first.lyra.client.render;

import first.lyra.common.attachmentEntity.PathNode;

import org.jetbrains.annotations.Nullable;

/**
 * What is being drawn right now; AfterimageManager.renderModel reads it to record afterimages at
 * the entity's visual position.
 */
public class RenderContext<T> {
    public final T entity;
    public final PathNode visualNode;
    public final @Nullable AfterimageContext afterimage;

    public RenderContext(T entity, PathNode visualNode, @Nullable AfterimageContext afterimage) {
        this.entity = entity;
        this.visualNode = visualNode;
        this.afterimage = afterimage;
    }
}
