/*
 * Draws the client screen for SteveNPCInventoryMenu. It stacks two vanilla textures into one tall
 * background on a themed panel, shows a preview of the NPC that reacts to the mouse, and adds an X
 * button that returns to NPCEditScreen for the same NPC. Slot positions come from the menu; this
 * class supplies only the background, the button and the draw order.
 */
package com.example.examplemod;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class SteveNPCInventoryScreen extends AbstractContainerScreen<SteveNPCInventoryMenu> {
    private static final ResourceLocation INVENTORY_BG = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/inventory.png");
    private static final ResourceLocation GENERIC_BG = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/generic_54.png");

    public SteveNPCInventoryScreen(SteveNPCInventoryMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // 176 by 262 matches the background drawn below: 166 rows from the inventory texture plus
        // 96 from the generic container texture.
        this.f_97726_ = 176;
        this.f_97727_ = 262;
        this.f_97729_ = 6;
        this.f_97731_ = 172;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(
            ThemedButton.of(this.f_97735_ + this.f_97726_ - 18, this.f_97736_ + 4, 14, 14, Component.m_237113_("X"), b -> {
            // The X button goes back to the NPC's edit screen; the plain close path is used only
            // when the menu has no NPC.
            if (this.f_97732_.getNpc() != null) {
                this.f_96541_.m_91152_(new NPCEditScreen(this.f_97732_.getNpc()));
            } else {
                this.m_7379_();
            }
        })
        );
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        RenderSystem.setShaderColor(1, 1, 1, 1);
        GuiTheme.drawPanel(g, this.f_97735_ - 4, this.f_97736_ - 4, this.f_97726_ + 8, this.f_97727_ + 8);
        g.m_280218_(INVENTORY_BG, this.f_97735_, this.f_97736_, 0, 0, 176, 166);
        // Takes the 96-row bottom strip of the generic texture, starting at v 126, and places it
        // directly under the first 166 rows.
        g.m_280218_(GENERIC_BG, this.f_97735_, this.f_97736_ + 166, 0, 126, 176, 96);
        // Copies an 18 by 18 square from (7, 83) of the inventory texture to (100, 61), one pixel
        // up and left of the main-hand slot at (101, 62).
        g.m_280218_(INVENTORY_BG, this.f_97735_ + 100, this.f_97736_ + 61, 7, 83, 18, 18);
        // The NPC is drawn at (51, 75) with size 30; the two float arguments are the horizontal
        // and vertical distances from the point (51, 25) to the mouse.
        InventoryScreen.m_274545_(g, this.f_97735_ + 51, this.f_97736_ + 75, 30, (float)(this.f_97735_ + 51) - mx, (float)(this.f_97736_ + 25) - my, this.f_97732_.getNpc());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The full-screen theme background is drawn before super so the panel and slots render
        // over it, and m_280072_ runs last, on top of everything.
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        super.m_88315_(g, mx, my, pt);
        this.m_280072_(g, mx, my);
    }
}
