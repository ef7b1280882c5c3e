// Stand-in for the game's VertexFormat: named elements packed in order, with offsets and stride.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final int[] offsets = new int[VertexFormatElement.values().length];
    private final int vertexSize;

    VertexFormat(VertexFormatElement... elements) {
        this.elements = List.of(elements);
        Arrays.fill(offsets, -1);
        int offset = 0;
        for (var element : elements) {
            offsets[element.ordinal()] = offset;
            offset += element.byteSize;
        }
        vertexSize = offset;
    }

    /** -1 when the format lacks the element. */
    public int getOffset(VertexFormatElement element) {
        return offsets[element.ordinal()];
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public List<String> getElementAttributeNames() {
        return elements.stream().map(element -> element.attributeName).toList();
    }

    public enum Mode {
        TRIANGLES(false), QUADS(true),
        // Lines are quads of four vertices, as in the game.
        LINES(true);

        public final int asGLMode = GL11.GL_TRIANGLES;
        final boolean quads;

        Mode(boolean quads) {
            this.quads = quads;
        }

        public int indexCount(int vertices) {
            return quads ? vertices / 4 * 6 : vertices;
        }
    }

    public enum IndexType {
        INT
    }
}
