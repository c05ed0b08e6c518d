/*
 * Currency arithmetic over a fixed ladder of 10 denomination slots. Slot 0 is the base unit, and
 * each slot's amountToNext says how many of it equal one of the next slot. Each public method that
 * reads the ladder first pads or trims it to 10 entries and derives each slot's value in base
 * units. Those values are used to price item stacks, to format totals as symbol strings or plain
 * numbers, and to break totals back into item stacks, greedily from the highest slot down.
 * Products saturate at Long.MAX_VALUE instead of overflowing.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class EconomyMath {
    public static final int SLOT_COUNT = 10;

    private EconomyMath() {
    }

    /**
     * Always returns exactly SLOT_COUNT new entries. A null list, and missing or null items in it,
     * become EMPTY, and entries past index 9 are dropped, so callers can index 0 to 9 freely.
     */
    public static List<EconomyEntry> normalize(List<EconomyEntry> entries) {
        List<EconomyEntry> normalized = new ArrayList<>();
        for (int i = 0; i < SLOT_COUNT; i++) {
            EconomyEntry entry = entries != null && i < entries.size() && entries.get(i) != null
                    ? entries.get(i)
                    : EconomyEntry.EMPTY;
            normalized.add(entry.copy());
        }
        return normalized;
    }

    public static boolean isCurrency(List<EconomyEntry> entries, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        for (EconomyEntry entry : normalize(entries)) {
            if (!entry.stack().m_41619_() && ItemStack.m_150942_(entry.stack(), stack)) {
                return true;
            }
        }
        return false;
    }

    public static long baseValue(List<EconomyEntry> entries, ItemStack stack, int count) {
        if (stack == null || stack.m_41619_() || count <= 0) {
            return 0L;
        }

        List<EconomyEntry> normalized = normalize(entries);
        long[] values = denominationValues(normalized);
        // The first matching slot wins. With amounts 100 and 10 in slots 0 and 1, five of the
        // slot-2 item are worth 5 * 1000 = 5000 base units.
        for (int i = 0; i < normalized.size(); i++) {
            EconomyEntry entry = normalized.get(i);
            if (entry.stack().m_41619_() || !ItemStack.m_150942_(entry.stack(), stack)) {
                continue;
            }
            return saturatingMultiply(values[i], count);
        }
        return 0L;
    }

    public static String format(List<EconomyEntry> entries, ItemStack stack, int count) {
        return formatBase(entries, baseValue(entries, stack, count));
    }

    public static String formatBase(List<EconomyEntry> entries, long total) {
        if (total <= 0L) {
            return "0";
        }

        List<EconomyEntry> normalized = normalize(entries);
        if (usesNumericSymbols(normalized)) {
            return String.valueOf(total);
        }

        long[] values = denominationValues(normalized);
        StringBuilder out = new StringBuilder();
        long remaining = total;
        // Greedy, from the highest slot down. With values 1, 100 and 1000 and symbols c, s and g,
        // 1234 gives 1g, then 2s, then 34c, so "1g2s34c". Slots with no item or no symbol are
        // skipped, so any remainder only they could express is left out of the string.
        for (int i = normalized.size() - 1; i >= 0; i--) {
            EconomyEntry entry = normalized.get(i);
            if (entry.stack().m_41619_() || entry.symbol().isEmpty()) {
                continue;
            }
            long value = Math.max(1L, values[i]);
            long amount = remaining / value;
            if (amount <= 0L) {
                continue;
            }
            out.append(amount).append(entry.symbol());
            remaining -= amount * value;
        }
        // If nothing was appended, for example when the total is smaller than every slot that has
        // a symbol, the plain number is returned.
        return out.length() == 0 ? String.valueOf(total) : out.toString();
    }

    /**
     * Returns at most maxSlots stacks, each no larger than the item's max stack size. With values
     * 1 and 100, a total of 250 and a max stack of 64, this gives a stack of 2 of the slot-1 item,
     * then 50 of the slot-0 item. When maxSlots runs out first, the rest of the total is not
     * returned.
     */
    public static List<ItemStack> makeChange(List<EconomyEntry> entries, long total, int maxSlots) {
        List<ItemStack> change = new ArrayList<>();
        if (total <= 0L || maxSlots <= 0) {
            return change;
        }

        List<EconomyEntry> normalized = normalize(entries);
        long[] values = denominationValues(normalized);
        long remaining = total;
        for (int i = normalized.size() - 1; i >= 0 && change.size() < maxSlots; i--) {
            EconomyEntry entry = normalized.get(i);
            if (entry.stack().m_41619_()) {
                continue;
            }
            long value = Math.max(1L, values[i]);
            long count = remaining / value;
            while (count > 0L && change.size() < maxSlots) {
                int stackCount = (int) Math.min(count, entry.stack().m_41741_());
                ItemStack stack = entry.stack().m_41777_();
                stack.m_41764_(Math.max(1, stackCount));
                change.add(stack);
                remaining -= stackCount * value;
                count -= stackCount;
            }
        }
        return change;
    }

    // Numeric-only symbols mean the total is shown as a plain number
    private static boolean usesNumericSymbols(List<EconomyEntry> entries) {
        boolean hasSymbol = false;
        for (EconomyEntry entry : entries) {
            if (entry.stack().m_41619_() || entry.symbol().isEmpty()) {
                continue;
            }
            hasSymbol = true;
            if (!entry.symbol().matches("\\d{1,6}")) {
                return false;
            }
        }
        // False when no slot has both an item and a symbol. formatBase then finds nothing to
        // append and returns the plain total anyway.
        return hasSymbol;
    }

    // Value of each slot in base units: product of the amounts of all lower slots
    private static long[] denominationValues(List<EconomyEntry> entries) {
        // Amounts of 100 and 10 in slots 0 and 1 give values 1, 100 and 1000. The amount in slot 9
        // is never read, because no slot sits above it.
        long[] values = new long[SLOT_COUNT];
        values[0] = 1L;
        for (int i = 1; i < SLOT_COUNT; i++) {
            values[i] = saturatingMultiply(values[i - 1], entries.get(i - 1).amountToNext());
        }
        return values;
    }

    /**
     * Non-positive inputs give 0, and a product that would pass Long.MAX_VALUE is clamped to it,
     * so very large ladders or counts never wrap to negative prices.
     */
    private static long saturatingMultiply(long left, long right) {
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }
}
