/*
 * Holds one 54-slot item store and two rent clocks: the day that rent counting starts from, and a
 * game tick before which a grace period applies. save and load round-trip both longs and the slots
 * through a CompoundTag using the same key names, so renaming a key in one method breaks the
 * other. Negative days and ticks passed to the constructor and reset methods are clamped to zero.
 */
package com.example.examplemod;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class BankAccount {
    public static final int SLOT_COUNT = 54;

    /**
     * Returned by reference from inventory(), so menus that use it edit the account's items
     * directly.
     */
    private final SimpleContainer inventory = new SimpleContainer(SLOT_COUNT);
    private long rentStartDay;
    private long rentGraceUntilTick;

    public BankAccount(long day) {
        // rentGraceUntilTick starts at 0, so no grace period applies until the three-argument
        // resetRentStart is called.
        this.rentStartDay = Math.max(0L, day);
    }

    public SimpleContainer inventory() {
        return this.inventory;
    }

    public long rentStartDay() {
        return this.rentStartDay;
    }

    public void resetRentStart(long day) {
        this.rentStartDay = Math.max(0L, day);
    }

    /**
     * Example: gameTime 1000 with graceTicks 200 gives grace until tick 1200; negative graceTicks
     * count as 0.
     */
    public void resetRentStart(long day, long gameTime, int graceTicks) {
        this.rentStartDay = Math.max(0L, day);
        this.rentGraceUntilTick = Math.max(0L, gameTime) + Math.max(0, graceTicks);
    }

    public boolean isInGracePeriod(long gameTime) {
        // The comparison is strict, so in that example the grace is already over at tick 1200.
        return Math.max(0L, gameTime) < this.rentGraceUntilTick;
    }

    public int usedSlots() {
        int count = 0;
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            if (!this.inventory.m_8020_(i).m_41619_()) {
                count++;
            }
        }
        return count;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("RentStartDay", this.rentStartDay);
        tag.m_128356_("RentGraceUntilTick", this.rentGraceUntilTick);
        NonNullList<ItemStack> stacks = NonNullList.m_122780_(this.inventory.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            stacks.set(i, this.inventory.m_8020_(i));
        }
        // The true flag writes the item list even when every slot is empty.
        ContainerHelper.m_18976_(tag, stacks, true);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.rentStartDay = tag.m_128454_("RentStartDay");
        // Keys missing from an older or empty tag read as 0.
        this.rentGraceUntilTick = tag.m_128454_("RentGraceUntilTick");
        // The list starts with every slot empty and is filled from the tag, so any slot absent
        // from the saved data ends up cleared in the container.
        NonNullList<ItemStack> stacks = NonNullList.m_122780_(this.inventory.m_6643_(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, stacks);
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            this.inventory.m_6836_(i, stacks.get(i));
        }
    }
}
