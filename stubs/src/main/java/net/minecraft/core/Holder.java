// Stand-in of the game for running the mod here.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() {
            return this.value;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return this.key == key;
        }

        public ResourceKey<T> key() {
            return this.key;
        }

        @Override
        public String toString() {
            return "Reference{" + this.key.location() + "}";
        }
    }
}
