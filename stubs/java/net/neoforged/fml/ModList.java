// Stand-in for the loader's ModList: the host adds the loaded mods' containers.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new HashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
