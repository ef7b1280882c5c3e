/*
 * Carries a camera shake as a world position, a range and a strength. On the client, the handler
 * scales the strength by how far the local player stands from that position, then adds the result
 * to CameraShake.
 */
package first.lyra.common.network;

import first.lyra.Lyra;
import first.lyra.client.render.CameraShake;
import first.lyra.utils.LyraStreamCodecs;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record CameraShakePayload(
    Vec3 pos,
    float range,
    float strength
) implements CustomPacketPayload {

    public static final Type<CameraShakePayload> TYPE = new Type<>(Lyra.rl("camera_shake"));

    /**
     * The composite writes and reads the fields in this order: position, range, strength. Both
     * sides must use this codec so the bytes line up.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CameraShakePayload> STREAM_CODEC = StreamCodec.composite(
        LyraStreamCodecs.VEC_3,
        CameraShakePayload::pos,
        ByteBufCodecs.FLOAT,
        CameraShakePayload::range,
        ByteBufCodecs.FLOAT,
        CameraShakePayload::strength,
        CameraShakePayload::new
    );

    public static void handleClient(final CameraShakePayload payload, final IPayloadContext context) {
        float distance = (float)context.player().position().distanceTo(payload.pos);
        // The falloff is linear and never goes below zero. For example, strength 2, range 10 and
        // distance 5 give 2 * (1 - 0.5) = 1, and any distance of 10 or more gives 0.
        CameraShake.add(payload.strength * Math.max(0, 1 - distance / payload.range));
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
