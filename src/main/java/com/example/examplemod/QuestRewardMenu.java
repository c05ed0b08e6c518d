/*
 * Container menu for editing one quest's reward items and delivery flags on an NPC. Construction
 * looks up the quest and copies its hasReward, rewardOnReturn and teamShareReward flags and its
 * items. It then adds 18 reward slots (indices 0–17), 27 main inventory slots (18–44) and 9 hotbar
 * slots (45–53), and the index constants and shift-click routing depend on that order. The two
 * delivery flags can be changed through setters while the menu is open. When the menu is removed
 * on the non-client side, the flags and container contents are written back through
 * QuestRewards.saveQuestRewards.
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

public class QuestRewardMenu extends AbstractContainerMenu {
    private static final int REWARD_START = 0;
    private static final int REWARD_END = 18;
    private static final int PLAYER_INV_START = 18;
    private static final int PLAYER_INV_END = 45;
    private static final int PLAYER_HOTBAR_END = 54;

    private final SteveNPC npc;
    private final int questId;
    private final SimpleContainer rewardContainer = new SimpleContainer(QuestRewards.REWARD_SLOTS);
    private boolean rewardOnReturn = true;
    private boolean teamShareReward = false;
    private boolean hasReward = true;

    public QuestRewardMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the buffer must carry the NPC entity id
        // before the quest id.
        this(containerId, playerInv, getNpcFromBuf(playerInv, buf), buf.readInt());
    }

    public QuestRewardMenu(int containerId, Inventory playerInv, SteveNPC npc, int questId) {
        super(ExampleMod.QUEST_REWARD_MENU.get(), containerId);
        this.npc = npc;
        this.questId = questId;

        // If no quest matches, the default flags above stay and the reward container starts empty,
        // and closing the menu still saves them under questId.
        NpcQuest quest = QuestRewards.findQuest(npc, questId);
        if (quest != null) {
            this.hasReward = quest.hasReward;
            this.rewardOnReturn = quest.rewardOnReturn;
            this.teamShareReward = quest.teamShareReward;
            QuestRewards.loadRewardContainer(rewardContainer, quest);
        }

        // The reward grid is 2 rows of 9 starting at x 24, y 90, with slots 18 pixels apart.
        // QuestRewardSettingsScreen draws its slot frames at these same positions, so both must
        // change together.
        int rewardLeft = 24;
        int rewardTop = 90;
        int slot = 0;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new RewardSlot(rewardContainer, slot++,
                        rewardLeft + col * 18, rewardTop + row * 18));
            }
        }

        int playerLeft = 260;
        int playerTop = 90;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the main rows. For example, row 1, column 2 uses
                // index 2 + 9 + 9 = 20.
                m_38897_(new Slot(playerInv, col + row * 9 + 9,
                        playerLeft + col * 18, playerTop + row * 18));
            }
        }
        // Adding 58 puts the hotbar at y 148, below the three main rows that end at 90 + 3 × 18 =
        // 144.
        int hotbarTop = playerTop + 58;
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInv, col, playerLeft + col * 18, hotbarTop));
        }
    }

    private static SteveNPC getNpcFromBuf(Inventory playerInv, FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        Entity e = playerInv.f_35978_.m_9236_().m_6815_(npcId);
        if (e instanceof SteveNPC npc) return npc;
        // A missing or non-SteveNPC entity makes construction fail outright instead of producing a
        // menu with a null NPC.
        throw new IllegalStateException("SteveNPC not found: " + npcId);
    }

    public SteveNPC getNpc() {
        return npc;
    }

    public int getQuestId() {
        return questId;
    }

    public boolean isRewardOnReturn() {
        return rewardOnReturn;
    }

    public void setRewardOnReturn(boolean rewardOnReturn) {
        this.rewardOnReturn = rewardOnReturn;
    }

    public boolean isTeamShareReward() {
        return teamShareReward;
    }

    public void setTeamShareReward(boolean teamShareReward) {
        this.teamShareReward = teamShareReward;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays open only while the NPC exists, is alive, lets this player manage trades,
        // and the player's distance value to it is at most 25.0.
        return npc != null && npc.m_6084_() && npc.canManageTrades(player) && player.m_20280_(npc) <= 25.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Reward slots (0–17) move into player slots 18–53, filling from the end first. Player
        // slots move into the reward slots. If nothing can move, an empty stack ends the
        // shift-click.
        if (index < PLAYER_INV_START) {
            if (!this.m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) return ItemStack.f_41583_;
        } else if (!this.m_38903_(stack, REWARD_START, REWARD_END, false)) {
            return ItemStack.f_41583_;
        }
        // The merge changes the stack in place, so an emptied slot is cleared and any other slot
        // is marked changed. The copy returned is the stack as it was before the move.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // The save is skipped when m_5776_ reports true, so it runs only from the menu on the
        // other side.
        if (!player.m_9236_().m_5776_()) {
            QuestRewards.saveQuestRewards(npc, questId, hasReward, rewardOnReturn, teamShareReward, rewardContainer);
        }
    }

    private static class RewardSlot extends Slot {
        RewardSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }
    }
}
