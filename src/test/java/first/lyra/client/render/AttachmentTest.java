/*
 * Drives a Probe entity through client ticks and frames to check four things: it is drawn once per
 * frame with its own context and afterimage, the Iris shadow pass draws it into the buffers it is
 * given, and its GeckoLib tick counts client ticks. Afterimages are recorded once per tick, fade
 * linearly with age and are dropped after their lifetime. AfterimageManager is static, so each
 * test closes it in finally.
 */
package first.lyra.client.render;

import static first.lyra.client.render.Probe.composite;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import first.lyra.Lyra;
import first.lyra.api.LyraAPI;
import first.lyra.common.attachmentEntity.PathNode;
import host.Client;

import java.util.List;

import net.irisshaders.iris.shadows.ShadowRenderer;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoAnimatable;

class AttachmentTest {
    @Test // drawn via the dispatcher, afterimage, Iris shadow pass, GeckoLib clock
    void entityRendersLeavesAfterimageCastsShadowAndAnimates() {
        var p = new Probe(-0.5, -0.5, 3, LyraAPI.model(Lyra.rl("test/cube"))::render);
        p.afterimage = LyraAPI.afterimage().color(new Color(0xFF00FF00)).lifetime(4);
        try {
            Client.tick();
            // Moves the node +0.4 in x after the tick, so the frame at partial 0.25 places it at
            // -0.5 + 0.25 × 0.4 = -0.4.
            p.node = new PathNode(p.node.pos().add(0.4, 0, 0), 0, 0, 0);
            Probe.frame(0.25f);
            assertEquals(1, p.calls);
            assertSame(p, p.context.entity);
            assertSame(p.afterimage, p.context.afterimage);
            assertTrue(p.at.equals(new Vector3f(-0.4f, -0.5f, 3), 1e-4f));
            assertEquals(0, composite().capacity());
            Client.tick();
            Probe.frame(0.25f);
            // One 112-byte quad of four 28-byte vertices is composited; its alpha at offset 12 is
            // scaled by 1 - 1/4 for one tick of age over lifetime 4.
            assertEquals(112, composite().capacity());
            assertEquals(0.35f * 0.75f, composite().getFloat(12), 1e-6);
            assertEquals(0xFF00FF00, composite().getInt(20));
            assertEquals(2.0, ((GeoAnimatable) p).getTick(null));
            var source = Client.minecraft.renderBuffers().bufferSource();
            var eye = Probe.eye();
            new ShadowRenderer().renderEntities(null, null, source, new PoseStack(), 1, null, eye.x, eye.y, eye.z);
            assertSame(source, p.buffers);
            assertTrue(p.at.equals(new Vector3f(-0.1f, -0.5f, 3), 1e-4f));
        } finally {
            p.discard();
            AfterimageManager.close();
        }
    }

    @Test // AfterimageManager: one image per frame, fading, dropped after its lifetime
    void afterimagesRecordOncePerFrameFadeAndExpire() throws Exception {
        var p = new Probe(-0.5, -0.5, 3, LyraAPI.model(Lyra.rl("test/cube"))::render);
        p.afterimage = LyraAPI.afterimage().alpha(0.5f).lifetime(4);
        try {
            Client.tick();
            Probe.frame(0);
            Probe.frame(0);
            // With the probe drawing nothing itself, the single composited quad is the afterimage,
            // so the two frames of one tick recorded only one image.
            p.draw = null;
            Probe.frame(0.5f);
            assertEquals(112, composite().capacity());
            // Age 0.5 at partial 0.5 gives 1 - 0.5/4; three ticks later the age is 3.5, and one
            // more tick passes the lifetime.
            assertEquals(0.5f * (1 - 0.5f / 4), composite().getFloat(12), 1e-6);
            for (int i = 0; i < 3; i++) Client.tick();
            Probe.frame(0.5f);
            assertEquals(0.5f * (1 - 3.5f / 4), composite().getFloat(12), 1e-6);
            Client.tick();
            Probe.frame(0.5f);
            assertEquals(0, composite().capacity());
            var images = AfterimageManager.class.getDeclaredField("IMAGES");
            images.setAccessible(true);
            assertEquals(List.of(), images.get(null));
        } finally {
            p.discard();
            AfterimageManager.close();
        }
    }
}
