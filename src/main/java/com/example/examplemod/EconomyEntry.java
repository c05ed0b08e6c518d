/*
 * Immutable currency denomination: an item, how many of it equal one of the next higher slot, and
 * a short display symbol, with NBT save and load.
 */
package com.example.examplemod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public record EconomyEntry(ItemStack stack, int amountToNext, String symbol) {
    public static final EconomyEntry EMPTY = new EconomyEntry(ItemStack.f_41583_, 1, "");

    /**
     * Applies to every construction, including load and copy. A null stack becomes empty, and
     * other stacks are copied. The amount is at least 1, so a stored 0 loads as 1. The symbol is
     * trimmed and cut to 6 characters.
     */
    public EconomyEntry {
        stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        amountToNext = Math.max(1, amountToNext);
        symbol = symbol == null ? "" : symbol.trim();
        if (symbol.length() > 6) {
            symbol = symbol.substring(0, 6);
        }
    }

    public EconomyEntry copy() {
        return new EconomyEntry(this.stack, this.amountToNext, this.symbol);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Stack", this.stack.m_41739_(new CompoundTag()));
        tag.m_128405_("AmountToNext", this.amountToNext);
        tag.m_128359_("Symbol", this.symbol);
        return tag;
    }

    public static EconomyEntry load(CompoundTag tag) {
        return new EconomyEntry(
                ItemStack.m_41712_(tag.m_128469_("Stack")),
                tag.m_128451_("AmountToNext"),
                tag.m_128461_("Symbol")
        );
    }
}
