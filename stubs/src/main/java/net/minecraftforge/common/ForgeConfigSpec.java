// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.function.Predicate;

/** A config's values with their defaults and ranges; a value outside its range reads as the default. */
public class ForgeConfigSpec {
    private UnmodifiableConfig config;

    /** Reads the values from a loaded config file. */
    public void setConfig(UnmodifiableConfig config) {
        this.config = config;
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();

        /**
         * Drops the comment lines, whereas Forge's builder keeps them and writes them above the
         * next value in the config file.
         */
        public Builder comment(String... lines) { return this; }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(spec, path, defaultValue,
                    v -> v instanceof Number n && n.longValue() >= min && n.longValue() <= max && n.doubleValue() % 1 == 0);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(spec, path, defaultValue, v -> v instanceof Boolean);
        }

        public ForgeConfigSpec build() { return spec; }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> valid;

        ConfigValue(ForgeConfigSpec spec, String path, T defaultValue, Predicate<Object> valid) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        protected Object raw() {
            Object v = spec.config == null ? null : spec.config.get(path);
            return v != null && valid.test(v) ? v : defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T get() { return (T) raw(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ForgeConfigSpec spec, String path, int defaultValue, Predicate<Object> valid) {
            super(spec, path, defaultValue, valid);
        }

        @Override
        public Integer get() { return ((Number) raw()).intValue(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec spec, String path, boolean defaultValue, Predicate<Object> valid) {
            super(spec, path, defaultValue, valid);
        }
    }
}
