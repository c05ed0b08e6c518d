/*
 * Runs the client-side cashier checkout. The player picks up stacks from a drawn copy of their
 * 36-slot inventory, drops currency into ten payment slots, and sees the due, paid and change
 * totals before pressing Pay. Moves are tracked only in visualInventory, the cursor fields and
 * paymentSlots; this screen does not change the real inventory. Mouse clicks go first to the
 * inventory grid, then to the payment slots, then to putting the cursor stack back. pay() reads
 * the shared ShoppingCart and the payment slots, sends a CheckoutCartPacket, then clears the cart
 * and closes the screen.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class CashierCheckoutScreen extends Screen {
    private static final int SLOT = 18;
    private static final int PAYMENT_SLOTS = 10;
    private static final int PANEL_WIDTH = 250;
    private static final int PANEL_HEIGHT = 214;
    // Width of the player inventory block on the right side.
    private static final int INV_WIDTH = 176;

    private final SteveNPC npc;
    /**
     * Holds exactly PAYMENT_SLOTS entries, filled with empty stacks in the constructor and
     * afterwards only replaced by index, so the index-based get and set calls in the click and
     * draw code stay in range.
     */
    private final List<ItemStack> paymentSlots = new ArrayList<>();
    // Client-side view of the player inventory while items are moved into payment slots.
    private final Map<Integer, ItemStack> visualInventory = new HashMap<>();
    /**
     * Stack carried on the mouse cursor; the empty stack means nothing is held.
     */
    private ItemStack selectedInventoryStack = ItemStack.f_41583_;
    /**
     * Inventory slot the cursor stack was taken from, or -1 when it came out of a payment slot or
     * nothing is held; returnCursorToInventory tries this slot first.
     */
    private int selectedSourceSlot = -1;

    public CashierCheckoutScreen(SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.cashier.title"));
        this.npc = npc;
        for (int i = 0; i < PAYMENT_SLOTS; i++) paymentSlots.add(ItemStack.f_41583_);
    }

    @Override
    protected void m_7856_() {
        int left = 18;
        // Centres the panel vertically, while left stays fixed at 18 and the inventory panel is
        // anchored to the right edge. For example, a height of 254 gives top 20.
        int top = (f_96544_ - PANEL_HEIGHT) / 2;
        // Pay and Back sit on the same bottom edge of the panel.
        m_142416_(ThemedButton.of(left + 12, top + PANEL_HEIGHT - 28, 84, 18, Component.m_237115_("gui.examplemod.cashier.pay"), b -> pay()));
        // Back closes the screen without sending anything.
        m_142416_(ThemedButton.of(left + PANEL_WIDTH - 96, top + PANEL_HEIGHT - 28, 84, 18, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(null)));
    }

    /**
     * Inventory clicks take priority. A click on a payment slot is always consumed, even when it
     * changes nothing. While a stack is held, a click anywhere else puts it back into the visual
     * inventory instead of reaching the buttons, so Pay needs a second click.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int left = 18;
        int top = (f_96544_ - PANEL_HEIGHT) / 2;
        // Must match the layout in render, or clicks miss the drawn slots.
        int invLeft = f_96543_ - INV_WIDTH - 18;
        int invTop = top + 34;
        if (clickInventory(mx, my, invLeft, invTop, button)) return true;

        for (int i = 0; i < PAYMENT_SLOTS; i++) {
            // Payment slots are 22 pixels apart, so slot 3 starts at 18 + 15 + 66 = 99.
            int x = left + 15 + i * 22;
            if (inside(mx, my, x, top + 72, SLOT, SLOT)) {
                // Only currency can be placed. Right-click moves one item; any other button moves
                // the whole cursor stack, or swaps it when the items differ.
                if (!selectedInventoryStack.m_41619_() && ClientEconomyCache.isCurrency(selectedInventoryStack)) {
                    if (button == 1) addOneToPaymentSlot(i);
                    else addAllToPaymentSlot(i);
                }
                else if (button == 1 && selectedInventoryStack.m_41619_()) returnPaymentSlotToInventory(i);
                return true;
            }
        }

        if (!selectedInventoryStack.m_41619_()) {
            returnCursorToInventory();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        int left = 18;
        int top = (f_96544_ - PANEL_HEIGHT) / 2;
        int invLeft = f_96543_ - INV_WIDTH - 18;
        int invTop = top + 34;

        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        // The right panel holds the 36-slot inventory block and the
        // selected-item hint line at the bottom.
        GuiTheme.drawPanel(g, invLeft - 8, top, INV_WIDTH + 16, PANEL_HEIGHT);
        g.m_280653_(f_96547_, Component.m_237110_("gui.examplemod.cashier.title_for", npc.getNpcName()), left + PANEL_WIDTH / 2, top + 10, 14284799);
        g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.thief.player_inventory"), invLeft + INV_WIDTH / 2, top + 10, 14284799);

        drawCartSummary(g, left + 12, top + 28, PANEL_WIDTH - 24);

        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.cashier.payment"), left + 15, top + 60, 11135478, false);
        for (int i = 0; i < PAYMENT_SLOTS; i++) drawSlot(g, left + 15 + i * 22, top + 72, paymentSlots.get(i));

        // Change is recomputed every frame from paid minus due, floored at zero, with
        // PAYMENT_SLOTS passed as the stack limit. Slots past the end of the returned list are
        // drawn empty.
        List<ItemStack> change = ClientEconomyCache.makeChange(Math.max(0L, paidTotal() - ShoppingCart.totalBaseValue()), PAYMENT_SLOTS);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.cashier.change"), left + 15, top + 106, 11135478, false);
        for (int i = 0; i < PAYMENT_SLOTS; i++) drawSlot(g, left + 15 + i * 22, top + 118, i < change.size() ? change.get(i) : ItemStack.f_41583_);
        long dueBase = ShoppingCart.totalBaseValue();
        long paidBase = paidTotal();
        String duePrice = ClientEconomyCache.formatBase(dueBase);
        String paidPrice = ClientEconomyCache.formatBase(paidBase);
        String changePrice = ClientEconomyCache.formatBase(Math.max(0L, paidBase - dueBase));
        g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.cashier.due", duePrice), left + 15, top + 150, -1584246, false);
        // The paid line changes colour once the payment covers the amount due.
        g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.cashier.paid", paidPrice), left + 15, top + 162, paidBase >= dueBase ? -4852280 : -20320, false);
        g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.cashier.change_total", changePrice), left + 15, top + 174, -2492417, false);
        // Pay/Back buttons are widgets, so they are rendered by super.render()
        // after these background panels.

        drawPlayerInventory(g, invLeft, invTop);
        if (!selectedInventoryStack.m_41619_()) g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.thief.selected_item", selectedInventoryStack.m_41786_()), invLeft, top + 202, 11135478, false);
        // Widgets render here, after the panels. The held stack is drawn afterwards so it stays on
        // top of the buttons.
        super.m_88315_(g, mx, my, pt);
        if (!selectedInventoryStack.m_41619_()) {
            g.m_280480_(selectedInventoryStack, mx - 8, my - 8);
            drawStackCount(g, selectedInventoryStack, mx - 8, my - 8);
        }
    }

    /**
     * Shows at most three cart lines: the name cut to 15 characters plus the count on the left,
     * and the price right-aligned to width w. Any further entries add a "+n" line; five entries
     * show three lines and "+2".
     */
    private void drawCartSummary(GuiGraphics g, int x, int y, int w) {
        List<ShoppingCart.CartEntry> entries = ShoppingCart.entries();
        if (entries.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.cart.empty"), x, y, 11135478, false);
            return;
        }
        int maxLines = 3;
        for (int i = 0; i < entries.size() && i < maxLines; i++) {
            ShoppingCart.CartEntry e = entries.get(i);
            String left = trim(e.product().m_41786_().getString(), 15) + " x" + e.productCount();
            String right = ClientEconomyCache.format(e.currency(), e.priceCount());
            g.m_280614_(f_96547_, Component.m_237113_(left), x, y + i * 10, 15924735, false);
            g.m_280614_(f_96547_, Component.m_237113_(right), x + w - f_96547_.m_92895_(right), y + i * 10, -1584246, false);
        }
        if (entries.size() > maxLines) g.m_280614_(f_96547_, Component.m_237113_("+" + (entries.size() - maxLines)), x, y + maxLines * 10, 11135478, false);
    }

    /**
     * Maps the click to a 9-wide, 4-row grid of 18-pixel cells; slot 10 is column 1, row 1, at
     * invLeft+18, invTop+18. With nothing held, it picks up the whole stack and records the slot
     * as empty in visualInventory; with a held stack, it places it there. Clicking an empty slot
     * with nothing held is still consumed. Returns false when there is no player or no slot was
     * hit.
     */
    private boolean clickInventory(double mx, double my, int invLeft, int invTop, int button) {
        if (Minecraft.m_91087_().f_91074_ == null) return false;
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            int x = invLeft + (i % 9) * 18;
            int y = invTop + (i / 9) * 18;
            if (inside(mx, my, x, y, SLOT, SLOT)) {
                ItemStack stack = visualInventoryStack(inv, i);
                if (selectedInventoryStack.m_41619_()) {
                    if (stack.m_41619_()) return true;
                    selectedInventoryStack = stack.m_41777_();
                    selectedSourceSlot = i;
                    visualInventory.put(i, ItemStack.f_41583_);
                } else {
                    putCursorIntoVisualSlot(inv, i);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the base value of each filled payment slot. If the next value would overflow, it
     * returns Long.MAX_VALUE instead of wrapping, so the comparisons in pay() and render never see
     * a negative total.
     */
    private long paidTotal() {
        long paid = 0L;
        for (ItemStack stack : paymentSlots) {
            if (stack.m_41619_()) continue;
            long value = ClientEconomyCache.baseValue(stack, stack.m_41613_());
            if (Long.MAX_VALUE - paid < value) return Long.MAX_VALUE;
            paid += value;
        }
        return paid;
    }

    /**
     * Right-click placement: an empty slot receives a single item, and a slot holding the same
     * item grows by one unless it is already at its maximum stack size. A slot holding a different
     * item is left alone. The cursor is cleared once it runs out.
     */
    private void addOneToPaymentSlot(int slotIndex) {
        if (selectedInventoryStack.m_41619_()) return;
        ItemStack current = paymentSlots.get(slotIndex);
        if (current.m_41619_()) {
            ItemStack placed = selectedInventoryStack.m_41777_();
            placed.m_41764_(1);
            paymentSlots.set(slotIndex, placed);
            selectedInventoryStack.m_41774_(1);
            clearCursorIfEmpty();
            return;
        }
        if (!ItemStack.m_150942_(current, selectedInventoryStack)) return;
        if (current.m_41613_() >= current.m_41741_()) return;
        current.m_41769_(1);
        selectedInventoryStack.m_41774_(1);
        clearCursorIfEmpty();
    }

    /**
     * Left-click placement: an empty slot takes the whole cursor stack, and a matching slot is
     * topped up to its maximum stack size. A different item is swapped onto the cursor with no
     * source slot, so returning it later fills the first inventory slots that fit.
     */
    private void addAllToPaymentSlot(int slotIndex) {
        if (selectedInventoryStack.m_41619_()) return;
        ItemStack current = paymentSlots.get(slotIndex);
        if (current.m_41619_()) {
            paymentSlots.set(slotIndex, selectedInventoryStack.m_41777_());
            selectedInventoryStack = ItemStack.f_41583_;
            return;
        }
        if (!ItemStack.m_150942_(current, selectedInventoryStack)) {
            ItemStack previous = current.m_41777_();
            paymentSlots.set(slotIndex, selectedInventoryStack.m_41777_());
            selectedInventoryStack = previous;
            selectedSourceSlot = -1;
            return;
        }
        // For example, a cursor of 40 and a slot holding 50 of 64 give add 14, leaving 26 on the
        // cursor; a full slot gives 0 and nothing moves.
        int add = Math.min(selectedInventoryStack.m_41613_(), current.m_41741_() - current.m_41613_());
        if (add <= 0) return;
        current.m_41769_(add);
        selectedInventoryStack.m_41774_(add);
        clearCursorIfEmpty();
    }

    /**
     * Does nothing unless the cart total is positive and the payment covers it; the server handler
     * checks totals and items again. Each cart entry becomes a packet line carrying its shelf
     * position, and empty payment slots are skipped.
     */
    private void pay() {
        long productTotal = ShoppingCart.totalBaseValue();
        long paid = paidTotal();
        if (productTotal <= 0L || paid < productTotal) return;
        List<CheckoutCartPacket.Line> lines = new ArrayList<>();
        for (ShoppingCart.CartEntry e : ShoppingCart.entries()) {
            lines.add(new CheckoutCartPacket.Line(e.product(), e.productCount(), e.currency(), e.priceCount(), e.shelfPos()));
        }
        List<ItemStack> payments = new ArrayList<>();
        for (ItemStack stack : paymentSlots) if (!stack.m_41619_()) payments.add(stack.m_41777_());
        PacketHandler.INSTANCE.sendToServer(new CheckoutCartPacket(lines, payments));
        // The cart is cleared and the screen closed right after sending, without waiting for a
        // reply.
        ShoppingCart.clear();
        Minecraft.m_91087_().m_91152_(null);
    }

    private void drawPlayerInventory(GuiGraphics g, int invLeft, int invTop) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            drawSlot(g, invLeft + (i % 9) * 18, invTop + (i / 9) * 18, visualInventoryStack(inv, i));
        }
    }

    /**
     * A slot changed on this screen is read from visualInventory, including a slot emptied by a
     * pickup; untouched slots fall back to the real inventory.
     */
    private ItemStack visualInventoryStack(Inventory inv, int slot) {
        if (visualInventory.containsKey(slot)) return visualInventory.get(slot);
        return inv.m_8020_(slot);
    }

    /**
     * Places the cursor stack into a slot. An empty slot takes all of it, and a matching slot
     * takes up to its free space; a full matching slot leaves the cursor unchanged. A different
     * item is swapped onto the cursor and now counts as coming from this slot.
     */
    private void putCursorIntoVisualSlot(Inventory inv, int slot) {
        ItemStack target = visualInventoryStack(inv, slot);
        if (target.m_41619_()) {
            visualInventory.put(slot, selectedInventoryStack.m_41777_());
            clearCursor();
        } else if (ItemStack.m_150942_(target, selectedInventoryStack)) {
            int add = Math.min(selectedInventoryStack.m_41613_(), target.m_41741_() - target.m_41613_());
            if (add > 0) {
                ItemStack merged = target.m_41777_();
                merged.m_41769_(add);
                visualInventory.put(slot, merged);
                selectedInventoryStack.m_41774_(add);
                clearCursorIfEmpty();
            }
        } else {
            visualInventory.put(slot, selectedInventoryStack.m_41777_());
            selectedInventoryStack = target.m_41777_();
            selectedSourceSlot = slot;
        }
    }

    /**
     * Puts the held stack first into its source slot if that slot can take it. It then tries each
     * slot from 0 to 35 that is empty or holds the same item, until the cursor is empty. If
     * nothing fits, the stack stays on the cursor.
     */
    private void returnCursorToInventory() {
        if (Minecraft.m_91087_().f_91074_ == null || selectedInventoryStack.m_41619_()) return;
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        if (selectedSourceSlot >= 0 && canTakeCursor(inv, selectedSourceSlot)) putCursorIntoVisualSlot(inv, selectedSourceSlot);
        if (!selectedInventoryStack.m_41619_()) for (int i = 0; i < 36 && !selectedInventoryStack.m_41619_(); i++) if (canTakeCursor(inv, i)) putCursorIntoVisualSlot(inv, i);
    }

    /**
     * True for an empty slot or one holding the same item, even when it is full. In that case
     * nothing moves, and the caller's loop moves on to the next slot.
     */
    private boolean canTakeCursor(Inventory inv, int slot) {
        ItemStack target = visualInventoryStack(inv, slot);
        return target.m_41619_() || ItemStack.m_150942_(target, selectedInventoryStack);
    }

    // Moves a payment slot's stack back into the visual inventory; it has no
    // source slot, so it goes into the first slots that can take it.
    private void returnPaymentSlotToInventory(int slotIndex) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        ItemStack stack = paymentSlots.get(slotIndex);
        if (stack.m_41619_()) return;
        selectedInventoryStack = stack.m_41777_();
        selectedSourceSlot = -1;
        paymentSlots.set(slotIndex, ItemStack.f_41583_);
        returnCursorToInventory();
    }

    private void clearCursorIfEmpty() {
        if (selectedInventoryStack.m_41619_()) clearCursor();
    }

    /**
     * Resets both cursor fields together so a stale source slot is never reused.
     */
    private void clearCursor() {
        selectedInventoryStack = ItemStack.f_41583_;
        selectedSourceSlot = -1;
    }

    /**
     * Draws a one-pixel border and the slot background, then the item and its overlay.
     */
    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        g.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, -15060928);
        g.m_280509_(x, y, x + SLOT, y + SLOT, -15720404);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x + 1, y + 1);
            g.m_280370_(f_96547_, stack, x + 1, y + 1);
        }
    }

    /**
     * Skips stacks of one, so the floating cursor stack shows a count only for two or more.
     */
    private void drawStackCount(GuiGraphics g, ItemStack stack, int x, int y) {
        if (stack.m_41613_() <= 1) return;
        g.m_280370_(f_96547_, stack, x, y);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && my >= y && mx < x + w && my < y + h; }
    /**
     * Cuts the text to max-1 characters plus a dot, so the result is max characters long. A
     * 20-character name with max 15 becomes 14 characters and ".".
     */
    private static String trim(String text, int max) { if (text.length() <= max) return text; return text.substring(0, Math.max(1, max - 1)) + "."; }
}
