/*
 * Holds a banker NPC's rent settings as an immutable record and moves them over the network. The
 * compact constructor normalises each value except the boolean, so every instance stays in range,
 * however it was built.
 */
package com.example.examplemod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public record BankRentSnapshot(boolean priceWandEconomy, int daySpan, int slotStep, ItemStack currency, int currencyCount, String symbol, int graceSeconds) {
    public BankRentSnapshot {
        daySpan = Math.max(1, daySpan);
        slotStep = Math.max(1, slotStep);
        currency = currency == null ? ItemStack.f_41583_ : currency.m_41777_();
        currencyCount = Math.max(1, currencyCount);
        symbol = symbol == null ? "" : symbol.trim();
        // Grace is clamped to 1..30, so 0 becomes 1 and 45 becomes 30; the other counts only get a
        // floor of 1, and a null symbol becomes empty text.
        graceSeconds = Math.max(1, Math.min(30, graceSeconds));
    }

    public static BankRentSnapshot defaults() {
        return new BankRentSnapshot(true, 1, 5, ItemStack.f_41583_, 10, "", 30);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(priceWandEconomy);
        buf.writeInt(daySpan);
        buf.writeInt(slotStep);
        buf.m_130055_(currency);
        buf.writeInt(currencyCount);
        buf.m_130070_(symbol);
        buf.writeInt(graceSeconds);
    }

    /**
     * Reads the fields in the exact order encode writes them, and passes them through the compact
     * constructor, so out-of-range values from the buffer are clamped again.
     */
    public static BankRentSnapshot decode(FriendlyByteBuf buf) {
        return new BankRentSnapshot(buf.readBoolean(), buf.readInt(), buf.readInt(), buf.m_130267_(), buf.readInt(), buf.m_130277_(), buf.readInt());
    }
}
