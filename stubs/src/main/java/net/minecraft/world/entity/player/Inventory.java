// Part of the host stand-in (Minecraft 1.20.1 with Forge): a player's inventory: 36 main slots (0-8 hotbar), 4 armour slots, 1 offhand slot.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    private static final int ARMOR_TAG_BASE = 100;
    private static final int OFFHAND_TAG_BASE = 150;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public static boolean m_36045_(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    public ItemStack m_36056_() { return m_36045_(f_35977_) ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    public int m_36030_() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) return i;
        }
        return -1;
    }

    /**
     * Minecraft first tries the selected hotbar slot and then the offhand before it scans the main
     * slots, while this stub scans only the main slots from 0.
     */
    private int slotWithRemainingSpace(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); i++) {
            ItemStack existing = f_35974_.get(i);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack) && existing.m_41613_() < existing.m_41741_()) return i;
        }
        return -1;
    }

    /** Merges the stack into matching stacks, then free slots; shrinks it by what went in. True if anything went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        while (!stack.m_41619_()) {
            int slot = slotWithRemainingSpace(stack);
            if (slot < 0) slot = m_36030_();
            if (slot < 0) break;
            ItemStack existing = f_35974_.get(slot);
            if (existing.m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                f_35974_.set(slot, placed);
                stack.m_41774_(moved);
            } else {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        // When nothing fits and the player is in creative mode, Minecraft empties the stack and
        // reports true, while this stub leaves the stack as it is and reports false.
        if (stack.m_41613_() < before) this.m_6596_();
        return stack.m_41613_() < before;
    }

    /** Drops every stack into the world (on death) and empties the slots. */
    public void m_36071_() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                ItemStack stack = compartment.get(i);
                if (!stack.m_41619_()) {
                    f_35978_.m_7197_(stack, true, false);
                    compartment.set(i, ItemStack.f_41583_);
                }
            }
        }
    }

    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    public boolean m_7983_() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (ItemStack stack : compartment) {
                if (!stack.m_41619_()) return false;
            }
        }
        return true;
    }

    private NonNullList<ItemStack> compartmentOf(int[] slot) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot[0] < compartment.size()) return compartment;
            slot[0] -= compartment.size();
        }
        return null;
    }

    public ItemStack m_8020_(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> compartment = compartmentOf(index);
        return compartment == null || slot < 0 ? ItemStack.f_41583_ : compartment.get(index[0]);
    }

    public ItemStack m_7407_(int slot, int amount) {
        int[] index = {slot};
        NonNullList<ItemStack> compartment = compartmentOf(index);
        if (compartment == null || slot < 0 || amount <= 0) return ItemStack.f_41583_;
        ItemStack stack = compartment.get(index[0]);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(amount);
        if (stack.m_41619_()) compartment.set(index[0], ItemStack.f_41583_);
        this.m_6596_();
        return taken;
    }

    public ItemStack m_8016_(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> compartment = compartmentOf(index);
        if (compartment == null || slot < 0) return ItemStack.f_41583_;
        ItemStack stack = compartment.get(index[0]);
        compartment.set(index[0], ItemStack.f_41583_);
        return stack;
    }

    public void m_6836_(int slot, ItemStack stack) {
        int[] index = {slot};
        NonNullList<ItemStack> compartment = compartmentOf(index);
        if (compartment != null && slot >= 0) compartment.set(index[0], stack);
    }

    public void m_6596_() { this.timesChanged++; }

    public int m_36072_() { return timesChanged; }

    public boolean m_6542_(Player player) {
        return !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0D;
    }

    /** clearOrCountMatchingItems: takes up to maxCount matching items, from this inventory first and then from the other container; gives how many it took. */
    public int m_36022_(Predicate<ItemStack> matches, int maxCount, Container other) {
        // In Minecraft a maxCount of 0 only counts matching items and a negative maxCount removes
        // all of them, but here both take nothing and give 0, and the menu's carried stack is
        // never searched.
        int taken = 0;
        for (Container container : List.of(this, other)) {
            for (int i = 0; i < container.m_6643_() && taken < maxCount; i++) {
                ItemStack stack = container.m_8020_(i);
                if (stack.m_41619_() || !matches.test(stack)) continue;
                int take = Math.min(maxCount - taken, stack.m_41613_());
                stack.m_41774_(take);
                taken += take;
                container.m_6596_();
            }
        }
        return taken;
    }

    public void m_6211_() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) compartment.set(i, ItemStack.f_41583_);
        }
    }

    public ListTag m_36026_(ListTag list) {
        saveCompartment(list, f_35974_, 0);
        saveCompartment(list, f_35975_, ARMOR_TAG_BASE);
        saveCompartment(list, f_35976_, OFFHAND_TAG_BASE);
        return list;
    }

    private static void saveCompartment(ListTag list, NonNullList<ItemStack> items, int base) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag tag = new CompoundTag();
            // Minecraft writes Slot as a byte tag, while this stub writes an int.
            tag.m_128405_("Slot", base + i);
            items.get(i).m_41739_(tag);
            list.add(tag);
        }
    }

    public void m_36035_(ListTag list) {
        this.m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128451_("Slot");
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot >= 0 && slot < f_35974_.size()) {
                f_35974_.set(slot, stack);
            } else if (slot >= ARMOR_TAG_BASE && slot < ARMOR_TAG_BASE + f_35975_.size()) {
                f_35975_.set(slot - ARMOR_TAG_BASE, stack);
            } else if (slot >= OFFHAND_TAG_BASE && slot < OFFHAND_TAG_BASE + f_35976_.size()) {
                f_35976_.set(slot - OFFHAND_TAG_BASE, stack);
            }
        }
    }
}
