/*
 * Lets the player edit an NPC's two trade markets on the client. Page 0 is a fixed list of eight
 * cost/result item pairs whose counts, limit and on/off state can be changed. Page 1 is a free
 * list of rows whose items are picked from the player's inventory. Drafts live in RowDraft lists,
 * and only the visible rows get three number boxes, recorded in RowWidgets. Widgets are rebuilt on
 * every page switch, scroll, toggle or add, so applyVisibleValues must copy box text into the
 * drafts before each rebuild, or typed values are lost. Saving turns the enabled, complete rows
 * into offers, stores them on the NPC with the active page, and sends the same lists to the
 * server.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MinerTradeEditScreen extends Screen {
    private static final int PANEL_WIDTH = 452;
    private static final int PANEL_HEIGHT = 272;
    private static final int INV_WIDTH = 176;
    private static final int SLOT = 18;
    private static final int VISIBLE_ROWS = 5;
    private static final int ROW_TOP = 62;
    private static final int ROW_STEP = 29;
    // Fixed cost/result pairs shown on the first page
    private static final ItemStack[][] AUTO_TRADES = {
            {new ItemStack(Items.f_41834_), new ItemStack(Items.f_42416_)},
            {new ItemStack(Items.f_150965_), new ItemStack(Items.f_151052_)},
            {new ItemStack(Items.f_41833_), new ItemStack(Items.f_42417_)},
            {new ItemStack(Items.f_41977_), new ItemStack(Items.f_42451_)},
            {new ItemStack(Items.f_41853_), new ItemStack(Items.f_42534_)},
            {new ItemStack(Items.f_42010_), new ItemStack(Items.f_42415_)},
            {new ItemStack(Items.f_42107_), new ItemStack(Items.f_42616_)},
            {new ItemStack(Items.f_42792_), new ItemStack(Items.f_42418_)}
    };

    private final Screen parent;
    private final SteveNPC npc;
    /**
     * Drafts for page 0, one per AUTO_TRADES pair and in that order.
     */
    private final List<RowDraft> autoRows = new ArrayList<>();
    /**
     * Drafts for page 1; the constructor leaves at least one row in this list.
     */
    private final List<RowDraft> customRows = new ArrayList<>();
    /**
     * Holds only the boxes of the rows currently on screen; it is cleared and refilled on each
     * rebuild.
     */
    private final List<RowWidgets> rowWidgets = new ArrayList<>();
    private int page;
    /**
     * Index of the first visible row in the current page's list; clampScroll keeps it between 0
     * and rows - 5.
     */
    private int scrollOffset;
    /**
     * A single-item copy taken from the last inventory click; it stays empty until a non-empty
     * slot is clicked.
     */
    private ItemStack selectedInventoryStack = ItemStack.f_41583_;

    public MinerTradeEditScreen(Screen parent, SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.miner.trade_settings"));
        this.parent = parent;
        this.npc = npc;
        this.page = npc.getMinerActiveTradePage();
        List<List<SteveNPC.ThiefTradeOffer>> markets = npc.copyThiefMarkets();
        // Market 0 is the auto page and market 1 the custom page, the same order saveTrades
        // writes. An NPC never saved here holds just one empty market.
        List<SteveNPC.ThiefTradeOffer> autoMarket = markets.isEmpty() ? List.of() : markets.get(0);
        // An NPC that was never saved here has every fixed pair enabled with counts 1/1 and limit
        // 0. Once saved, a pair is enabled only if market 0 holds a matching offer, so rows that
        // were switched off (and dropped on save) stay off.
        boolean hasSavedAutoMarket = markets.size() > 1;
        for (ItemStack[] pair : AUTO_TRADES) {
            RowDraft row = new RowDraft();
            row.enabled = !hasSavedAutoMarket;
            row.cost = pair[0].m_41777_();
            row.result = pair[1].m_41777_();
            for (SteveNPC.ThiefTradeOffer offer : autoMarket) {
                // Matching compares item and tags, not stack size; the first match supplies the
                // counts and limit.
                if (ItemStack.m_150942_(offer.cost(), row.cost) && ItemStack.m_150942_(offer.result(), row.result)) {
                    row.costCount = offer.costCount();
                    row.resultCount = offer.resultCount();
                    row.limit = offer.nightLimit();
                    row.enabled = true;
                    break;
                }
            }
            this.autoRows.add(row);
        }
        // Custom rows are read only from market 1, the second list saveTrades writes.
        if (markets.size() > 1) {
            for (SteveNPC.ThiefTradeOffer offer : markets.get(1)) {
                this.customRows.add(new RowDraft(offer));
            }
        }
        // Keeps page 1 from ever being empty, so there is always a row to fill.
        if (this.customRows.isEmpty()) {
            this.customRows.add(new RowDraft());
        }
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        this.rowWidgets.clear();
        // Clamping before laying out rows keeps visible non-negative; for example, 7 rows at
        // offset 2 show rows 2 to 6.
        clampScroll();
        // The main panel is pinned 18 pixels from the left edge, while the inventory panel is
        // pinned to the right edge.
        int left = 18;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.m_142416_(ThemedButton.of(left + 16, top + 16, 72, 20,
                Component.m_237113_("1"), b -> switchPage(0)));
        this.m_142416_(ThemedButton.of(left + 102, top + 16, 72, 20,
                Component.m_237113_("2"), b -> switchPage(1)));
        // The scroll arrows appear only when the current page has more than five rows.
        if (currentRows().size() > VISIBLE_ROWS) {
            this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 54, top + ROW_TOP, 18, 18,
                    Component.m_237113_("^"), b -> scrollBy(-1)));
            this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 54, top + 172, 18, 18,
                    Component.m_237113_("v"), b -> scrollBy(1)));
        }

        List<RowDraft> rows = currentRows();
        int visible = Math.min(VISIBLE_ROWS, rows.size() - scrollOffset);
        for (int i = 0; i < visible; i++) {
            int rowIndex = scrollOffset + i;
            RowDraft row = rows.get(rowIndex);
            int y = top + ROW_TOP + i * ROW_STEP;
            // Each box set keeps the absolute row index, so after scrolling its values are written
            // back to the right draft.
            RowWidgets widgets = new RowWidgets(rowIndex,
                    numberBox(left + 73, y + 12, 24, String.valueOf(row.costCount)),
                    numberBox(left + 183, y + 12, 24, String.valueOf(row.resultCount)),
                    numberBox(left + 300, y + 2, 34, String.valueOf(row.limit)));
            this.rowWidgets.add(widgets);
            // These boxes are added for input only, without rendering, which is why render draws
            // them itself.
            this.m_7787_(widgets.costCount);
            this.m_7787_(widgets.resultCount);
            this.m_7787_(widgets.limit);

            this.m_142416_(ThemedButton.of(left + 14, y, 18, 18,
                    Component.m_237113_(row.enabled ? "x" : "-"),
                    b -> {
                        // The captured rows list and rowIndex refer to the page that was current
                        // when the widgets were built.
                        applyVisibleValues();
                        rows.get(rowIndex).enabled = !rows.get(rowIndex).enabled;
                        // Rebuilding relabels the toggle between "x" and "-".
                        this.m_232761_();
                    }));
        }

        // The add button exists only on page 1, because the auto list has a fixed length.
        if (page == 1) {
            this.m_142416_(ThemedButton.of(left + 44, top + 230, 86, 22,
                    Component.m_237113_("+"),
                    b -> {
                        applyVisibleValues();
                        customRows.add(new RowDraft());
                        // Scrolls so the new row is the last one visible; for example, 7 rows give
                        // offset 2, showing rows 2 to 6.
                        scrollOffset = Math.max(0, customRows.size() - VISIBLE_ROWS);
                        this.m_232761_();
                    }));
        }
        this.m_142416_(ThemedButton.of(left + 154, top + 230, 104, 22,
                Component.m_237115_("gui.examplemod.common.save"), b -> saveTrades()));
        this.m_142416_(ThemedButton.of(left + 282, top + 230, 104, 22,
                Component.m_237115_("gui.examplemod.common.exit"),
                b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    private void switchPage(int page) {
        // Must run before page changes, because applyVisibleValues writes into currentRows();
        // running it after would copy page 0 box values into page 1 rows.
        applyVisibleValues();
        this.page = page;
        this.scrollOffset = 0;
        this.m_232761_();
    }

    private void scrollBy(int amount) {
        applyVisibleValues();
        this.scrollOffset += amount;
        clampScroll();
        this.m_232761_();
    }

    private EditBox numberBox(int x, int y, int width, String value) {
        EditBox box = new EditBox(this.f_96547_, x, y, width, 14, Component.m_237119_());
        // Together with the filter, this allows at most three digits (0 to 999); an empty box is
        // allowed, and parse then falls back.
        box.m_94199_(3);
        box.m_94153_(s -> s.matches("\\d{0,3}"));
        box.m_94144_(value);
        return box;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        List<RowDraft> rows = currentRows();
        // Without overflow, the wheel event is left to the default handling.
        if (rows.size() <= VISIBLE_ROWS) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        applyVisibleValues();
        // Moves one row per wheel step regardless of delta size: negative delta scrolls down,
        // positive scrolls up. Returning true consumes the event.
        this.scrollOffset += delta < 0 ? 1 : -1;
        clampScroll();
        this.m_232761_();
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int left = 18;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int invLeft = this.f_96543_ - INV_WIDTH - 18;
        int invTop = top + 64;

        // Widgets drawn on top of the slots (count fields, buttons) get the click first, since the
        // panels can overlap on narrow screens; inventory clicks then take priority over row slots.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        if (clickInventory(mouseX, mouseY, invLeft, invTop)) {
            return true;
        }

        List<RowDraft> rows = currentRows();
        int visible = Math.min(VISIBLE_ROWS, rows.size() - scrollOffset);
        for (int i = 0; i < visible; i++) {
            int rowIndex = scrollOffset + i;
            int y = top + ROW_TOP + i * ROW_STEP;
            // Only custom-page item slots accept clicks; the auto page items are fixed.
            if (page == 1 && mouseInside(mouseX, mouseY, left + 52, y, SLOT, SLOT)) {
                // The false flag selects the cost slot; the result slot below passes true.
                setSlot(rows.get(rowIndex), false, button);
                return true;
            }
            if (page == 1 && mouseInside(mouseX, mouseY, left + 162, y, SLOT, SLOT)) {
                setSlot(rows.get(rowIndex), true, button);
                return true;
            }
        }

        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = 18;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int invLeft = this.f_96543_ - INV_WIDTH - 18;
        int invTop = top + 64;

        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        GuiTheme.drawPanel(g, invLeft - 8, top, 192, PANEL_HEIGHT);
        // A translucent backdrop behind the row area, inset 10 pixels from the panel sides and
        // ending 52 pixels above the bottom.
        g.m_280509_(left + 10, top + 48, left + PANEL_WIDTH - 10, top + PANEL_HEIGHT - 52, 0xAA07131E);

        g.m_280653_(this.f_96547_, this.f_96539_, left + PANEL_WIDTH / 2, top + 42, 0xD9F7FF);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.thief.player_inventory"), invLeft + INV_WIDTH / 2, top + 18, 0xD9F7FF);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.miner.trade_cost"), left + 52, top + 52, 0xA9E9F6, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.miner.trade_result"), left + 162, top + 52, 0xA9E9F6, false);
        // The limit label is given an empty argument, so only the translated text without a value
        // is shown.
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.thief.limit", ""), left + 300, top + 52, 0xA9E9F6, false);

        List<RowDraft> rows = currentRows();
        int visible = Math.min(VISIBLE_ROWS, rows.size() - scrollOffset);
        for (int i = 0; i < visible; i++) {
            RowDraft row = rows.get(scrollOffset + i);
            int y = top + ROW_TOP + i * ROW_STEP;
            // The toggle frame colour shows whether the row is enabled.
            drawSlotFrame(g, left + 14, y, row.enabled ? 0xFF7ADFA5 : 0xFFB85F68);
            if (page == 1) {
                drawSlot(g, left + 52, y, row.cost);
                drawSlot(g, left + 162, y, row.result);
            } else {
                // Auto-page slots get a small corner marker to show they cannot be changed.
                drawLockedSlot(g, left + 52, y, row.cost);
                drawLockedSlot(g, left + 162, y, row.result);
            }
            g.m_280614_(this.f_96547_, Component.m_237113_("->"), left + 118, y + 5, 0xD9F7FF, false);
            if (!row.enabled) {
                // Dims the whole item area of a disabled row, from the cost slot to the right edge
                // of the result slot.
                g.m_280509_(left + 52, y, left + 180, y + SLOT, 0x88000000);
            }
        }

        drawScrollBar(g, left + PANEL_WIDTH - 46, top + 92, 62);
        drawPlayerInventory(g, invLeft, invTop);
        // The name of the picked item is shown under the inventory until another slot is clicked.
        if (!selectedInventoryStack.m_41619_()) {
            g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.thief.selected_item", selectedInventoryStack.m_41786_()), invLeft, top + 238, 0xA9E9F6, false);
        }
        // Needed because the boxes were added for input only; without this they would be
        // invisible.
        for (RowWidgets widgets : rowWidgets) {
            widgets.costCount.m_88315_(g, mouseX, mouseY, partialTick);
            widgets.resultCount.m_88315_(g, mouseX, mouseY, partialTick);
            widgets.limit.m_88315_(g, mouseX, mouseY, partialTick);
        }
        // Buttons are drawn last, on top of slots and boxes.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private boolean clickInventory(double mouseX, double mouseY, int invLeft, int invTop) {
        // Without a local player there is no inventory to read, so the click falls through to the
        // row slots.
        if (Minecraft.m_91087_().f_91074_ == null) return false;
        var inv = Minecraft.m_91087_().f_91074_.m_150109_();
        // The 36 slots are laid out in 9 columns; slot i sits at column i % 9 and row i / 9, so i
        // = 20 lands at column 2, row 2.
        for (int i = 0; i < 36; i++) {
            int x = invLeft + (i % 9) * SLOT;
            int y = invTop + (i / 9) * SLOT;
            if (mouseInside(mouseX, mouseY, x, y, SLOT, SLOT)) {
                // Clicking an empty slot clears the selection but still consumes the click. A
                // non-empty pick is cut to one item, because counts come from the number boxes.
                selectedInventoryStack = inv.m_8020_(i).m_41777_();
                if (!selectedInventoryStack.m_41619_()) {
                    selectedInventoryStack.m_41764_(1);
                }
                return true;
            }
        }
        return false;
    }

    private void setSlot(RowDraft row, boolean resultSlot, int button) {
        // Right click (button 1) empties the slot and leaves the enabled state unchanged; other
        // buttons place the selection.
        if (button == 1) {
            if (resultSlot) {
                row.result = ItemStack.f_41583_;
            } else {
                row.cost = ItemStack.f_41583_;
            }
            return;
        }
        if (selectedInventoryStack.m_41619_()) return;
        if (resultSlot) {
            row.result = selectedInventoryStack.m_41777_();
        } else {
            row.cost = selectedInventoryStack.m_41777_();
        }
        // Placing an item switches the row back on.
        row.enabled = true;
    }

    private void saveTrades() {
        // Without this, numbers typed into the visible boxes since the last rebuild would not be
        // saved.
        applyVisibleValues();
        List<List<SteveNPC.ThiefTradeOffer>> saved = new ArrayList<>();
        // Auto first and custom second, the order the constructor reads markets in.
        saved.add(toOffers(autoRows));
        saved.add(toOffers(customRows));
        this.npc.setThiefMarkets(saved);
        // The page is stored so the editor reopens on the page that was active.
        this.npc.setMinerActiveTradePage(page);
        PacketHandler.INSTANCE.sendToServer(new SyncThiefMarketsPacket(this.npc.m_19879_(), saved, this.page));
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private List<SteveNPC.ThiefTradeOffer> toOffers(List<RowDraft> rows) {
        List<SteveNPC.ThiefTradeOffer> offers = new ArrayList<>();
        for (RowDraft row : rows) {
            // Rows that are disabled or lack either item are dropped, so a half-filled custom row
            // is gone after saving, and a market can be saved empty.
            if (row.enabled && !row.cost.m_41619_() && !row.result.m_41619_()) {
                offers.add(new SteveNPC.ThiefTradeOffer(row.cost, row.result, row.costCount, row.resultCount, row.limit, 0));
            }
        }
        return offers;
    }

    private void applyVisibleValues() {
        List<RowDraft> rows = currentRows();
        for (RowWidgets widgets : this.rowWidgets) {
            // The bounds check skips box sets whose index no longer fits the current list.
            if (widgets.rowIndex >= 0 && widgets.rowIndex < rows.size()) {
                RowDraft row = rows.get(widgets.rowIndex);
                // Empty or unparsable text becomes 1 for counts and 0 for the limit; a typed "0"
                // is kept as 0.
                row.costCount = parse(widgets.costCount.m_94155_(), 1);
                row.resultCount = parse(widgets.resultCount.m_94155_(), 1);
                row.limit = parse(widgets.limit.m_94155_(), 0);
            }
        }
    }

    private List<RowDraft> currentRows() {
        return page == 0 ? autoRows : customRows;
    }

    private void clampScroll() {
        // For example, 7 rows allow offsets 0 to 2, while 3 rows force offset 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, currentRows().size() - VISIBLE_ROWS)));
    }

    private void drawPlayerInventory(GuiGraphics g, int invLeft, int invTop) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        var inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            int x = invLeft + (i % 9) * SLOT;
            int y = invTop + (i / 9) * SLOT;
            drawSlot(g, x, y, inv.m_8020_(i));
        }
    }

    private void drawScrollBar(GuiGraphics g, int x, int y, int height) {
        List<RowDraft> rows = currentRows();
        if (rows.size() <= VISIBLE_ROWS) return;
        g.m_280509_(x, y, x + 5, y + height, 0xFF0B1822);
        // At least 1 so the division below can never be by zero.
        int maxScroll = Math.max(1, rows.size() - VISIBLE_ROWS);
        // The thumb size follows the visible share of rows, with a minimum of 18. For example,
        // with height 62 and 10 rows it is 31, and offset 5 of a maximum of 5 puts it at y + 31.
        int thumbHeight = Math.max(18, height * VISIBLE_ROWS / rows.size());
        int thumbY = y + ((height - thumbHeight) * scrollOffset) / maxScroll;
        g.m_280509_(x + 1, thumbY, x + 4, thumbY + thumbHeight, 0xFF6EA8B8);
    }

    private void drawLockedSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        drawSlot(g, x, y, stack);
        // A small marker in the slot's top-right corner.
        g.m_280509_(x + 14, y + 1, x + 17, y + 4, 0xFFA9E9F6);
    }

    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        drawSlotFrame(g, x, y, 0xFF6EA8B8);
        if (!stack.m_41619_()) g.m_280480_(stack, x + 1, y + 1);
    }

    private void drawSlotFrame(GuiGraphics g, int x, int y, int color) {
        // Three nested fills: a 2-pixel coloured border, a 1-pixel dark ring, then the slot
        // background.
        g.m_280509_(x - 2, y - 2, x + SLOT + 2, y + SLOT + 2, color);
        g.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, 0xFF0B1822);
        g.m_280509_(x, y, x + SLOT, y + SLOT, 0xFF152B38);
    }

    private static boolean mouseInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open bounds: the left and top edges count as inside, the right and bottom edges do
        // not.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    private static int parse(String raw, int fallback) {
        // Trims spaces and clamps negatives to zero; any parse failure returns the fallback.
        try { return Math.max(0, Integer.parseInt(raw.trim())); } catch (Exception ignored) { return fallback; }
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    /**
     * A new draft is an enabled row with no items, counts 1/1 and limit 0; toOffers ignores it
     * until both items are set.
     */
    private static class RowDraft {
        private boolean enabled = true;
        private ItemStack cost = ItemStack.f_41583_;
        private ItemStack result = ItemStack.f_41583_;
        private int costCount = 1;
        private int resultCount = 1;
        private int limit = 0;

        private RowDraft() {}
        private RowDraft(SteveNPC.ThiefTradeOffer offer) {
            this.enabled = true;
            this.cost = offer.cost();
            this.result = offer.result();
            this.costCount = offer.costCount();
            this.resultCount = offer.resultCount();
            this.limit = offer.nightLimit();
        }
    }

    /**
     * Binds one visible row's absolute index to its cost-count, result-count and limit boxes.
     */
    private record RowWidgets(int rowIndex, EditBox costCount, EditBox resultCount, EditBox limit) {}
}
