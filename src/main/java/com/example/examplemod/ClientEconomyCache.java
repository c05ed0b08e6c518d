/*
 * Keeps the client's economy entries in one static list and answers every currency query by
 * passing that list to EconomyMath. setEntries replaces the contents with a normalized version.
 * The static block runs it with an empty list when the class loads.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ClientEconomyCache {
    private static final List<EconomyEntry> ENTRIES = new ArrayList<>();

    static {
        setEntries(List.of());
    }

    private ClientEconomyCache() {}

    /**
     * Clears before adding, so entries from an earlier call never remain.
     */
    public static void setEntries(List<EconomyEntry> entries) {
        ENTRIES.clear();
        ENTRIES.addAll(EconomyMath.normalize(entries));
    }

    public static List<EconomyEntry> copyEntries() {
        return EconomyMath.normalize(ENTRIES);
    }

    public static boolean isCurrency(ItemStack stack) {
        return EconomyMath.isCurrency(ENTRIES, stack);
    }

    public static long baseValue(ItemStack stack, int count) {
        return EconomyMath.baseValue(ENTRIES, stack, count);
    }

    public static String format(ItemStack stack, int count) {
        return EconomyMath.format(ENTRIES, stack, count);
    }

    public static String formatBase(long total) {
        return EconomyMath.formatBase(ENTRIES, total);
    }

    public static List<ItemStack> makeChange(long total, int maxSlots) {
        return EconomyMath.makeChange(ENTRIES, total, maxSlots);
    }
}
