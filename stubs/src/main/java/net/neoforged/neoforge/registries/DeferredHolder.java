// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // The value is bound only by DeferredRegister.register here, while NeoForge looks it up in
        // the registry by key.
        if (this.value == null) {
            throw new IllegalStateException("Registry object not present: " + this.key.location());
        }
        return this.value;
    }

    @Override
    public R value() {
        return this.get();
    }

    @Override
    public boolean is(ResourceKey<R> key) {
        return this.key == key;
    }

    public ResourceKey<R> getKey() {
        return this.key;
    }
}
