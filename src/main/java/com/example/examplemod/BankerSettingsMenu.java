/*
 * Container for editing a banker NPC's rent settings: one price slot for the currency item, then
 * 27 main-inventory slots and 9 hotbar slots. On the client it is built from a buffer holding the
 * NPC's entity id followed by a BankRentSnapshot; the other constructor takes both directly. The
 * price slot holds either a display-only preset copied from the snapshot or an item the player
 * placed, told apart by priceSlotFromPlayer. Clicks, double-click gathering, mode switches,
 * shift-moves and closing all consult that flag, so a preset is not handed out and a placed item
 * can go back.
 */
package com.example.examplemod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class BankerSettingsMenu extends AbstractContainerMenu {
    /**
     * Menu slot layout: 0 is the price slot, 1..27 the main inventory and 28..36 the hotbar, so 37
     * is one past the last slot.
     */
    private static final int PRICE_SLOT = 0;
    private static final int PLAYER_INV_START = 1;
    private static final int PLAYER_INV_END = 28;
    private static final int PLAYER_HOTBAR_END = 37;

    private final SteveNPC npc;
    private final SimpleContainer priceSlot = new SimpleContainer(1);
    private final BankRentSnapshot snapshot;
    private boolean priceWandMode;
    /**
     * Set once the price slot's item came from the player rather than from the snapshot preset; it
     * decides whether that item may be taken, gathered or returned.
     */
    private boolean priceSlotFromPlayer;

    public BankerSettingsMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // Reads the NPC id before the snapshot, so whoever writes the buffer must put the id
        // first.
        this(containerId, playerInv, getNpcFromBuf(playerInv, buf), BankRentSnapshot.decode(buf));
    }

    public BankerSettingsMenu(int containerId, Inventory playerInv, SteveNPC npc, BankRentSnapshot snapshot) {
        super((MenuType) ExampleMod.BANKER_SETTINGS_MENU.get(), containerId);
        this.npc = npc;
        // A null snapshot falls back to defaults, which start in price wand mode.
        this.snapshot = snapshot == null ? BankRentSnapshot.defaults() : snapshot;
        this.priceWandMode = this.snapshot.priceWandEconomy();

        // The preset comes from the snapshot's currency. It goes straight into the container, not
        // through PriceSlot, so priceSlotFromPlayer stays false; an empty currency leaves the slot
        // empty.
        ItemStack currency = this.snapshot.currency();
        if (!currency.m_41619_()) {
            currency = currency.m_41777_();
            currency.m_41764_(1);
            priceSlot.m_6836_(PRICE_SLOT, currency);
        }
        m_38897_(new PriceSlot(priceSlot, PRICE_SLOT, 34, 80));

        int playerLeft = 196;
        int playerTop = 44;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9..35 skip the nine hotbar entries; for example row 1, col 2
                // gives 2 + 9 + 9 = 20.
                int index = col + row * 9 + 9;
                m_38897_(new Slot(playerInv, index, playerLeft + col * 18, playerTop + row * 18));
            }
        }
        // 58 is three rows of 18 pixels plus a 4 pixel gap above the hotbar.
        int hotbarTop = playerTop + 58;
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInv, col, playerLeft + col * 18, hotbarTop));
        }
    }

    private static SteveNPC getNpcFromBuf(Inventory playerInv, FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        // The id is looked up in the player's level. A missing entity or one that is not a
        // SteveNPC makes menu creation fail with an exception.
        Entity entity = playerInv.f_35978_.m_9236_().m_6815_(npcId);
        if (entity instanceof SteveNPC npc) {
            return npc;
        }
        throw new IllegalStateException("Banker NPC not found: " + npcId);
    }

    public SteveNPC getNpc() {
        return npc;
    }

    public BankRentSnapshot snapshot() {
        return snapshot;
    }

    /**
     * The settings screen saves this item as the currency, not the snapshot's, so an emptied slot
     * saves an empty currency.
     */
    public ItemStack currency() {
        ItemStack stack = priceSlot.m_8020_(PRICE_SLOT);
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    /**
     * Only records the mode, so PriceSlot's check follows the screen's toggle; the slot's content
     * is left untouched.
     */
    public void setPriceWandMode(boolean priceWandMode) {
        this.priceWandMode = priceWandMode;
    }

    /**
     * Turning price wand mode on removes a price item that PriceSlot no longer accepts. Turning it
     * off, or passing a null player, changes only the flag.
     */
    public void setPriceWandMode(boolean priceWandMode, Player player) {
        this.priceWandMode = priceWandMode;
        if (!priceWandMode || player == null) {
            return;
        }
        ItemStack stack = priceSlot.m_8020_(PRICE_SLOT);
        if (stack.m_41619_() || this.f_38839_.get(PRICE_SLOT).m_5857_(stack)) {
            return;
        }
        ItemStack returned = stack.m_41777_();
        priceSlot.m_6836_(PRICE_SLOT, ItemStack.f_41583_);
        // Only the player's own item goes back (a preset is display only); what does not fit in
        // the inventory is dropped at the player.
        if (priceSlotFromPlayer && !player.m_150109_().m_36054_(returned)) {
            player.m_36176_(returned, false);
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while the NPC exists, passes m_6084_ and canManageTrades for
        // this player, and m_20280_ to it is at most 25.
        return npc != null && npc.m_6084_() && npc.canManageTrades(player) && player.m_20280_(npc) <= 25.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index == PRICE_SLOT) {
            if (!m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // Refuses when the price slot is already filled, a preset included, or when PriceSlot
            // rejects the item under the current mode.
            if (this.f_38839_.get(PRICE_SLOT).m_6657_() || !this.f_38839_.get(PRICE_SLOT).m_5857_(stack)) {
                return ItemStack.f_41583_;
            }
            ItemStack one = stack.m_41777_();
            one.m_41764_(1);
            this.f_38839_.get(PRICE_SLOT).m_5852_(one);
            priceSlotFromPlayer = true;
            stack.m_41774_(1);
        }
        // A source slot emptied by the move is set to empty; otherwise m_6654_ is called on it.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // The preset is display only: a click on it clears it instead of handing it out.
        if (slotId == PRICE_SLOT && !priceSlotFromPlayer) priceSlot.m_6836_(PRICE_SLOT, ItemStack.f_41583_);
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        // The preset is display only and is never gathered by a double-click.
        if (slot instanceof PriceSlot && !priceSlotFromPlayer) return false;
        return super.m_5882_(stack, slot);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Only the server side handles the slot's content on close, and only when the player put
        // it there; a preset is left behind with the menu.
        if (!player.m_9236_().m_5776_() && priceSlotFromPlayer) {
            m_150411_(player, priceSlot);
        }
    }

    private class PriceSlot extends Slot {
        PriceSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public int m_6641_() {
            // The price slot never holds more than one item.
            return 1;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Outside price wand mode any item can be the price. In it, the client asks its cached
            // currency list and the server asks EconomySavedData, refusing everything when m_7654_
            // gives null.
            if (!priceWandMode) {
                return true;
            }
            if (npc.m_9236_().m_5776_()) {
                return ClientEconomyCache.isCurrency(stack);
            }
            if (npc.m_9236_().m_7654_() == null) {
                return false;
            }
            return EconomySavedData.get(npc.m_9236_().m_7654_()).isCurrency(stack);
        }

        @Override
        public void m_5852_(ItemStack stack) {
            // Placing through the slot marks the item as the player's, in contrast to the
            // constructor's preset, which bypasses the slot.
            super.m_5852_(stack);
            priceSlotFromPlayer = true;
        }
    }
}
