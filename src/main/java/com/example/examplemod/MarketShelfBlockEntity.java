/*
 * Keeps one shelf's owner, a case-insensitive name whitelist and a fixed row of SLOT_COUNT trade
 * offers, and carries out trades against a server player's inventory. Each setter ends in
 * markChangedAndSync, which calls m_6596_ and, when a level is attached and m_5776_ is false,
 * m_7260_ on this position with flag 3. m_183515_ writes owner, whitelist and offers into a tag
 * and m_142466_ reads them back. m_5995_, handleUpdateTag and the data packet reuse these two, so
 * every path shares one tag layout. ensureOfferSlots runs before offers are read, so indexes 0 to
 * SLOT_COUNT - 1 always exist.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MarketShelfBlockEntity extends BlockEntity {
    /**
     * The renderer loops over this count and the block clamps hit slots to it, so all three agree
     * on six slots.
     */
    public static final int SLOT_COUNT = 6;

    /**
     * Null means unowned; the block assigns the first player who uses an unowned shelf.
     */
    private UUID ownerUuid;
    /**
     * setOwner stores "" in place of a null name.
     */
    private String ownerName = "";
    /**
     * setWhitelist keeps entries trimmed, non-empty and free of case-insensitive duplicates;
     * m_142466_ trims and drops empties but does not remove duplicates.
     */
    private final List<String> whitelist = new ArrayList<>();
    /**
     * Index is the slot number; the renderer places slot i at column i % 2 and row i / 2.
     */
    private final List<ShelfTradeOffer> offers = new ArrayList<>();

    public MarketShelfBlockEntity(BlockPos pos, BlockState blockState) {
        super(ExampleMod.MARKET_SHELF_BLOCK_ENTITY.get(), pos, blockState);
        // Six blank offers exist from construction, so lookups work before any tag is loaded.
        ensureOfferSlots();
    }

    public void setOwner(UUID ownerUuid, String ownerName) {
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName == null ? "" : ownerName;
        markChangedAndSync();
    }

    public boolean hasOwner() {
        return ownerUuid != null;
    }

    /**
     * Grants access if any one of three checks passes: m_20310_(2), a matching owner UUID, or a
     * whitelist name. A null player is refused.
     */
    public boolean canManage(Player player) {
        if (player == null) {
            return false;
        }

        if (player.m_20310_(2)) {
            return true;
        }

        if (ownerUuid != null && ownerUuid.equals(player.m_20148_())) {
            return true;
        }

        // Names compare ignoring case, so a whitelist entry "steve" lets a player named "Steve"
        // manage the shelf.
        String playerName = player.m_36316_().getName();
        for (String name : whitelist) {
            if (name.equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list, so edits by the caller do not reach the stored whitelist.
     */
    public List<String> getWhitelist() {
        return new ArrayList<>(whitelist);
    }

    /**
     * Rebuilds the list from scratch: null and blank names are skipped and the first spelling wins
     * among case duplicates, so ["Alex", " alex ", ""] stores ["Alex"]. A null list throws in the
     * for-each.
     */
    public void setWhitelist(List<String> names) {
        whitelist.clear();
        for (String name : names) {
            String clean = name == null ? "" : name.trim();
            if (!clean.isEmpty() && whitelist.stream().noneMatch(existing -> existing.equalsIgnoreCase(clean))) {
                whitelist.add(clean);
            }
        }
        markChangedAndSync();
    }

    /**
     * Returns a new list of offer.copy() results, exactly SLOT_COUNT long because of
     * ensureOfferSlots.
     */
    public List<ShelfTradeOffer> copyOffers() {
        ensureOfferSlots();
        List<ShelfTradeOffer> copy = new ArrayList<>();
        for (ShelfTradeOffer offer : offers) {
            copy.add(offer.copy());
        }
        return copy;
    }

    public ShelfTradeOffer getOffer(int index) {
        ensureOfferSlots();
        // An out-of-range index gives a blank offer with empty cost and result and counts of 1
        // rather than throwing.
        if (index < 0 || index >= offers.size()) {
            return new ShelfTradeOffer(ItemStack.f_41583_, ItemStack.f_41583_, 1, 1);
        }
        return offers.get(index).copy();
    }

    /**
     * Always stores exactly SLOT_COUNT entries. Input past the sixth is ignored, and missing or
     * null entries become blanks, so a two-offer list yields those two plus four blanks.
     */
    public void setOffers(List<ShelfTradeOffer> newOffers) {
        offers.clear();
        for (int i = 0; i < SLOT_COUNT; i++) {
            ShelfTradeOffer offer = i < newOffers.size() && newOffers.get(i) != null
                    ? newOffers.get(i).copy()
                    : new ShelfTradeOffer(ItemStack.f_41583_, ItemStack.f_41583_, 1, 1);
            offers.add(offer);
        }
        markChangedAndSync();
    }

    /**
     * A non-empty cost that economy.isCurrency rejects is replaced by an empty cost, keeping
     * result and counts. The filtered list then goes through setOffers for storage and sync.
     */
    public void setOffers(List<ShelfTradeOffer> newOffers, EconomySavedData economy) {
        List<ShelfTradeOffer> filtered = new ArrayList<>();
        for (int i = 0; i < SLOT_COUNT; i++) {
            ShelfTradeOffer offer = i < newOffers.size() && newOffers.get(i) != null
                    ? newOffers.get(i).copy()
                    : new ShelfTradeOffer(ItemStack.f_41583_, ItemStack.f_41583_, 1, 1);
            if (!offer.cost().m_41619_() && !economy.isCurrency(offer.cost())) {
                offer = new ShelfTradeOffer(ItemStack.f_41583_, offer.result(), offer.costCount(), offer.resultCount());
            }
            filtered.add(offer);
        }
        setOffers(filtered);
    }

    /**
     * Returns false and changes nothing for a bad index, an unconfigured offer, or too few
     * matching items. Items are removed only after the count check passes.
     */
    public boolean performTrade(ServerPlayer player, int index) {
        ensureOfferSlots();
        if (index < 0 || index >= offers.size()) {
            return false;
        }

        ShelfTradeOffer offer = offers.get(index);
        if (!offer.isConfigured()) {
            return false;
        }

        ItemStack cost = offer.cost();
        // Counts below 1 are raised to 1, so an offer with costCount 0 still charges one item.
        int needed = Math.max(1, offer.costCount());
        if (countMatching(player, cost) < needed) {
            return false;
        }

        removeMatching(player, cost, needed);
        ItemStack result = offer.result();
        // Result size is set to max(1, resultCount). If m_36054_ on the inventory returns false,
        // the stack is passed to m_36176_ instead.
        result.m_41764_(Math.max(1, offer.resultCount()));
        if (!player.m_150109_().m_36054_(result)) {
            player.m_36176_(result, false);
        }
        return true;
    }

    /**
     * Pads with blank offers and trims from the end; afterwards size equals SLOT_COUNT.
     */
    private void ensureOfferSlots() {
        while (offers.size() < SLOT_COUNT) {
            offers.add(new ShelfTradeOffer(ItemStack.f_41583_, ItemStack.f_41583_, 1, 1));
        }
        while (offers.size() > SLOT_COUNT) {
            offers.remove(offers.size() - 1);
        }
    }

    /**
     * Sums m_41613_ over every stack in f_35974_ that m_150942_ pairs with the template.
     */
    private static int countMatching(ServerPlayer player, ItemStack template) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (ItemStack.m_150942_(stack, template)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Drains matching stacks in list order, taking min(remaining, stack size) from each. Needing 5
     * with stacks of 3 then 4 takes 3 from the first and 2 from the second, then stops.
     */
    private static void removeMatching(ServerPlayer player, ItemStack template, int amount) {
        int remaining = amount;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (remaining <= 0) {
                break;
            }
            if (!ItemStack.m_150942_(stack, template)) {
                continue;
            }
            int removed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(removed);
            remaining -= removed;
        }
        player.m_150109_().m_6596_();
    }

    private void markChangedAndSync() {
        m_6596_();
        Level level = m_58904_();
        // m_7260_ only runs when a level exists and m_5776_ is false.
        if (level != null && !level.m_5776_()) {
            BlockState state = m_58900_();
            level.m_7260_(m_58899_(), state, state, 3);
        }
    }

    /**
     * Writes OwnerUuid only when owned, OwnerName always, Whitelist as compounds with a "Name"
     * key, and Offers as each offer's save() in slot order.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (ownerUuid != null) {
            tag.m_128362_("OwnerUuid", ownerUuid);
        }
        tag.m_128359_("OwnerName", ownerName);

        ListTag whitelistTag = new ListTag();
        for (String name : whitelist) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Name", name);
            whitelistTag.add(entry);
        }
        tag.m_128365_("Whitelist", whitelistTag);

        ListTag offersTag = new ListTag();
        // Padding first means the Offers list written here always holds SLOT_COUNT entries.
        ensureOfferSlots();
        for (ShelfTradeOffer offer : offers) {
            offersTag.add(offer.save());
        }
        tag.m_128365_("Offers", offersTag);
    }

    /**
     * Replaces all state from the tag. A missing OwnerUuid clears the owner, and whitelist names
     * are trimmed with empty ones dropped.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ownerUuid = tag.m_128403_("OwnerUuid") ? tag.m_128342_("OwnerUuid") : null;
        ownerName = tag.m_128461_("OwnerName");
        whitelist.clear();

        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("Whitelist", 9)) {
            ListTag whitelistTag = tag.m_128437_("Whitelist", 10);
            for (int i = 0; i < whitelistTag.size(); i++) {
                String name = whitelistTag.m_128728_(i).m_128461_("Name").trim();
                if (!name.isEmpty()) {
                    whitelist.add(name);
                }
            }
        }

        // Clearing first stops a shorter tag from leaving old offers behind; ensureOfferSlots then
        // pads or trims to six.
        offers.clear();
        if (tag.m_128425_("Offers", 9)) {
            ListTag offersTag = tag.m_128437_("Offers", 10);
            for (int i = 0; i < offersTag.size(); i++) {
                offers.add(ShelfTradeOffer.load(offersTag.m_128728_(i)));
            }
        }
        ensureOfferSlots();
    }

    /**
     * Starts from the parent's tag and adds every shelf field through m_183515_.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    /**
     * Loads the received tag through the same full load as m_142466_.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * A packet without a tag leaves the current state unchanged.
     */
    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
