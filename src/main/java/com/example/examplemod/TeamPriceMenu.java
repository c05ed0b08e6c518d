/*
 * Container menu with three price slots filled from TeamManager's stored price items, followed by
 * the player's 27 main inventory slots and 9 hotbar slots. Shift-click moves stacks between the
 * price slots and the player slots. m_6875_ accepts only a non-null player for whom m_20310_(2) is
 * true. On close on the server, the price slots are saved to TeamManager unless cancelSave was
 * called earlier.
 */
package com.example.examplemod;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for editing the team price items.
 */
public class TeamPriceMenu extends AbstractContainerMenu {
    /**
     * Menu slot indices: 0-2 price, 3-29 main inventory, 30-38 hotbar; PLAYER_HOTBAR_END (39) is
     * an exclusive end.
     */
    private static final int PRICE_SLOTS = 3;
    private static final int PRICE_START = 0;
    private static final int PLAYER_INV_START = PRICE_SLOTS;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    private static final int PLAYER_HOTBAR_END = PLAYER_INV_END + 9;

    private final SimpleContainer priceContainer = new SimpleContainer(PRICE_SLOTS);
    private boolean cancelled;

    public TeamPriceMenu(int containerId, Inventory playerInv) {
        super((MenuType) ExampleMod.TEAM_PRICE_MENU.get(), containerId);
        TeamManager.loadPriceContainer(priceContainer);

        int priceLeft = 36;
        int priceTop = 58;
        for (int i = 0; i < PRICE_SLOTS; i++) this.m_38897_(new PriceSlot(priceContainer, i, priceLeft + i * 22, priceTop));

        int playerLeft = 168;
        int playerTop = 58;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9-35 fill the rows in order; row 1, column 0 maps to index 18.
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, playerLeft + col * 18, playerTop + row * 18));
            }
        }
        // The hotbar uses inventory indices 0-8, 58 px below the top row: three 18 px rows plus a
        // 4 px gap.
        int hotbarTop = playerTop + 58;
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInv, col, playerLeft + col * 18, hotbarTop));
        }
    }

    /**
     * Must be called before the menu closes for m_6877_ to take the price items back instead of
     * saving.
     */
    public void cancelSave() { this.cancelled = true; }

    @Override
    public boolean m_6875_(Player player) {
        return player != null && player.m_20310_(2);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Price stacks go to the player slots searched from the end (the true flag), and player
        // stacks fill the price slots forward. When m_38903_ reports failure, the empty stack is
        // returned.
        if (index < PRICE_SLOTS) {
            if (!this.m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) return ItemStack.f_41583_;
        } else {
            if (!this.m_38903_(stack, PRICE_START, PRICE_SLOTS, false)) return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Saves only on the server side, and only when the edit was not cancelled. A cancelled
        // edit takes back the stored price items the slots handed out and returns the rest, the
        // player's own items, so nothing is lost or duplicated.
        if (player.m_9236_().m_5776_()) return;
        if (!cancelled) {
            TeamManager.savePriceContainer(priceContainer);
        } else {
            for (ItemStack price : TeamManager.priceStacks()) {
                player.m_150109_().m_36022_(stack -> ItemStack.m_150942_(stack, price), price.m_41613_(), priceContainer);
            }
            m_150411_(player, priceContainer);
        }
    }

    /**
     * Adds no behaviour to Slot; it only gives the price slots their own type.
     */
    private static class PriceSlot extends Slot {
        PriceSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }
    }
}
