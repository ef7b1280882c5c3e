/*
 * Test-only AttachmentEntity that records each render call: how many calls there were, the context
 * and buffers passed, and its translation in the pose. It then hands the pose and buffers to an
 * optional draw callback. Static helpers run a frame and read back the vertex buffer that the
 * composite pass left bound.
 */
package first.lyra.client.render;

import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.vertex.PoseStack;

import first.lyra.common.attachmentEntity.AttachmentEntity;
import first.lyra.common.attachmentEntity.PathNode;
import host.Client;

import java.nio.ByteBuffer;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.lwjgl.BufferUtils;

public class Probe extends AttachmentEntity {
    int calls;
    RenderContext<?> context;
    MultiBufferSource buffers;
    final Vector3f at = new Vector3f();
    BiConsumer<PoseStack, MultiBufferSource> draw;

    public Probe(double x, double y, double z, BiConsumer<PoseStack, MultiBufferSource> draw) {
        // Positioned relative to the player's eye, so the constructor offsets are eye-relative.
        super(Client.minecraft.level, new PathNode(eye().add(x, y, z), 0, 0, 0));
        this.draw = draw;
    }

    static Vec3 eye() {
        return Client.minecraft.player.position().add(0, 1.62, 0);
    }

    @Override
    public void render(RenderContext<?> context, PoseStack poseStack, MultiBufferSource buffers, float partialTick) {
        calls++;
        this.context = context;
        this.buffers = buffers;
        poseStack.last().pose().getTranslation(at);
        if (draw != null) draw.accept(poseStack, buffers);
    }

    public static void frame(float partialTick) {
        // Unbinding first means composite() reports empty unless the frame itself left a vertex
        // array bound.
        glBindVertexArray(0);
        Client.frame(partialTick);
    }

    public static ByteBuffer composite() {
        if (glGetInteger(GL_VERTEX_ARRAY_BINDING) == 0 || glGetVertexAttribi(0, GL_VERTEX_ATTRIB_ARRAY_STRIDE) != 28)
            return ByteBuffer.allocate(0);
        glBindBuffer(GL_ARRAY_BUFFER, glGetVertexAttribi(0, GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING));
        var bytes = BufferUtils.createByteBuffer(glGetBufferParameteri(GL_ARRAY_BUFFER, GL_BUFFER_SIZE));
        glGetBufferSubData(GL_ARRAY_BUFFER, 0, bytes);
        return bytes;
    }

    /**
     * Quad q spans 112 bytes, and its vertices 0 and 2 give opposite corners. These are mapped
     * from -1..1 to 0..320 and 0..180 (x -1 → 0, x 1 → 320), followed by the two shorts at bytes
     * 24 and 26 of vertex 0.
     */
    static int[] rect(int q) {
        var c = composite();
        int a = q * 112, b = a + 56;
        return new int[]{Math.round((c.getFloat(a) + 1) * 160), Math.round((c.getFloat(a + 4) + 1) * 90),
                Math.round((c.getFloat(b) + 1) * 160), Math.round((c.getFloat(b + 4) + 1) * 90), c.getShort(a + 24), c.getShort(a + 26)};
    }
}
