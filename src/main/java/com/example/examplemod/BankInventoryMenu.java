/*
 * A container menu that pairs a banker NPC's 54-slot bank store with the player's 27 main slots
 * and 9 hotbar slots. It also carries display data: whether the viewer may manage the banker, a
 * rent text and a rent snapshot. The server builds it directly. The client builds it from a buffer
 * whose order must match BankMenus.open: NPC entity id, manage flag, rent string, then the
 * snapshot. Menu slot indexes 0-53 are the bank, 54-80 the main inventory and 81-89 the hotbar,
 * and the shift-click logic relies on that layout.
 */
package com.example.examplemod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class BankInventoryMenu extends AbstractContainerMenu {
    private static final int BANK_SLOTS = 54;
    private static final int PLAYER_INV_START = 54;
    private static final int PLAYER_INV_END = 81;
    private static final int PLAYER_HOTBAR_END = 90;

    private final SteveNPC npc;
    private final SimpleContainer bankInventory;
    private final boolean canManage;
    private final String dailyRentText;
    private final BankRentSnapshot rentSnapshot;

    public BankInventoryMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the NPC id is read before the boolean, string
        // and snapshot. The client side starts with a fresh empty 54-slot container.
        this(containerId, playerInv, getNpcFromBuf(playerInv, buf), new SimpleContainer(BANK_SLOTS), buf.readBoolean(), buf.m_130277_(), BankRentSnapshot.decode(buf));
    }

    public BankInventoryMenu(int containerId, Inventory playerInv, SteveNPC npc,
            SimpleContainer bankInventory, boolean canManage, String dailyRentText, BankRentSnapshot rentSnapshot) {
        super((MenuType) ExampleMod.BANK_INVENTORY_MENU.get(), containerId);
        this.npc = npc;
        this.bankInventory = bankInventory;
        this.canManage = canManage;
        // Null text and a null snapshot are replaced with "" and the defaults, so the getters
        // never return null.
        this.dailyRentText = dailyRentText == null ? "" : dailyRentText;
        this.rentSnapshot = rentSnapshot == null ? BankRentSnapshot.defaults() : rentSnapshot;

        int bankLeft = 8;
        int bankTop = 18;
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 9; x++) {
                // Six rows of nine, 18 px apart; for example, container index 10 is row 1, column
                // 1, at (26, 36).
                m_38897_(new Slot(bankInventory, x + y * 9, bankLeft + x * 18, bankTop + y * 18));
            }
        }

        int playerLeft = 196;
        int playerTop = 36;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) {
                // Player inventory indexes are offset by 9 to skip the hotbar indexes 0-8; this
                // grid sits at x 196, to the right of the bank grid.
                m_38897_(new Slot(playerInv, x + y * 9 + 9, playerLeft + x * 18, playerTop + y * 18));
            }
        }

        // The hotbar sits 58 px below the top of the main rows: three rows of 18 px plus a 4 px
        // gap.
        int hotbarTop = playerTop + 58;
        for (int x = 0; x < 9; x++) {
            m_38897_(new Slot(playerInv, x, playerLeft + x * 18, hotbarTop));
        }
    }

    private static SteveNPC getNpcFromBuf(Inventory playerInv, FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        // The NPC is looked up by entity id in the player's level; a missing entity or one that is
        // not a SteveNPC aborts the menu with an exception.
        Entity entity = playerInv.f_35978_.m_9236_().m_6815_(npcId);
        if (entity instanceof SteveNPC npc) {
            return npc;
        }
        throw new IllegalStateException("Banker NPC not found: " + npcId);
    }

    public SteveNPC getNpc() {
        return this.npc;
    }

    public boolean canManage() {
        return this.canManage;
    }

    public String dailyRentText() {
        return this.dailyRentText;
    }

    public BankRentSnapshot rentSnapshot() {
        return this.rentSnapshot;
    }

    public int usedBankSlots() {
        int count = 0;
        for (int i = 0; i < BANK_SLOTS; i++) {
            // Counts occupied slots through the menu's first 54 slots, so on the client it
            // reflects the synced contents.
            if (this.f_38839_.get(i).m_6657_()) {
                count++;
            }
        }
        return count;
    }

    public boolean m_6875_(Player player) {
        // The menu stays valid only while the NPC exists and is alive and the player is within 5
        // blocks (a squared distance of 25).
        return this.npc != null && this.npc.m_6084_() && player.m_20280_(this.npc) <= 25.0D;
    }

    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < BANK_SLOTS) {
            // Bank items go to menu slots 54-89, tried from the end first because of the true
            // flag; player items go into bank slots 0-53 from the start.
            if (!m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, BANK_SLOTS, false)) {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is set to the empty stack, otherwise m_6654_ is called on it; the
        // copy taken before the move is returned.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }
}
