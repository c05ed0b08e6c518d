/*
 * Lets the player set an NPC's phrase and ten tribute items picked from their own inventory. The
 * screen edits a copy of the NPC's tributes. Clicking an inventory slot selects a one-item copy,
 * and clicking a tribute slot places that copy, or clears the slot with the right button. Nothing
 * reaches the NPC until Save, which applies the values locally and sends them to the server. Click
 * handling and rendering each work out the same slot positions on their own.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MafiaSettingsScreen extends Screen {
    /**
     * Side length of each slot in pixels. The tribute row steps by 22, leaving 4-pixel gaps, while
     * the inventory grid packs slots edge to edge.
     */
    private static final int SLOT = 18;

    private final SteveNPC npc;
    /**
     * Edited in place, and read and written by index 0..9.
     */
    private final NonNullList<ItemStack> tributes;
    private EditBox phraseField;
    /**
     * Empty until an inventory slot is clicked; when not empty it is a copy with a count of 1.
     */
    private ItemStack selectedStack = ItemStack.f_41583_;

    public MafiaSettingsScreen(SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.mafia.settings_title"));
        this.npc = npc;
        this.tributes = npc.copyMafiaTributes();
    }

    @Override
    protected void m_7856_() {
        int h = 210;
        int x = 18;
        int y = (f_96544_ - h) / 2;
        phraseField = new EditBox(f_96547_, x + 10, y + 38, 300, 20, Component.m_237119_());
        phraseField.m_94144_(npc.getMafiaPhrase());
        m_7787_(phraseField);
        m_142416_(ThemedButton.of(x + 10, y + 170, 110, 20, Component.m_237115_("gui.examplemod.common.save"), b -> save()));
        m_142416_(ThemedButton.of(x + 130, y + 170, 110, 20, Component.m_237115_("gui.examplemod.common.back"), b -> m_7379_()));
        m_142416_(ThemedButton.of(x + 250, y + 170, 110, 20, Component.m_237115_("gui.examplemod.thief.whitelist"), b ->
                Minecraft.m_91087_().m_91152_(new ThiefWhitelistScreen(this, npc))));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int x = 18;
        int y = (f_96544_ - 210) / 2;
        // Tribute slot i starts at x + 10 + 22i, so slot 3 spans x + 76 to x + 94.
        for (int i = 0; i < 10; i++) {
            int sx = x + 10 + i * 22;
            int sy = y + 82;
            if (inside(mouseX, mouseY, sx, sy, SLOT, SLOT)) {
                // Button 1 clears the slot. Any other button places a fresh copy of the selection,
                // so slots never share one stack. With nothing selected, the click is still
                // consumed.
                if (button == 1) tributes.set(i, ItemStack.f_41583_);
                else if (!selectedStack.m_41619_()) tributes.set(i, selectedStack.m_41777_());
                return true;
            }
        }
        // The inventory grid is anchored 194 pixels from the right edge. Index i sits at column i
        // % 9 and row i / 9, so index 20 is column 2, row 2.
        int invX = f_96543_ - 176 - 18;
        int invY = y + 42;
        if (Minecraft.m_91087_().f_91074_ != null) {
            Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
            for (int i = 0; i < 36; i++) {
                int sx = invX + (i % 9) * SLOT;
                int sy = invY + (i / 9) * SLOT;
                if (inside(mouseX, mouseY, sx, sy, SLOT, SLOT)) {
                    // Copied so that setting the count leaves the real inventory stack alone.
                    // Clicking an empty slot clears the selection.
                    selectedStack = inv.m_8020_(i).m_41777_();
                    if (!selectedStack.m_41619_()) selectedStack.m_41764_(1);
                    return true;
                }
            }
        }
        // Clicks outside every slot fall through to normal widget handling, so they still reach
        // the text box and buttons.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        int x = 18;
        int y = (f_96544_ - 210) / 2;
        int invX = f_96543_ - 176 - 18;
        int invY = y + 42;
        GuiTheme.drawPanel(g, x, y, 380, 210);
        // This panel starts 8 pixels left of the grid and is 192 wide, framing the 162-pixel grid.
        GuiTheme.drawPanel(g, invX - 8, y, 192, 210);
        g.m_280653_(f_96547_, f_96539_, x + 190, y + 12, 0xD9F7FF);

        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.mafia.phrase"), x + 10, y + 28, 0xA9E9F6, false);
        phraseField.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.mafia.tribute_items"), x + 10, y + 68, 0xA9E9F6, false);
        for (int i = 0; i < 10; i++) {
            drawSlot(g, x + 10 + i * 22, y + 82, tributes.get(i));
        }

        drawInventory(g, invX, invY);
        if (!selectedStack.m_41619_()) {
            g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.thief.selected_item", selectedStack.m_41786_()), invX, y + 184, 0xA9E9F6, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Passes null rather than a parent screen, so Save and Back both take the same path out.
        Minecraft.m_91087_().m_91152_(null);
    }

    private void save() {
        // The same phrase and list go both to the client-side NPC and into the packet.
        npc.setMafiaSettings(phraseField.m_94155_(), tributes);
        PacketHandler.INSTANCE.sendToServer(new SyncMafiaSettingsPacket(npc.m_19879_(), phraseField.m_94155_(), tributes));
        m_7379_();
    }

    private void drawInventory(GuiGraphics g, int x, int y) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            drawSlot(g, x + (i % 9) * SLOT, y + (i / 9) * SLOT, inv.m_8020_(i));
        }
    }

    private void drawSlot(GuiGraphics g, int x, int y, ItemStack stack) {
        g.m_280509_(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1, 0xFF1A3040);
        g.m_280509_(x, y, x + SLOT, y + SLOT, 0xFF10202C);
        if (!stack.m_41619_()) g.m_280480_(stack, x + 1, y + 1);
    }

    /**
     * Bounds are half-open: a point exactly at x + w belongs to the next slot, not this one.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
