/*
 * Sends generic particles through LyraAPI and tracks them by the triangles a frame draws.
 * Server-side sends arrive in one payload, are batched on the next client tick, drawn as 4
 * triangles each and dropped when their lifetime ends, and clearParticles empties the batches. The
 * keys of the private static batches map show how particles are grouped. Every test clears the
 * particle engine at its start and in finally, since batches outlive a test.
 */
package first.lyra.client.render;

import static first.lyra.client.render.TrailRenderBatchTest.frameTriangles;
import static org.junit.jupiter.api.Assertions.assertEquals;

import first.lyra.api.LyraAPI;
import first.lyra.common.network.BatchedParticlesPayload;
import first.lyra.common.particle.genericParticle.GenericParticleOptions;

import host.Client;

import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class GenericParticleRendererTest {
    private static final Vec3 AHEAD = new Vec3(0, 1.6, 3), STILL = Vec3.ZERO;

    /**
     * Only colours and lifetime vary; the other three arguments are the same for every particle
     * here.
     */
    private static GenericParticleOptions options(int center, int edge, int lifetime) {
        return new GenericParticleOptions(center, edge, lifetime, 0.9f, 1, 0);
    }

    // One payload from the server; batched on the client tick, drawn instanced (4 triangles each), dropped, cleared.
    @Test
    @SuppressWarnings("unchecked")
    void serverParticlesReachTheClientAndAreDrawnUntilTheyExpire() {
        var engine = Client.minecraft.particleEngine;
        var id = BatchedParticlesPayload.TYPE.id();
        var entry = (PayloadRegistrar.Entry<Object>) PayloadRegistrar.PAYLOADS.get(id);
        int[] payloads = {0};
        // Wraps the registered payload handler to count deliveries while still handling them; the
        // original entry is put back in finally.
        PayloadRegistrar.PAYLOADS.put(id, new PayloadRegistrar.Entry<>(entry.version(), entry.codec(),
                (payload, context) -> { payloads[0]++; entry.handler().accept(payload, context); }));
        try {
            engine.clearParticles();
            int base = frameTriangles();
            var options = options(0xFFFF8000, 0xFF0080FF, 1);
            LyraAPI.particle(Client.serverLevel).add(options, AHEAD, STILL).add(options, AHEAD.add(0.5, 0, 0), STILL).send();
            assertEquals(1, payloads[0]);
            // Nothing is drawn until a client tick batches the payload's particles; then 2
            // particles × 4 triangles add 8.
            assertEquals(base, frameTriangles());
            Client.tick();
            assertEquals(base + 8, frameTriangles());
            // With lifetime 1 a particle lasts two ticks, so after two more ticks both are gone.
            Client.tick();
            Client.tick();
            assertEquals(base, frameTriangles());
            LyraAPI.particle(Client.serverLevel).add(options, AHEAD, STILL).send();
            Client.tick();
            engine.clearParticles();
            assertEquals(base, frameTriangles());
        } finally {
            PayloadRegistrar.PAYLOADS.put(id, entry);
            engine.clearParticles();
        }
    }

    // Rule: a particle lives lifetime + 1 ticks, each by its own lifetime within a shared batch.
    @Test
    void eachParticleLivesItsLifetimePlusOneTick() {
        var engine = Client.minecraft.particleEngine;
        engine.clearParticles();
        try {
            int base = frameTriangles();
            // Client level, ticked through the engine alone: lifetime 0 lasts one tick and
            // lifetime 2 lasts three, so the counts above base go 8, 4, 4, 0.
            LyraAPI.particle(Client.minecraft.level).add(options(-1, -1, 0), AHEAD, STILL).add(options(-1, -1, 2), AHEAD, STILL).send();
            engine.tick();
            assertEquals(base + 8, frameTriangles());
            engine.tick();
            assertEquals(base + 4, frameTriangles());
            engine.tick();
            assertEquals(base + 4, frameTriangles());
            engine.tick();
            assertEquals(base, frameTriangles());
        } finally {
            engine.clearParticles();
        }
    }

    // Rule: batches are keyed by centre and edge RGB (alpha ignored), the 256-block region and the 4096-tick epoch.
    @Test
    void batchesAreKeyedByColoursRegionAndEpoch() throws ReflectiveOperationException {
        var engine = Client.minecraft.particleEngine;
        engine.clearParticles();
        try {
            var a = options(0xFFFF0000, 0xFF00FF00, 5000);
            LyraAPI.particle(Client.minecraft.level).add(a, Vec3.ZERO, STILL)
                    .add(options(0x80FF0000, 0x1000FF00, 5000), new Vec3(255.9, 255.9, 255.9), STILL)
                    .add(a, new Vec3(-1, 0, 300), STILL)
                    .add(options(0xFF00FF00, 0xFFFF0000, 5000), Vec3.ZERO, STILL).send();
            // 4095 ticks plus the one below make 4096, so the last particle lands in epoch 1;
            // lifetime 5000 keeps the earlier batches alive.
            for (int i = 0; i < 4095; i++) engine.tick();
            LyraAPI.particle(Client.minecraft.level).add(a, Vec3.ZERO, STILL).send();
            engine.tick();
            var field = GenericParticleRenderer.class.getDeclaredField("batches");
            field.setAccessible(true);
            // The particle at 255.9 shares the origin's key, since it stays in region 0 and
            // differs only in alpha. z 300 falls in region 1 and x -1 in region -1, and swapped
            // colours get their own key.
            String red = "center=16711680, edge=65280", green = "center=65280, edge=16711680";
            assertEquals(List.of("Key[" + red + ", x=0, y=0, z=0, epoch=0]", "Key[" + red + ", x=-1, y=0, z=1, epoch=0]",
                            "Key[" + green + ", x=0, y=0, z=0, epoch=0]", "Key[" + red + ", x=0, y=0, z=0, epoch=1]"),
                    ((Map<?, ?>) field.get(null)).keySet().stream().map(Object::toString).toList());
        } finally {
            engine.clearParticles();
        }
    }
}
