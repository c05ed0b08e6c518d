/*
 * Edits a client-side copy of the NPC's trade whitelist. Names are copied in at construction,
 * added to or removed from that copy only, and written back only on save. Saving sets the list on
 * the client's NPC, sends it to the server with the NPC entity id, and returns to the parent;
 * going back leaves the NPC unchanged. Adding and removing both call m_232761_ so the row buttons
 * follow the list.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ThiefWhitelistScreen extends Screen {
    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 210;
    private final Screen parent;
    private final SteveNPC npc;
    /**
     * Working list for this screen only; a new copy is taken from the NPC each time the screen is
     * constructed.
     */
    private final List<String> names = new ArrayList<String>();
    private EditBox nameField;

    public ThiefWhitelistScreen(Screen parent, SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.thief.whitelist"));
        this.parent = parent;
        this.npc = npc;
        this.names.addAll(npc.getTradeWhitelist());
    }

    protected void m_7856_() {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.nameField = new EditBox(this.f_96547_, left + 10, top + 38, 186, 20, Component.m_237119_());
        this.m_7787_(this.nameField);
        this.m_142416_(ThemedButton.of(left + 204, top + 38, 66, 20, Component.m_237113_("+"), b -> this.addName()));
        int i;
        int y = top + 68;
        // Only the first five names get rows; any further names stay in the list and are saved,
        // but this screen offers no way to remove them.
        for (i = 0; i < this.names.size() && i < 5; ++i) {
            final int nameIndex = i;
            // The name button has an empty action and only displays the name.
            this.m_142416_(ThemedButton.of(left + 10, y, 220, 18, Component.m_237113_(this.names.get(i)), b -> {}));
            this.m_142416_(ThemedButton.of(left + 236, y, 34, 18, Component.m_237113_("x"), b -> {
                // nameIndex was fixed when the row was built, so the widgets must be rebuilt after
                // a removal for later rows to point at their shifted indices.
                this.names.remove(nameIndex);
                this.m_232761_();
            }));
            y += 22;
        }
        this.m_142416_(ThemedButton.of(left + 10, top + 174, 126, 20, Component.m_237115_("gui.examplemod.common.save"), b -> this.saveWhitelist()));
        this.m_142416_(ThemedButton.of(left + 144, top + 174, 126, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(this.parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 14284799);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.thief.whitelist_hint"), left + 10, top + 28, 11135478, false);
        this.nameField.m_88315_(g, mx, my, pt);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private void addName() {
        String clean = this.nameField.m_94155_().trim();
        // Trims the input and rejects blanks and case-insensitive duplicates: with "Steve" listed,
        // " steve " adds nothing.
        if (clean.isEmpty() || this.names.stream().anyMatch(name -> name.equalsIgnoreCase(clean))) {
            return;
        }
        this.names.add(clean);
        this.nameField.m_94144_("");
        this.m_232761_();
    }

    private void saveWhitelist() {
        // The NPC on this client is updated directly, and the same list is sent to the server in
        // the packet.
        this.npc.setTradeWhitelist(this.names);
        PacketHandler.INSTANCE.sendToServer(new SyncThiefWhitelistPacket(this.npc.m_19879_(), this.names));
        Minecraft.m_91087_().m_91152_(this.parent);
    }
}
