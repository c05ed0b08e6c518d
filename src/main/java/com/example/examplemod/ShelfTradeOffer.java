/*
 * Immutable trade offer that pairs a cost stack and count with a result stack and count, and saves
 * to and loads from NBT. The constructor copies both stacks and raises both counts to at least 1,
 * and the stack accessors return copies, so no caller can change an offer once it is built.
 */
package com.example.examplemod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ShelfTradeOffer {
    private final ItemStack cost;
    private final ItemStack result;
    private final int costCount;
    private final int resultCount;

    public ShelfTradeOffer(ItemStack cost, ItemStack result, int costCount, int resultCount) {
        // A null stack becomes ItemStack.f_41583_, so later calls on cost and result never meet
        // null.
        this.cost = cost == null ? ItemStack.f_41583_ : cost.m_41777_();
        this.result = result == null ? ItemStack.f_41583_ : result.m_41777_();
        this.costCount = Math.max(1, costCount);
        this.resultCount = Math.max(1, resultCount);
    }

    public ItemStack cost() {
        return cost.m_41777_();
    }

    public ItemStack result() {
        return result.m_41777_();
    }

    public int costCount() {
        return costCount;
    }

    public int resultCount() {
        return resultCount;
    }

    /**
     * True only when both sides pass the negated m_41619_ check; ShoppingCart.add skips offers
     * that fail it.
     */
    public boolean isConfigured() {
        return !cost.m_41619_() && !result.m_41619_();
    }

    public ShelfTradeOffer copy() {
        return new ShelfTradeOffer(cost, result, costCount, resultCount);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // These four tag keys must match the ones load reads.
        tag.m_128365_("Cost", cost.m_41739_(new CompoundTag()));
        tag.m_128365_("Result", result.m_41739_(new CompoundTag()));
        tag.m_128405_("CostCount", costCount);
        tag.m_128405_("ResultCount", resultCount);
        return tag;
    }

    public static ShelfTradeOffer load(CompoundTag tag) {
        // Any count read as below 1 is raised to 1 by the constructor.
        return new ShelfTradeOffer(
            ItemStack.m_41712_(tag.m_128469_("Cost")),
            ItemStack.m_41712_(tag.m_128469_("Result")),
            tag.m_128451_("CostCount"),
            tag.m_128451_("ResultCount")
        );
    }
}
