package first.lyra.register;

import first.lyra.Lyra;
import first.lyra.common.dataComponent.LyraRarity;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegistryBuilder;

public class LyraRegistries {
    /**
     * Synced, so a client joining a server resolves rarity ids the same way the server does.
     */
    public static final Registry<LyraRarity> RARITIES = new RegistryBuilder<LyraRarity>(
            ResourceKey.createRegistryKey(Lyra.rl("rarity"))).sync(true).create();

    /**
     * The registry exists from class load, but the loader only accepts entries for it once
     * NewRegistryEvent has handed it over; the mod bus is found the way the language provider
     * finds it.
     */
    public static void init() {
        ModList.get().getModContainerById(Lyra.MODID)
                .map(ModContainer::getEventBus)
                .ifPresent(modBus -> modBus.addListener(NewRegistryEvent.class, event -> event.register(RARITIES)));
    }
}
