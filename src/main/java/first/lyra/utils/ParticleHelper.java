package first.lyra.utils;

import first.lyra.common.network.BatchedParticlesPayload;
import first.lyra.common.particle.genericParticle.GenericParticleOptions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Queues particles and sends them together: add(...) as often as needed, then send() once.
 */
public class ParticleHelper {
    private final Level level;
    private final List<BatchedParticlesPayload.Entry> queue = new ArrayList<>();

    private ParticleHelper(Level level) {
        this.level = level;
    }

    public static ParticleHelper create(Level level) {
        return new ParticleHelper(level);
    }

    public ParticleHelper add(GenericParticleOptions options, Vec3 position, Vec3 velocity) {
        queue.add(new BatchedParticlesPayload.Entry(options, position, velocity));
        return this;
    }

    /**
     * A server level sends one payload to every player in it; a client level adds the particles
     * itself. Either way the queue is emptied, and an empty queue sends nothing.
     */
    public void send() {
        if (queue.isEmpty()) return;
        if (level instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel, new BatchedParticlesPayload(List.copyOf(queue)));
        } else {
            for (var particle : queue) particle.addTo(level);
        }
        queue.clear();
    }
}
