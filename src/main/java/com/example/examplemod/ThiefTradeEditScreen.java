/*
 * Edits an NPC's markets of trade offers on the client: the constructor copies each market into
 * mutable drafts, the screen shows up to five offers of the selected market with count fields, and
 * clicking a player-inventory slot picks an item that a left click on an offer's cost or result
 * slot stores. Each handler that changes markets, offers or scrolling first calls
 * applyVisibleRowValues so typed counts reach the drafts before m_232761_. Saving keeps only
 * offers with both stacks set, writes them to the NPC and sends them to the server.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ThiefTradeEditScreen extends Screen {
    private static final int EDIT_WIDTH = 360;
    private static final int PANEL_HEIGHT = 266;
    private static final int INV_WIDTH = 176;
    /**
     * Slot size in pixels, shared by drawing and hit-testing so the two stay aligned.
     */
    private static final int SLOT = 18;

    private final Screen parent;
    private final SteveNPC npc;
    /**
     * One draft list per market; never empty, since the constructor adds an empty market when the
     * NPC has none and the remove buttons only appear while more than one market exists.
     */
    private final List<List<OfferDraft>> markets = new ArrayList<>();
    /**
     * Text fields of the rows built in the last m_7856_; rowIndex is the offer's index in the
     * selected market, not its visible position.
     */
    private final List<RowWidgets> rowWidgets = new ArrayList<>();
    private int selectedMarket = 0;
    /**
     * Index of the first offer shown; clampScroll keeps it between 0 and size - 5.
     */
    private int scrollOffset = 0;
    /**
     * Item picked from the player inventory; starts as ItemStack.f_41583_, so offer slots cannot
     * be filled until a slot is clicked.
     */
    private ItemStack selectedInventoryStack = ItemStack.f_41583_;

    public ThiefTradeEditScreen(Screen parent, SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.thief.edit_trades"));
        this.parent = parent;
        this.npc = npc;
        for (List<SteveNPC.ThiefTradeOffer> market : npc.copyThiefMarkets()) {
            List<OfferDraft> drafts = new ArrayList<>();
            for (SteveNPC.ThiefTradeOffer offer : market) {
                drafts.add(new OfferDraft(offer));
            }
            this.markets.add(drafts);
        }
        // Guarantees markets.get(selectedMarket) has a list to return.
        if (this.markets.isEmpty()) {
            this.markets.add(new ArrayList<>());
        }
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        // Cleared so applyVisibleRowValues only sees fields created in this pass.
        rowWidgets.clear();

        int editLeft = 16;
        int top = (f_96544_ - PANEL_HEIGHT) / 2;
        for (int i = 0; i < markets.size(); i++) {
            final int index = i;
            // Tabs sit 44 pixels apart: tab i = 2 starts at 16 + 10 + 88 = 114.
            int x = editLeft + 10 + i * 44;
            m_142416_(ThemedButton.of(x, top + 32, 30, 18, Component.m_237113_(String.valueOf(i + 1)), b -> {
                // Runs before selectedMarket changes, because each row's index refers to the
                // market being left.
                applyVisibleRowValues();
                selectedMarket = index;
                scrollOffset = 0;
                m_232761_();
            }));
            if (markets.size() > 1) {
                m_142416_(ThemedButton.of(x, top + 20, 18, 12, Component.m_237113_("x"), b -> {
                    applyVisibleRowValues();
                    markets.remove(index);
                    // Removing a tab left of the selected one shifts the selection so it stays on
                    // the same market; removing the selected last tab clamps to the new last
                    // index, e.g. selected 2 of 3 becomes 1.
                    if (index < selectedMarket) selectedMarket--;
                    if (selectedMarket >= markets.size()) selectedMarket = markets.size() - 1;
                    m_232761_();
                }));
            }
        }
        // At most five markets; the add button takes the position right after the last tab.
        if (markets.size() < 5) {
            m_142416_(ThemedButton.of(editLeft + 10 + markets.size() * 44, top + 32, 24, 18, Component.m_237113_("+"), b -> {
                applyVisibleRowValues();
                markets.add(new ArrayList<>());
                selectedMarket = markets.size() - 1;
                m_232761_();
            }));
        }

        int offerLeft = editLeft + 10;
        int y = top + 62;
        List<OfferDraft> offers = markets.get(selectedMarket);
        // Clamped before the loop because the list may have shrunk since the offset was set.
        clampScroll();
        // Shows at most five rows from scrollOffset on: with 7 offers and offset 2, offers 2 to 6.
        for (int i = 0; i < offers.size() - scrollOffset && i < 5; i++) {
            int offerIndex = scrollOffset + i;
            OfferDraft offer = offers.get(offerIndex);
            RowWidgets row = new RowWidgets(
                offerIndex,
                new EditBox(f_96547_, offerLeft, y + 1, 24, 16, Component.m_237119_()),
                new EditBox(f_96547_, offerLeft + 68, y + 13, 20, 12, Component.m_237119_()),
                new EditBox(f_96547_, offerLeft + 138, y + 13, 20, 12, Component.m_237119_())
            );
            row.limit.m_94144_(String.valueOf(offer.nightLimit));
            row.costCount.m_94144_(String.valueOf(offer.costCount));
            row.resultCount.m_94144_(String.valueOf(offer.resultCount));
            // Boxes are drawn manually in render, so they are only registered for input here
            m_7787_(row.limit);
            m_7787_(row.costCount);
            m_7787_(row.resultCount);
            rowWidgets.add(row);
            // Captures offerIndex in the selected market; clampScroll then pulls the offset back
            // if the list became shorter than the view.
            m_142416_(ThemedButton.of(offerLeft + 162, y, 20, 18, Component.m_237113_("x"), b -> {
                applyVisibleRowValues();
                markets.get(selectedMarket).remove(offerIndex);
                clampScroll();
                m_232761_();
            }));
            y += 30;
        }
        // Arrow buttons appear only when the offers exceed the five visible rows.
        if (offers.size() > 5) {
            m_142416_(ThemedButton.of(editLeft + 326, top + 64, 18, 18, Component.m_237113_("^"), b -> scrollBy(-1)));
            m_142416_(ThemedButton.of(editLeft + 326, top + 154, 18, 18, Component.m_237113_("v"), b -> scrollBy(1)));
        }

        m_142416_(ThemedButton.of(editLeft + 10, top + 226, 82, 20, Component.m_237113_("+"), b -> {
            applyVisibleRowValues();
            markets.get(selectedMarket).add(new OfferDraft());
            // Scrolls to the end so the new offer is visible: with 8 offers the offset becomes 3,
            // showing offers 3 to 7.
            scrollOffset = Math.max(0, markets.get(selectedMarket).size() - 5);
            m_232761_();
        }));
        m_142416_(ThemedButton.of(editLeft + 106, top + 226, 112, 20, Component.m_237115_("gui.examplemod.common.save"), b -> saveMarkets()));
        // Leaves without saving, so draft edits are dropped.
        m_142416_(ThemedButton.of(editLeft + 232, top + 226, 110, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int editLeft = 16;
        // Same layout arithmetic as m_88315_, so click areas match what is drawn.
        int top = (f_96544_ - PANEL_HEIGHT) / 2;
        int invLeft = f_96543_ - INV_WIDTH - 16;
        int invTop = top + 35;

        // Widgets drawn on top of the slots (count fields, buttons) get the click first, since the
        // panels can overlap on narrow screens.
        if (super.m_6375_(mx, my, button)) return true;
        if (clickInventory(mx, my, invLeft, invTop)) return true;

        List<OfferDraft> offers = markets.get(selectedMarket);
        int offerLeft = editLeft + 10;
        for (int i = 0; i < offers.size() - scrollOffset && i < 5; i++) {
            int offerIndex = scrollOffset + i;
            int y = top + 62 + i * 30;
            // Cost slots sit at offerLeft + 42 and result slots at offerLeft + 112, rows 30 pixels
            // apart, matching the drawing loop.
            if (inside(mx, my, offerLeft + 42, y, SLOT, SLOT)) {
                setOfferSlot(offers.get(offerIndex), true, button);
                return true;
            }
            if (inside(mx, my, offerLeft + 112, y, SLOT, SLOT)) {
                setOfferSlot(offers.get(offerIndex), false, button);
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mx, int my, float partialTick) {
        GuiTheme.drawBackground(graphics, f_96543_, f_96544_);
        int editLeft = 16;
        int top = (f_96544_ - PANEL_HEIGHT) / 2;
        int invLeft = f_96543_ - INV_WIDTH - 16;
        int invTop = top + 35;

        GuiTheme.drawPanel(graphics, editLeft, top, EDIT_WIDTH, PANEL_HEIGHT);
        // The inventory panel extends 8 pixels beyond the slot grid on each side.
        GuiTheme.drawPanel(graphics, invLeft - 8, top, INV_WIDTH + 16, PANEL_HEIGHT);
        graphics.m_280653_(f_96547_, f_96539_, editLeft + EDIT_WIDTH / 2, top + 12, 0xD9F7FF);
        graphics.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.thief.player_inventory"), invLeft + INV_WIDTH / 2, top + 12, 0xD9F7FF);

        List<OfferDraft> offers = markets.get(selectedMarket);
        int offerLeft = editLeft + 10;
        for (int i = 0; i < offers.size() - scrollOffset && i < 5; i++) {
            OfferDraft offer = offers.get(scrollOffset + i);
            int y = top + 62 + i * 30;
            drawSlot(graphics, offerLeft + 42, y, offer.cost);
            graphics.m_280614_(f_96547_, Component.m_237113_("->"), offerLeft + 82, y + 5, 0xD9F7FF, false);
            drawSlot(graphics, offerLeft + 112, y, offer.result);
            graphics.m_280614_(f_96547_, Component.m_237113_("x"), offerLeft + 62, y + 14, 0xFFFFFF, false);
            graphics.m_280614_(f_96547_, Component.m_237113_("x"), offerLeft + 132, y + 14, 0xFFFFFF, false);
        }
        // Bar sits beside the rows and is only drawn when offers exceed five.
        drawScrollBar(graphics, editLeft + 332, top + 92, 62, offers.size());

        drawPlayerInventory(graphics, invLeft, invTop);
        if (!selectedInventoryStack.m_41619_()) {
            graphics.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.thief.selected_item", new Object[]{selectedInventoryStack.m_41786_()}), invLeft, top + 238, 0xA9E9F6, false);
        }

        // Text fields are drawn here, then super draws the buttons over them.
        for (RowWidgets row : rowWidgets) {
            row.limit.m_88315_(graphics, mx, my, partialTick);
            row.costCount.m_88315_(graphics, mx, my, partialTick);
            row.resultCount.m_88315_(graphics, mx, my, partialTick);
        }
        super.m_88315_(graphics, mx, my, partialTick);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without saving, like the back button.
        Minecraft.m_91087_().m_91152_(parent);
    }

    private boolean clickInventory(double mx, double my, int invLeft, int invTop) {
        // With no player there are no slots to click, so the click falls through to the offer
        // slots.
        if (Minecraft.m_91087_().f_91074_ == null) return false;
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            // 36 slots in four rows of nine: slot 10 sits at column 1, row 1, i.e. invLeft + 18,
            // invTop + 18.
            int x = invLeft + (i % 9) * SLOT;
            int y = invTop + (i / 9) * SLOT;
            if (inside(mx, my, x, y, SLOT, SLOT)) {
                selectedInventoryStack = inv.m_8020_(i).m_41777_();
                // Clicking an empty slot still counts as handled and leaves an empty selection.
                if (!selectedInventoryStack.m_41619_()) selectedInventoryStack.m_41764_(1);
                return true;
            }
        }
        return false;
    }

    private void setOfferSlot(OfferDraft offer, boolean cost, int button) {
        // Right click clears the slot
        if (button == 1) {
            if (cost) offer.cost = ItemStack.f_41583_;
            else offer.result = ItemStack.f_41583_;
            return;
        }
        if (selectedInventoryStack.m_41619_()) return;
        // Each slot gets its own m_41777_ result, so one selection can fill several slots.
        if (cost) offer.cost = selectedInventoryStack.m_41777_();
        else offer.result = selectedInventoryStack.m_41777_();
    }

    private void saveMarkets() {
        // Pulls counts from the visible fields first, or edits not yet applied would be lost.
        applyVisibleRowValues();
        List<List<SteveNPC.ThiefTradeOffer>> saved = new ArrayList<>();
        for (List<OfferDraft> market : markets) {
            List<SteveNPC.ThiefTradeOffer> offers = new ArrayList<>();
            for (OfferDraft draft : market) {
                // Offers missing a cost or result are dropped; a market left with none is still
                // saved as an empty list, keeping the market count.
                if (!draft.cost.m_41619_() && !draft.result.m_41619_()) {
                    offers.add(draft.toOffer());
                }
            }
            saved.add(offers);
        }
        // Updates the local NPC and sends the same lists to the server with the NPC's m_19879_
        // value.
        npc.setThiefMarkets(saved);
        PacketHandler.INSTANCE.sendToServer(new SyncThiefMarketsPacket(npc.m_19879_(), saved));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void applyVisibleRowValues() {
        for (RowWidgets row : rowWidgets) {
            // Skips fields whose index no longer falls inside the selected market's list.
            if (row.rowIndex < 0 || row.rowIndex >= markets.get(selectedMarket).size()) continue;
            OfferDraft offer = markets.get(selectedMarket).get(row.rowIndex);
            // Unreadable text falls back to 0 for the limit and 1 for the counts.
            offer.nightLimit = parse(row.limit.m_94155_(), 0);
            offer.costCount = parse(row.costCount.m_94155_(), 1);
            offer.resultCount = parse(row.resultCount.m_94155_(), 1);
        }
    }

    private void scrollBy(int amount) {
        // Applied first because the rebuilt rows will hold different offer indices.
        applyVisibleRowValues();
        scrollOffset += amount;
        clampScroll();
        m_232761_();
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // With five offers or fewer the wheel is left to the superclass; otherwise a negative
        // delta moves one row down.
        if (markets.get(selectedMarket).size() <= 5) return super.m_6050_(mx, my, delta);
        scrollBy(delta < 0 ? 1 : -1);
        return true;
    }

    private void clampScroll() {
        // With 8 offers an offset of 6 becomes 3; with 3 offers any offset becomes 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, markets.get(selectedMarket).size() - 5)));
    }

    private void drawScrollBar(GuiGraphics graphics, int x, int y, int height, int totalRows) {
        if (totalRows <= 5) return;
        graphics.m_280509_(x, y, x + 5, y + height, 0xFF0B1822);
        // maxScroll is at least 1 to avoid dividing by zero; thumb example with height 62 and 10
        // rows: thumbHeight is max(18, 31) = 31, maxScroll 5, and offset 2 puts the thumb at y +
        // 31 * 2 / 5 = y + 12.
        int maxScroll = Math.max(1, totalRows - 5);
        int thumbHeight = Math.max(18, height * 5 / totalRows);
        int thumbY = y + (height - thumbHeight) * scrollOffset / maxScroll;
        graphics.m_280509_(x + 1, thumbY, x + 4, thumbY + thumbHeight, 0xFF6EA8B8);
    }

    private void drawPlayerInventory(GuiGraphics graphics, int invLeft, int invTop) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            int x = invLeft + (i % 9) * SLOT;
            int y = invTop + (i / 9) * SLOT;
            drawSlot(graphics, x, y, inv.m_8020_(i));
        }
    }

    private void drawSlot(GuiGraphics graphics, int x, int y, ItemStack stack) {
        // A one-pixel frame around the slot, then the inner square, with the item inset by one
        // pixel.
        graphics.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, 0xFF1A3040);
        graphics.m_280509_(x, y, x + SLOT, y + SLOT, 0xFF10202C);
        if (!stack.m_41619_()) {
            graphics.m_280480_(stack, x + 1, y + 1);
        }
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds, so a point on the right or bottom edge belongs to the next slot.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /**
     * Negative numbers become 0 and anything unparsable, including a null string, returns the
     * fallback: "-3" gives 0, "abc" gives fallback.
     */
    private static int parse(String raw, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(raw.trim()));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private record RowWidgets(int rowIndex, EditBox limit, EditBox costCount, EditBox resultCount) {
    }

    /**
     * Mutable counterpart of a trade offer that the screen edits until saving.
     */
    private static class OfferDraft {
        private ItemStack cost = ItemStack.f_41583_;
        private ItemStack result = ItemStack.f_41583_;
        private int costCount = 1;
        private int resultCount = 1;
        private int nightLimit = 0;

        private OfferDraft() {
        }

        private OfferDraft(SteveNPC.ThiefTradeOffer offer) {
            this.cost = offer.cost();
            this.result = offer.result();
            this.costCount = offer.costCount();
            this.resultCount = offer.resultCount();
            this.nightLimit = offer.nightLimit();
        }

        /**
         * Every saved offer gets 0 as the last constructor argument, whatever the NPC held before.
         */
        private SteveNPC.ThiefTradeOffer toOffer() {
            return new SteveNPC.ThiefTradeOffer(cost, result, costCount, resultCount, nightLimit, 0);
        }
    }
}
