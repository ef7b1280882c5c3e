/*
 * Syncs an entity's registered fields from server to client as raw byte payloads. Each server tick
 * encodes changed fields into a cached array and asks the attachment system to sync if anything
 * changed. SyncHandler.write then sends a full encode or that cached delta, framed by a full flag
 * and a length. On the client, read only queues the payload; decoding waits until the next client
 * tick, which applies queued updates in arrival order.
 */
package first.lyra.common.entity;

import first.lyra.common.attachmentEntity.SyncFieldDispatcher;
import first.lyra.register.LyraAttachmentRegister;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.attachment.AttachmentSyncHandler;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.jetbrains.annotations.Nullable;

public class EntitySyncData {
    private final Entity entity;
    private final SyncFieldDispatcher fields;
    // TODO 长时间接收不同步会导致占用过多空间
    private final List<Update> pending = new ArrayList<>();

    /**
     * Delta bytes from the latest server tick; while null, write falls back to a full encode.
     */
    private byte[] changes;
    EntityPathData path;

    public EntitySyncData(IAttachmentHolder holder) {
        this.entity = (Entity) holder;
        // The holder must be an Entity that also implements ISyncEntity, or these casts throw.
        this.fields = SyncFieldDispatcher.create(((ISyncEntity) entity)::registerSyncFields);
    }

    public SyncFieldDispatcher getFields() {
        return fields;
    }

    public void tick() {
        if (entity.level().isClientSide()) {
            for (Update update : pending) {
                var buf = buffer(update.bytes);
                try {
                    // Decoding runs here rather than in read, so field setters run during the
                    // entity's own tick.
                    fields.decode(buf, entity.level());
                } finally {
                    buf.release();
                }
                // A full update replaces the path node wholesale, so old history must not be
                // interpolated from.
                if (update.initialSync && entity instanceof IPathEntity pathEntity) {
                    // 初始同步后重置历史，只保留当前节点。
                    var data = pathEntity.getPathData();
                    data.history.clear();
                    data.history.add(data.node);
                    data.lastRenderTick = data.tick;
                }
            }
            pending.clear();
        } else {
            var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), entity.registryAccess(), ConnectionType.NEOFORGE);
            boolean changed;
            try {
                changed = fields.encodeChanges(buf, entity.level(), false);
                // Overwritten every server tick even when nothing changed, so write never resends
                // an older tick's delta.
                changes = new byte[buf.readableBytes()];
                buf.readBytes(changes);
            } finally {
                buf.release();
            }
            if (changed) {
                entity.syncData(LyraAttachmentRegister.SyncData);
            }
        }
    }

    private RegistryFriendlyByteBuf buffer(byte[] bytes) {
        return new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), entity.registryAccess(), ConnectionType.NEOFORGE);
    }

    private record Update(boolean initialSync, byte[] bytes) {
    }

    public static final class SyncHandler implements AttachmentSyncHandler<EntitySyncData> {

        @Override
        public void write(RegistryFriendlyByteBuf buf, EntitySyncData syncData, boolean initialSync) {
            // A full encode is also used when no server tick has cached a delta yet.
            boolean full = initialSync || syncData.changes == null;
            buf.writeBoolean(full);
            var lengthIndex = buf.writerIndex();
            // Writes a placeholder length and patches it once the payload size is known, since the
            // full encode's size isn't known in advance.
            buf.writeInt(0);
            var start = buf.writerIndex();
            if (full) {
                syncData.fields.encode(buf, syncData.entity.level(), true);
            } else {
                buf.writeBytes(syncData.changes);
            }
            buf.setInt(lengthIndex, buf.writerIndex() - start);
        }

        @Override
        public EntitySyncData read(IAttachmentHolder holder, RegistryFriendlyByteBuf buf, @Nullable EntitySyncData syncData) {
            // The first payload for an entity creates the attachment data here.
            if(syncData == null) syncData = new EntitySyncData(holder);

            boolean initialSync = buf.readBoolean();
            // Reads exactly the length write recorded, so the payload stays opaque until tick
            // decodes it.
            byte[] bytes = new byte[buf.readInt()];
            buf.readBytes(bytes);
            syncData.pending.add(new Update(initialSync, bytes));
            return syncData;
        }
    }
}
