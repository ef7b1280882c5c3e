// Stand-in for the game's BufferUploader: draws a mesh through one shared vertex buffer.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class BufferUploader {
    private static VertexBuffer buffer;

    /** Draws with the program currently in use. */
    public static void draw(MeshData mesh) {
        upload(mesh).draw();
    }

    /** Draws with RenderSystem's shader; without one the mesh is only released. */
    public static void drawWithShader(MeshData mesh) {
        var shader = RenderSystem.getShader();
        if (shader == null) {
            mesh.close();
            return;
        }
        upload(mesh).drawWithShader(RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), shader);
    }

    private static VertexBuffer upload(MeshData mesh) {
        if (buffer == null) buffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        buffer.upload(mesh);
        return buffer;
    }
}
