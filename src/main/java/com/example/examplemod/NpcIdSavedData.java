/*
 * Hands out positive integer ids for NPCs and keeps them in the server's saved data, reusing
 * released ids before issuing new ones. usedIds, freeIds and nextId are shared by every method,
 * each mutator calls m_77762_ after a change, and m_7176_ writes the three values under the keys
 * that load reads back.
 */
package com.example.examplemod;

import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class NpcIdSavedData extends SavedData {
    private static final String DATA_NAME = "easynpcs_npc_ids";

    private final TreeSet<Integer> usedIds = new TreeSet<>();
    /**
     * Both sets are TreeSets, so saving writes ids in ascending order and pollFirst returns the
     * lowest free id.
     */
    private final TreeSet<Integer> freeIds = new TreeSet<>();
    private int nextId = 1;

    public static NpcIdSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(NpcIdSavedData::load, NpcIdSavedData::new, DATA_NAME);
    }

    public static NpcIdSavedData load(CompoundTag tag) {
        NpcIdSavedData data = new NpcIdSavedData();
        // A missing or non-positive NextId becomes 1.
        data.nextId = Math.max(1, tag.m_128451_("NextId"));
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("UsedIds", 9)) {
            ListTag usedTag = tag.m_128437_("UsedIds", 10);
            for (int i = 0; i < usedTag.size(); i++) {
                int id = usedTag.m_128728_(i).m_128451_("Id");
                if (id > 0) {
                    data.usedIds.add(id);
                }
            }
        }
        if (tag.m_128425_("FreeIds", 9)) {
            ListTag freeTag = tag.m_128437_("FreeIds", 10);
            for (int i = 0; i < freeTag.size(); i++) {
                int id = freeTag.m_128728_(i).m_128451_("Id");
                // An id listed in both sets is kept as used only, so the two sets never overlap
                // after loading.
                if (id > 0 && !data.usedIds.contains(id)) {
                    data.freeIds.add(id);
                }
            }
        }
        // Moves nextId to the first value in neither set; NextId 3 with used {3, 4} and free {}
        // ends at 5.
        while (data.usedIds.contains(data.nextId) || data.freeIds.contains(data.nextId)) {
            data.nextId++;
        }
        return data;
    }

    public int allocate() {
        int id;
        // Released ids win over fresh ones: with free {2, 5} and nextId 9 this returns 2 and
        // leaves nextId at 9.
        if (!freeIds.isEmpty()) {
            id = freeIds.pollFirst();
        } else {
            id = nextId++;
        }
        usedIds.add(id);
        m_77762_();
        return id;
    }

    public void claimExisting(int id) {
        if (id <= 0) {
            return;
        }
        freeIds.remove(id);
        if (usedIds.add(id)) {
            m_77762_();
        }
        // Claiming 9 while nextId is 4 moves nextId to 10; ids 4 to 8 are not added to freeIds.
        if (id >= nextId) {
            nextId = id + 1;
            m_77762_();
        }
    }

    public void release(int id) {
        if (id <= 0) {
            return;
        }
        usedIds.remove(id);
        freeIds.add(id);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("NextId", nextId);
        tag.m_128365_("UsedIds", saveSet(usedIds));
        tag.m_128365_("FreeIds", saveSet(freeIds));
        return tag;
    }

    private ListTag saveSet(TreeSet<Integer> ids) {
        ListTag list = new ListTag();
        for (int id : ids) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Id", id);
            list.add(entry);
        }
        return list;
    }
}
