/*
 * Draws the client view of the repair menu: a wide panel with the work area on the left and the
 * player inventory on the right, and slot frames at the offsets the menu gives its slots. It also
 * draws labels, including a cost line. The cost is worked out locally from the NPC's repair
 * snapshot and the client economy cache, using the same rounded-up damage percent as the menu.
 */
package com.example.examplemod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MinerRepairScreen extends AbstractContainerScreen<MinerRepairMenu> {
    public MinerRepairScreen(MinerRepairMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // A width of 492 fits the player grid, which starts at x 320 and spans nine 18-pixel
        // columns to 482. The next two values place a label at 320, 32, just above the grid's top
        // at y 44.
        this.f_97726_ = 492;
        this.f_97727_ = 178;
        this.f_97730_ = 320;
        this.f_97731_ = 32;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Both buttons sit below the work area at y 146, past its backing that ends at 138, and
        // each closes the screen.
        this.m_142416_(ThemedButton.of(this.f_97735_ + 70, this.f_97736_ + 146, 110, 20, Component.m_237115_("gui.examplemod.common.save"), button -> this.m_7379_()));
        this.m_142416_(ThemedButton.of(this.f_97735_ + 230, this.f_97736_ + 146, 110, 20, Component.m_237115_("gui.examplemod.common.exit"), button -> this.m_7379_()));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiTheme.drawPanel(g, this.f_97735_ - 4, this.f_97736_ - 4, this.f_97726_ + 8, this.f_97727_ + 8);
        // Backings behind the work area (x 18 to 292) and the player grid (x 318 to 480).
        g.m_280509_(this.f_97735_ + 18, this.f_97736_ + 20, this.f_97735_ + 292, this.f_97736_ + 138, -1442376930);
        g.m_280509_(this.f_97735_ + 318, this.f_97736_ + 42, this.f_97735_ + 480, this.f_97736_ + 120, -1442376930);
        // Three overlapping fills form a shape between the payment area and the output slot at x
        // 240.
        g.m_280509_(this.f_97735_ + 126, this.f_97736_ + 67, this.f_97735_ + 198, this.f_97736_ + 74, -2492417);
        g.m_280509_(this.f_97735_ + 188, this.f_97736_ + 61, this.f_97735_ + 220, this.f_97736_ + 80, -2492417);
        g.m_280509_(this.f_97735_ + 188, this.f_97736_ + 64, this.f_97735_ + 216, this.f_97736_ + 77, -16313570);

        // The frames must match the slot coordinates set in the menu constructor, or items render
        // outside them.
        drawSlotFrame(g, this.f_97735_ + 48, this.f_97736_ + 55);
        drawSlotFrame(g, this.f_97735_ + 240, this.f_97736_ + 55);
        drawSlotFrame(g, this.f_97735_ + 102, this.f_97736_ + 104);
        drawSlotFrame(g, this.f_97735_ + 130, this.f_97736_ + 104);
        drawSlotFrame(g, this.f_97735_ + 158, this.f_97736_ + 104);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlotFrame(g, this.f_97735_ + 320 + col * 18, this.f_97736_ + 44 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlotFrame(g, this.f_97735_ + 320 + col * 18, this.f_97736_ + 102);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        // Labels are drawn after the superclass render so they appear over the panel and slots.
        // The hovered-slot tooltip is drawn last so it stays above the labels.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_97735_ + 148, this.f_97736_ + 10, 14284799);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.miner.item_slot"), this.f_97735_ + 34, this.f_97736_ + 42, 11135478, false);
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.miner.cost", new Object[]{costText()}), this.f_97735_ + 124, this.f_97736_ + 35, 11135478, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.miner.payment"), this.f_97735_ + 102, this.f_97736_ + 92, 11135478, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.miner.output"), this.f_97735_ + 228, this.f_97736_ + 42, 11135478, false);
        this.m_280072_(g, mouseX, mouseY);
    }

    /**
     * Repeats the menu's tier lookup on the client. For example, damage 30 of 250 is ceil(12.0) =
     * 12 percent, which selects the tier for that tool profile.
     */
    private String costText() {
        ItemStack input = this.f_97732_.input();
        if (input.m_41619_() || !input.m_41763_() || input.m_41773_() <= 0) {
            return "-";
        }
        SteveNPC npc = this.f_97732_.getNpc();
        MinerRepairSnapshot snapshot = npc.getMinerRepairSnapshot();
        int percent = Math.max(0, Math.min(100, (int) Math.ceil(input.m_41773_() * 100.0D / input.m_41776_())));
        MinerRepairSnapshot.RepairTier tier = snapshot.tierForDamagePercent(MinerRepairSnapshot.profileForTool(input), percent);
        if (tier.currency().m_41619_()) {
            return "-";
        }
        if (snapshot.priceWandEconomy()) {
            return ClientEconomyCache.format(tier.currency(), tier.amount());
        }
        // Outside economy mode, the amount is followed by the tier symbol, or by the snapshot name
        // when the symbol is null or blank, or by nothing. For example, amount 3 with symbol "g"
        // shows 3g.
        String symbol = tier.symbol() == null || tier.symbol().isBlank() ? snapshot.name() : tier.symbol();
        symbol = symbol == null || symbol.isBlank() ? "" : symbol;
        return tier.amount() + symbol;
    }

    /**
     * Three nested fills: a 2-pixel outer ring, a 1-pixel inner ring and an 18-pixel cell starting
     * at the slot position.
     */
    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, -9525064);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, -16050142);
        g.m_280509_(x, y, x + 18, y + 18, -15389896);
    }
}
