/*
 * Configures a quest's bring-back items on an NPC, either as a two-row grid of items to hand over
 * directly or as up to nine cost-to-result exchange rows. Config slots hold ghost copies: clicks
 * and shift-clicks copy the player's stack in without removing it, and ModeSlot blocks ordinary
 * pickup. Each exchange row stores a one-item stack in its container, while the wanted quantity
 * lives in a parallel count array that the getters merge back in. Slot visibility comes from
 * lambdas that read exchangeMode and visibleExchangeRows, so changing those fields shows or hides
 * slots without rebuilding the menu. Take-mode items are saved when the menu closes on the server.
 */
package com.example.examplemod;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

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

public class BringBackItemMenu extends AbstractContainerMenu {
    /**
     * Menu slot indices are 0–17 for direct take, 18–26 for exchange cost, 27–35 for exchange
     * result and 36–71 for the player inventory followed by the hotbar. The order in which the
     * constructor adds slots must match these ranges.
     */
    private static final int DIRECT_TAKE_START = 0;
    private static final int DIRECT_TAKE_END = DIRECT_TAKE_START + 18;
    private static final int EXCHANGE_COST_START = DIRECT_TAKE_END;
    private static final int EXCHANGE_COST_END = EXCHANGE_COST_START + 9;
    private static final int EXCHANGE_RESULT_START = EXCHANGE_COST_END;
    private static final int EXCHANGE_RESULT_END = EXCHANGE_RESULT_START + 9;
    private static final int PLAYER_INV_START = EXCHANGE_RESULT_END;
    private static final int PLAYER_HOTBAR_END = PLAYER_INV_START + 36;

    public static final int MAX_EXCHANGE_ROWS = 9;

    private final SteveNPC npc;
    private final int questId;
    /**
     * The exchange containers have 18 slots like the take container, but only slots 0–8 of each
     * are bound to menu slots.
     */
    private final SimpleContainer directTakeContainer = new SimpleContainer(18);
    private final SimpleContainer exchangeCostContainer = new SimpleContainer(18);
    private final SimpleContainer exchangeResultContainer = new SimpleContainer(18);
    /**
     * These arrays hold the real quantity for each exchange row, because the containers keep
     * one-item stacks. Entries default to 1, and the setters never store less than 1.
     */
    private final int[] exchangeCostCounts = new int[MAX_EXCHANGE_ROWS];
    private final int[] exchangeResultCounts = new int[MAX_EXCHANGE_ROWS];
    private boolean exchangeMode = false;
    /**
     * Rows 0 to visibleExchangeRows-1 are active, and this value is kept within
     * 1..MAX_EXCHANGE_ROWS.
     */
    private int visibleExchangeRows = 1;

