/*
 * Lists a bring-back quest's exchange trades as rows of cost item, arrow, result item, pairing
 * costs and results by index. Each visible row gets an exchange button, and a back button returns
 * to the parent screen. A press sends TakeBringBackItemsPacket with the quest key and row index,
 * records the row locally so its label switches to the taken text, and rebuilds the buttons.
 * Scrolling moves scrollOffset one row per wheel step and also rebuilds them, so the button layout
 * and the row drawing in m_88315_ must share the same panel and row math.
 */
package com.example.examplemod;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class BringBackExchangeScreen extends Screen {
    /**
     * Vertical pitch of a row, used both for button placement and for drawing the stacks.
     */
    private static final int ROW_HEIGHT = 28;

    private final String questKey;
    private final List<RewardStackData> costs;
    private final List<RewardStackData> results;
    /**
     * Rows pressed while this screen exists; the set only changes which label a row's button
     * shows.
     */
    private final Set<Integer> clickedRows = new HashSet<>();
    private int scrollOffset = 0;
    private final Screen parent;

    public BringBackExchangeScreen(Screen parent, String questKey, List<RewardStackData> costs, List<RewardStackData> results) {
        super(Component.m_237115_("gui.examplemod.bring_back.exchange_trade"));
        this.parent = parent;
        // Nulls become an empty key and empty lists, so later code can call size and send the key
        // without null checks.
        this.questKey = questKey == null ? "" : questKey;
        this.costs = costs == null ? List.of() : costs;
        this.results = results == null ? List.of() : results;
    }

    @Override
    protected void m_7856_() {
        rebuildButtons();
    }

    /**
     * Runs on setup, on each scroll and after each press, and redoes the whole layout from the
     * current scrollOffset.
     */
    private void rebuildButtons() {
        this.m_169413_();
        // The panel is 60 narrower than f_96543_, kept between 280 and 360; for example 427 gives
        // 367 and so 360.
        int panelWidth = Math.min(360, Math.max(280, this.f_96543_ - 60));
        int panelHeight = Math.min(240, Math.max(170, this.f_96544_ - 80));
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;
        // A 170 high panel gives (170 - 88) / 28 = 2 rows; a 240 high panel gives 5.
        int visible = visibleRows(panelHeight);
        int maxRows = maxRows();
        for (int i = 0; i < visible; i++) {
            int rowIndex = scrollOffset + i;
            if (rowIndex >= maxRows) {
                break;
            }
            // Copied to a final local so each button's lambda keeps its own row index.
            final int row = rowIndex;
            int y = top + 48 + i * ROW_HEIGHT;
            boolean alreadyClicked = clickedRows.contains(row);
            this.m_142416_(ThemedButton.of(left + panelWidth - 92, y - 2, 74, 20,
                    Component.m_237115_(alreadyClicked ? "gui.examplemod.bring_back.taken_short" : "gui.examplemod.bring_back.exchange_button"), button -> {
                        clickedRows.add(row);
                        PacketHandler.INSTANCE.sendToServer(new TakeBringBackItemsPacket(questKey, row));
                        rebuildButtons();
                    }));
        }
        this.m_142416_(ThemedButton.of(left + panelWidth - 104, top + panelHeight - 28, 92, 20,
                Component.m_237115_("gui.examplemod.common.back"), button -> Minecraft.m_91087_().m_91152_(parent)));
    }

    private int maxRows() {
        // The longer list sets the row count; a row missing a cost or a result draws that side
        // empty.
        return Math.max(costs.size(), results.size());
    }

    private int visibleRows(int panelHeight) {
        // 88 pixels of the panel height are not used for rows, and at least one row is always
        // shown.
        return Math.max(1, (panelHeight - 88) / ROW_HEIGHT);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int panelHeight = Math.min(240, Math.max(170, this.f_96544_ - 80));
        int visible = visibleRows(panelHeight);
        // For example, 7 rows with 2 visible gives a maxScroll of 5; when everything fits, the
        // event goes to the superclass instead.
        int maxScroll = Math.max(0, maxRows() - visible);
        if (maxScroll > 0) {
            // A positive delta moves up one row and a negative one down one row, clamped to
            // 0..maxScroll.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.signum(delta)));
            rebuildButtons();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int panelWidth = Math.min(360, Math.max(280, this.f_96543_ - 60));
        int panelHeight = Math.min(240, Math.max(170, this.f_96544_ - 80));
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;
        GuiTheme.drawPanel(graphics, left, top, panelWidth, panelHeight);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);

        int visible = visibleRows(panelHeight);
        for (int i = 0; i < visible; i++) {
            int rowIndex = scrollOffset + i;
            if (rowIndex >= maxRows()) {
                break;
            }
            int y = top + 48 + i * ROW_HEIGHT;
            ItemStack cost = stackAt(costs, rowIndex);
            ItemStack result = stackAt(results, rowIndex);
            drawStack(graphics, left + 24, y, cost);
            // The arrow sits between the cost at left + 24 and the result at left + 118.
            graphics.m_280614_(this.f_96547_, Component.m_237113_("→"), left + 84, y + 5, 0xFFE8A6, false);
            drawStack(graphics, left + 118, y, result);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private ItemStack stackAt(List<RewardStackData> data, int index) {
        if (data == null || index < 0 || index >= data.size()) {
            return ItemStack.f_41583_;
        }
        return QuestRewards.toStack(data.get(index));
    }

    private void drawStack(GuiGraphics graphics, int x, int y, ItemStack stack) {
        // Empty stacks, such as the missing side of an uneven row, draw nothing.
        if (stack == null || stack.m_41619_()) {
            return;
        }
        graphics.m_280480_(stack, x, y);
        graphics.m_280370_(this.f_96547_, stack, x, y);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
