// Stand-in for the loader's ModConfigSpec: named values with defaults, held in memory (no file).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    public final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        // Applies to the next value defined.
        private String translation;

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        // The range only corrects values read from a config file, and there is none here.
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.translation = translation;
            translation = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        public final String path;
        public final T defaultValue;
        public String translation;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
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
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue) {
            super(path, defaultValue);
        }
    }
}
