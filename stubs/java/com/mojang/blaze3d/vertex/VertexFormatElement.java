// Stand-in for the game's VertexFormatElement: the six elements, their shader attribute names and their real byte
// layout.
package com.mojang.blaze3d.vertex;

import static org.lwjgl.opengl.GL11.*;

public enum VertexFormatElement {
    POSITION("Position", 3, GL_FLOAT, 12, false, false),
    COLOR("Color", 4, GL_UNSIGNED_BYTE, 4, true, false),
    UV0("UV0", 2, GL_FLOAT, 8, false, false),
    UV1("UV1", 2, GL_SHORT, 4, false, true),
    UV2("UV2", 2, GL_SHORT, 4, false, true),
    // Three bytes plus one byte of padding.
    NORMAL("Normal", 3, GL_BYTE, 4, true, false);

    public final String attributeName;
    public final int count, glType, byteSize;
    public final boolean normalized, integer;

    VertexFormatElement(String attributeName, int count, int glType, int byteSize, boolean normalized, boolean integer) {
        this.attributeName = attributeName;
        this.count = count;
        this.glType = glType;
        this.byteSize = byteSize;
        this.normalized = normalized;
        this.integer = integer;
    }
}
