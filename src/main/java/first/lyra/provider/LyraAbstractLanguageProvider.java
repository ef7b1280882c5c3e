/*
 * Collects translation strings for two locales, zh_cn and en_us, and turns them into NeoForge
 * language files during data generation. A subclass fills in translations() with lang calls; init
 * hooks a GatherDataEvent listener on the mod's own event bus, which runs translations() and then
 * builds one Provider per locale. Each Provider is handed this object's map itself, so it writes
 * out whatever entries the map holds when the generator runs it.
 */
package first.lyra.provider;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.data.LanguageProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public abstract class LyraAbstractLanguageProvider {
    private final String modid;
    private final Map<String, String> zh_cnLang = new HashMap<>();
    private final Map<String, String> en_usLang = new HashMap<>();

    protected LyraAbstractLanguageProvider(String modid) {
        this.modid = modid;
    }

    /**
     * If no loaded mod matches modid, the Optional is empty, no listener is added and no language
     * files are generated.
     */
    public void init() {
        ModList.get().getModContainerById(modid)
                .map(ModContainer::getEventBus)
                .ifPresent(modBus -> modBus.addListener(
                (GatherDataEvent event) -> {
                    // translations() runs inside the listener so both maps are filled before the
                    // providers are built; a key written twice keeps its last values.
                    this.translations();
                    DataGenerator generator = event.getGenerator();
                    PackOutput output = generator.getPackOutput();
                    boolean includeClient = event.includeClient();
                    generator.addProvider(includeClient, new Provider(output, modid, "zh_cn", this.zh_cnLang));
                    generator.addProvider(includeClient, new Provider(output, modid, "en_us", this.en_usLang));
                }
        ));
    }

    public abstract void translations();

    /**
     * One call fills both locales under the same key, so the two maps always hold the same key
     * set.
     */
    public void lang(String key, String ZH_CN, String EN_US) {
        zh_cnLang.put(key, ZH_CN);
        en_usLang.put(key, EN_US);
    }

    public static class Provider extends LanguageProvider {
        public final Map<String, String> extraLang;

        public Provider(PackOutput output, String modid, String locale, Map<String, String> extraLang) {
            super(output, modid, locale);
            this.extraLang = extraLang;
        }

        @Override
        protected void addTranslations() {
            extraLang.forEach(this::add);
        }
    }
}
