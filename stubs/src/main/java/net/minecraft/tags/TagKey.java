// Stand-in of the game for running the mod here.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag of a registry; its members are read from data/<ns>/tags/<registry>/<path>.json on the class path. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<String, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /**
     * Membership comes straight from the tag file on the class path; the game's TagKey has no such
     * method, and tags bind to registry entries at data load. 'required' and 'replace' are ignored
     * here.
     */
    public boolean contains(ResourceLocation id) {
        return members(this.registry.location().getPath(), this.location).contains(id);
    }

    private static Set<ResourceLocation> members(String folder, ResourceLocation tag) {
        String path = "data/" + tag.getNamespace() + "/tags/" + folder + "/" + tag.getPath() + ".json";
        Set<ResourceLocation> cached = MEMBERS.get(path);
        if (cached != null) {
            return cached;
        }
        Set<ResourceLocation> members = new HashSet<>();
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement value : json.getAsJsonArray("values")) {
                    String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                    if (id.startsWith("#")) {
                        members.addAll(members(folder, ResourceLocation.tryParse(id.substring(1))));
                    } else {
                        members.add(ResourceLocation.tryParse(id));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        MEMBERS.put(path, members);
        return members;
    }
}
