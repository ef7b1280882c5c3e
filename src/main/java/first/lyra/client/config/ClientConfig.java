package first.lyra.client.config;

import first.lyra.Lyra;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DynamicLights = entry("DynamicLights").define("DynamicLights", true);
    /**
     * Lights beyond this count are dropped, nearest and brightest kept.
     */
    public static final ModConfigSpec.IntValue MaxLights = entry("MaxLights").defineInRange("MaxLights", 64, 1, 256);
    public static final ModConfigSpec.BooleanValue Bloom = entry("Bloom").define("Bloom", true);
    /**
     * Off by default: shader packs usually bring their own bloom.
     */
    public static final ModConfigSpec.BooleanValue BloomWithShaders = entry("BloomWithShaders").define("BloomWithShaders", false);
    public static final ModConfigSpec.IntValue BloomLevels = entry("BloomLevels").defineInRange("BloomLevels", 5, 1, 8);
    public static final ModConfigSpec.DoubleValue BloomThreshold = entry("BloomThreshold").defineInRange("BloomThreshold", 1.0, 0.0, 16.0);
    public static final ModConfigSpec.DoubleValue BloomStrength = entry("BloomStrength").defineInRange("BloomStrength", 0.5, 0.0, 4.0);

    /**
     * Built after every value above, so the spec holds all seven.
     */
    public static final ModConfigSpec Spec = BUILDER.build();

    /**
     * The config screen names each entry by this key; LyraLanguageProvider translates it.
     */
    private static ModConfigSpec.Builder entry(String name) {
        return BUILDER.translation(Lyra.MODID + ".configuration." + name);
    }
}
