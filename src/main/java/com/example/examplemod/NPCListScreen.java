/*
 * Shows one row per NPC, each with a name button that opens NPCEditScreen and a narrow teleport
 * button. A red button above the rows opens NPCDeleteScreen, and a back button sits at the bottom.
 * The list is copied at construction, so later changes to the caller's list do not affect the
 * rows. Null entries and entries failing m_6084_ are skipped and take no row. The remaining rows
 * stack 25 pixels apart, starting at y = 45.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NPCListScreen extends Screen {
    private final List<SteveNPC> npcs;

    public NPCListScreen(List<SteveNPC> list) {
        super(Component.m_237115_("gui.examplemod.npc_list.title"));
        this.npcs = new ArrayList<>(list); // 复制列表，防止外部修改
    }

    @Override
    protected void m_7856_() {
        m_169413_();

        int centerX = f_96543_ / 2;
        int startY = 18;
        this.m_142416_(ThemedButton.of(centerX - 100, startY, 200, 20,
            Component.m_237115_("gui.examplemod.npc_list.open_delete").m_130940_(net.minecraft.ChatFormatting.RED),
            b -> Minecraft.m_91087_().m_91152_(new NPCDeleteScreen(this, npcs))));

        int y = 45;
        for (SteveNPC npc : npcs) {
            if (npc == null || !npc.m_6084_()) continue;

            String npcName = getNpcName(npc);
            this.m_142416_(ThemedButton.of(centerX - 120, y, 200, 20, Component.m_237113_(npcName),
                b -> Minecraft.m_91087_().m_91152_(new NPCEditScreen(npc))));

            this.m_142416_(ThemedButton.of(centerX + 84, y, 36, 20,
                Component.m_237115_("gui.examplemod.npc_list.teleport"), b -> {
                // Sends the NPC's entity id to the server for the teleport, then calls m_7379_ on
                // this screen right away, without waiting for a reply.
                PacketHandler.INSTANCE.sendToServer(new TeleportToNpcPacket(npc.m_19879_()));
                m_7379_();
            }));

            y += 25;
        }

        this.m_142416_(ThemedButton.of(centerX - 100, f_96544_ - 28, 200, 20,
            Component.m_237115_("gui.examplemod.common.back"),
            b -> this.m_7379_()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        GuiTheme.drawPanel(g, f_96543_ / 2 - 140, 4, 280, f_96544_ - 8);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xD9F7FF);
        // The empty hint checks the copied list, not the rows that were built. A list holding only
        // skipped NPCs therefore shows neither rows nor the hint.
        if (npcs.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.npc_list.empty"), f_96543_ / 2, 45, 0xAAC7CE);
        }
        super.m_88315_(g, mx, my, pt);
    }

    /**
     * 获取 NPC 显示名，若名字为空则返回未命名的占位文本
     */
    private String getNpcName(SteveNPC npc) {
        // A name of only whitespace counts as empty, e.g. "  " falls back to the unnamed text. A
        // non-empty name is returned as is, untrimmed.
        String currentName = npc.getNpcName();
        if (currentName != null && !currentName.trim().isEmpty()) {
            return currentName;
        }
        return Component.m_237115_("gui.examplemod.npc_list.unnamed").getString();
    }
}
