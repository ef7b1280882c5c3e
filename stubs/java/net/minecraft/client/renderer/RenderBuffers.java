// Stand-in for the game's RenderBuffers: the buffer source, with a fixed buffer per registered type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.SequencedMap;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource;

    public RenderBuffers(SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
        bufferSource = new MultiBufferSource.BufferSource(new ByteBufferBuilder(786432), fixedBuffers);
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
