// Stand-in for the game's DefaultVertexFormat: the formats this mod names.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormatElement.*;

/**
 * Holds only four of the game's formats, each with the game's element order.
 */
public class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat(VertexFormatElement.POSITION);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(VertexFormatElement.POSITION, UV0, COLOR);
    public static final VertexFormat NEW_ENTITY = new VertexFormat(VertexFormatElement.POSITION, COLOR, UV0, UV1, UV2, NORMAL);
    public static final VertexFormat PARTICLE = new VertexFormat(VertexFormatElement.POSITION, UV0, COLOR, UV2);
}
