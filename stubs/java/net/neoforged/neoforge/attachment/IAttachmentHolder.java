// Stand-in for the loader's IAttachmentHolder: data attached to an object (here entities), made on
// first get, and synced from a server entity to the client entity of the same id.
package net.neoforged.neoforge.attachment;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.connection.ConnectionType;

public interface IAttachmentHolder {
    // The holder's own store, one value per type.
    Map<AttachmentType<?>, Object> attachmentMap();

    @SuppressWarnings("unchecked")
    default <T> T getData(AttachmentType<T> type) {
        T value = (T) attachmentMap().get(type);
        if (value == null) {
            // Not computeIfAbsent: the factory may read this holder's attachments itself.
            value = type.factory.apply(this);
            attachmentMap().put(type, value);
        }
        return value;
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    default <T> void syncData(Supplier<AttachmentType<T>> type) {
        if (this instanceof Entity entity && !entity.level().isClientSide()) sync(entity, type.get(), false);
    }

    // The host calls this with initialSync = true for each synced attachment of an entity that
    // starts being tracked (see syncAll).
    @SuppressWarnings("unchecked")
    static <T> void sync(Entity entity, AttachmentType<T> type, boolean initialSync) {
        var level = Minecraft.getInstance().level;
        Entity target = level == null ? null : level.getEntity(entity.getId());
        if (type.syncHandler == null || target == null) return;
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), entity.registryAccess(), ConnectionType.NEOFORGE);
        try {
            type.syncHandler.write(buf, entity.getData(type), initialSync);
            target.attachmentMap().put(type, type.syncHandler.read(target, buf, (T) target.attachmentMap().get(type)));
        } finally {
            buf.release();
        }
    }

    static void syncAll(Entity entity) {
        for (var type : entity.attachmentMap().keySet().toArray(AttachmentType[]::new)) sync(entity, type, true);
    }
}
