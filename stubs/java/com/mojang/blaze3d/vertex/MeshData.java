// Stand-in for the game's MeshData: built vertices (and sorted indices) in native memory.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.joml.Vector3f;
import org.lwjgl.system.MemoryUtil;

/**
 * Unlike the game's, sortQuads here returns nothing, so no sort state is kept for a later re-sort,
 * and it always writes four-byte indices rather than the smallest type for the vertex count.
 */
public class MeshData implements AutoCloseable {
    private final ByteBufferBuilder.Result vertices;
    private final DrawState state;
    private ByteBufferBuilder.Result indices;

    public MeshData(ByteBufferBuilder.Result vertices, DrawState state) {
        this.vertices = vertices;
        this.state = state;
    }

    public ByteBuffer vertexBuffer() {
        return vertices.byteBuffer();
    }

    /** Null unless the quads were sorted. */
    public ByteBuffer indexBuffer() {
        return indices == null ? null : indices.byteBuffer();
    }

    public DrawState drawState() {
        return state;
    }

    /** Writes int indices that draw the quads in the order the sorting gives. */
    public void sortQuads(ByteBufferBuilder buffer, VertexSorting sorting) {
        var format = state.format();
        int stride = format.getVertexSize();
        var centers = new Vector3f[state.vertexCount() / 4];
        long address = MemoryUtil.memAddress(vertexBuffer()) + format.getOffset(VertexFormatElement.POSITION);
        for (int i = 0; i < centers.length; i++) {
            var center = centers[i] = new Vector3f();
            for (int v = 0; v < 4; v++, address += stride) {
                center.add(MemoryUtil.memGetFloat(address), MemoryUtil.memGetFloat(address + 4), MemoryUtil.memGetFloat(address + 8));
            }
            center.mul(0.25f);
        }
        long at = buffer.reserve(centers.length * 24);
        for (int quad : sorting.sort(centers)) {
            for (int index : quadIndices(quad)) {
                MemoryUtil.memPutInt(at, index);
                at += 4;
            }
        }
        indices = buffer.build();
    }

    /** The indices of a quad's two triangles. */
    static int[] quadIndices(int quad) {
        int v = quad * 4;
        return new int[]{v, v + 1, v + 2, v + 2, v + 3, v};
    }

    @Override
    public void close() {
        vertices.close();
        if (indices != null) indices.close();
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode,
                            VertexFormat.IndexType indexType) {
    }
}