    /**
     * This is the client-side constructor. Java evaluates arguments left to right, so the NPC
     * entity id is read before the quest id, and the sender must write them in that order.
     */
    public BringBackItemMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, getNpcFromBuf(playerInv, buf), buf.readInt());
    }

    public BringBackItemMenu(int containerId, Inventory playerInv, SteveNPC npc, int questId) {
        super((MenuType) ExampleMod.BRING_BACK_ITEM_MENU.get(), containerId);
        this.npc = npc;
        this.questId = questId;
        Arrays.fill(exchangeCostCounts, 1);
        Arrays.fill(exchangeResultCounts, 1);

        // If no matching quest is found, the menu starts in take mode with empty containers,
        // counts of 1 and one visible row.
        NpcQuest quest = QuestRewards.findQuest(npc, questId);
        if (quest != null) {
            this.exchangeMode = quest.bringBackExchange;
            QuestRewards.loadBringBackItemContainer(directTakeContainer, exchangeCostContainer, exchangeResultContainer, quest);
            loadConfiguredCounts(quest);
            // Every row up to the last filled one is shown; for example, items only in row 3 give
            // 4 visible rows. An empty configuration still shows one row.
            this.visibleExchangeRows = Math.max(1, Math.min(MAX_EXCHANGE_ROWS, highestUsedExchangeRow() + 1));
        }

        int takeLeft = 18;
        int takeTop = 92;
        int slot = 0;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                // Take slots are active only in take mode, and the supplier is re-read on every
                // check.
                this.m_38897_(new ModeSlot(directTakeContainer, slot++, takeLeft + col * 18, takeTop + row * 18,
                        () -> !exchangeMode));
            }
        }

        for (int row = 0; row < MAX_EXCHANGE_ROWS; row++) {
            int y = 74 + row * 24;
            final int r = row;
            // Exchange slots sit at fixed y = 74 + row*24. Inactive rows are hidden instead of
            // removed, so slot indices stay stable.
            this.m_38897_(new ModeSlot(exchangeCostContainer, row, 32, y, () -> exchangeMode && r < visibleExchangeRows));
        }
        for (int row = 0; row < MAX_EXCHANGE_ROWS; row++) {
            int y = 74 + row * 24;
            final int r = row;
            this.m_38897_(new ModeSlot(exchangeResultContainer, row, 138, y, () -> exchangeMode && r < visibleExchangeRows));
        }

        int playerLeft = 260;
        int playerTop = 92;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // The main player inventory uses container indices 9–35, with hotbar slots 0–8 on
                // the row below, matching the index constants.
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, playerLeft + col * 18, playerTop + row * 18));
            }
        }
        int hotbarTop = playerTop + 58;
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInv, col, playerLeft + col * 18, hotbarTop));
        }
    }

    /**
     * Copies positive counts from the quest's saved row lists. Missing, null or non-positive
     * entries keep the default of 1, and entries after row 8 are ignored.
     */
    private void loadConfiguredCounts(NpcQuest quest) {
        if (quest == null) return;
        for (int i = 0; i < MAX_EXCHANGE_ROWS; i++) {
            if (quest.bringBackExchangeItems != null && i < quest.bringBackExchangeItems.size()) {
                RewardStackData data = quest.bringBackExchangeItems.get(i);
                if (data != null && data.count > 0) exchangeCostCounts[i] = data.count;
            }
            if (quest.bringBackExchangeResultItems != null && i < quest.bringBackExchangeResultItems.size()) {
                RewardStackData data = quest.bringBackExchangeResultItems.get(i);
                if (data != null && data.count > 0) exchangeResultCounts[i] = data.count;
            }
        }
    }

    /**
     * Returns the last row index where either side has an item, or 0 if none do. A result of 0
     * therefore can't tell an empty config from one filled only in row 0.
     */
    private int highestUsedExchangeRow() {
        int highest = 0;
        for (int i = 0; i < MAX_EXCHANGE_ROWS; i++) {
            if (!exchangeCostContainer.m_8020_(i).m_41619_()
                    || !exchangeResultContainer.m_8020_(i).m_41619_()) {
                highest = i;
            }
        }
        return highest;
    }

    /**
     * Looks the entity up by id in the player's level and throws if it is absent or not a
     * SteveNPC, so opening fails instead of producing a menu with no NPC.
     */
    private static SteveNPC getNpcFromBuf(Inventory playerInv, FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        Entity e = playerInv.f_35978_.m_9236_().m_6815_(npcId);
        if (e instanceof SteveNPC) return (SteveNPC) e;
        throw new IllegalStateException("SteveNPC not found: " + npcId);
    }

    public SteveNPC getNpc() { return npc; }
    public int getQuestId() { return questId; }
    public boolean isExchangeMode() { return exchangeMode; }

    /**
     * Turning exchange mode on recalculates the visible rows from the filled rows. Turning it off
     * keeps the current row count and leaves the exchange contents in place.
     */
    public void setExchangeMode(boolean exchangeMode) {
        this.exchangeMode = exchangeMode;
        if (exchangeMode) {
            this.visibleExchangeRows = Math.max(1, Math.min(MAX_EXCHANGE_ROWS, highestUsedExchangeRow() + 1));
        }
    }

    public int getVisibleExchangeRows() { return visibleExchangeRows; }

    public boolean addExchangeRow() {
        if (!exchangeMode || visibleExchangeRows >= MAX_EXCHANGE_ROWS) return false;
        visibleExchangeRows++;
        return true;
    }

    /**
     * Clears both stacks of the last visible row and resets its counts, so a hidden row never
     * keeps old config that a later addExchangeRow would show again.
     */
    public boolean removeExchangeRow() {
        if (!exchangeMode || visibleExchangeRows <= 1) return false;
        int row = visibleExchangeRows - 1;
        exchangeCostContainer.m_6836_(row, ItemStack.f_41583_);
        exchangeResultContainer.m_6836_(row, ItemStack.f_41583_);
        exchangeCostCounts[row] = 1;
        exchangeResultCounts[row] = 1;
        visibleExchangeRows--;
        return true;
    }

    /**
     * Clamps the value to 1..9. When shrinking, the rows being hidden are wiped; for example,
     * going from 5 visible rows to 2 clears rows 2, 3 and 4. Growing reveals rows with their
     * current contents.
     */
    public void setVisibleExchangeRows(int rows) {
        int next = Math.max(1, Math.min(MAX_EXCHANGE_ROWS, rows));
        if (next < visibleExchangeRows) {
            for (int i = next; i < visibleExchangeRows && i < MAX_EXCHANGE_ROWS; i++) {
                exchangeCostContainer.m_6836_(i, ItemStack.f_41583_);
                exchangeResultContainer.m_6836_(i, ItemStack.f_41583_);
                exchangeCostCounts[i] = 1;
                exchangeResultCounts[i] = 1;
            }
        }
        visibleExchangeRows = next;
    }

    /**
     * Returns a copy of the stored ghost item with its count replaced by the row's configured
     * count, so one stored diamond with count 16 comes back as 16. An empty slot stays empty.
     */
    public ItemStack getExchangeCostStack(int row) {
        if (row < 0 || row >= exchangeCostContainer.m_6643_()) return ItemStack.f_41583_;
        ItemStack stack = exchangeCostContainer.m_8020_(row).m_41777_();
        if (!stack.m_41619_()) stack.m_41764_(getCostCount(row));
        return stack;
    }

    public ItemStack getExchangeResultStack(int row) {
        if (row < 0 || row >= exchangeResultContainer.m_6643_()) return ItemStack.f_41583_;
        ItemStack stack = exchangeResultContainer.m_8020_(row).m_41777_();
        if (!stack.m_41619_()) stack.m_41764_(getResultCount(row));
        return stack;
    }

    public void setExchangeCostStack(int row, ItemStack stack) {
        setContainerStack(exchangeCostContainer, row, stack);
    }

    public void setExchangeResultStack(int row, ItemStack stack) {
        setContainerStack(exchangeResultContainer, row, stack);
    }

    /**
     * Stores a one-item copy and moves the stack's own count into the count array; for example, a
     * stack of 16 is kept as 1 item with count 16. A null or empty stack clears the slot and
     * resets the count to 1.
     */
    private void setContainerStack(SimpleContainer container, int row, ItemStack stack) {
        if (row < 0 || row >= container.m_6643_()) return;
        ItemStack copy = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        int configuredCount = copy.m_41619_() ? 1 : Math.max(1, copy.m_41613_());
        if (!copy.m_41619_()) copy.m_41764_(1);
        container.m_6836_(row, copy);
        if (container == exchangeCostContainer) exchangeCostCounts[row] = configuredCount;
        else if (container == exchangeResultContainer) exchangeResultCounts[row] = configuredCount;
        container.m_6596_();
    }

    public int getCostCount(int row) {
        return row >= 0 && row < exchangeCostCounts.length ? Math.max(1, exchangeCostCounts[row]) : 1;
    }

    public int getResultCount(int row) {
        return row >= 0 && row < exchangeResultCounts.length ? Math.max(1, exchangeResultCounts[row]) : 1;
    }

    public void setExchangeCostCount(int row, int count) {
        setContainerStackCount(exchangeCostContainer, row, count);
    }

    public void setExchangeResultCount(int row, int count) {
        setContainerStackCount(exchangeResultContainer, row, count);
    }

    /**
     * Changes only the count array, clamped to at least 1, and leaves the stored item as it is.
     * The container is marked changed in either case.
     */
    private void setContainerStackCount(SimpleContainer container, int row, int count) {
        if (row < 0 || row >= container.m_6643_()) return;
        if (container == exchangeCostContainer) exchangeCostCounts[row] = Math.max(1, count);
        else if (container == exchangeResultContainer) exchangeResultCounts[row] = Math.max(1, count);
        container.m_6596_();
    }

    /**
     * True for the take, cost and result slots, which are all the slots before the player
     * inventory.
     */
    private boolean isConfigSlotIndex(int slotId) {
        return slotId >= DIRECT_TAKE_START && slotId < PLAYER_INV_START;
    }

    @Override
    public boolean m_6875_(Player player) {
        return npc != null && npc.m_6084_() && npc.canManageTrades(player) && player.m_20280_(npc) <= 25.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6659_() || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        if (index < PLAYER_INV_START) {
            slot.m_5852_(ItemStack.f_41583_);
            slot.m_6654_();
            return ItemStack.f_41583_;
        }
        ItemStack copy = stack.m_41777_();
        int targetStart = exchangeMode ? EXCHANGE_COST_START : DIRECT_TAKE_START;
        int targetEnd = exchangeMode ? EXCHANGE_COST_END : DIRECT_TAKE_END;
        for (int i = targetStart; i < targetEnd && i < this.f_38839_.size(); i++) {
            Slot target = this.f_38839_.get(i);
            if (target == null || !target.m_6659_() || target.m_6657_()) continue;
            target.m_5852_(copy);
            target.m_6654_();
            break;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId >= 0 && slotId < this.f_38839_.size() && isConfigSlotIndex(slotId)) {
            Slot slot = this.f_38839_.get(slotId);
            if (slot == null || !slot.m_6659_() || clickType == ClickType.SWAP) return;
            if (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) {
                ItemStack carried = this.m_142621_();
                if (carried.m_41619_()) {
                    slot.m_5852_(ItemStack.f_41583_);
                    slot.m_6654_();
                    return;
                }
                ItemStack ghost = carried.m_41777_();
                if (button == 1) ghost.m_41764_(1);
                slot.m_5852_(ghost);
                slot.m_6654_();
                return;
            }
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public void m_6877_(Player player) {
        // Only take-mode items are saved here, and only on the server side. Exchange configuration
        // reaches the server through the settings screen's packets.
        super.m_6877_(player);
        if (!player.m_9236_().m_5776_() && !exchangeMode) {
            QuestRewards.saveBringBackItems(npc, questId, false, directTakeContainer,
                    exchangeCostContainer, exchangeResultContainer, exchangeCostCounts, exchangeResultCounts);
        }
    }

    /**
     * A slot whose visibility comes from a supplier and whose item can't be picked up normally; a
     * null supplier means the slot is always active. The menu's click override changes its
     * contents.
     */
    private static class ModeSlot extends Slot {
        private final BooleanSupplier active;

        ModeSlot(Container container, int slot, int x, int y,
                 BooleanSupplier active) {
            super(container, slot, x, y);
            this.active = active;
        }

        @Override
        public boolean m_6659_() {
            return active == null || active.getAsBoolean();
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }
    }
}
