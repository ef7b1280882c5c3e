// Stand-in for the game's RegistryFriendlyByteBuf: a buffer made with registry access.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.neoforged.neoforge.network.connection.ConnectionType;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    // No codec here reads registries back from the buffer, so the access is not kept.
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess, ConnectionType connectionType) {
        super(source);
    }
}
