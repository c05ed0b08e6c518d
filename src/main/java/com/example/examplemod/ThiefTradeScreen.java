/*
 * Shows an NPC's active trade offers in a scrolling five-row list and, when a row's buy button is
 * pressed, sends a packet with the NPC entity id and the absolute offer index. Widget setup and
 * drawing compute the same layout from the NPC class id. Each calls clampScroll first, so
 * scrollOffset stays between 0 and offers.size()-5 even if the offer list has shrunk. Miner and
 * farmer NPCs get a wider panel pinned to the left, with the player's 36-slot inventory drawn at
 * the right edge. Changing the offset, by the arrow buttons or the mouse wheel, calls m_232761_ so
 * the buy buttons line up again with the rows drawn.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ThiefTradeScreen extends Screen {
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 236;
    private static final int MINER_PANEL_WIDTH = 390;
    private static final int MINER_PANEL_HEIGHT = 246;
    private static final int INV_WIDTH = 176;
    private static final int SLOT = 18;
    /**
     * Number of offer rows shown at once; more offers than this turns on the arrow buttons, wheel
     * scrolling and the scroll bar.
     */
    private static final int VISIBLE_ROWS = 5;
    private final SteveNPC npc;
    /**
     * Index of the offer in the top row; clampScroll keeps it in range before each use.
     */
    private int scrollOffset;

    public ThiefTradeScreen(SteveNPC npc) {
        // Any class id other than the three checked falls back to the thief title key.
        super(Component.m_237115_("balikci".equals(npc.getNpcClassId()) ? "gui.examplemod.fisher.trade_title" : "madenci".equals(npc.getNpcClassId()) ? "gui.examplemod.miner.trade_title" : "farmer".equals(npc.getNpcClassId()) ? "gui.examplemod.farmer.trade_title" : "gui.examplemod.thief.trade_title"));
        this.npc = npc;
    }

    protected void m_7856_() {
        boolean miner = this.isMiner();
        int panelWidth = miner ? MINER_PANEL_WIDTH : PANEL_WIDTH;
        int panelHeight = miner ? MINER_PANEL_HEIGHT : PANEL_HEIGHT;
        // The wide layout sits 18 px from the left edge, leaving room for the inventory panel at
        // the right edge; m_88315_ repeats this exact computation, so the two must change together
        // or the buttons and rows drift apart.
        int left = miner ? 18 : (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;
        List<SteveNPC.ThiefTradeOffer> offers = this.npc.getActiveThiefOffers();
        this.clampScroll(offers);
        // With 8 offers at offset 3, visible = min(5, 8-3) = 5 rows, covering offers 3 to 7; the
        // clamp above keeps this count from going negative.
        int visible = Math.min(VISIBLE_ROWS, offers.size() - this.scrollOffset);
        for (int i = 0; i < visible; ++i) {
            // offerIndex is the absolute position in the offer list, captured per button, so the
            // packet names the offer that was in that row when the button was made.
            final int offerIndex = this.scrollOffset + i;
            this.m_142416_(ThemedButton.of(left + panelWidth - 92, top + 54 + i * 28, 54, 18, Component.m_237115_("gui.examplemod.thief.buy"), b -> PacketHandler.INSTANCE.sendToServer(new BuyThiefTradePacket(this.npc.m_19879_(), offerIndex))));
        }
        // The arrows exist only with more than five offers; the scroll bar is drawn between them.
        if (offers.size() > VISIBLE_ROWS) {
            this.m_142416_(ThemedButton.of(left + panelWidth - 26, top + 62, 18, 18, Component.m_237113_("^"), b -> this.scrollBy(-1)));
            this.m_142416_(ThemedButton.of(left + panelWidth - 26, top + 158, 18, 18, Component.m_237113_("v"), b -> this.scrollBy(1)));
        }
        // The settings button appears only when canManageTrades accepts the local player;
        // wide-layout NPCs open MinerSettingsScreen, the others ThiefTradeSettingsScreen, each
        // with this screen as its parent.
        if (this.npc.canManageTrades(Minecraft.m_91087_().f_91074_)) {
            this.m_142416_(ThemedButton.of(left + panelWidth - 28, top + 8, 18, 18, Component.m_237113_("*"), b -> Minecraft.m_91087_().m_91152_(miner ? new MinerSettingsScreen(this, this.npc) : new ThiefTradeSettingsScreen(this, this.npc))));
        }
        this.m_142416_(ThemedButton.of(left + 10, top + panelHeight - 32, panelWidth - 20, 20, Component.m_237115_("gui.examplemod.common.back"), b -> this.m_7379_()));
    }

    /**
     * Moves by whole rows and clamps against the current list. It then calls m_232761_ because the
     * buy buttons hold offer indices fixed at creation.
     */
    private void scrollBy(int amount) {
        this.scrollOffset += amount;
        this.clampScroll(this.npc.getActiveThiefOffers());
        this.m_232761_();
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        List<SteveNPC.ThiefTradeOffer> offers = this.npc.getActiveThiefOffers();
        // With five or fewer offers nothing can scroll, so the event goes to the default handling.
        if (offers.size() <= VISIBLE_ROWS) {
            return super.m_6050_(mx, my, delta);
        }
        // Any negative delta moves down one row and any other delta moves up one, whatever its
        // size; returning true marks the event as handled.
        this.scrollOffset += delta < 0.0 ? 1 : -1;
        this.clampScroll(offers);
        this.m_232761_();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        boolean miner = this.isMiner();
        int panelWidth = miner ? MINER_PANEL_WIDTH : PANEL_WIDTH;
        int panelHeight = miner ? MINER_PANEL_HEIGHT : PANEL_HEIGHT;
        int left = miner ? 18 : (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;
        GuiTheme.drawPanel(g, left, top, panelWidth, panelHeight);
        g.m_280653_(this.f_96547_, this.f_96539_, left + panelWidth / 2, top + 12, 14284799);
        List<SteveNPC.ThiefTradeOffer> offers = this.npc.getActiveThiefOffers();
        // Clamping again here covers an offer list that changed after the widgets were set up.
        this.clampScroll(offers);
        if (offers.isEmpty()) {
            g.m_280554_(this.f_96547_, Component.m_237115_("gui.examplemod.thief.empty_market"), left + 10, top + 54, panelWidth - 20, 12052722);
        }
        int visible = Math.min(VISIBLE_ROWS, offers.size() - this.scrollOffset);
        for (int i = 0; i < visible; ++i) {
            SteveNPC.ThiefTradeOffer offer = offers.get(this.scrollOffset + i);
            int y = top + 54 + i * 28;
            this.drawStack(g, left + 18, y, offer.cost(), offer.costCount());
            g.m_280614_(this.f_96547_, Component.m_237113_("->"), left + 82, y + 5, 14284799, false);
            this.drawStack(g, left + 112, y, offer.result(), offer.resultCount());
            // A limit of zero or less shows as "-"; a limit of 3 shows as "3/player/day".
            String limit = offer.nightLimit() <= 0 ? "-" : offer.nightLimit() + "/player/day";
            g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.thief.limit", new Object[]{limit}), left + 160, y + 5, 11135478, false);
        }
        this.drawScrollBar(g, left + panelWidth - 34, top + 84, 70, offers);
        if (miner) {
            // The inventory panel is anchored to the right screen edge, independent of where the
            // offers panel sits.
            int invLeft = this.f_96543_ - INV_WIDTH - 18;
            int invTop = top + 54;
            GuiTheme.drawPanel(g, invLeft - 8, top, 192, panelHeight);
            g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.thief.player_inventory"), invLeft + 88, top + 18, 14284799);
            this.drawPlayerInventory(g, invLeft, invTop);
        }
        // Called last so the buttons are drawn over the panels and rows.
        super.m_88315_(g, mx, my, pt);
    }

    // Miners and farmers use the wide layout with the player's inventory beside the offers.
    private boolean isMiner() {
        return "madenci".equals(this.npc.getNpcClassId()) || "farmer".equals(this.npc.getNpcClassId());
    }

    private void clampScroll(List<SteveNPC.ThiefTradeOffer> offers) {
        // With 8 offers the offset is held to 0..3, so 5 becomes 3 and -1 becomes 0; with five or
        // fewer offers it is always 0.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, Math.max(0, offers.size() - VISIBLE_ROWS)));
    }

    private void drawPlayerInventory(GuiGraphics g, int invLeft, int invTop) {
        // Without a local player the inventory area is left empty.
        if (Minecraft.m_91087_().f_91074_ == null) {
            return;
        }
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        // Slots 0 to 35 are laid out nine per row, so slot 12 lands in column 3, row 1, at
        // (invLeft+54, invTop+18).
        for (int i = 0; i < 36; ++i) {
            int x = invLeft + i % 9 * SLOT;
            int y = invTop + i / 9 * SLOT;
            this.drawSlot(g, x, y, inv.m_8020_(i));
        }
    }

    private void drawScrollBar(GuiGraphics g, int x, int y, int height, List<SteveNPC.ThiefTradeOffer> offers) {
        if (offers.size() <= VISIBLE_ROWS) {
            return;
        }
        g.m_280509_(x, y, x + 5, y + height, -16050142);
        // maxScroll is at least 1, and the thumb shrinks with the visible share but never below 18
        // px. With 8 offers the thumb is 70*5/8 = 43 px and its top moves from y to y+27 as the
        // offset goes from 0 to 3. With 20 offers, 17 is raised to 18.
        int maxScroll = Math.max(1, offers.size() - VISIBLE_ROWS);
        int thumbHeight = Math.max(18, height * VISIBLE_ROWS / offers.size());
        int thumbY = y + (height - thumbHeight) * this.scrollOffset / maxScroll;
        g.m_280509_(x + 1, thumbY, x + 4, thumbY + thumbHeight, -9525064);
    }

    private void drawStack(GuiGraphics g, int x, int y, ItemStack stack, int count) {
        this.drawSlot(g, x, y, stack);
        if (!stack.m_41619_()) {
            // The number shown is the offer's count argument, not the stack's own size, and it is
            // skipped when m_41619_ reports the stack as empty.
            g.m_280614_(this.f_96547_, Component.m_237113_(String.valueOf(count)), x + 20, y + 5, 16777215, false);
        }
    }

    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        // Three nested fills give a 2 px outer frame, a 1 px inner frame and an 18 px well; the
        // item is inset by 1 px inside the well.
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, -9525064);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, -16050142);
        g.m_280509_(x, y, x + 18, y + 18, -15389896);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x + 1, y + 1);
        }
    }
}
