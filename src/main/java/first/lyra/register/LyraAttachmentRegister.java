package first.lyra.register;

import com.tterrag.registrate.Registrate;
import com.tterrag.registrate.util.entry.RegistryEntry;

import first.lyra.Lyra;
import first.lyra.common.entity.EntitySyncData;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class LyraAttachmentRegister {
    private static final Registrate REGISTER = Lyra.REGISTRATE.get();

    /**
     * Not serialized: the fields it carries are saved by ISyncEntity itself, and the attachment
     * only moves their changes to the client.
     */
    public static final RegistryEntry<AttachmentType<?>, AttachmentType<EntitySyncData>> SyncData = REGISTER.simple(
            "sync_data",
            NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            () -> AttachmentType.builder(EntitySyncData::new).sync(new EntitySyncData.SyncHandler()).build()
    );

    /**
     * Calling this loads the class, which makes the static entry register with Registrate.
     */
    public static void init() {
    }
}
