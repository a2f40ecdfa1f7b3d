// Stand-in of the game for running the mod here.
package net.neoforged.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/** A loaded mod: its id, its event bus and its configs, read from <game dir>/config/<modid>-<type>.toml. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() {
        return this.eventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, this.modId);
        this.configs.add(config);
        load(config);
    }

    /** Reads every config file of this mod again, as the game does when a file changes. */
    public void reloadConfigs() {
        this.configs.forEach(ModContainer::load);
    }

    public static Path configDir() {
        return Path.of(System.getProperty("standin.gameDir", ".")).resolve("config");
    }

    private static void load(ModConfig config) {
        Path file = configDir().resolve(config.getFileName());
        Config values = Config.inMemory();
        if (Files.isRegularFile(file)) {
            try {
                values = new TomlParser().parse(file, (path, configFormat) -> false);
            } catch (ParsingException e) {
                System.err.println("Invalid config " + file + ": " + e.getMessage());
            }
        }
        config.getSpec().acceptConfig(values);
    }
}
