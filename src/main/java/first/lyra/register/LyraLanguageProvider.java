package first.lyra.register;

import first.lyra.provider.LyraAbstractLanguageProvider;

public class LyraLanguageProvider extends LyraAbstractLanguageProvider {
    public LyraLanguageProvider(String modid) {
        super(modid);
    }

    @Override
    public void translations() {
        // Config screen entries: ClientConfig gives each value the key lyra.configuration.<name>.
        lang("lyra.configuration.DynamicLights", "动态光源", "Dynamic Lights");
        lang("lyra.configuration.MaxLights", "最大光源数", "Max Lights");
        lang("lyra.configuration.Bloom", "泛光", "Bloom");
        lang("lyra.configuration.BloomWithShaders", "光影包下启用泛光", "Bloom With Shader Packs");
        lang("lyra.configuration.BloomLevels", "泛光层数", "Bloom Levels");
        lang("lyra.configuration.BloomThreshold", "泛光阈值", "Bloom Threshold");
        lang("lyra.configuration.BloomStrength", "泛光强度", "Bloom Strength");

        // The attributes' description ids from LyraAttributeRegister.
        lang("attribute.name.lyra.minion_max_count", "仆从上限", "Max Minions");
        lang("attribute.name.lyra.sentry_max_count", "哨兵上限", "Max Sentries");

        // SummonerWeaponItem's tooltip line and the slot type names it fills in.
        lang("tooltip.lyra.summoner_weapon", "栏位：%s（上限 %s）", "Slot: %s (limit %s)");
        lang("minion_slot_type.lyra.minion", "仆从", "Minion");
        lang("minion_slot_type.lyra.sentry", "哨兵", "Sentry");
        lang("minion_slot_type.lyra.none", "无", "None");
    }
}
