// Stand-in of the game for running the mod here.
package net.minecraft.core;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    @Nullable ResourceLocation getKey(T value);

    @Nullable T get(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Optional<T> getOptional(ResourceLocation id);

    Holder<T> wrapAsHolder(T value);
}
