/*
 * Client screen for BringBackItemMenu that switches between take and exchange mode and edits the
 * exchange rows. Each change is applied to the local menu first and then sent to the server as a
 * packet, and the widgets are then rebuilt so the buttons and count boxes match the new mode and
 * row count. Each visible exchange row gets a cost count box and a result count box, and every
 * edit immediately updates the menu and resends that row's count and ghost stack. Saving in
 * exchange mode pushes every row again and then the full row list before closing. Saving in take
 * mode just closes, leaving persistence to the menu's close handling.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class BringBackItemSettingsScreen extends AbstractContainerScreen<BringBackItemMenu> {
    /**
     * Count boxes indexed by row. Entries past the visible rows stay null after each init.
     */
    private final EditBox[] costCountBoxes = new EditBox[BringBackItemMenu.MAX_EXCHANGE_ROWS];
    private final EditBox[] resultCountBoxes = new EditBox[BringBackItemMenu.MAX_EXCHANGE_ROWS];

    public BringBackItemSettingsScreen(BringBackItemMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // Sets the panel size and label positions. Slot coordinates in the menu and the frames
        // drawn below assume this 452x314 layout, with the player inventory at x 260.
        this.f_97726_ = 452;
        this.f_97727_ = 314;
        this.f_97730_ = 260;
        this.f_97731_ = 78;
        this.f_97728_ = 18;
        this.f_97729_ = 14;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // init runs again on every rebuild, so boxes left over from a larger row count are dropped
        // before new ones are created.
        Arrays.fill(costCountBoxes, null);
        Arrays.fill(resultCountBoxes, null);
        int x = f_97735_ + 20;
        int y = f_97736_ + 28;

        // The toggle flips the mode locally, tells the server, and then rebuilds the screen so the
        // row controls appear or disappear.
        this.m_142416_(ThemedButton.of(x, y, 190, 20, modeText(), b -> {
            f_97732_.setExchangeMode(!f_97732_.isExchangeMode());
            syncExchangeState();
            m_232761_();
        }));

        if (f_97732_.isExchangeMode()) {
            this.m_142416_(ThemedButton.of(x + 200, y, 24, 20, Component.m_237113_("+"), b -> {
                f_97732_.addExchangeRow();
                syncExchangeState();
                m_232761_();
            }));
            this.m_142416_(ThemedButton.of(x + 228, y, 24, 20, Component.m_237113_("-"), b -> {
                f_97732_.removeExchangeRow();
                syncExchangeState();
                m_232761_();
            }));
            // The order matters: counts and stacks are resent row by row, then the full config is
            // sent, and only then does the screen close.
            this.m_142416_(ThemedButton.of(x + 260, y, 72, 20, Component.m_237115_("gui.examplemod.common.save"), b -> {
                syncAllExchangeCounts();
                syncFinalExchangeConfig();
                m_7379_();
            }));

            for (int row = 0; row < f_97732_.getVisibleExchangeRows(); row++) {
                final int r = row;
                int rowY = f_97736_ + 74 + row * 24;
                EditBox costCount = numberBox(f_97735_ + 54, rowY + 1, 26, String.valueOf(f_97732_.getCostCount(row)));
                // Fires on every keystroke. The count is clamped, stored in the menu and sent
                // along with the row's stack, which now carries that count.
                costCount.m_94151_(v -> {
                    int count = parseCount(v);
                    f_97732_.setExchangeCostCount(r, count);
                    syncExchangeCount(r, false, count);
                    syncExchangeStack(r, false);
                });
                costCountBoxes[row] = costCount;
                this.m_142416_(costCount);

                EditBox resultCount = numberBox(f_97735_ + 160, rowY + 1, 26, String.valueOf(f_97732_.getResultCount(row)));
                resultCount.m_94151_(v -> {
                    int count = parseCount(v);
                    f_97732_.setExchangeResultCount(r, count);
                    syncExchangeCount(r, true, count);
                    syncExchangeStack(r, true);
                });
                resultCountBoxes[row] = resultCount;
                this.m_142416_(resultCount);
            }
        } else {
            // Take mode sends no packet here. Closing ends the menu, and the menu's server-side
            // close handler saves the grid.
            this.m_142416_(ThemedButton.of(x + 200, y, 90, 20, Component.m_237115_("gui.examplemod.common.save"), b -> m_7379_()));
        }
    }

    private Component modeText() {
        return Component.m_237115_(f_97732_.isExchangeMode()
                ? "gui.examplemod.bring_back.mode_exchange"
                : "gui.examplemod.bring_back.mode_take");
    }

    private void syncExchangeState() {
        PacketHandler.INSTANCE.sendToServer(
                new SetBringBackExchangeStatePacket(
                        f_97732_.getNpc().m_19879_(), f_97732_.getQuestId(), f_97732_.isExchangeMode(), f_97732_.getVisibleExchangeRows()));
    }

    /**
     * Re-reads every visible box instead of relying on earlier responder calls, then resends both
     * ghost stacks for the row.
     */
    private void syncAllExchangeCounts() {
        for (int i = 0; i < f_97732_.getVisibleExchangeRows(); i++) {
            if (costCountBoxes[i] != null) {
                int count = parseCount(costCountBoxes[i].m_94155_());
                f_97732_.setExchangeCostCount(i, count);
                syncExchangeCount(i, false, count);
            }
            if (resultCountBoxes[i] != null) {
                int count = parseCount(resultCountBoxes[i].m_94155_());
                f_97732_.setExchangeResultCount(i, count);
                syncExchangeCount(i, true, count);
            }
            syncExchangeStack(i, false);
            syncExchangeStack(i, true);
        }
    }

    /**
     * Sends only the visible rows, with one entry per side per row. Box text takes priority over
     * the count stored in the menu, and an empty slot becomes an entry with a blank id and count
     * 0.
     */
    private void syncFinalExchangeConfig() {
        List<RewardStackData> costs = new ArrayList<RewardStackData>();
        List<RewardStackData> results = new ArrayList<RewardStackData>();
        for (int i = 0; i < f_97732_.getVisibleExchangeRows(); i++) {
            int costCount = costCountBoxes[i] == null ? f_97732_.getCostCount(i) : parseCount(costCountBoxes[i].m_94155_());
            int resultCount = resultCountBoxes[i] == null ? f_97732_.getResultCount(i) : parseCount(resultCountBoxes[i].m_94155_());
            ItemStack costStack = f_97732_.getExchangeCostStack(i);
            ItemStack resultStack = f_97732_.getExchangeResultStack(i);
            costs.add(toData(costStack, costCount));
            results.add(toData(resultStack, resultCount));
        }
        PacketHandler.INSTANCE.sendToServer(
                new SaveBringBackExchangeConfigPacket(f_97732_.getNpc().m_19879_(), f_97732_.getQuestId(), costs, results));
    }

    /**
     * Encodes the item by its registry id, with the count clamped to at least 1 for real items.
     */
    private RewardStackData toData(ItemStack stack, int count) {
        if (stack == null || stack.m_41619_()) return new RewardStackData("", 0);
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return new RewardStackData(id == null ? "" : id.toString(), Math.max(1, count));
    }

    private void syncExchangeStack(int row, boolean resultSide) {
        PacketHandler.INSTANCE.sendToServer(
                new SetBringBackGhostStackPacket(f_97732_.getNpc().m_19879_(), f_97732_.getQuestId(),
                        row, resultSide, resultSide ? f_97732_.getExchangeResultStack(row) : f_97732_.getExchangeCostStack(row)));
    }

    private void syncExchangeCount(int row, boolean resultSide, int count) {
        PacketHandler.INSTANCE.sendToServer(
                new SetBringBackItemCountPacket(
                        f_97732_.getNpc().m_19879_(), f_97732_.getQuestId(), row, resultSide, count));
    }

    private EditBox numberBox(int x, int y, int w, String value) {
        EditBox box = new EditBox(f_96547_, x, y, w, 18, Component.m_237119_());
        box.m_94199_(5);
        // Accepts at most five digits, so counts can't go above 99999 and parseCount only ever
        // sees digits or empty text.
        box.m_94153_(v -> v.isEmpty() || v.matches("\\d{0,5}"));
        box.m_94144_(value == null ? "1" : value);
        return box;
    }

    /**
     * Clamps the value to 1..99999, and empty or unparsable text gives 1; for example, "0" becomes
     * 1 and "" becomes 1.
     */
    private int parseCount(String value) {
        try {
            return Math.max(1, Math.min(99999, Integer.parseInt(value)));
        } catch (Exception ignored) {
            return 1;
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiTheme.drawPanel(g, f_97735_ - 4, f_97736_ - 4, f_97726_ + 8, f_97727_ + 8);
        g.m_280509_(f_97735_ + 14, f_97736_ + 62, f_97735_ + 190, f_97736_ + 292, 0xAA07131E);
        g.m_280509_(f_97735_ + 258, f_97736_ + 86, f_97735_ + 424, f_97736_ + 164, 0xAA07131E);
        if (f_97732_.isExchangeMode()) {
            for (int row = 0; row < f_97732_.getVisibleExchangeRows(); row++) {
                int y = f_97736_ + 74 + row * 24;
                drawSlotFrame(g, f_97735_ + 32, y);
                drawTradeArrow(g, f_97735_ + 88, y + 5);
                drawSlotFrame(g, f_97735_ + 138, y);
            }
        } else {
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlotFrame(g, f_97735_ + 18 + col * 18, f_97736_ + 92 + row * 18);
                }
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlotFrame(g, f_97735_ + 260 + col * 18, f_97736_ + 92 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlotFrame(g, f_97735_ + 260 + col * 18, f_97736_ + 150);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws the full-screen background first, then the vanilla rendering, then the labels on
        // top, and finally the tooltips for hovered items.
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (f_97732_.isExchangeMode()) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.bring_back.exchange_trade"),
                    f_97735_ + 18, f_97736_ + 56, 0xD9F7FF, false);
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.bring_back.count_hint"),
                    f_97735_ + 18, f_97736_ + 286, 0xA9E9F6, false);
            g.m_280614_(f_96547_, Component.m_237113_("#"), f_97735_ + 61, f_97736_ + 58, 0xA9E9F6, false);
            g.m_280614_(f_96547_, Component.m_237113_("#"), f_97735_ + 167, f_97736_ + 58, 0xA9E9F6, false);
        } else {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.bring_back.take_items"),
                    f_97735_ + 18, f_97736_ + 78, 0xD9F7FF, false);
        }
        this.m_280072_(g, mouseX, mouseY);
    }

    private void drawTradeArrow(GuiGraphics g, int x, int y) {
        g.m_280614_(f_96547_, Component.m_237113_("→"), x + 18, y, 0xFFE8A6, false);
    }

    /**
     * Three nested fills give an 18x18 slot area a 2px two-tone border.
     */
    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, 0xFF6EA8B8);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF0B1822);
        g.m_280509_(x, y, x + 18, y + 18, 0xFF152B38);
    }
}
