/*
 * Container menu for editing the quest items of one quest on a SteveNPC. Slots 0–17 hold those
 * items in a 2×9 grid, slots 18–44 show the player's main inventory and slots 45–53 the hotbar.
 * The quest's current items load into a SimpleContainer on creation. When the menu is removed
 * server-side, the container and the hasQuestItems flag are saved back through QuestRewards. The
 * screen-side constructor rebuilds the NPC and quest id from the open request's buffer.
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

public class QuestItemMenu extends AbstractContainerMenu {
    /**
     * Slot index bounds; END values are exclusive, matching the order in which slots are added
     * below.
     */
    private static final int QUEST_ITEM_START = 0;
    private static final int QUEST_ITEM_END = 18;
    private static final int PLAYER_INV_START = 18;
    private static final int PLAYER_INV_END = 45;
    private static final int PLAYER_HOTBAR_END = 54;

    private final SteveNPC npc;
    private final int questId;
    private final SimpleContainer questItemContainer = new SimpleContainer(18);
    /**
     * Stays true when no quest is found for the id.
     */
    private boolean hasQuestItems = true;

    public QuestItemMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the NPC id is read before the quest id. The
        // sender must write them in that order.
        this(containerId, playerInv, getNpcFromBuf(playerInv, buf), buf.readInt());
    }

    public QuestItemMenu(int containerId, Inventory playerInv, SteveNPC npc, int questId) {
        super(ExampleMod.QUEST_ITEM_MENU.get(), containerId);
        this.npc = npc;
        this.questId = questId;

        // With no matching quest the container stays empty.
        NpcQuest quest = QuestRewards.findQuest(npc, questId);
        if (quest != null) {
            this.hasQuestItems = quest.hasQuestItems;
            QuestRewards.loadQuestItemContainer(this.questItemContainer, quest);
        }

        int questItemLeft = 24;
        int questItemTop = 58;
        int slot = 0;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new QuestItemSlot(this.questItemContainer, slot++, questItemLeft + col * 18, questItemTop + row * 18));
            }
        }

        int playerLeft = 244;
        int playerTop = 58;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 fill rows one to three, e.g. row 1, col 0 uses index 18.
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
        // An unknown or non-NPC entity id aborts menu creation with an exception.
        throw new IllegalStateException("SteveNPC not found: " + npcId);
    }

    public SteveNPC getNpc() {
        return this.npc;
    }

    public int getQuestId() {
        return this.questId;
    }

    public void setHasQuestItems(boolean hasQuestItems) {
        this.hasQuestItems = hasQuestItems;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays open only while the NPC exists, passes m_6084_ and canManageTrades, and
        // m_20280_ to it is at most 25.0.
        return this.npc != null && this.npc.m_6084_()
                && this.npc.canManageTrades(player)
                && player.m_20280_(this.npc) <= 25.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // A quick move from a quest slot goes into the player slots 18–53, filled from the end. A
        // move from a player slot goes into the quest slots. An empty return stops the caller
        // repeating the move.
        if (index < QUEST_ITEM_END) {
            if (!this.m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else {
            if (!this.m_38903_(stack, QUEST_ITEM_START, QUEST_ITEM_END, false)) {
                return ItemStack.f_41583_;
            }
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
        // Saving is skipped when the level passes m_5776_, so only one side writes the quest
        // items.
        if (!player.m_9236_().m_5776_()) {
            QuestRewards.saveQuestItems(this.npc, this.questId, this.hasQuestItems, this.questItemContainer);
        }
    }

    /**
     * Adds nothing to Slot, so quest slots accept and give up items like any other slot.
     */
    private static class QuestItemSlot extends Slot {
        QuestItemSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }
    }
}
