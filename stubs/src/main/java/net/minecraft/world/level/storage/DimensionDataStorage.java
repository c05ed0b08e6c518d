// Part of the host stand-in (Minecraft 1.20.1 with Forge): a level's SavedData by name, loaded or created on first use.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    // <world>/data, where each SavedData is kept as <name>.dat; null until the host names it.
    private File dataFolder;

    public DimensionDataStorage() {
    }

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** Stand-in: the folder the data is read from and written to. */
    public void setFolder(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** computeIfAbsent: the cached data, else the saved tag read through load, else a new one from create. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved = read(name);
            data = saved != null ? load.apply(saved) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save: writes each dirty SavedData as {data: ...} into the folder. */
    public void m_78151_() {
        if (dataFolder == null) return;
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            try {
                dataFolder.mkdirs();
                NbtIo.m_128944_(root, file(e.getKey()));
            } catch (IOException ex) {
                // Throws and ends the loop here; Minecraft logs the error and goes on.
                throw new UncheckedIOException("Could not save data " + e.getKey(), ex);
            }
            e.getValue().m_77760_(false);
        }
    }

    private CompoundTag read(String name) {
        if (dataFolder == null || !file(name).isFile()) return null;
        try {
            return NbtIo.m_128937_(file(name)).m_128469_("data");
        } catch (IOException ex) {
            // Throws here; Minecraft logs the error and falls back to create.
            throw new UncheckedIOException("Could not load data " + name, ex);
        }
    }

    private File file(String name) {
        return new File(dataFolder, name + ".dat");
    }
}
