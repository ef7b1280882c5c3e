// Stand-in for the game's VertexSorting: orders quad centres, farthest first.
package com.mojang.blaze3d.vertex;

import java.util.Comparator;
import java.util.function.ToDoubleFunction;
import java.util.stream.IntStream;

import org.joml.Vector3f;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(Vector3f::lengthSquared);
    VertexSorting ORTHOGRAPHIC_Z = byDistance(center -> -center.z);

    private static VertexSorting byDistance(ToDoubleFunction<Vector3f> distance) {
        return centers -> IntStream.range(0, centers.length).boxed()
                .sorted(Comparator.comparingDouble(i -> -distance.applyAsDouble(centers[i])))
                .mapToInt(Integer::intValue).toArray();
    }

    /** Quad indices in drawing order. */
    int[] sort(Vector3f[] centers);
}
