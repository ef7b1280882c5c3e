/*
 * Sends many particle entries from server to client in one custom payload. STREAM_CODEC writes the
 * list by applying Entry's codec to each element, and handleClient replays every entry into the
 * receiving player's level in list order. Each Entry carries its options, position and velocity.
 * addTo hands them to level.addParticle, which on the client reaches GenericParticleProvider. The
 * same addTo serves a caller that already holds a client level, so no packet is needed there.
 */
package first.lyra.common.network;

import first.lyra.Lyra;
import first.lyra.common.particle.genericParticle.GenericParticleOptions;
import first.lyra.utils.LyraStreamCodecs;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Many particles in one packet, instead of one vanilla particle packet each.
 */
public record BatchedParticlesPayload(List<Entry> particles) implements CustomPacketPayload {

    public static final Type<BatchedParticlesPayload> TYPE = new Type<>(Lyra.rl("batched_particles"));

    /**
     * Decoding builds a new record and encoding reads the particles accessor. ByteBufCodecs.list()
     * writes the element count first, so an empty list still encodes and spawns nothing.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BatchedParticlesPayload> STREAM_CODEC =
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list()).map(BatchedParticlesPayload::new, BatchedParticlesPayload::particles);

    public static void handleClient(final BatchedParticlesPayload payload, final IPayloadContext context) {
        // Entries go into whatever level the receiving player is in when the payload is handled.
        Level level = context.player().level();
        for (Entry particle : payload.particles) particle.addTo(level);
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Entry(GenericParticleOptions options, Vec3 position, Vec3 velocity) {
        /**
         * The field order here is the wire order: options, position, velocity. Both vectors use
         * the double-based VEC_3.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                GenericParticleOptions.STREAM_CODEC, Entry::options,
                LyraStreamCodecs.VEC_3, Entry::position,
                LyraStreamCodecs.VEC_3, Entry::velocity,
                Entry::new
        );

        /**
         * Goes through the level, so on the client it reaches GenericParticleProvider.
         */
        public void addTo(Level level) {
            level.addParticle(options, position.x, position.y, position.z, velocity.x, velocity.y, velocity.z);
        }
    }
}
