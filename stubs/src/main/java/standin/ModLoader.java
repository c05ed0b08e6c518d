// Part of the host stand-in (Minecraft 1.20.1 with Forge): the mod loader: finds the mod, constructs it and posts its loading events.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    /** Present in the bytes of every class that carries @Mod or @Mod.EventBusSubscriber. */
    private static final byte[] MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.UTF_8);

    private static String modId;
    private static Object modInstance;
    private static IEventBus modBus;
    private static boolean loaded;
    private static boolean clientSetUp;
    private static RuntimeException failure;

    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, IGuiOverlay> GUI_OVERLAYS = new LinkedHashMap<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private ModLoader() {
    }

    public static String modId() { return modId; }
    public static Object modInstance() { return modInstance; }
    public static IEventBus modBus() { return modBus; }
    public static Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() { return Collections.unmodifiableMap(ENTITY_RENDERERS); }
    public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers() { return Collections.unmodifiableMap(BLOCK_ENTITY_RENDERERS); }
    /** In drawing order. */
    public static Map<ResourceLocation, IGuiOverlay> guiOverlays() { return Collections.unmodifiableMap(GUI_OVERLAYS); }
    public static List<KeyMapping> keyMappings() { return Collections.unmodifiableList(KEY_MAPPINGS); }

    /** Loads the mod (common part); later calls in the same JVM do nothing (or repeat the first failure). */
    public static synchronized void loadOnce() {
        if (failure != null) throw failure;
        if (loaded) return;
        loaded = true;
        try {
            load();
        } catch (RuntimeException e) {
            failure = e;
            throw e;
        }
    }

    /** The client's part of loading: client setup and the client registration events. Loads the mod first if needed. */
    public static synchronized void clientSetupOnce() {
        loadOnce();
        if (clientSetUp) return;
        clientSetUp = true;
        // These events are posted straight to the mod bus, one after another on this thread. Forge
        // dispatches lifecycle events through its loader, possibly in parallel across mods.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers(ENTITY_RENDERERS, BLOCK_ENTITY_RENDERERS));
        modBus.post(new RegisterGuiOverlaysEvent(modId, GUI_OVERLAYS));
        modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
    }

    /** Posts RegisterCommandsEvent with this server's dispatcher (the host calls it when the server starts). */
    public static void registerCommands(MinecraftServer server) {
        loadOnce();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
    }

    private static void load() {
        URL toml = findModsToml();
        // Only the first mods.toml on the classpath is read, and only the first modId line in it,
        // so exactly one mod is loaded. Forge loads every mod file it finds.
        modId = readModId(toml);
        List<Class<?>> annotated = annotatedClasses(classRoot(toml));
        Class<?> modClass = null;
        for (Class<?> c : annotated) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class next to " + toml);

        modBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modId, modBus));
        try {
            modInstance = modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException("Cannot construct " + modClass.getName(), cause);
        }
        for (Class<?> c : annotated) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue; // a client always runs here
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }

        registerVanilla();
        for (ForgeRegistry<?> registry : RegistryManager.inEventOrder()) {
            modBus.post(new RegisterEvent(registry));
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new FMLCommonSetupEvent());
        installLanguage();
    }

    private static void registerVanilla() {
        Blocks.vanillaBlocks().forEach((path, block) -> registerOnce(ForgeRegistries.BLOCKS, path, block));
        Items.vanillaItems().forEach((path, item) -> registerOnce(ForgeRegistries.ITEMS, path, item));
        EntityType.vanillaTypes().forEach((path, type) -> registerOnce(ForgeRegistries.ENTITY_TYPES, path, type));
    }

    private static <V> void registerOnce(IForgeRegistry<V> registry, String path, V value) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        if (!registry.containsKey(id)) registry.register(id, value);
    }

    // The mod's own table, over the host's: the names of the vanilla items and blocks (their path in words)
    // and the one label the host draws itself.
    private static void installLanguage() {
        Map<String, String> table = new java.util.HashMap<>();
        table.put("container.inventory", "Inventory");
        // Vanilla block and item names come from their paths rather than from the game's own
        // language file. For example, "oak_planks" becomes "Oak Planks".
        Blocks.vanillaBlocks().keySet().forEach(p -> table.put("block.minecraft." + p, words(p)));
        Items.vanillaItems().keySet().forEach(p -> table.put("item.minecraft." + p, words(p)));
        String path = "assets/" + modId + "/lang/en_us.json";
        // Only the mod's en_us table is read, laid over the generated names. The result replaces
        // the whole Language instance.
        try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) table.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType()));
            Language.m_128114_(new Language(table));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String words(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    private static URL findModsToml() {
        try {
            Enumeration<URL> found = ModLoader.class.getClassLoader().getResources(MODS_TOML);
            if (!found.hasMoreElements()) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
            return found.nextElement();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String readModId(URL toml) {
        try (InputStream in = toml.openStream()) {
            Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("No modId in " + toml);
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The classpath root (folder or jar) that holds the mods.toml. */
    private static Path classRoot(URL toml) {
        try {
            if ("jar".equals(toml.getProtocol())) {
                return Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI());
            }
            return Paths.get(toml.toURI()).getParent().getParent();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The classes of the root that carry @Mod or @Mod.EventBusSubscriber. When the root holds no classes (resources kept apart
     * from the compiled classes, as in a development run), the folders of the classpath are scanned instead.
     */
    private static List<Class<?>> annotatedClasses(Path root) {
        Map<String, byte[]> classes = new LinkedHashMap<>();
        readClasses(root, classes);
        if (classes.isEmpty()) {
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                Path p = Paths.get(entry);
                if (Files.isDirectory(p)) readClasses(p, classes);
            }
        }
        List<Class<?>> result = new ArrayList<>();
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (Map.Entry<String, byte[]> e : classes.entrySet()) {
            // A class counts as a candidate when its bytes contain the annotation descriptor
            // prefix. It is then loaded without initialising and checked by reflection, rather
            // than read with an annotation scanner as Forge does.
            if (!contains(e.getValue(), MOD_ANNOTATION)) continue;
            try {
                Class<?> c = Class.forName(e.getKey(), false, loader);
                if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(Mod.EventBusSubscriber.class)) result.add(c);
            } catch (ClassNotFoundException | LinkageError ex) {
                // not loadable here: not part of the mod
            }
        }
        return result;
    }

    private static void readClasses(Path root, Map<String, byte[]> out) {
        try {
            if (Files.isDirectory(root)) {
                Set<Path> files = new LinkedHashSet<>();
                try (Stream<Path> walk = Files.walk(root)) {
                    walk.filter(p -> p.toString().endsWith(".class")).sorted().forEach(files::add);
                }
                for (Path f : files) {
                    String name = root.relativize(f).toString().replace(java.io.File.separatorChar, '.');
                    out.putIfAbsent(name.substring(0, name.length() - 6), Files.readAllBytes(f));
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        String name = entry.getName();
                        if (!name.endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            out.putIfAbsent(name.substring(0, name.length() - 6).replace('/', '.'), in.readAllBytes());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}
