/*
 * Container menu for editing the items an NPC quest asks to have delivered: an 18-slot grid seeded
 * from the quest, then the player's inventory and hotbar. It is built directly on the server, or
 * on the client from a buffer holding the NPC entity id and quest id. When the menu is removed on
 * the server, the grid contents and both flags are written back through QuestRewards.
 */
package com.example.examplemod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class DeliveryItemMenu extends AbstractContainerMenu {
    /**
     * Slot indices: 0-17 are the delivery grid, 18-44 the main inventory and 45-53 the hotbar; the
     * END values are exclusive.
     */
    private static final int DELIVERY_START = 0;
    private static final int DELIVERY_END = 18;
    private static final int PLAYER_INV_START = 18;
    private static final int PLAYER_HOTBAR_END = 54;

    private final SteveNPC npc;
    private final int questId;
    private final SimpleContainer deliveryContainer = new SimpleContainer(18);
    private boolean hasDeliveryItems = true;
    private boolean deliveryItemsProvided = false;

    public DeliveryItemMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // getNpcFromBuf is evaluated first, so the entity id is read before the quest id; the
        // sending side must write them in that order.
        this(containerId, playerInv, getNpcFromBuf(playerInv, buf), buf.readInt());
    }

    public DeliveryItemMenu(int containerId, Inventory playerInv, SteveNPC npc, int questId) {
        super(ExampleMod.DELIVERY_ITEM_MENU.get(), containerId);
        this.npc = npc;
        this.questId = questId;

        // If no quest matches, the grid stays empty and both flags keep their initial values.
        NpcQuest quest = QuestRewards.findQuest(npc, questId);
        if (quest != null) {
            hasDeliveryItems = true;
            deliveryItemsProvided = quest.deliveryItemsProvided;
            QuestRewards.loadDeliveryItemContainer(deliveryContainer, quest);
        }

        int deliveryLeft = 24;
        int deliveryTop = 90;
        int slot = 0;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new DeliverySlot(deliveryContainer, slot++, deliveryLeft + col * 18, deliveryTop + row * 18));
            }
        }

        int playerLeft = 260;
        int playerTop = 90;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9-35 fill the three rows; for example, row 1, col 2 gives
                // index 2 + 9 + 9 = 20 at x 296, y 108.
                m_38897_(new Slot(playerInv, col + row * 9 + 9, playerLeft + col * 18, playerTop + row * 18));
            }
        }
        int hotbarTop = playerTop + 58;
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInv, col, playerLeft + col * 18, hotbarTop));
        }
    }

    private static SteveNPC getNpcFromBuf(Inventory playerInv, FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        Entity e = playerInv.f_35978_.m_9236_().m_6815_(npcId);
        if (e instanceof SteveNPC npc) {
            return npc;
        }
        // Opening fails outright on the client if the id does not resolve to a SteveNPC in the
        // player's level.
        throw new IllegalStateException("SteveNPC not found: " + npcId);
    }

    public SteveNPC getNpc() {
        return npc;
    }

    public int getQuestId() {
        return questId;
    }

    public boolean hasDeliveryItems() {
        return hasDeliveryItems;
    }

    public void setHasDeliveryItems(boolean hasDeliveryItems) {
        this.hasDeliveryItems = hasDeliveryItems;
    }

    public boolean isDeliveryItemsProvided() {
        return deliveryItemsProvided;
    }

    public void setDeliveryItemsProvided(boolean deliveryItemsProvided) {
        this.deliveryItemsProvided = deliveryItemsProvided;
    }

    public void setProvidedMode(boolean providedMode) {
        setDeliveryItemsProvided(providedMode);
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays usable only while the NPC is present, m_6084_ holds, the player may
        // manage its trades, and m_20280_ to it is at most 25.0.
        return npc != null && npc.m_6084_() && npc.canManageTrades(player) && player.m_20280_(npc) <= 25.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Shift-click moves grid items into the player slots and player items into the grid; if
        // nothing moves, an empty stack is returned.
        if (index < DELIVERY_END) {
            if (!m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, DELIVERY_START, DELIVERY_END, false)) {
            return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Saving runs only on the logical server, so the client copy of the menu never writes
        // quest data.
        if (!player.m_9236_().m_5776_()) {
            QuestRewards.saveDeliveryItems(npc, questId, hasDeliveryItems, deliveryItemsProvided, deliveryContainer);
        }
    }

    private static class DeliverySlot extends Slot {
        DeliverySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }
    }
}
