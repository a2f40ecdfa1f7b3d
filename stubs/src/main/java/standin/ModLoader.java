// Stand-in of the game for running the mod here.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** What the mod loader does: finds the mods named in each neoforge.mods.toml, constructs them and posts the setup events. */
public final class ModLoader {
    private static final Map<String, ModContainer> MODS = new HashMap<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_CONTENTS = new HashMap<>();

    private ModLoader() {
    }

    static void loadMods() throws IOException, ReflectiveOperationException, URISyntaxException {
        Language.load("minecraft");
        bootstrap();
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<Class<?>> subscribers = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Config config;
            try (InputStream in = toml.openStream()) {
                config = new TomlParser().parse(in);
            }
            List<String> modIds = new ArrayList<>();
            for (Config mod : config.<List<Config>>get("mods")) {
                modIds.add(mod.get("modId"));
            }
            for (Class<?> type : classesBeside(toml, loader)) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && modIds.contains(mod.value())) {
                    construct(mod.value(), type);
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // Every class beside the toml with this annotation joins the game bus, whatever
                // modid it names, while FML only subscribes those whose modid matches a loaded
                // mod.
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                    subscribers.add(type);
                }
            }
        }
        subscribers.forEach(NeoForge.EVENT_BUS::register);
        for (ModContainer container : MODS.values()) {
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) {
                // The contents are built once at load, with each mod appending in HashMap order.
                // The game instead builds a tab's contents whenever the tabs are rebuilt.
                BuildCreativeModeTabContentsEvent event = container.getEventBus().post(new BuildCreativeModeTabContentsEvent(tab));
                TAB_CONTENTS.computeIfAbsent(tab, key -> new ArrayList<>()).addAll(event.getEntries());
            }
            container.getEventBus().post(new RegisterItemDecorationsEvent());
        }
    }

    private static void construct(String modId, Class<?> type) throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        MODS.put(modId, container);
        Language.load(modId);
        // Only a public constructor taking exactly (IEventBus, ModContainer) is used, while FML
        // also accepts other combinations of these and Dist, or none.
        type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
    }

    /** The classes in the class-path folder or jar that holds the given META-INF/neoforge.mods.toml. */
    private static List<Class<?>> classesBeside(URL toml, ClassLoader loader) throws IOException, URISyntaxException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(file -> file.toString().endsWith(".class"))
                        .forEach(file -> names.add(root.relativize(file).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.contains("module-info") && !name.contains("package-info")) {
                // Each class is loaded here without running its static initializers, while FML
                // reads the annotations from class bytes without loading the classes.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                if (!Modifier.isInterface(type.getModifiers())) {
                    classes.add(type);
                }
            }
        }
        return classes;
    }

    public static ModContainer getContainer(String modId) {
        return MODS.get(modId);
    }

    public static List<ItemStack> getTabContents(ResourceKey<CreativeModeTab> tab) {
        return TAB_CONTENTS.getOrDefault(tab, List.of());
    }

    /** Registers the game's own blocks, then their items, as the game does before it loads the mods. */
    private static void bootstrap() throws ClassNotFoundException {
        Class.forName(Blocks.class.getName());
        Class.forName(Items.class.getName());
    }
}
