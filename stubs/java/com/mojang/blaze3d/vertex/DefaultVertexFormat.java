// Stand-in for the game's DefaultVertexFormat: the formats this mod names.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormatElement.*;

import java.util.List;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat(List.of("Position"), List.of(VertexFormatElement.POSITION));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(
            List.of("Position", "UV0", "Color"), List.of(VertexFormatElement.POSITION, UV0, COLOR));
    public static final VertexFormat NEW_ENTITY = new VertexFormat(
            List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"),
            List.of(VertexFormatElement.POSITION, COLOR, UV0, UV1, UV2, NORMAL));
    public static final VertexFormat PARTICLE = new VertexFormat(
            List.of("Position", "UV0", "Color", "UV2"), List.of(VertexFormatElement.POSITION, UV0, COLOR, UV2));
}
