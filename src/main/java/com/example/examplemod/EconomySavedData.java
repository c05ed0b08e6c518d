/*
 * Server-side persistent store for the currency ladder, kept in the overworld's data storage under
 * a single name. Loading and setEntries store exactly 10 normalized entries. The save hook
 * normalizes again before writing. setEntries also marks the data dirty, so any change is written
 * on the next save.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class EconomySavedData extends SavedData {
    private static final String DATA_NAME = "easynpcs_economy";
    private final List<EconomyEntry> entries = new ArrayList<>();

    public EconomySavedData() {
        // A new store starts as 10 empty slots and is already marked dirty.
        setEntries(List.of());
    }

    public static EconomySavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(EconomySavedData::load, EconomySavedData::new, DATA_NAME);
    }

    public static EconomySavedData load(CompoundTag tag) {
        EconomySavedData data = new EconomySavedData();
        List<EconomyEntry> loaded = new ArrayList<>();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("Entries", 9)) {
            // A missing or wrongly typed Entries list leaves loaded empty, and setEntries then
            // pads it to 10 empty slots.
            ListTag list = tag.m_128437_("Entries", 10);
            for (int i = 0; i < list.size(); i++) {
                loaded.add(EconomyEntry.load(list.m_128728_(i)));
            }
        }
        data.setEntries(loaded);
        return data;
    }

    /**
     * Returns new entries, so callers can only change the stored ladder through setEntries.
     */
    public List<EconomyEntry> copyEntries() {
        return EconomyMath.normalize(entries);
    }

    public void setEntries(List<EconomyEntry> newEntries) {
        entries.clear();
        entries.addAll(EconomyMath.normalize(newEntries));
        m_77762_();
    }

    public boolean isCurrency(ItemStack stack) {
        return EconomyMath.isCurrency(entries, stack);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (EconomyEntry entry : EconomyMath.normalize(entries)) {
            list.add(entry.save());
        }
        tag.m_128365_("Entries", list);
        return tag;
    }
}
