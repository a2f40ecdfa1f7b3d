// Stand-in of the game for running the mod here.
package net.neoforged.fml.config;

import java.util.Locale;

public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        // The name is always modid-type.toml; NeoForge also lets a mod register a config under its
        // own file name, which this class cannot take.
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Type getType() {
        return this.type;
    }

    public IConfigSpec getSpec() {
        return this.spec;
    }

    public String getFileName() {
        return this.fileName;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
