// Stand-in of the game for running the mod here.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/** Entries named under a mod id, made and put into their registry when the mod registers it. */
public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final ResourceKey<? extends Registry<T>> registryKey;
    protected final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registry = registry;
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static DeferredRegister.Items createItems(String modid) {
        return new Items(modid);
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> factory) {
        // There is no duplicate-name check here, while NeoForge throws for a name already added.
        // Each holder is a new key, so both entries are kept.
        this.entries.put(holder, factory);
        return holder;
    }

    protected ResourceKey<T> key(String name) {
        return ResourceKey.create(this.registryKey, ResourceLocation.fromNamespaceAndPath(this.namespace, name));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void register(IEventBus bus) {
        // The bus is ignored. Each entry is made, registered and bound at once, in the order
        // added, while NeoForge does this when the registry's RegisterEvent fires on the bus.
        this.entries.forEach((holder, factory) -> {
            T value = factory.get();
            BuiltInRegistries.register(this.registry, holder.getKey().location(), value);
            ((DeferredHolder) holder).bind(value);
        });
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory,
                Item.Properties properties) {
            return this.add(new DeferredItem<>(this.key(name)), () -> factory.apply(properties));
        }
    }
}
