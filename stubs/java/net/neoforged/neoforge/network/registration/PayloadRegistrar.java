// Stand-in for the loader's PayloadRegistrar: records each payload's codec and client handler in
// one table, which PacketDistributor reads.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    public static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /**
     * The thread is ignored; the real registrar returns a copy that runs handlers on it.
     */
    public PayloadRegistrar executesOn(HandlerThread thread) {
        return this;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        PAYLOADS.put(type.id(), new Entry<>(version, codec, handler));
        return this;
    }

    public record Entry<T>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
    }
}
