// Stand-in for the loader's ModConfig: a spec registered for one config type.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec) {
    public enum Type {
        CLIENT, COMMON, SERVER
    }
}
