// Stand-in for the game's VertexBuffer: a real VAO with vertex and index buffers.
package com.mojang.blaze3d.vertex;

import static org.lwjgl.opengl.GL30.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryUtil;

/**
 * Unlike the game, which uses RenderSystem's shared automatic index buffers for quads and plain
 * sequences, an upload without sorted indices writes a fresh index array into this buffer's own
 * index buffer every time, and draws always read unsigned ints.
 */
public class VertexBuffer implements AutoCloseable {
    private final int usage;
    private final int vao = glGenVertexArrays(), vertices = glGenBuffers(), indices = glGenBuffers();
    private VertexFormat.Mode mode;
    private int indexCount;

    public VertexBuffer(Usage usage) {
        this.usage = usage.id;
    }

    public void bind() {
        glBindVertexArray(vao);
    }

    /** Uploads and closes the mesh; attribute i is element i of its format. */
    public void upload(MeshData mesh) {
        var state = mesh.drawState();
        mode = state.mode();
        indexCount = state.indexCount();
        bind();
        glBindBuffer(GL_ARRAY_BUFFER, vertices);
        glBufferData(GL_ARRAY_BUFFER, mesh.vertexBuffer(), usage);
        var format = state.format();
        var elements = format.getElements();
        int stride = format.getVertexSize();
        for (int i = 0; i < 8; i++) {
            if (i >= elements.size()) {
                glDisableVertexAttribArray(i);
                continue;
            }
            var element = elements.get(i);
            int offset = format.getOffset(element);
            glEnableVertexAttribArray(i);
            if (element.integer) glVertexAttribIPointer(i, element.count, element.glType, stride, offset);
            else glVertexAttribPointer(i, element.count, element.glType, element.normalized, stride, offset);
        }
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indices);
        if (mesh.indexBuffer() != null) {
            glBufferData(GL_ELEMENT_ARRAY_BUFFER, mesh.indexBuffer(), usage);
        } else {
            // Without sorted indices: quads become two triangles each, other modes run in order.
            var data = MemoryUtil.memAllocInt(indexCount);
            for (int i = 0; data.hasRemaining(); i++) {
                if (mode.quads) data.put(MeshData.quadIndices(i));
                else data.put(i);
            }
            glBufferData(GL_ELEMENT_ARRAY_BUFFER, data.flip(), usage);
            MemoryUtil.memFree(data);
        }
        mesh.close();
    }

    /** Replaces the index buffer with the given int indices and closes them. */
    public void uploadIndexBuffer(ByteBufferBuilder.Result result) {
        bind();
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indices);
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, result.byteBuffer(), usage);
        result.close();
    }

    public void draw() {
        glDrawElements(mode.asGLMode, indexCount, GL_UNSIGNED_INT, 0L);
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        shader.setDefaultUniforms(mode, modelView, projection, Minecraft.getInstance().getWindow());
        shader.apply();
        draw();
        shader.clear();
    }

    @Override
    public void close() {
        glDeleteBuffers(vertices);
        glDeleteBuffers(indices);
        glDeleteVertexArrays(vao);
    }

    public enum Usage {
        DYNAMIC(GL_DYNAMIC_DRAW);

        final int id;

        Usage(int id) {
            this.id = id;
        }
    }
}
