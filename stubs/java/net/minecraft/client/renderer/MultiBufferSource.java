// Stand-in for the game's MultiBufferSource and its BufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.SequencedMap;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Types with a fixed buffer collect until endBatch; the others share one buffer, so asking for a
     * different one of them first draws the last.
     */
    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder sharedBuffer;
        private final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        private final Map<RenderType, BufferBuilder> started = new HashMap<>();
        private RenderType lastSharedType;

        public BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            var builder = started.get(type);
            if (builder != null) return builder;
            var buffer = fixedBuffers.get(type);
            if (buffer == null) {
                if (lastSharedType != null) endBatch(lastSharedType);
                lastSharedType = type;
                buffer = sharedBuffer;
            }
            builder = new BufferBuilder(buffer, type.mode(), type.format());
            started.put(type, builder);
            return builder;
        }

        public void endBatch() {
            if (lastSharedType != null) endBatch(lastSharedType);
            for (var type : fixedBuffers.keySet()) endBatch(type);
        }

        /** Builds what the type collected (sorted when it sorts on upload) and draws it. */
        public void endBatch(RenderType type) {
            if (type == lastSharedType) lastSharedType = null;
            var builder = started.remove(type);
            var mesh = builder == null ? null : builder.build();
            if (mesh == null) return;
            if (type.sortOnUpload()) {
                mesh.sortQuads(fixedBuffers.getOrDefault(type, sharedBuffer), RenderSystem.getVertexSorting());
            }
            type.draw(mesh);
        }
    }
}
