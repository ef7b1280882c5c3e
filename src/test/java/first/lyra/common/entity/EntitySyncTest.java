/*
 * Tests ISyncEntity field sync and IPathEntity path following using server and client entity pairs
 * from host.Client. Probe registers two int fields whose setters log each applied value in got, so
 * a test sees which fields arrived and in what order; Walker only adds tickPath to its tick. A
 * client copy is linked to a server entity with Client.track and both advance with Client.tick,
 * and each test discards its entities in finally.
 */
package first.lyra.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import first.lyra.Lyra;
import first.lyra.client.render.EntityPathRender;
import first.lyra.common.attachmentEntity.PathNode;
import first.lyra.common.attachmentEntity.PlannedPath;
import first.lyra.common.attachmentEntity.RenderKeyframe;
import first.lyra.common.attachmentEntity.SyncFieldDispatcher;
import first.lyra.utils.LyraStreamCodecs;
import host.Client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class EntitySyncTest {
    /**
     * One entity type shared by both test entity classes.
     */
    static final EntityType<Probe> TYPE = new EntityType<>(Lyra.rl("probe"));

    static class Probe extends Entity implements ISyncEntity {
        int a, b;
        final List<String> got = new ArrayList<>();

        Probe(Level level) {
            super(TYPE, level);
        }

        @Override
        public void registerSyncFields(SyncFieldDispatcher f) {
            // Each applied value is logged as the field letter plus the value, e.g. "a4".
            f.field(LyraStreamCodecs.INT, () -> a, v -> got.add("a" + (a = v)));
            f.field(LyraStreamCodecs.INT, () -> b, v -> got.add("b" + (b = v)));
        }

        @Override
        public void tick() {
            super.tick();
            tickSyncFields();
        }
    }

    static class Walker extends Entity implements IPathEntity {
        Walker(Level level) {
            super(TYPE, level);
        }

        @Override
        public void tick() {
            super.tick();
            tickPath();
        }
    }

    // Only changed fields once per tick, a late tracker gets the full state, NBT round trip.
    @Test
    void fieldSync() {
        Level sl = Client.serverLevel, cl = Client.minecraft.level;
        Probe s = new Probe(sl), c = new Probe(cl), d = new Probe(cl), r = new Probe(sl);
        s.a = 1;
        s.b = 2;
        s.getSyncData();
        try {
            Client.track(s, c);
            Client.tick();
            // Drops the initial sync so only later updates are checked.
            c.got.clear();
            s.a = 3;
            s.a = 4;
            Client.tick();
            // a changed twice within one tick arrives once with its final value, and the unchanged
            // b is not sent.
            assertEquals(List.of("a4"), c.got);
            Client.tick();
            // A tick with no changes sends nothing new.
            assertEquals(List.of("a4"), c.got);
            Client.track(s, d);
            d.tick();
            // A tracker added late receives every field on its first tick, in registration order.
            assertEquals(List.of("a4", "b2"), d.got);
            CompoundTag tag = new CompoundTag();
            s.saveSyncFields(tag);
            r.loadSyncFields(tag);
            // The NBT round trip applies both fields through their setters as well.
            assertEquals(List.of("a4", "b2"), r.got);
        } finally {
            s.discard();
            d.discard();
        }
    }

    // The server steps one node a tick, the client renders keyframes of a fresh step, else lerps.
    @Test
    void pathFollowing() {
        Walker s = new Walker(Client.serverLevel), c = new Walker(Client.minecraft.level);
        PathNode n0 = node(0, 0, 0), n1 = node(1, 0, 90), n2 = node(2, 0, 90), hop = node(.5, 1, 45);
        s.getPathData();
        try {
            Client.track(s, c);
            // A path n0, n1, n2 with a single keyframe, hop at time 0.5, for the first step.
            s.setPath(new PlannedPath(List.of(n0, n1, n2), List.of(List.of(new RenderKeyframe(.5f, hop)))));
            Client.tick();
            // One server tick moves the client copy to n1.
            assertEquals(n1.pos(), c.getSyncEntity().position());
            assertEquals(hop, c.getRenderNode(.5f));
            // Between hop at 0.5 and n1 at 1: x from 0.5 to 1 gives 0.75, y from 1 to 0 gives 0.5,
            // yaw from 45 to 90 gives 67.5.
            assertEquals(node(.75, .5, 67.5f), c.getRenderNode(.75f));
            PoseStack pose = new PoseStack();
            EntityPathRender.translate(c, pose, .5f);
            // The expected offset (0, 1, 0) equals hop (0.5, 1, 0) minus (0.5, 0, 0), the point
            // halfway from the origin to n1 at partial tick 0.5.
            assertEquals(new Vector3f(0, 1, 0), pose.last().pose().getTranslation(new Vector3f()));
            c.tick();
            // After a client tick with no new step, the keyframes no longer apply and it rests at
            // n1.
            assertEquals(n1, c.getRenderNode(.5f));
            Client.tick();
            // The second step has no keyframes, so it lerps halfway from n1 to n2.
            assertEquals(node(1.5, 0, 90), c.getRenderNode(.5f));
            Client.tick();
            // At the last node the path stays at n2.
            assertEquals(n2, c.getRenderNode(.5f));
        } finally {
            s.discard();
            c.discard();
        }
    }

    static PathNode node(double x, double y, float yaw) {
        return new PathNode(new Vec3(x, y, 0), yaw, 0, 0);
    }
}
