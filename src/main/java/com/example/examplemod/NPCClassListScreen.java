/*
 * Shows one button per living NPC; picking one replaces this screen with a ClassChoiceScreen for
 * that NPC, and a back button closes. It works on a private copy of the list given at
 * construction, so later changes to the caller's list don't appear here.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NPCClassListScreen extends Screen {
    private final List<SteveNPC> npcs;

    public NPCClassListScreen(List<SteveNPC> npcs) {
        super(Component.m_237115_("gui.examplemod.class_wand.npc_list_title"));
        this.npcs = new ArrayList<>(npcs);
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();

        int centerX = this.f_96543_ / 2;
        int y = 45;

        for (SteveNPC npc : this.npcs) {
            // Dead or null entries are skipped but not removed, so the empty message in render
            // depends on the copy's size, not on how many buttons were made.
            if (npc == null || !npc.m_6084_()) continue;
            String npcName = this.getNpcName(npc);
            this.m_142416_(ThemedButton.of(centerX - 120, y, 240, 20, Component.m_237113_(npcName), button -> {
                Minecraft.m_91087_().m_91152_(new ClassChoiceScreen(npc));
            }));
            // Rows step down 25 pixels from y=45; there is no scrolling.
            y += 25;
        }

        this.m_142416_(ThemedButton.of(centerX - 100, this.f_96544_ - 28, 200, 20,
                Component.m_237115_("gui.examplemod.common.back"), b -> this.m_7379_()));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(guiGraphics, this.f_96543_, this.f_96544_);
        GuiTheme.drawPanel(guiGraphics, this.f_96543_ / 2 - 140, 4, 280, this.f_96544_ - 8);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xD9F7FF);
        if (this.npcs.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.npc_list.empty"), this.f_96543_ / 2, 45, 0xAAC7CE);
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private String getNpcName(SteveNPC npc) {
        String currentName = npc.getNpcName();
        // A blank or whitespace-only name falls back to the translated "unnamed" text.
        if (currentName == null || currentName.trim().isEmpty()) {
            return Component.m_237115_("gui.examplemod.npc_list.unnamed").getString();
        }
        return currentName;
    }
}
