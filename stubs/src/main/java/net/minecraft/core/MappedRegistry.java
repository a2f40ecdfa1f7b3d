// Stand-in of the game for running the mod here.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry in registration order; with a default id it answers the default on a miss. */
public class MappedRegistry<T> implements DefaultedRegistry<T>, HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (this.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id);
        }
        this.byId.put(id, value);
        this.byValue.put(value, id);
        this.holders.put(id, new Holder.Reference<>(ResourceKey.create(this.key, id), value));
        return value;
    }

    @Override
    public ResourceLocation getKey(T value) {
        return this.byValue.getOrDefault(value, this.defaultId);
    }

    @Override
    public T get(ResourceLocation id) {
        T value = this.byId.get(id);
        return value != null || this.defaultId == null ? value : this.byId.get(this.defaultId);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return this.byId.containsKey(id);
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(this.byId.get(id));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = this.byValue.get(value);
        return id == null ? new Holder.Direct<>(value) : this.holders.get(id);
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> holder = this.holders.get(key.location());
        if (holder == null) {
            throw new IllegalStateException("Missing key in " + this.key.location() + ": " + key.location());
        }
        return holder;
    }

    @Override
    public Iterator<T> iterator() {
        return this.byId.values().iterator();
    }
}
