/*
 * Lets a shelf manager edit the shelf's trade offers on the client and then send them to the
 * server. The constructor copies the shelf's offers into mutable OfferDraft objects, padded up to
 * SLOT_COUNT. A click first picks a one-item copy from the player's inventory into
 * selectedInventoryStack, and a later click drops it into an offer's cost or result slot. Counts
 * live only in the per-slot EditBox pairs and are read back when Save is pressed, which turns
 * every draft into a ShelfTradeOffer, sends them all in one SyncShelfOffersPacket and returns to
 * the parent screen. Back returns without sending.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ShelfEditScreen extends Screen {
    private static final int EDIT_WIDTH = 330;
    private static final int PANEL_HEIGHT = 230;
    private static final int INV_WIDTH = 176;
    private static final int SLOT = 18;

    private final Screen parent;
    private final BlockPos pos;
    /**
     * One draft per shelf slot, kept index-aligned with rowWidgets; edits stay local until
     * saveOffers runs.
     */
    private final List<OfferDraft> offers = new ArrayList<>();
    private final List<RowWidgets> rowWidgets = new ArrayList<>();
    /**
     * Single-item copy of the last clicked inventory slot; it stays ItemStack.f_41583_ until an
     * inventory slot is clicked.
     */
    private ItemStack selectedInventoryStack = ItemStack.f_41583_;

    public ShelfEditScreen(Screen parent, BlockPos pos, MarketShelfBlockEntity shelf) {
        super(Component.m_237115_("gui.examplemod.shelf.edit_title"));
        this.parent = parent;
        this.pos = pos;

        // If copyOffers returns more than SLOT_COUNT offers, the extra drafts get no slots on
        // screen but are still sent back unchanged on save.
        for (ShelfTradeOffer offer : shelf.copyOffers()) {
            offers.add(new OfferDraft(offer));
        }
        // Padding makes offers.get(i) valid for every laid-out index below SLOT_COUNT.
        while (offers.size() < MarketShelfBlockEntity.SLOT_COUNT) {
            offers.add(new OfferDraft());
        }
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        // Clearing keeps rowWidgets index-aligned with offers if this method runs more than once;
        // otherwise stale boxes would sit at the front of the list and saveOffers would read them.
        rowWidgets.clear();

        int editLeft = 16;
        // The panel is centred vertically. The edit panel is pinned 16 px from the left and the
        // inventory panel sits against the right edge, so on narrow screens the two can overlap.
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        int rowHeight = 48;
        for (int i = 0; i < MarketShelfBlockEntity.SLOT_COUNT; i++) {
            int col = i % 2;
            int row = i / 2;
            // Two slots per row. For slot 3, col = 1 and row = 1, so x = 16 + 12 + 150 = 178 and y
            // = top + 94. The cost slot is at x, the result slot at x + 70, and the count boxes
            // sit 20 px lower at x + 25 and x + 95. The click and draw methods repeat these
            // formulas, so they must stay identical.
            int x = editLeft + 12 + col * 150;
            int y = top + 46 + row * rowHeight;

            OfferDraft offer = offers.get(i);
            RowWidgets widgets = new RowWidgets(
                new EditBox(this.f_96547_, x + 25, y + 20, 22, 12, Component.m_237119_()),
                new EditBox(this.f_96547_, x + 95, y + 20, 22, 12, Component.m_237119_())
            );
            // The boxes are seeded from the draft counts, which change only on save, so they show
            // the shelf's stored counts or the default 1.
            widgets.costCount().m_94144_(String.valueOf(offer.costCount));
            widgets.resultCount().m_94144_(String.valueOf(offer.resultCount));
            // count fields are drawn manually in render
            this.m_7787_(widgets.costCount());
            this.m_7787_(widgets.resultCount());
            rowWidgets.add(widgets);
        }

        this.m_142416_(ThemedButton.of(editLeft + 10, top + 190, 150, 20, Component.m_237115_("gui.examplemod.common.save"), b -> saveOffers()));
        this.m_142416_(ThemedButton.of(editLeft + 170, top + 190, 150, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int editLeft = 16;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // The layout arithmetic matches the layout and draw methods, so hit tests line up with
        // what is drawn.
        int invLeft = this.f_96543_ - INV_WIDTH - 16;
        int invTop = top + 35;

        // Widgets drawn on top of the slots (count fields, buttons) get the click first, since the
        // panels can overlap on narrow screens; inventory slots are then tested before offer slots.
        if (super.m_6375_(mx, my, button)) {
            return true;
        }
        if (clickInventory(mx, my, invLeft, invTop)) {
            return true;
        }

        for (int i = 0; i < MarketShelfBlockEntity.SLOT_COUNT; i++) {
            int col = i % 2;
            int row = i / 2;
            int x = editLeft + 12 + col * 150;
            int y = top + 46 + row * 48;
            // A hit on slot i's cost or result square edits that draft and consumes the click,
            // even when nothing changes.
            if (inside(mx, my, x, y, SLOT, SLOT)) {
                setOfferSlot(offers.get(i), true, button);
                return true;
            }
            if (inside(mx, my, x + 70, y, SLOT, SLOT)) {
                setOfferSlot(offers.get(i), false, button);
                return true;
            }
        }

        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int editLeft = 16;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int invLeft = this.f_96543_ - INV_WIDTH - 16;
        int invTop = top + 35;

        GuiTheme.drawPanel(g, editLeft, top, EDIT_WIDTH, PANEL_HEIGHT);
        GuiTheme.drawPanel(g, invLeft - 8, top, INV_WIDTH + 16, PANEL_HEIGHT);

        g.m_280653_(this.f_96547_, this.f_96539_, editLeft + 165, top + 12, 0xD9F7FF);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.thief.player_inventory"), invLeft + 88, top + 12, 0xD9F7FF);

        // Offer slots show only their stored items; counts appear only through the EditBoxes drawn
        // below.
        for (int i = 0; i < MarketShelfBlockEntity.SLOT_COUNT; i++) {
            OfferDraft offer = offers.get(i);
            int col = i % 2;
            int row = i / 2;
            int x = editLeft + 12 + col * 150;
            int y = top + 46 + row * 48;
            g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.shelf.slot", i + 1), x, y - 10, 0xA9E9F6, false);
            drawSlot(g, x, y, offer.cost);
            g.m_280614_(this.f_96547_, Component.m_237113_("->"), x + 44, y + 5, 0xD9F7FF, false);
            drawSlot(g, x + 70, y, offer.result);
            g.m_280614_(this.f_96547_, Component.m_237113_("x"), x + 20, y + 22, 0xFFFFFF, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("x"), x + 90, y + 22, 0xFFFFFF, false);
        }

        drawPlayerInventory(g, invLeft, invTop);
        // The count boxes are drawn after the slots and the inventory so they sit on top.
        for (RowWidgets row : rowWidgets) {
            row.costCount().m_88315_(g, mx, my, pt);
            row.resultCount().m_88315_(g, mx, my, pt);
        }

        if (!selectedInventoryStack.m_41619_()) {
            g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.thief.selected_item", selectedInventoryStack.m_41786_()), invLeft, top + 204, 0xA9E9F6, false);
        }
        // The superclass draw runs last, so the Save and Back buttons paint over everything else.
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Maps a click onto the 9-wide, 4-row grid of inventory indices 0 to 35 that
     * drawPlayerInventory draws; index 10, for example, sits at invLeft + 18, invTop + 18. With no
     * local player it returns false and the click falls through to the offer slots.
     */
    private boolean clickInventory(double mx, double my, int invLeft, int invTop) {
        if (Minecraft.m_91087_().f_91074_ == null) {
            return false;
        }
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            int x = invLeft + (i % 9) * SLOT;
            int y = invTop + (i / 9) * SLOT;
            if (inside(mx, my, x, y, SLOT, SLOT)) {
                // The copy is cut to one item because the amount comes from the count box. A slot
                // whose stack passes the m_41619_ test still replaces the selection, and
                // setOfferSlot then places nothing until another slot is picked.
                selectedInventoryStack = inv.m_8020_(i).m_41777_();
                if (!selectedInventoryStack.m_41619_()) {
                    selectedInventoryStack.m_41764_(1);
                }
                return true;
            }
        }
        return false;
    }

    private void setOfferSlot(OfferDraft offer, boolean cost, int button) {
        // Button 1 clears the chosen side whatever is selected; any other button fills it.
        if (button == 1) {
            if (cost) {
                offer.cost = ItemStack.f_41583_;
            } else {
                offer.result = ItemStack.f_41583_;
            }
            return;
        }

        if (selectedInventoryStack.m_41619_()) {
            return;
        }
        if (cost) {
            // The cost side only takes stacks that ClientEconomyCache.isCurrency accepts and
            // silently ignores others; the result side takes any item.
            if (ClientEconomyCache.isCurrency(selectedInventoryStack)) {
                // Each placement stores its own copy, so a later selection cannot change a draft.
                offer.cost = selectedInventoryStack.m_41777_();
            }
        } else {
            offer.result = selectedInventoryStack.m_41777_();
        }
    }

    private void saveOffers() {
        // Counts are parsed only here, so typing never touches the drafts before Save. Bounding by
        // both sizes guards against the two lists differing in length.
        for (int i = 0; i < rowWidgets.size() && i < offers.size(); i++) {
            RowWidgets row = rowWidgets.get(i);
            offers.get(i).costCount = parse(row.costCount().m_94155_(), 1);
            offers.get(i).resultCount = parse(row.resultCount().m_94155_(), 1);
        }

        // Every draft is sent, including unconfigured ones; the ShelfTradeOffer constructor copies
        // the stacks again and raises counts to at least 1.
        List<ShelfTradeOffer> saved = new ArrayList<>();
        for (OfferDraft offer : offers) {
            saved.add(offer.toOffer());
        }
        PacketHandler.INSTANCE.sendToServer(new SyncShelfOffersPacket(pos, saved));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void drawPlayerInventory(GuiGraphics g, int invLeft, int invTop) {
        if (Minecraft.m_91087_().f_91074_ == null) {
            return;
        }
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            int x = invLeft + (i % 9) * SLOT;
            int y = invTop + (i / 9) * SLOT;
            drawSlot(g, x, y, inv.m_8020_(i));
        }
    }

    /**
     * Draws a border rectangle one pixel larger than the 18 by 18 fill, then the item icon inset
     * by one pixel. Offer slots and inventory slots share it.
     */
    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        g.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, 0xFF1A3040);
        g.m_280509_(x, y, x + SLOT, y + SLOT, 0xFF10202C);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x + 1, y + 1);
        }
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The bounds are half-open: a point at x + w or y + h is outside, so two adjacent 18 px
        // slots never both claim one click.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    private static int parse(String raw, int fallback) {
        try {
            // Trims, parses and clamps to at least 1. " 0 " gives 1 and "12" gives 12, while blank
            // text, letters or a value beyond int range throw and yield the fallback.
            return Math.max(1, Integer.parseInt(raw.trim()));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Mutable working copy of one offer: clicks replace cost and result, and saveOffers sets the
     * counts.
     */
    private static class OfferDraft {
        private ItemStack cost = ItemStack.f_41583_;
        private ItemStack result = ItemStack.f_41583_;
        private int costCount = 1;
        private int resultCount = 1;

        private OfferDraft() {
        }

        /**
         * The stacks come from ShelfTradeOffer's accessors, which return copies, so editing a
         * draft does not alter the shelf's offer.
         */
        private OfferDraft(ShelfTradeOffer offer) {
            this.cost = offer.cost();
            this.result = offer.result();
            this.costCount = offer.costCount();
            this.resultCount = offer.resultCount();
        }

        private ShelfTradeOffer toOffer() {
            return new ShelfTradeOffer(cost, result, costCount, resultCount);
        }
    }

    /**
     * Pairs the cost and result count boxes of one slot.
     */
    private record RowWidgets(EditBox costCount, EditBox resultCount) {
    }
}
