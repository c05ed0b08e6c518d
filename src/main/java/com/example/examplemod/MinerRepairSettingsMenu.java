/*
 * Server and client container for the repair price settings: five price slots, then the player's
 * 27 inventory slots and 9 hotbar slots, plus working copies of all six tier profiles. The price
 * slots show the selected profile's currencies as display-only samples until a player places an
 * item, which the per-slot flags record. Switching profile saves the slot currencies into the old
 * profile, returns player-placed items and loads the next profile's samples. Both constructors end
 * in the second one, which copies every profile from the snapshot, so slot edits change only these
 * copies. Wand mode narrows which items a price slot accepts to those the economy counts as
 * currency.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class MinerRepairSettingsMenu extends AbstractContainerMenu {
    /**
     * Slot indices follow the order the slots are added: price slots 0 to 4, inventory rows 5 to
     * 31 and hotbar 32 to 40, so 41 is the exclusive end used when moving items back to the
     * player.
     */
    private static final int TIER_START = 0;
    private static final int PLAYER_INV_START = 5;
    private static final int PLAYER_INV_END = 32;
    private static final int PLAYER_HOTBAR_END = 41;

    /**
     * Can be null only through the second constructor; the validity check then fails at once.
     */
    private final SteveNPC npc;
    private final MinerRepairSnapshot snapshot;
    private final SimpleContainer priceSlots = new SimpleContainer(MinerRepairSnapshot.TIER_COUNT);
    /**
     * Working copies of every profile, indexed like the snapshot's; saveCurrentProfile replaces
     * entries with fresh lists and loadProfile reads them into priceSlots.
     */
    private final List<List<MinerRepairSnapshot.RepairTier>> profiles = new ArrayList<>();
    /**
     * Starts from the snapshot's flag and changes only through setPriceWandMode; PriceSlot reads
     * it on every acceptance check.
     */
    private boolean priceWandMode;
    /**
     * Set, per price slot, once a player places an item in it; only those slot items are handed
     * back, on close or on a profile switch. A sample loaded from the profiles is display only.
     */
    private final boolean[] priceSlotFromPlayer = new boolean[MinerRepairSnapshot.TIER_COUNT];
    /**
     * Index into profiles, kept in 0..PROFILE_COUNT-1 by the clamps in both profile setters.
     */
    private int selectedProfile;

    public MinerRepairSettingsMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the buffer must carry the NPC's entity id
        // ahead of the encoded snapshot.
        this(containerId, playerInv, getNpcFromBuf(playerInv, buf), MinerRepairSnapshot.decode(buf));
    }

    public MinerRepairSettingsMenu(int containerId, Inventory playerInv, SteveNPC npc, MinerRepairSnapshot snapshot) {
        super(ExampleMod.MINER_REPAIR_SETTINGS_MENU.get(), containerId);
        this.npc = npc;
        // A null snapshot falls back to defaults, whose six profiles each hold five empty tiers.
        this.snapshot = snapshot == null ? MinerRepairSnapshot.defaults() : snapshot;
        this.priceWandMode = this.snapshot.priceWandEconomy();
        for (int p = 0; p < MinerRepairSnapshot.PROFILE_COUNT; p++) {
            List<MinerRepairSnapshot.RepairTier> profile = new ArrayList<>();
            for (MinerRepairSnapshot.RepairTier tier : this.snapshot.profile(p)) profile.add(tier.copy());
            profiles.add(profile);
        }
        // Fills the price container from profile 0 before any slot is added; it writes the
        // container directly and marks every slot as a sample.
        loadProfile(0);

        for (int i = 0; i < MinerRepairSnapshot.TIER_COUNT; i++) {
            // Price slots sit 29 pixels apart from y 76, so tier 4 is at y 192; the screen draws
            // its frames and boxes with the same numbers.
            m_38897_(new PriceSlot(priceSlots, i, 80, 76 + i * 29));
        }
        int playerLeft = 324;
        int playerTop = 54;
        // Inventory indices 9 to 35 fill three rows of nine at 18-pixel steps; for example row 1,
        // column 2 is inventory index 2 + 9 + 9 = 20, placed at (360, 72).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(playerInv, col + row * 9 + 9, playerLeft + col * 18, playerTop + row * 18));
        // The hotbar holds inventory indices 0 to 8 and sits 58 below the top row: the third row
        // starts at 90 and ends at 108, so the hotbar at 112 leaves a 4-pixel gap.
        int hotbarTop = playerTop + 58;
        for (int col = 0; col < 9; col++) m_38897_(new Slot(playerInv, col, playerLeft + col * 18, hotbarTop));
    }

    /**
     * Resolves the NPC by id in the player's level and throws instead of returning null when no
     * matching entity is found.
     */
    private static SteveNPC getNpcFromBuf(Inventory playerInv, FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        Entity entity = playerInv.f_35978_.m_9236_().m_6815_(npcId);
        if (entity instanceof SteveNPC npc) return npc;
        throw new IllegalStateException("Miner NPC not found: " + npcId);
    }

    public SteveNPC getNpc() { return npc; }
    public MinerRepairSnapshot snapshot() { return snapshot; }

    /**
     * Returns a single-item copy of the tier's slot content, or an empty stack for an empty slot
     * or a tier outside 0..4, so callers never get the slot's own stack or its count.
     */
    public ItemStack currency(int tier) {
        if (tier < 0 || tier >= MinerRepairSnapshot.TIER_COUNT) return ItemStack.f_41583_;
        ItemStack stack = priceSlots.m_8020_(tier);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    /**
     * Builds the selected profile's tiers from the live slot currencies and the given amounts. A
     * null list, or one shorter than five, takes the missing amounts from the snapshot rather than
     * from the working profiles. For example, amounts [3, 7] give tiers 0 and 1 the amounts 3 and
     * 7, and tiers 2 to 4 the snapshot's amounts. Every tier gets the same symbol.
     */
    public List<MinerRepairSnapshot.RepairTier> currentProfileTiers(List<Integer> amounts, String symbol) {
        List<MinerRepairSnapshot.RepairTier> tiers = new ArrayList<>();
        for (int i = 0; i < MinerRepairSnapshot.TIER_COUNT; i++) {
            int amount = amounts != null && i < amounts.size() ? amounts.get(i) : snapshot.profile(selectedProfile).get(i).amount();
            tiers.add(new MinerRepairSnapshot.RepairTier(currency(i), amount, symbol));
        }
        return tiers;
    }

    public int selectedProfile() { return selectedProfile; }

    /**
     * Saves the slots into the old profile before switching, then clamps the index to
     * 0..PROFILE_COUNT-1. The items the player put in stay the old profile's price and go back
     * to him, since the next profile's samples take their slots.
     */
    public void setSelectedProfile(int profile, Player player) {
        saveCurrentProfile();
        handBackPlayerItems(player);
        selectedProfile = Math.max(0, Math.min(MinerRepairSnapshot.PROFILE_COUNT - 1, profile));
        loadProfile(selectedProfile);
    }

    /**
     * Client-side counterpart of setSelectedProfile: it replaces the stored profile with copies of
     * the given tiers and reloads the slots, without saving the old profile or handing anything
     * back. Null tiers leave the stored profile as it is.
     */
    public void loadClientProfile(int profile, List<MinerRepairSnapshot.RepairTier> tiers) {
        selectedProfile = Math.max(0, Math.min(MinerRepairSnapshot.PROFILE_COUNT - 1, profile));
        if (tiers != null && selectedProfile < profiles.size()) {
            List<MinerRepairSnapshot.RepairTier> copy = new ArrayList<>();
            for (MinerRepairSnapshot.RepairTier tier : tiers) copy.add(tier.copy());
            profiles.set(selectedProfile, copy);
        }
        loadProfile(selectedProfile);
    }

    /**
     * Changes the flag only; the overload below also removes price items that the new mode
     * rejects.
     */
    public void setPriceWandMode(boolean priceWandMode) { this.priceWandMode = priceWandMode; }
    public void setPriceWandMode(boolean priceWandMode, Player player) {
        this.priceWandMode = priceWandMode;
        // Turning the mode off, or passing a null player, changes only the flag, since with the
        // mode off every item is accepted.
        if (!priceWandMode || player == null) return;
        // Give back price items that are no longer accepted as currency
        for (int i = 0; i < MinerRepairSnapshot.TIER_COUNT; i++) {
            ItemStack stack = priceSlots.m_8020_(i);
            // Each slot is tested against its own acceptance rule, which now applies wand mode. A
            // rejected sample is simply cleared; a rejected item the player put in is also given
            // back.
            if (!stack.m_41619_() && !f_38839_.get(TIER_START + i).m_5857_(stack)) {
                ItemStack returned = stack.m_41777_();
                priceSlots.m_6836_(i, ItemStack.f_41583_);
                if (priceSlotFromPlayer[i] && !player.m_150109_().m_36054_(returned)) player.m_36176_(returned, false);
            }
        }
    }

    /**
     * Requires a live NPC that lets this player manage trades and a distance value of at most 25
     * from it; a null NPC fails at once.
     */
    @Override
    public boolean m_6875_(Player player) {
        return npc != null && npc.m_6084_() && npc.canManageTrades(player) && player.m_20280_(npc) <= 25;
    }

    /**
     * Handles a shift-click in both directions. From the inventory (index 5 and up), one item goes
     * into the first empty price slot that accepts it. From a price slot, the stack is passed to
     * the inherited move over slots 5 to 40. Afterwards the clicked slot is cleared if its stack
     * is used up, or otherwise marked changed.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index >= PLAYER_INV_START) {
            // Put a single item into the first free price slot that accepts it
            boolean moved = false;
            for (int i = TIER_START; i < TIER_START + MinerRepairSnapshot.TIER_COUNT; i++) {
                if (!f_38839_.get(i).m_6657_() && f_38839_.get(i).m_5857_(stack)) {
                    ItemStack one = stack.m_41777_();
                    one.m_41764_(1);
                    f_38839_.get(i).m_5852_(one);
                    stack.m_41774_(1);
                    moved = true;
                    break;
                }
            }
            // When no price slot is both empty and accepting (for example, all five are filled),
            // the stack stays untouched.
            if (!moved) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, PLAYER_INV_START, PLAYER_HOTBAR_END, true)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // One shift-click puts one item in: an empty result ends the game's repeated quick move.
        return index >= PLAYER_INV_START ? ItemStack.f_41583_ : copy;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // A shown sample is display only: a click on it clears it instead of handing it out.
        if (slotId >= TIER_START && slotId < TIER_START + MinerRepairSnapshot.TIER_COUNT && !priceSlotFromPlayer[slotId - TIER_START]) {
            // Ids outside 0..4, including negative ones, skip this check. A sample is cleared
            // whatever the button or click type, before the inherited handling runs.
            priceSlots.m_6836_(slotId - TIER_START, ItemStack.f_41583_);
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        // A shown sample is display only and is never gathered by a double-click.
        if (slot instanceof PriceSlot && !priceSlotFromPlayer[slot.m_150661_()]) return false;
        return super.m_5882_(stack, slot);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Server only, and only the items a player put in, so preset sample items are not handed
        // out as free items.
        if (player.m_9236_().m_5776_()) return;
        handBackPlayerItems(player);
    }

    private void handBackPlayerItems(Player player) {
        // Clearing the samples first leaves only player-placed items in the container passed to
        // the inherited call below.
        for (int i = 0; i < MinerRepairSnapshot.TIER_COUNT; i++) {
            if (!priceSlotFromPlayer[i]) priceSlots.m_6836_(i, ItemStack.f_41583_);
        }
        m_150411_(player, priceSlots);
    }

    private void saveCurrentProfile() {
        // An index outside the working list leaves nothing to save.
        if (selectedProfile < 0 || selectedProfile >= profiles.size()) return;
        List<MinerRepairSnapshot.RepairTier> profile = new ArrayList<>();
        List<MinerRepairSnapshot.RepairTier> oldProfile = profiles.get(selectedProfile);
        for (int i = 0; i < MinerRepairSnapshot.TIER_COUNT; i++) {
            // Keeps each tier's amount and symbol and takes only the currency from the slot; a
            // shorter stored profile yields EMPTY's amount of 1 and its blank symbol.
            MinerRepairSnapshot.RepairTier old = i < oldProfile.size() ? oldProfile.get(i) : MinerRepairSnapshot.RepairTier.EMPTY;
            profile.add(new MinerRepairSnapshot.RepairTier(currency(i), old.amount(), old.symbol()));
        }
        profiles.set(selectedProfile, profile);
    }

    private void loadProfile(int profileIndex) {
        // The index is clamped once more, so for example -1 loads profile 0.
        List<MinerRepairSnapshot.RepairTier> profile = profiles.get(Math.max(0, Math.min(profiles.size() - 1, profileIndex)));
        for (int i = 0; i < MinerRepairSnapshot.TIER_COUNT; i++) {
            ItemStack currency = i < profile.size() ? profile.get(i).currency() : ItemStack.f_41583_;
            if (!currency.m_41619_()) {
                currency = currency.m_41777_();
                currency.m_41764_(1);
            }
            priceSlots.m_6836_(i, currency);
            // Every loaded item counts as a display-only sample until a player puts an item into
            // that slot.
            priceSlotFromPlayer[i] = false;
        }
    }

    /**
     * An inner class, so that it can read the menu's wand flag, its NPC and the per-slot flags.
     */
    private class PriceSlot extends Slot {
        PriceSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public int m_6641_() { return 1; }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // With the mode off any item is a valid price. On the client the cached economy
            // decides, on the server the saved economy data decides, and with no server nothing is
            // accepted.
            if (!priceWandMode) return true;
            if (npc.m_9236_().m_5776_()) return ClientEconomyCache.isCurrency(stack);
            if (npc.m_9236_().m_7654_() == null) return false;
            return EconomySavedData.get(npc.m_9236_().m_7654_()).isCurrency(stack);
        }

        @Override
        public void m_5852_(ItemStack stack) {
            // Each set through this slot, even of an empty stack, marks the slot player-placed;
            // loadProfile and the direct container writes in this menu bypass this.
            super.m_5852_(stack);
            priceSlotFromPlayer[m_150661_()] = true;
        }
    }
}
