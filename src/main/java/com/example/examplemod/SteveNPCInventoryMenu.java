/*
 * Builds the container menu for handling a SteveNPC's gear and storage next to the player's own
 * inventory. Menu slots follow a fixed order: 6 equipment slots (0-5), 36 NPC storage slots
 * (6-41), 27 player inventory slots (42-68) and 9 player hotbar slots (69-77). The index constants
 * and the shift-click logic depend on that order. Equipment slots read and write the NPC's worn
 * items rather than their own container, and the buffer constructor resolves the NPC by entity id
 * before delegating to the main constructor.
 */
package com.example.examplemod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SteveNPCInventoryMenu extends AbstractContainerMenu {
    private static final int EQUIPMENT_SLOTS = 6;
    private static final int NPC_STORAGE_SLOTS = 36;
    /**
     * The derived ranges are storage 6 to 41, player inventory 42 to 68 and hotbar 69 to 77;
     * PLAYER_HOTBAR_END is 78, one past the last slot.
     */
    private static final int NPC_STORAGE_START = EQUIPMENT_SLOTS;
    private static final int NPC_STORAGE_END = NPC_STORAGE_START + NPC_STORAGE_SLOTS;
    private static final int PLAYER_INV_START = NPC_STORAGE_END;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    private static final int PLAYER_HOTBAR_END = PLAYER_INV_END + 9;

    private final SteveNPC npc;
    private final Container npcInv;
    /**
     * Only passed to the equipment slots' constructor; their overrides fetch and store items on
     * the NPC instead.
     */
    private final SimpleContainer equipmentSlots = new SimpleContainer(EQUIPMENT_SLOTS);

    public SteveNPCInventoryMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, getNpcFromBuf(playerInv, buf));
    }

    public SteveNPCInventoryMenu(int containerId, Inventory playerInv, SteveNPC npc) {
        super(ExampleMod.STEVE_NPC_INVENTORY_MENU.get(), containerId);
        this.npc = npc;
        this.npcInv = npc.getNpcInventory();

        // Equipment slots are added first so that their menu indices 0 to 5 match the values
        // getEquipmentMenuIndex returns.
        this.m_38897_(new EquipmentSlotSlot(npc, equipmentSlots, 0, EquipmentSlot.HEAD, 8, 8));
        this.m_38897_(new EquipmentSlotSlot(npc, equipmentSlots, 1, EquipmentSlot.CHEST, 8, 26));
        this.m_38897_(new EquipmentSlotSlot(npc, equipmentSlots, 2, EquipmentSlot.LEGS, 8, 44));
        this.m_38897_(new EquipmentSlotSlot(npc, equipmentSlots, 3, EquipmentSlot.FEET, 8, 62));
        this.m_38897_(new EquipmentSlotSlot(npc, equipmentSlots, 4, EquipmentSlot.OFFHAND, 77, 62));
        this.m_38897_(new EquipmentSlotSlot(npc, equipmentSlots, 5, EquipmentSlot.MAINHAND, 101, 62));

        int slotIndex = 0;
        int left = 8;
        int top = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // NPC storage indices 0 to 26 fill three rows of nine at x = 8 + 18*col and y = 84
                // + 18*row; for example, index 10 (row 1, col 1) sits at (26, 102).
                this.m_38897_(new Slot(npcInv, slotIndex++, left + col * 18, top + row * 18));
            }
        }

        int hotbarTop = 142;
        for (int col = 0; col < 9; col++) {
            // Indices 27 to 35 of the NPC inventory form a separate row at y 142, so all 36
            // storage slots are covered.
            this.m_38897_(new Slot(npcInv, slotIndex++, left + col * 18, hotbarTop));
        }

        int playerTop = 184;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 go in these three rows; for example, row 2, col
                // 0 uses index 27 at y 220.
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, left + col * 18, playerTop + row * 18));
            }
        }

        int playerHotbarTop = playerTop + 58;
        for (int col = 0; col < 9; col++) {
            // Player hotbar indices 0 to 8 sit at y 242, 58 below the top of the player rows.
            this.m_38897_(new Slot(playerInv, col, left + col * 18, playerHotbarTop));
        }
    }

    private static SteveNPC getNpcFromBuf(Inventory playerInv, FriendlyByteBuf buf) {
        // The id must be the first value in the opening buffer; an id that does not resolve to a
        // SteveNPC in the player's level throws instead of building a menu with no NPC.
        int npcId = buf.readInt();
        Entity entity = playerInv.f_35978_.m_9236_().m_6815_(npcId);
        if (entity instanceof SteveNPC) {
            return (SteveNPC) entity;
        }
        throw new IllegalStateException("SteveNPC not found: " + npcId);
    }

    public SteveNPC getNpc() {
        return this.npc;
    }

    @Override
    public boolean m_6875_(Player player) {
        return npc != null && npc.m_6084_() && player.m_20280_(npc) <= 25.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack empty = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return empty;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Items from equipment or NPC storage (index below 42) are tried against the player's
        // slots 42 to 77; if none takes them, empty is returned.
        if (index < PLAYER_INV_START) {
            if (!m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) {
                return empty;
            }
        } else {
            // Player-side items go to their matching equipment slot only when that slot is empty,
            // so a helmet goes to slot 0 if the NPC wears nothing there. Otherwise, and for items
            // with no head, chest, legs, feet or off-hand mapping, they go into NPC storage 6 to
            // 41.
            int equipmentIndex = getEquipmentMenuIndex(stack);
            if (equipmentIndex >= 0 && !this.f_38839_.get(equipmentIndex).m_6657_()) {
                if (!m_38903_(stack, equipmentIndex, equipmentIndex + 1, false)) {
                    return empty;
                }
            } else if (!m_38903_(stack, NPC_STORAGE_START, NPC_STORAGE_END, false)) {
                return empty;
            }
        }

        // An emptied source slot is cleared; otherwise it is only marked changed. Either way, the
        // copy taken before the move is returned.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    private static int getEquipmentMenuIndex(ItemStack stack) {
        // MAINHAND reaches default and returns -1, so shift-clicking never fills slot 5 and
        // main-hand items go to storage instead.
        EquipmentSlot slot = Mob.m_147233_(stack);
        switch (slot) {
            case HEAD:
                return 0;
            case CHEST:
                return 1;
            case LEGS:
                return 2;
            case FEET:
                return 3;
            case OFFHAND:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Slot view over one NPC equipment slot: the container passed in only satisfies the Slot
     * constructor, while reads, writes and removals go through the NPC.
     */
    private static class EquipmentSlotSlot extends Slot {
        private final SteveNPC npc;
        private final EquipmentSlot equipmentSlot;

        EquipmentSlotSlot(SteveNPC npc, Container container, int containerIndex, EquipmentSlot equipmentSlot, int x, int y) {
            super(container, containerIndex, x, y);
            this.npc = npc;
            this.equipmentSlot = equipmentSlot;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Hand slots accept any item; armour slots accept only items whose reported equipment
            // slot equals this one.
            if (equipmentSlot == EquipmentSlot.MAINHAND || equipmentSlot == EquipmentSlot.OFFHAND) {
                return true;
            }
            return Mob.m_147233_(stack) == equipmentSlot;
        }

        @Override
        public int m_6641_() {
            // Hand slots take stacks of up to 64; armour slots take a single item.
            return equipmentSlot == EquipmentSlot.MAINHAND || equipmentSlot == EquipmentSlot.OFFHAND ? 64 : 1;
        }

        @Override
        public ItemStack m_7993_() {
            return npc.m_6844_(equipmentSlot);
        }

        @Override
        public void m_5852_(ItemStack stack) {
            npc.m_8061_(equipmentSlot, stack);
            this.m_6654_();
        }

        @Override
        public ItemStack m_6201_(int amount) {
            ItemStack current = this.m_7993_();
            if (current.m_41619_()) {
                return ItemStack.f_41583_;
            }
            // Takes amount from the NPC's current stack and clears the slot when nothing is left.
            // For example, removing 3 from a stack of 3 empties the slot, while removing 1 of 3
            // leaves 2.
            ItemStack removed = current.m_41620_(amount);
            if (current.m_41619_()) {
                npc.m_8061_(equipmentSlot, ItemStack.f_41583_);
            }
            this.m_6654_();
            return removed;
        }

        /**
         * Left empty, so the m_6654_ calls in m_5852_ and m_6201_ have no effect here.
         */
        @Override
        public void m_6654_() {
        }
    }
}
