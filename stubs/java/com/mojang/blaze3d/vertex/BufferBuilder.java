// Stand-in for the game's BufferBuilder: writes vertices into native memory in the format's layout.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormatElement.*;

import org.lwjgl.system.MemoryUtil;

/**
 * Unlike the game, which throws when a new vertex begins while elements of the format are still
 * unset, unset elements here are zero-filled, and every built mesh claims INT indices where the
 * game picks the smallest index type for the vertex count.
 */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder buffer;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private long vertex;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
    }

    /** Address of the element in the current vertex, or -1 when the format lacks it. */
    private long at(VertexFormatElement element) {
        int offset = format.getOffset(element);
        if (vertices == 0) throw new IllegalStateException("No vertex started");
        return offset < 0 ? -1 : vertex + offset;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertex = buffer.reserve(format.getVertexSize());
        // Elements never set stay zero.
        MemoryUtil.memSet(vertex, 0, format.getVertexSize());
        vertices++;
        long at = at(POSITION);
        if (at >= 0) {
            MemoryUtil.memPutFloat(at, x);
            MemoryUtil.memPutFloat(at + 4, y);
            MemoryUtil.memPutFloat(at + 8, z);
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        long at = at(COLOR);
        if (at >= 0) {
            MemoryUtil.memPutByte(at, (byte) red);
            MemoryUtil.memPutByte(at + 1, (byte) green);
            MemoryUtil.memPutByte(at + 2, (byte) blue);
            MemoryUtil.memPutByte(at + 3, (byte) alpha);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        long at = at(UV0);
        if (at >= 0) {
            MemoryUtil.memPutFloat(at, u);
            MemoryUtil.memPutFloat(at + 4, v);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return shorts(at(UV1), u, v);
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return shorts(at(UV2), u, v);
    }

    private VertexConsumer shorts(long at, int u, int v) {
        if (at >= 0) {
            MemoryUtil.memPutShort(at, (short) u);
            MemoryUtil.memPutShort(at + 2, (short) v);
        }
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        long at = at(NORMAL);
        if (at >= 0) {
            MemoryUtil.memPutByte(at, (byte) (Math.clamp(x, -1f, 1f) * 127));
            MemoryUtil.memPutByte(at + 1, (byte) (Math.clamp(y, -1f, 1f) * 127));
            MemoryUtil.memPutByte(at + 2, (byte) (Math.clamp(z, -1f, 1f) * 127));
        }
        return this;
    }

    /** Null when no vertex was added. */
    public MeshData build() {
        if (vertices == 0) return null;
        return new MeshData(buffer.build(), new MeshData.DrawState(
                format, vertices, mode.indexCount(vertices), mode, VertexFormat.IndexType.INT));
    }

    public MeshData buildOrThrow() {
        var mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
