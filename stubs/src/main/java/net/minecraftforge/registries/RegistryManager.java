// Part of the host stand-in (Minecraft 1.20.1 with Forge): every registry by name, and the order their RegisterEvents are posted in.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class RegistryManager {
    /** The game's own registry order (blocks before items, which need them); other registries follow by name. */
    private static final List<ResourceLocation> VANILLA_ORDER = List.of(vanilla("block"), vanilla("entity_type"),
            vanilla("item"), vanilla("block_entity_type"), vanilla("menu"), vanilla("creative_mode_tab"));
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    private RegistryManager() {
    }

    /**
     * Any name gets a new empty registry here; Forge creates registries only from the game's list
     * and NewRegistryEvent.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> getOrCreate(ResourceLocation name) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(name, ForgeRegistry::new);
    }

    /** All registries in the order the loader posts their RegisterEvent. */
    public static synchronized List<ForgeRegistry<?>> inEventOrder() {
        ForgeRegistries.ITEMS.getRegistryName(); // makes sure the Forge registries exist
        List<ForgeRegistry<?>> list = new ArrayList<>(REGISTRIES.values());
        list.sort(Comparator.comparingInt((ForgeRegistry<?> r) -> vanillaIndex(r.getRegistryName()))
                .thenComparing(r -> r.getRegistryName().toString()));
        return list;
    }

    private static int vanillaIndex(ResourceLocation name) {
        int i = VANILLA_ORDER.indexOf(name);
        return i < 0 ? VANILLA_ORDER.size() : i;
    }

    private static ResourceLocation vanilla(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }
}
