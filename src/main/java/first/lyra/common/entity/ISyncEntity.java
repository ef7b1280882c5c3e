/*
 * Lets an entity expose its sync attachment and field dispatcher, register fields, and save or
 * load them under one NBT key.
 */
package first.lyra.common.entity;

import first.lyra.common.attachmentEntity.SyncFieldDispatcher;
import first.lyra.register.LyraAttachmentRegister;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public interface ISyncEntity {
    default Entity getSyncEntity() {
        // Implementers must be Entity subclasses, or this cast throws.
        return (Entity) this;
    }

    default EntitySyncData getSyncData() {
        return getSyncEntity().getData(LyraAttachmentRegister.SyncData);
    }

    default SyncFieldDispatcher getSyncFieldDispatcher() {
        return getSyncData().getFields();
    }

    /**
     * Empty by default; implementers add fields such as IPathEntity does.
     */
    default void registerSyncFields(SyncFieldDispatcher dispatcher) {
    }

    default void saveSyncFields(CompoundTag tag) {
        // loadSyncFields reads back this same key.
        tag.put("lyra:sync_fields", getSyncFieldDispatcher().saveNBT(getSyncEntity().level()));
    }

    default void loadSyncFields(CompoundTag tag) {
        getSyncFieldDispatcher().loadNBT(tag.getCompound("lyra:sync_fields"), getSyncEntity().level());
    }

    default void tickSyncFields() {
        getSyncData().tick();
    }
}
