/*
 * Entry point of the mod, constructed by NeoForge with the side, the mod container and the mod
 * event bus. It first runs the init step of every register and of the language and loot providers.
 * On a client it then adds the client config and a config screen. The shared Registrate and the rl
 * helper are static, so every register and the client code use the same instance and the same
 * namespace.
 */
package first.lyra;

import com.tterrag.registrate.Registrate;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import first.lyra.client.config.ClientConfig;
import first.lyra.register.LyraAttachmentRegister;
import first.lyra.register.LyraAttributeRegister;
import first.lyra.register.LyraDamageRegister;
import first.lyra.register.LyraDataComponentRegister;
import first.lyra.register.LyraLanguageProvider;
import first.lyra.register.LyraLootProvider;
import first.lyra.register.LyraParticleRegister;
import first.lyra.register.LyraRarityRegister;
import first.lyra.register.LyraRegistries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod("lyra")
public class Lyra {
    public static final String MODID = "lyra";
    /**
     * NonNullSupplier.lazy builds the Registrate on the first get() call and returns that same
     * instance on every later call.
     */
    public static final NonNullSupplier<Registrate> REGISTRATE = NonNullSupplier.lazy(()->Registrate.create(MODID));
    public static ResourceLocation rl(String path){
        // The path is lowercased because resource paths may not contain uppercase letters; for
        // example rl("Trail_Fabulous") yields lyra:trail_fabulous.
        return ResourceLocation.fromNamespaceAndPath(MODID,path.toLowerCase());
    }
    public Lyra(Dist dist, ModContainer container, IEventBus modBus) {
        LyraAttachmentRegister.init();
        LyraAttributeRegister.init();
        LyraDataComponentRegister.init();
        LyraParticleRegister.init();
        LyraRegistries.init();
        // Of these inits, only the rarity register is given the mod event bus.
        LyraRarityRegister.init(modBus);
        LyraDamageRegister.init();

        new LyraLanguageProvider(MODID).init();
        new LyraLootProvider(MODID).init();

        // The client config spec and its screen exist only on the client, so a dedicated server
        // skips both; ConfigurationScreen::new serves as the IConfigScreenFactory, building
        // NeoForge's generic config screen from the registered spec.
        if (dist.isClient()){
            container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.Spec);
            container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        }
    }
}
