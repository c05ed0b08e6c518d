/*
 * Takes a rent payment from a player's main inventory for a banker NPC, in one of two modes chosen
 * by the NPC's rent snapshot. In economy mode it first checks the total currency value held, then
 * consumes stacks from the last slot backwards and returns any overpayment as change. In the other
 * mode it counts and removes a fixed currency item one-for-one. It returns false without touching
 * the inventory when the player cannot cover the amount, and true at once for a zero or negative
 * due.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class BankPaymentLogic {
    private BankPaymentLogic() {
    }

    public static boolean pay(ServerPlayer player, SteveNPC npc, long due, EconomySavedData economy) {
        BankRentSnapshot rent = npc.getBankRentSnapshot();
        if (due <= 0L) {
            return true;
        }
        if (rent.priceWandEconomy()) {
            long paid = 0L;
            // The held value is summed with saturation, so many large stacks cannot overflow into
            // a negative total that would fail the check below.
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (!stack.m_41619_() && economy.isCurrency(stack)) {
                    paid = addSaturated(paid, EconomyMath.baseValue(economy.copyEntries(), stack, stack.m_41613_()));
                }
            }
            if (paid < due) {
                return false;
            }
            long remaining = due;
            List<EconomyEntry> entries = economy.copyEntries();
            // Each stack gives only as many items as are still needed, rounded up per item value.
            // Example: with 25 remaining, a value of 10 and a stack of 5, needed is min(5, 3) = 3
            // and remaining becomes -5, which later comes back as change worth 5.
            for (int i = player.m_150109_().f_35974_.size() - 1; i >= 0 && remaining > 0L; i--) {
                ItemStack stack = player.m_150109_().f_35974_.get(i);
                if (stack.m_41619_() || !economy.isCurrency(stack)) {
                    continue;
                }
                long value = EconomyMath.baseValue(entries, stack, 1);
                // Currency items with no positive unit value are left alone; they would otherwise
                // divide by zero in the rounding.
                if (value <= 0L) {
                    continue;
                }
                int needed = (int)Math.min(stack.m_41613_(), (remaining + value - 1L) / value);
                remaining -= value * needed;
                stack.m_41774_(needed);
            }
            // A negative remainder means the player overpaid; hand back the difference as change.
            for (ItemStack change : EconomyMath.makeChange(entries, Math.max(0L, -remaining), 10)) {
                giveOrDrop(player, change);
            }
        } else {
            ItemStack currency = rent.currency();
            if (currency.m_41619_()) {
                return false;
            }
            // In this mode the due amount is an item count, capped to the int range.
            int dueItems = (int)Math.min(Integer.MAX_VALUE, due);
            // The count is checked before any removal, so a shortfall leaves the inventory
            // unchanged.
            if (!hasItems(player, currency, dueItems)) {
                return false;
            }
            removeItems(player, currency, dueItems);
        }
        player.m_150109_().m_6596_();
        return true;
    }

    private static boolean hasItems(ServerPlayer player, ItemStack template, int amount) {
        int found = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (ItemStack.m_150942_(stack, template)) {
                found += stack.m_41613_();
            }
            // Returns as soon as the running total reaches the amount, without scanning the
            // remaining slots.
            if (found >= amount) {
                return true;
            }
        }
        return false;
    }

    private static void removeItems(ServerPlayer player, ItemStack template, int amount) {
        int remaining = amount;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (remaining <= 0) {
                break;
            }
            if (!ItemStack.m_150942_(stack, template)) {
                continue;
            }
            // Removes items from matching stacks in slot order until the amount is taken.
            int removed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(removed);
            remaining -= removed;
        }
    }

    private static long addSaturated(long total, long amount) {
        // Clamps to Long.MAX_VALUE instead of wrapping around; for example, a total of MAX - 5
        // plus 10 gives MAX.
        return Long.MAX_VALUE - total < amount ? Long.MAX_VALUE : total + amount;
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Change that does not fit in the inventory is dropped by the player rather than lost.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
