// Stand-in for the loader's PacketDistributor: with one integrated client, a payload for a server
// player reaches the client player of the same entity id, encoded and decoded on the way.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        // Only the local client player receives; payloads for other players are dropped, unlike
        // the real distributor, which sends over each connection.
        if (client == null || client.getId() != player.getId()) return;
        @SuppressWarnings("unchecked")
        var entry = (PayloadRegistrar.Entry<CustomPacketPayload>) PayloadRegistrar.PAYLOADS.get(payload.type().id());
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess(), ConnectionType.NEOFORGE);
        try {
            entry.codec().encode(buf, payload);
            // The handler runs at once on this thread.
            entry.handler().accept(entry.codec().decode(buf), () -> client);
        } finally {
            buf.release();
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload);
    }

    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload) {
        Vec3 center = new Vec3(x, y, z);
        for (ServerPlayer player : level.players())
            if (player != excluded && player.position().distanceTo(center) <= radius) sendToPlayer(player, payload);
    }
}
