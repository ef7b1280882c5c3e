package first.lyra.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import first.lyra.api.LyraAPI;
import host.Client;

import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CameraShakeTest {
    // Shake strength read back from a frame's pitch and roll: pitch/3 = s sin(A), roll/5 = s sin(A + b).
    private static double strength(float partial) {
        Client.frame(partial);
        var player = Client.minecraft.player;
        double b = 1.2 - 0.4 * (player.tickCount + partial);
        double x = (Client.camera.getXRot() - player.getXRot()) / 3, y = Client.camera.getRoll() / 5;
        return Math.hypot(x, (y - x * Math.cos(b)) / Math.sin(b));
    }

    // Ticks until the next two ticks' frames give a well-conditioned read-back.
    private static Vec3 settle() {
        while (true) {
            double b = 1.2 - 0.4 * (Client.minecraft.player.tickCount + 1);
            if (Math.abs(Math.sin(b)) > 0.3 && Math.abs(Math.sin(b - 0.2)) > 0.3 && Math.abs(Math.sin(b - 0.4)) > 0.3)
                return Client.minecraft.player.position();
            Client.tick();
        }
    }

    @AfterEach
    void clear() {
        CameraShake.clear();
    }

    // Server shake reaches the camera, decays by ticks, not detached/client-level, gone on client unload.
    @Test
    void shakeReachesCameraDecaysAndClearsOnUnload() {
        Vec3 at = settle();
        assertEquals(0, strength(1), 1e-6);
        LyraAPI.shakeCamera(Client.minecraft.level, at, 10, 0.5f);
        assertEquals(0, strength(1), 1e-6);
        LyraAPI.shakeCamera(Client.serverLevel, at, 10, 0.5f);
        assertEquals(0.5, strength(1), 1e-4);
        var player = Client.minecraft.player;
        Client.camera.setup(player, at, true);
        try {
            Client.frame(1);
            assertEquals(player.getXRot(), Client.camera.getXRot());
            assertEquals(0, Client.camera.getRoll());
        } finally {
            Client.camera.setup(player, at, false);
        }
        Client.tick();
        assertEquals(0.425, strength(1), 1e-4);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(Client.serverLevel));
        assertEquals(0.425, strength(1), 1e-4);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(Client.minecraft.level));
        assertEquals(0, strength(1));
    }

    // Rule: linear falloff to nothing at the radius, cap at 1, 15% decay per tick lerped by frame, snap to zero.
    @Test
    void falloffCapAndDecay() {
        Vec3 at = settle();
        LyraAPI.shakeCamera(Client.serverLevel, at.add(4, 0, 0), 10, 1);
        assertEquals(0.6, strength(1), 1e-4);
        CameraShake.clear();
        LyraAPI.shakeCamera(Client.serverLevel, at.add(0, 10.5, 0), 10, 1);
        assertEquals(0, strength(1));
        LyraAPI.shakeCamera(Client.serverLevel, at, 10, 3);
        assertEquals(1, strength(1), 1e-4);
        Client.tick();
        assertEquals(0.925, strength(0.5f), 1e-4);
        assertEquals(0.85, strength(1), 1e-4);
        for (int i = 1; i < 43; i++) Client.tick();
        assertEquals(0, strength(1), 1e-5);
    }
}
