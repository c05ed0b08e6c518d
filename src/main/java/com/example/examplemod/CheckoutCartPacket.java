/*
 * Carries a checkout from client to server: the cart lines with their shelf positions, and the
 * payment stacks. On the server, handle checks every line against its shelf and the economy,
 * checks that the payment covers the total and that the player holds the payment stacks, then
 * removes the payment, gives the products and hands out change. Every failed check returns before
 * any item is touched.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class CheckoutCartPacket {
    private final List<Line> lines;
    private final List<ItemStack> payments;

    public CheckoutCartPacket(List<Line> lines, List<ItemStack> payments) {
        // A null list becomes an empty one, and a null payment entry becomes an empty stack.
        this.lines = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        this.payments = payments == null ? new ArrayList<>() : copyStacks(payments);
    }

    /**
     * Wire order: line count, then each line's product, product count, currency, price count and
     * shelf position, then the payment count and each payment stack; decode must read in exactly
     * this order.
     */
    public static void encode(CheckoutCartPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.lines.size());
        for (Line line : msg.lines) {
            buf.m_130055_(line.product());
            buf.writeInt(line.productCount());
            buf.m_130055_(line.currency());
            buf.writeInt(line.priceCount());
            buf.m_130064_(line.shelfPos());
        }
        buf.writeInt(msg.payments.size());
        for (ItemStack p : msg.payments) buf.m_130055_(p);
    }

    public static CheckoutCartPacket decode(FriendlyByteBuf buf) {
        int lineCount = buf.readInt();
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < lineCount; i++) {
            lines.add(new Line(buf.m_130267_(), buf.readInt(), buf.m_130267_(), buf.readInt(), buf.m_130135_()));
        }
        int paymentCount = buf.readInt();
        List<ItemStack> payments = new ArrayList<>();
        for (int i = 0; i < paymentCount; i++) payments.add(buf.m_130267_());
        return new CheckoutCartPacket(lines, payments);
    }

    public static void handle(CheckoutCartPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The checkout runs as queued work, while the packet is marked handled at once, whatever
        // the outcome.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || msg.lines.isEmpty()) return;

            EconomySavedData economy = EconomySavedData.get(player.f_8924_);
            // Validate the total before removing the player's items. Each line
            // must be an offer of the shelf it names, and the checkout compares
            // one total price against one total payment.
            long required = 0L;
            for (Line line : msg.lines) {
                // Rejects the whole checkout if any line has an empty product or currency, a price
                // item that is not currency, or no matching offer on its shelf.
                if (line.product().m_41619_() || line.currency().m_41619_() || !economy.isCurrency(line.currency()) || !isOffered(player, line)) return;
                required = saturatedAdd(required, EconomyMath.baseValue(economy.copyEntries(), line.currency(), line.priceCount()));
            }
            long paid = 0L;
            for (ItemStack p : msg.payments) {
                if (p.m_41619_() || !economy.isCurrency(p)) return;
                // An empty or non-currency payment stack rejects the checkout; both totals stop at
                // Long.MAX_VALUE instead of overflowing.
                paid = saturatedAdd(paid, EconomyMath.baseValue(economy.copyEntries(), p, p.m_41613_()));
            }
            if (paid < required) return;
            // Check all payment stacks before removing any item, since the
            // player's real inventory may differ from what the GUI showed;
            // stacks of the same item are checked together.
            for (ItemStack p : msg.payments) if (!hasItems(player, p, msg.payments.stream().filter(q -> ItemStack.m_150942_(q, p)).mapToInt(ItemStack::m_41613_).sum())) return;
            // Removal only starts after every check above has passed, so a rejected checkout
            // leaves the inventory untouched.
            for (ItemStack p : msg.payments) removeItems(player, p, p.m_41613_());
            for (Line line : msg.lines) {
                ItemStack product = line.product();
                // The count is set to at least 1, which Line already guarantees after
                // construction.
                product.m_41764_(Math.max(1, line.productCount()));
                giveOrDrop(player, product);
            }

            long change = paid - required;
            // Change is paid minus required, which is never negative here. makeChange is called
            // with PAYMENT_SLOTS_MAX as its stack limit, and each stack it returns is given or
            // dropped.
            for (ItemStack stack : EconomyMath.makeChange(economy.copyEntries(), change, PAYMENT_SLOTS_MAX)) giveOrDrop(player, stack);
            player.m_150109_().m_6596_();
        });
        context.setPacketHandled(true);
    }

    private static final int PAYMENT_SLOTS_MAX = 10;

    /**
     * True only if the block entity at the line's shelf position is a MarketShelfBlockEntity with
     * an offer whose result, result count, cost and cost count all match the line.
     */
    private static boolean isOffered(ServerPlayer player, Line line) {
        if (!(player.m_9236_().m_7702_(line.shelfPos()) instanceof MarketShelfBlockEntity shelf)) return false;
        for (ShelfTradeOffer offer : shelf.copyOffers()) {
            if (ItemStack.m_150942_(offer.result(), line.product()) && offer.resultCount() == line.productCount()
                    && ItemStack.m_150942_(offer.cost(), line.currency()) && offer.costCount() == line.priceCount()) return true;
        }
        return false;
    }

    /**
     * Adds up matching stacks across the main inventory list and stops once amount is reached. For
     * example, two payment stacks of 30 of the same coin require 60 in total.
     */
    private static boolean hasItems(ServerPlayer player, ItemStack template, int amount) {
        int found = 0;
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (ItemStack.m_150942_(s, template)) found += s.m_41613_();
            if (found >= amount) return true;
        }
        return false;
    }

    /**
     * Takes up to amount from matching stacks in inventory order; the caller checks availability
     * beforehand.
     */
    private static void removeItems(ServerPlayer player, ItemStack template, int amount) {
        int remaining = amount;
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (remaining <= 0) break;
            if (!ItemStack.m_150942_(s, template)) continue;
            int remove = Math.min(remaining, s.m_41613_());
            s.m_41774_(remove);
            remaining -= remove;
        }
    }

    /**
     * A stack that does not fit into the inventory is dropped at the player.
     */
    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    private static long saturatedAdd(long total, long add) {
        if (Long.MAX_VALUE - total < add) return Long.MAX_VALUE;
        return total + add;
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack stack : stacks) copy.add(stack == null ? ItemStack.f_41583_ : stack.m_41777_());
        return copy;
    }

    /**
     * The compact constructor replaces null stacks with empty ones and raises counts below 1 to 1,
     * so a decoded count of 0 or less becomes 1.
     */
    public record Line(ItemStack product, int productCount, ItemStack currency, int priceCount, BlockPos shelfPos) {
        public Line {
            product = product == null ? ItemStack.f_41583_ : product.m_41777_();
            currency = currency == null ? ItemStack.f_41583_ : currency.m_41777_();
            productCount = Math.max(1, productCount);
            priceCount = Math.max(1, priceCount);
        }
    }
}
