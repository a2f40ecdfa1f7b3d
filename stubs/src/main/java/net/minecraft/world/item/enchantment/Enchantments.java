// Stand-in of the game for running the mod here.
package net.minecraft.world.item.enchantment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    private static final Map<String, Integer> VANILLA = Map.of(
            "efficiency", 5, "silk_touch", 1, "fortune", 3, "unbreaking", 3, "mending", 1, "sharpness", 5);
    private static final Map<ResourceKey<Enchantment>, Holder.Reference<Enchantment>> HOLDERS = new ConcurrentHashMap<>();
    private static final HolderLookup.RegistryLookup<Enchantment> REGISTRY = Enchantments::holder;

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    public static HolderLookup.RegistryLookup<Enchantment> registry() {
        return REGISTRY;
    }

    /** The vanilla enchantments, and any data/<ns>/enchantment/<path>.json on the class path; else it throws. */
    private static Holder.Reference<Enchantment> holder(ResourceKey<Enchantment> key) {
        return HOLDERS.computeIfAbsent(key, ignored -> new Holder.Reference<>(key, load(key.location())));
    }

    private static Enchantment load(ResourceLocation id) {
        if (id.getNamespace().equals("minecraft") && VANILLA.containsKey(id.getPath())) {
            // Built-in enchantments carry only a translation key and a max level here; the game's
            // also have weights, costs, slots and effects.
            return new Enchantment("enchantment.minecraft." + id.getPath(), VANILLA.get(id.getPath()));
        }
        String path = "data/" + id.getNamespace() + "/enchantment/" + id.getPath() + ".json";
        try (InputStream in = Enchantments.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing enchantment " + id);
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only description.translate and max_level are read, and description must be an
            // object; the game decodes the full entry, where description may be any text
            // component.
            return new Enchantment(json.getAsJsonObject("description").get("translate").getAsString(),
                    json.get("max_level").getAsInt());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
