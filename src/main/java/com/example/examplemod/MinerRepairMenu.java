/*
 * Runs a repair bench in a container menu tied to an NPC. A damaged tool in the input slot
 * produces a fully repaired single copy in the output slot, and the player may take that copy only
 * once the three payment slots cover the tier price. All five work slots share one container whose
 * change hook recomputes the output, and two flags guard that hook against re-entry and against
 * rebuilding during close. Prices come from the NPC's repair snapshot, either as a count of one
 * currency item or as a base value summed through the economy data, which a client cache answers
 * on the client.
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

public class MinerRepairMenu extends AbstractContainerMenu {
    /**
     * Menu slot indices are 0 input, 1 output, 2 to 4 payment (end exclusive), 5 to 31 the 27 main
     * inventory slots and 32 to 40 the hotbar. Shift-click moves treat the player range as [5,
     * 41).
     */
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    private static final int PAYMENT_START = 2;
    private static final int PAYMENT_END = 5;
    private static final int PLAYER_INV_START = 5;
    private static final int PLAYER_INV_END = 32;
    private static final int PLAYER_HOTBAR_END = 41;

    private final SteveNPC npc;
    /**
     * Every content change in the work container recomputes the output, unless the change came
     * from an output write itself or the menu is closing.
     */
    private final SimpleContainer work = new SimpleContainer(5) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            if (!updatingResult && !closing) {
                updateResult();
            }
        }
    };
    /**
     * Set while updateResult or the close path writes the output slot, so that write does not
     * start another recompute.
     */
    private boolean updatingResult;
    /**
     * Once the close path sets it, it stays set and blocks all further output rebuilding.
     */
    private boolean closing;

    public MinerRepairMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        // Client-side constructor: the buffer must begin with the NPC's entity id written as an
        // int.
        this(containerId, playerInventory, getNpcFromBuf(playerInventory, buf));
    }

    public MinerRepairMenu(int containerId, Inventory playerInventory, SteveNPC npc) {
        super(ExampleMod.MINER_REPAIR_MENU.get(), containerId);
        this.npc = npc;

        this.m_38897_(new RepairInputSlot(this.work, INPUT_SLOT, 48, 55));
        this.m_38897_(new RepairOutputSlot(this.work, OUTPUT_SLOT, 240, 55));
        this.m_38897_(new PaymentSlot(this.work, 2, 102, 104));
        this.m_38897_(new PaymentSlot(this.work, 3, 130, 104));
        this.m_38897_(new PaymentSlot(this.work, 4, 158, 104));

        int playerLeft = 320;
        int playerTop = 44;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 form the three main rows. The order in which slots are
                // added must stay in step with the index constants above.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, playerLeft + col * 18, playerTop + row * 18));
            }
        }
        // 58 is three 18-pixel rows plus a 4-pixel gap, which puts the hotbar at y 102.
        int hotbarTop = playerTop + 58;
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, playerLeft + col * 18, hotbarTop));
        }
        // Fills the output at once from whatever the input holds at construction.
        updateResult();
    }

    private static SteveNPC getNpcFromBuf(Inventory playerInventory, FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        // Looks the id up in the player's own level. A missing id, or one that belongs to another
        // entity type, throws, so the menu cannot open without its NPC.
        Entity entity = playerInventory.f_35978_.m_9236_().m_6815_(npcId);
        if (entity instanceof SteveNPC npc) {
            return npc;
        }
        throw new IllegalStateException("Miner NPC not found: " + npcId);
    }

    public SteveNPC getNpc() {
        return this.npc;
    }

    public ItemStack input() {
        return this.work.m_8020_(INPUT_SLOT);
    }

    public String costText() {
        // Shows "-" when the NPC is null, the level has no server, or the input is empty.
        if (this.npc == null || this.npc.m_9236_().m_7654_() == null || input().m_41619_()) {
            return "-";
        }
        return this.npc.formatMinerRepairCost(input(), EconomySavedData.get(this.npc.m_9236_().m_7654_()));
    }

    @Override
    public boolean m_6875_(Player player) {
        // Compares a squared distance, so the player must stay within 5 blocks of a living NPC.
        return this.npc != null && this.npc.m_6084_() && player.m_20280_(this.npc) <= 25.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        if (index == OUTPUT_SLOT) {
            // The repaired copy moves into the player inventory, hotbar end first. It counts as
            // taken only after that move succeeds, and taking it charges the payment and consumes
            // the input.
            if (!this.m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
            slot.m_142406_(player, stack);
        } else if (index == INPUT_SLOT || (index >= PAYMENT_START && index < PAYMENT_END)) {
            // Input and payment items go back to the player's inventory, hotbar end first.
            if (!this.m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (stack.m_41763_() && stack.m_41773_() > 0 && !this.f_38839_.get(INPUT_SLOT).m_6657_()) {
            // Damaged items from the player inventory go to the empty input slot first
            if (!this.m_38903_(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(stack, PAYMENT_START, PAYMENT_END, false)) {
            return ItemStack.f_41583_;
        }

        // An emptied slot is cleared; otherwise the slot is marked changed so the container hook
        // can refresh the output.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        // On the server, the output preview is cleared before the work container is passed back
        // for the player. The closing flag stays set so that this clear and the later removals
        // cannot rebuild the preview.
        if (!player.m_9236_().m_5776_()) {
            this.closing = true;
            this.updatingResult = true;
            this.work.m_6836_(OUTPUT_SLOT, ItemStack.f_41583_);
            this.updatingResult = false;
            this.m_150411_(player, this.work);
        }
        super.m_6877_(player);
    }

    private void updateResult() {
        if (this.closing) {
            return;
        }
        this.updatingResult = true;
        ItemStack input = this.work.m_8020_(INPUT_SLOT);
        // Only a damaged, damageable stack yields a result; anything else clears the output.
        if (input.m_41619_() || !input.m_41763_() || input.m_41773_() <= 0) {
            this.work.m_6836_(OUTPUT_SLOT, ItemStack.f_41583_);
            this.updatingResult = false;
            return;
        }
        // The result is a one-item copy at damage 0. For example, a pick at 120 damage shows a
        // count-1 pick at 0 damage, while the input keeps its own stack.
        ItemStack repaired = input.m_41777_();
        repaired.m_41764_(1);
        repaired.m_41721_(0);
        this.work.m_6836_(OUTPUT_SLOT, repaired);
        this.updatingResult = false;
    }

    /**
     * In economy mode, the base values of currency items in slots 2 to 4 are summed and compared
     * with the tier's value. Otherwise only stacks with the same item and tags as the tier
     * currency are counted; for example, tier amount 5 with stacks of 3 and 2 passes.
     */
    private boolean hasEnoughPayment() {
        MinerRepairSnapshot snapshot = this.npc.getMinerRepairSnapshot();
        if (snapshot.priceWandEconomy()) {
            long paid = 0L;
            for (int i = PAYMENT_START; i < PAYMENT_END; i++) {
                ItemStack payment = this.work.m_8020_(i);
                if (payment.m_41619_() || !isCurrency(payment)) {
                    continue;
                }
                // Saturates, so very large values cannot wrap to a negative total.
                paid = saturatedAdd(paid, baseValue(payment, payment.m_41613_()));
            }
            return paid >= repairCostBase(snapshot);
        }
        MinerRepairSnapshot.RepairTier tier = snapshot.tierForDamagePercent(
                MinerRepairSnapshot.profileForTool(this.work.m_8020_(INPUT_SLOT)),
                damagePercent(this.work.m_8020_(INPUT_SLOT))
        );
        int found = 0;
        for (int i = PAYMENT_START; i < PAYMENT_END; i++) {
            ItemStack payment = this.work.m_8020_(i);
            if (payment.m_41619_() || !ItemStack.m_150942_(payment, tier.currency())) {
                continue;
            }
            found += payment.m_41613_();
        }
        return found >= tier.amount();
    }

    /**
     * Returns 0 for an undamaged input or a tier whose currency is empty. In economy mode, the
     * tier's currency and amount are converted to a base value.
     */
    private long repairCostBase(MinerRepairSnapshot snapshot) {
        ItemStack input = this.work.m_8020_(INPUT_SLOT);
        if (input.m_41619_() || !input.m_41763_() || input.m_41773_() <= 0) {
            return 0L;
        }
        MinerRepairSnapshot.RepairTier tier = snapshot.tierForDamagePercent(
                MinerRepairSnapshot.profileForTool(input),
                damagePercent(input)
        );
        if (tier.currency().m_41619_()) {
            return 0L;
        }
        return snapshot.priceWandEconomy() ? baseValue(tier.currency(), tier.amount()) : Math.max(1, tier.amount());
    }

    /**
     * The client reads currency rules from its cache and the server from its saved economy data.
     * With no server reachable, the answer is false.
     */
    private boolean isCurrency(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        if (this.npc.m_9236_().m_5776_()) {
            return ClientEconomyCache.isCurrency(stack);
        }
        if (this.npc.m_9236_().m_7654_() == null) {
            return false;
        }
        return EconomySavedData.get(this.npc.m_9236_().m_7654_()).isCurrency(stack);
    }

    /**
     * Follows the same client and server split as isCurrency, returning 0 when no server is
     * reachable.
     */
    private long baseValue(ItemStack stack, int count) {
        if (stack.m_41619_()) {
            return 0L;
        }
        if (this.npc.m_9236_().m_5776_()) {
            return ClientEconomyCache.baseValue(stack, count);
        }
        if (this.npc.m_9236_().m_7654_() == null) {
            return 0L;
        }
        EconomySavedData economy = EconomySavedData.get(this.npc.m_9236_().m_7654_());
        return EconomyMath.baseValue(economy.copyEntries(), stack, count);
    }

    /**
     * Removes just enough payment, slot by slot, to cover the cost the NPC computes from the
     * current input. It must run while the input is still present, because both the cost and the
     * tier come from it.
     */
    private void consumePayment() {
        if (this.npc == null || this.npc.m_9236_().m_7654_() == null) {
            return;
        }
        EconomySavedData economy = EconomySavedData.get(this.npc.m_9236_().m_7654_());
        MinerRepairSnapshot snapshot = this.npc.getMinerRepairSnapshot();
        long remaining = this.npc.calculateMinerRepairCostBase(this.work.m_8020_(INPUT_SLOT), economy);
        MinerRepairSnapshot.RepairTier tier = snapshot.tierForDamagePercent(
                MinerRepairSnapshot.profileForTool(this.work.m_8020_(INPUT_SLOT)),
                damagePercent(this.work.m_8020_(INPUT_SLOT))
        );
        for (int i = PAYMENT_START; i < PAYMENT_END && remaining > 0L; i++) {
            ItemStack payment = this.work.m_8020_(i);
            if (payment.m_41619_()) {
                continue;
            }
            // Matching and unit value follow the pricing mode: in economy mode, any currency is
            // valued per item; otherwise the tier currency counts as 1 each.
            boolean matches = snapshot.priceWandEconomy()
                    ? economy.isCurrency(payment)
                    : ItemStack.m_150942_(payment, tier.currency());
            if (!matches) {
                continue;
            }
            long unit = snapshot.priceWandEconomy()
                    ? EconomyMath.baseValue(economy.copyEntries(), payment, 1)
                    : 1L;
            // Items with no positive unit value are skipped, which also keeps the division below
            // from dividing by zero.
            if (unit <= 0L) {
                continue;
            }
            // Rounds up so the last slot used covers the rest. With remaining 25, unit 10 and a
            // stack of 5, it takes ceil(25 / 10) = 3 items, leaving remaining at -5, which ends
            // the loop.
            int take = (int) Math.min(payment.m_41613_(), (remaining + unit - 1L) / unit);
            payment.m_41774_(take);
            remaining -= unit * take;
            if (payment.m_41619_()) {
                this.work.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Damage as a whole percent of max durability, rounded up and clamped to 0..100. Damage 1 of
     * 1561 gives ceil(0.064) = 1, so any damage counts as at least 1 percent.
     */
    private int damagePercent(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_() || stack.m_41776_() <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(100, (int) Math.ceil(stack.m_41773_() * 100.0D / stack.m_41776_())));
    }

    /**
     * Caps the sum at Long.MAX_VALUE when a + b would exceed it.
     */
    private long saturatedAdd(long a, long b) {
        if (Long.MAX_VALUE - a < b) {
            return Long.MAX_VALUE;
        }
        return a + b;
    }

    private class RepairInputSlot extends Slot {
        RepairInputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Undamaged tools and other items cannot be placed here by hand, so they end up in the
            // payment slots.
            return stack.m_41763_() && stack.m_41773_() > 0;
        }
    }

    private class RepairOutputSlot extends Slot {
        RepairOutputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Nothing can be placed into the output; it holds only the preview.
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            // Taking needs a preview and enough payment. On the client, the payment check relies
            // on the client economy cache.
            return this.m_6657_() && hasEnoughPayment();
        }

        @Override
        public void m_142406_(Player player, ItemStack stack) {
            // Payment is charged while the input is still present, then one input item is removed.
            // The preview is then recomputed explicitly, because shrinking the stack does not go
            // through the container hook.
            consumePayment();
            work.m_8020_(INPUT_SLOT).m_41774_(1);
            updateResult();
            super.m_142406_(player, stack);
        }
    }

    /**
     * Payment slots accept any item; payment is checked only when the output is taken.
     */
    private class PaymentSlot extends Slot {
        PaymentSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }
    }
}
