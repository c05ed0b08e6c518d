package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side static cart shared across all shelves; entries stay until clear is called.
 */
public final class ShoppingCart {
    private static final List<CartEntry> ENTRIES = new ArrayList<>();

    private ShoppingCart() {
    }

    public static void add(BlockPos shelfPos, ShelfTradeOffer offer) {
        if (offer == null || !offer.isConfigured()) {
            return;
        }
        ENTRIES.add(new CartEntry(offer.result(), Math.max(1, offer.resultCount()), offer.cost(), Math.max(1, offer.costCount()), shelfPos));
    }

    public static List<CartEntry> entries() {
        // Returns a copy so callers cannot change the cart's own list.
        return new ArrayList<>(ENTRIES);
    }

    /**
     * Sums the base value of each entry's price, stopping at Long.MAX_VALUE instead of wrapping
     * negative.
     */
    public static long totalBaseValue() {
        long total = 0L;
        for (CartEntry entry : ENTRIES) {
            long value = ClientEconomyCache.baseValue(entry.currency(), entry.priceCount());
            // saturate instead of overflowing
            if (Long.MAX_VALUE - total < value) {
                return Long.MAX_VALUE;
            }
            total += value;
        }
        return total;
    }

    public static void clear() {
        ENTRIES.clear();
    }

    /**
     * Copies stacks and raises counts to at least 1, so entries built directly obey the same rules
     * as those from offers. The shelf's position lets the server check the entry against its offers.
     */
    public record CartEntry(ItemStack product, int productCount, ItemStack currency, int priceCount, BlockPos shelfPos) {
        public CartEntry {
            product = product == null ? ItemStack.f_41583_ : product.m_41777_();
            currency = currency == null ? ItemStack.f_41583_ : currency.m_41777_();
            productCount = Math.max(1, productCount);
            priceCount = Math.max(1, priceCount);
        }
    }
}
