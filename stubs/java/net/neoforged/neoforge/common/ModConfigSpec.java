// Stand-in for the loader's ModConfigSpec: values with defaults, held in memory (no file).
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

public class ModConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        // The key names the next value on the config screen, which the stand-in does not draw.
        public Builder translation(String key) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(defaultValue);
        }

        // The range only corrects values read from a config file, and there is none here.
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(defaultValue);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return new DoubleValue(defaultValue);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) {
            super(defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue) {
            super(defaultValue);
        }
    }
}
