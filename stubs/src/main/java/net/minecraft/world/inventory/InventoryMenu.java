// Part of the host stand-in (Minecraft 1.20.1 with Forge): the player's own inventory menu (always open underneath other menus).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Slot layout as in the game: 0 crafting result, 1-4 crafting grid, 5-8 armour (head to feet), 9-35 main
 * inventory, 36-44 hotbar, 45 offhand. The stand-in has no recipes, so the result slot stays empty.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** active: true on the server's copy. */
    public final boolean f_39816_;
    private final Player owner;
    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.f_39816_ = active;
        this.owner = owner;
        this.m_38897_(new Slot(this.resultSlots, 0, 154, 28) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                this.m_38897_(new Slot(this.craftSlots, col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int k = 0; k < 4; k++) {
            this.m_38897_(new ArmorSlot(inventory, 39 - k, 8, 8 + k * 18, ARMOR_SLOTS[k]));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
        this.m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        this.resultSlots.m_6211_();
        this.m_150411_(player, this.craftSlots);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        EquipmentSlot target = Mob.m_147233_(original);
        int armorIndex = 8 - target.m_20749_();
        if (index < 9) {
            if (!this.m_38903_(stack, 9, 45, index == 0)) return ItemStack.f_41583_;
        } else if (target.m_20743_() == EquipmentSlot.Type.ARMOR && !this.f_38839_.get(armorIndex).m_6657_()) {
            if (!this.m_38903_(stack, armorIndex, armorIndex + 1, false)) return ItemStack.f_41583_;
        } else if (target == EquipmentSlot.OFFHAND && !this.f_38839_.get(45).m_6657_()) {
            if (!this.m_38903_(stack, 45, 46, false)) return ItemStack.f_41583_;
        } else if (index < 36) {
            if (!this.m_38903_(stack, 36, 45, false)) return ItemStack.f_41583_;
        } else if (index < 45) {
            if (!this.m_38903_(stack, 9, 36, false)) return ItemStack.f_41583_;
        } else if (!this.m_38903_(stack, 9, 45, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        if (stack.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return original;
    }

    /** getCraftSlots */
    public Container m_39730_() {
        return this.craftSlots;
    }

    /**
     * In the game, this slot's mayPickup refuses armour with the binding curse unless the player
     * is in creative mode. This stub keeps the default pickup, so such armour can be taken off.
     * Forge's placement check also asks the stack whether it can be equipped by the owner, whereas
     * this stub compares only the equipment slot.
     */
    private static class ArmorSlot extends Slot {
        private final EquipmentSlot equipmentSlot;

        ArmorSlot(Container container, int slot, int x, int y, EquipmentSlot equipmentSlot) {
            super(container, slot, x, y);
            this.equipmentSlot = equipmentSlot;
        }

        @Override
        public int m_6641_() {
            return 1;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return Mob.m_147233_(stack) == this.equipmentSlot;
        }
    }
}
