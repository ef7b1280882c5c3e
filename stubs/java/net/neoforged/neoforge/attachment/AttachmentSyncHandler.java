// Stand-in for the loader's AttachmentSyncHandler: writes an attachment on the server and reads it
// into the client holder.
package net.neoforged.neoforge.attachment;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

public interface AttachmentSyncHandler<T> {
    void write(RegistryFriendlyByteBuf buf, T attachment, boolean initialSync);

    @Nullable
    T read(IAttachmentHolder holder, RegistryFriendlyByteBuf buf, @Nullable T previousValue);
}
