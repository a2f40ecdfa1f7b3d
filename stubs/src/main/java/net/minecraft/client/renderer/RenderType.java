// Stand-in of the game for running the mod here.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType {
    private static final Map<String, RenderType> ENTITY_TRANSLUCENT = new HashMap<>();
    private static final RenderType LINES = new RenderType("lines") {
    };

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static synchronized RenderType entityTranslucent(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture.toString(),
                key -> new RenderType("entity_translucent[" + key + "]") {
                });
    }

    public static RenderType lines() {
        return LINES;
    }

    @Override
    public String toString() {
        return name;
    }
}
