// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import net.neoforged.fml.config.IConfigSpec;

/** Config values by dotted path, each with its default and the values it accepts. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    @Override
    public void acceptConfig(UnmodifiableConfig config) {
        for (ConfigValue<?> value : this.values) {
            value.accept(config.get(value.path));
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder() {
        }

        public Builder push(String path) {
            this.path.add(path);
            return this;
        }

        public Builder pop() {
            this.path.removeLast();
            return this;
        }

        public Builder comment(String... comment) {
            // The comment is dropped; NeoForge writes it above the value in the config file.
            return this;
        }

        public <T> ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptableValues) {
            List<String> fullPath = new ArrayList<>(this.path);
            fullPath.add(path);
            ConfigValue<T> value = new ConfigValue<>(fullPath, defaultValue, acceptableValues);
            this.values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(this.values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Collection<? extends T> acceptableValues;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Collection<? extends T> acceptableValues) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.acceptableValues = acceptableValues;
            this.value = defaultValue;
        }

        @SuppressWarnings("unchecked")
        void accept(Object read) {
            // A missing or unlisted value falls back to the default in memory only; NeoForge also
            // corrects the file itself.
            this.value = this.acceptableValues.contains(read) ? (T) read : this.defaultValue;
        }

        @Override
        public T get() {
            return this.value;
        }
    }
}
