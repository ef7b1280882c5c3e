// Stand-in for the game's VertexMultiConsumer: one consumer that writes to two.
package com.mojang.blaze3d.vertex;

/**
 * Only the two-consumer form exists, unlike the game, which also takes one or many; each call goes
 * to the first consumer, then the second.
 */
public class VertexMultiConsumer {
    public static VertexConsumer create(VertexConsumer first, VertexConsumer second) {
        return new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) {
                first.addVertex(x, y, z);
                second.addVertex(x, y, z);
                return this;
            }

            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                first.setColor(red, green, blue, alpha);
                second.setColor(red, green, blue, alpha);
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                first.setUv(u, v);
                second.setUv(u, v);
                return this;
            }

            public VertexConsumer setUv1(int u, int v) {
                first.setUv1(u, v);
                second.setUv1(u, v);
                return this;
            }

            public VertexConsumer setUv2(int u, int v) {
                first.setUv2(u, v);
                second.setUv2(u, v);
                return this;
            }

            public VertexConsumer setNormal(float x, float y, float z) {
                first.setNormal(x, y, z);
                second.setNormal(x, y, z);
                return this;
            }
        };
    }
}
