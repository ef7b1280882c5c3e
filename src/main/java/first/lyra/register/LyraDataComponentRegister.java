package first.lyra.register;

import com.tterrag.registrate.Registrate;
import com.tterrag.registrate.util.entry.RegistryEntry;

import first.lyra.Lyra;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class LyraDataComponentRegister {
    private static final Registrate REGISTER = Lyra.REGISTRATE.get();

    /**
     * Holds the rarity's id rather than the rarity, so a stack keeps its data even when the
     * rarity is not registered; readers look the id up in LyraRegistries.RARITIES.
     */
    public static final RegistryEntry<DataComponentType<?>, DataComponentType<ResourceLocation>> RARITY = REGISTER.simple(
            "rarity",
            Registries.DATA_COMPONENT_TYPE,
            () -> DataComponentType.<ResourceLocation>builder()
                    .persistent(ResourceLocation.CODEC)
                    .networkSynchronized(ResourceLocation.STREAM_CODEC)
                    .build()
    );

    /**
     * Calling this loads the class, which makes the static entry register with Registrate.
     */
    public static void init() {
    }
}
