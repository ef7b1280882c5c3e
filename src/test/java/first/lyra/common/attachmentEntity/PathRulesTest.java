/*
 * Tests the attachment-entity sync and path types without a live entity: SyncFieldDispatcher over
 * two int fields, PlannedPath stepping and RenderKeyframe interpolation. over binds a dispatcher
 * to a caller's int array through getter and setter lambdas, buf gives a fresh buffer using the
 * server level's registries, and node builds a PathNode on the x axis with a given yaw.
 */
package first.lyra.common.attachmentEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import first.lyra.utils.LyraStreamCodecs;
import host.Client;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.Test;

class PathRulesTest {
    static final Level L = Client.serverLevel;

    static SyncFieldDispatcher over(int[] v) {
        return SyncFieldDispatcher.create(f -> {
            f.field(LyraStreamCodecs.INT, () -> v[0], x -> v[0] = x);
            f.field(LyraStreamCodecs.INT, () -> v[1], x -> v[1] = x);
        });
    }

    static RegistryFriendlyByteBuf buf() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), L.registryAccess(), ConnectionType.NEOFORGE);
    }

    static PathNode node(double x, float yaw) {
        return new PathNode(new Vec3(x, 0, 0), yaw, 0, 0);
    }

    // SyncFieldDispatcher: deltas against the baseline, only encodeChanges moves it, full writes all, NBT by index.
    @Test
    void dispatcher() {
        int[] v = {1, 2}, w = {0, 0};
        SyncFieldDispatcher d = over(v), e = over(w);
        var b = buf();
        // The first encodeChanges reports changes, since both fields differ from the empty
        // baseline, and decoding copies 1 and 2 into w.
        assertTrue(d.encodeChanges(b, L, false));
        e.decode(b, L);
        assertEquals(List.of(1, 2), List.of(w[0], w[1]));
        // Nothing changed since that call, so it reports false but still writes 2 bytes.
        assertFalse(d.encodeChanges(b = buf(), L, false));
        assertEquals(2, b.readableBytes());
        v[1] = 5;
        d.encode(buf(), L, false);
        // encode leaves the baseline at (1, 2), so the second encode still carries field 1 just
        // like the first.
        d.encode(b = buf(), L, false);
        w[0] = 9;
        e.decode(b, L);
        // w[0] keeps 9, showing only field 1 was in the delta.
        assertEquals(List.of(9, 5), List.of(w[0], w[1]));
        // Still true because encode never moved the baseline; this call moves it.
        assertTrue(d.encodeChanges(buf(), L, false));
        // No changes remain, so false, yet the full write carries both fields: 10 bytes against
        // the 2 of an empty delta.
        assertFalse(d.encodeChanges(b = buf(), L, true));
        assertEquals(10, b.readableBytes());
        CompoundTag tag = new CompoundTag();
        // NBT keys are field indices; only field 1 is copied across.
        tag.putByteArray("1", d.saveNBT(L).getByteArray("1"));
        w[1] = 0;
        e.loadNBT(tag, L);
        // Loading sets field 1 back to 5 and leaves field 0 at 9 because key "0" is absent.
        assertEquals(List.of(9, 5), List.of(w[0], w[1]));
    }

    // PlannedPath: empty and one-node paths are finished, advance stops at the end, missing steps have no frames.
    @Test
    void plannedPath() {
        assertTrue(new PlannedPath(List.of()).isFinished());
        assertTrue(new PlannedPath(List.of(node(0, 0))).isFinished());
        var k = List.of(new RenderKeyframe(.5f, node(9, 0)));
        // Keyframes are given per step; only step 0 has any.
        var p = new PlannedPath(List.of(node(0, 0), node(1, 0)), List.of(k));
        assertEquals(k, p.getRenderKeyframes(0));
        assertEquals(node(1, 0), p.advance());
        assertTrue(p.isFinished());
        // Advancing a finished path returns the last node again and keeps the index at 1.
        assertEquals(node(1, 0), p.advance());
        assertEquals(1, p.getCurrentIndex());
        // A step with no keyframes listed gives an empty list rather than throwing.
        assertEquals(List.of(), p.getRenderKeyframes(1));
    }

    // RenderKeyframe.interpolate: exact frames, past the end, the short way round, and a repeated time.
    @Test
    void interpolate() {
        // Times 0, 0.5 and 1 with yaws 10, 350 and 350.
        var f = List.of(new RenderKeyframe(0, node(0, 10)), new RenderKeyframe(.5f, node(2, 350)), new RenderKeyframe(1, node(4, 350)));
        assertEquals(new Vec3(2, 0, 0), RenderKeyframe.interpolate(f, .5f).pos());
        // Halfway between the first two frames: x is 1, and yaw goes the short way from 10 down
        // through 0 to 350, so its midpoint is 0, not 180.
        assertEquals(node(1, 0), RenderKeyframe.interpolate(f, .25f));
        // Times past the last frame clamp to it.
        assertEquals(node(4, 350), RenderKeyframe.interpolate(f, 1.5f));
        assertEquals(node(0, 10), RenderKeyframe.interpolate(List.of(f.getFirst()), .7f));
        var dup = List.of(new RenderKeyframe(0, node(0, 0)), new RenderKeyframe(0, node(3, 0)), new RenderKeyframe(1, node(4, 0)));
        // With two frames at time 0, the later one wins.
        assertEquals(node(3, 0), RenderKeyframe.interpolate(dup, 0));
    }
}
