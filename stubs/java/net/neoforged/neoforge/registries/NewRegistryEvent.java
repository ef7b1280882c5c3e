// Stand-in for the loader's NewRegistryEvent: collects the registries mods add.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class NewRegistryEvent extends Event implements IModBusEvent {
    public final List<Registry<?>> registries = new ArrayList<>();

    public void register(Registry<?> registry) {
        registries.add(registry);
    }
}
