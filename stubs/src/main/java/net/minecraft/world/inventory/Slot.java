// Part of the host stand-in (Minecraft 1.20.1 with Forge): one slot of a menu, a view onto one index of a container, at a screen position.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    /** slot: the index in the container. */
    private final int f_40217_;
    /** container */
    public final Container f_40218_;
    /** index: the index in the menu, set when the menu adds the slot. */
    public int f_40219_;
    /** x */
    public final int f_40220_;
    /** y */
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.f_40217_ = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** getContainerSlot */
    public int m_150661_() {
        return this.f_40217_;
    }

    /** onTake: after a player took the stack out. */
    public void m_142406_(Player player, ItemStack stack) {
        this.m_6654_();
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return this.f_40218_.m_8020_(this.f_40217_);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !this.m_7993_().m_41619_();
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        this.f_40218_.m_6836_(this.f_40217_, stack);
        this.m_6654_();
    }

    /** setChanged */
    public void m_6654_() {
        this.f_40218_.m_6596_();
    }

    /** getMaxStackSize */
    public int m_6641_() {
        return this.f_40218_.m_6893_();
    }

    /** getMaxStackSize(ItemStack) */
    public int m_5866_(ItemStack stack) {
        return Math.min(this.m_6641_(), stack.m_41741_());
    }

    /** remove: takes up to amount items out of the container slot. */
    public ItemStack m_6201_(int amount) {
        return this.f_40218_.m_7407_(this.f_40217_, amount);
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** isActive */
    public boolean m_6659_() {
        return true;
    }

    /** allowModification */
    public boolean m_150651_(Player player) {
        return this.m_8010_(player) && this.m_5857_(this.m_7993_());
    }

    /** tryRemove: takes min(count, max) items if the player may. */
    public Optional<ItemStack> m_150641_(int count, int max, Player player) {
        if (!this.m_8010_(player)) return Optional.empty();
        if (!this.m_150651_(player) && max < this.m_7993_().m_41613_()) return Optional.empty();
        ItemStack taken = this.m_6201_(Math.min(count, max));
        if (taken.m_41619_()) return Optional.empty();
        if (this.m_7993_().m_41619_()) this.m_5852_(ItemStack.f_41583_);
        return Optional.of(taken);
    }

    /** safeTake: tryRemove, then onTake. */
    public ItemStack m_150647_(int count, int max, Player player) {
        Optional<ItemStack> taken = this.m_150641_(count, max, player);
        taken.ifPresent(stack -> this.m_142406_(player, stack));
        return taken.orElse(ItemStack.f_41583_);
    }

    /** safeInsert: puts all of the stack it can into the slot; returns what is left. */
    public ItemStack m_150656_(ItemStack stack) {
        return this.m_150659_(stack, stack.m_41613_());
    }

    /** safeInsert: puts up to increment items of the stack into the slot; returns what is left. */
    public ItemStack m_150659_(ItemStack stack, int increment) {
        if (stack.m_41619_() || !this.m_5857_(stack)) return stack;
        ItemStack current = this.m_7993_();
        int n = Math.min(Math.min(increment, stack.m_41613_()), this.m_5866_(stack) - current.m_41613_());
        if (n <= 0) return stack;
        if (current.m_41619_()) {
            this.m_5852_(stack.m_41620_(n));
        } else if (ItemStack.m_150942_(current, stack)) {
            stack.m_41774_(n);
            current.m_41769_(n);
            this.m_5852_(current);
        }
        return stack;
    }
}
