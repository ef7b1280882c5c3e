/*
 * Registers two count attributes through the shared Registrate and attaches both to the player
 * entity type. count builds each one as a ranged attribute whose translation key comes from its
 * name. init listens on the mod bus so that the attachment happens during attribute modification.
 */
package first.lyra.register;

import com.tterrag.registrate.Registrate;
import com.tterrag.registrate.util.entry.RegistryEntry;

import first.lyra.Lyra;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;

public class LyraAttributeRegister {
    private static final Registrate REGISTER = Lyra.REGISTRATE.get();

    /**
     * Default 1, never below 0; synced so the client's tooltip shows the server's limit.
     */
    public static final RegistryEntry<Attribute, Attribute> MinionMaxCount = count("minion_max_count");
    /**
     * Same default and range as MinionMaxCount; only the name and the translation key differ.
     */
    public static final RegistryEntry<Attribute, Attribute> SentryMaxCount = count("sentry_max_count");

    private static RegistryEntry<Attribute, Attribute> count(String name) {
        // The description id becomes attribute.name.lyra.<name>, which matches the language
        // provider's keys. The arguments give default 1, minimum 0 and maximum 1024, and
        // RangedAttribute clamps values outside that range.
        return REGISTER.simple(name, Registries.ATTRIBUTE,
                () -> new RangedAttribute("attribute.name.lyra." + name, 1, 0, 1024).setSyncable(true));
    }

    /**
     * Players only get the attributes through this event; without it MinionSlotType.getLimit
     * finds no attribute and reads 0.
     */
    public static void init() {
        // If the mod container is not found, no listener is added and players get neither
        // attribute.
        ModList.get().getModContainerById(Lyra.MODID)
                .map(ModContainer::getEventBus)
                .ifPresent(modBus -> modBus.addListener(EntityAttributeModificationEvent.class, event -> {
                    event.add(EntityType.PLAYER, MinionMaxCount);
                    event.add(EntityType.PLAYER, SentryMaxCount);
                }));
    }
}
