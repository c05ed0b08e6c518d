/*
 * Shows one red button per living NPC. Clicking one sends a DeleteNpcByIdPacket with the entity's
 * id, drops the NPC from the list and rebuilds the screen. The list given to the constructor is
 * edited in place, and closing returns to the parent screen.
 */
package com.example.examplemod;

import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NPCDeleteScreen extends Screen {
    private final Screen parent;
    private final List<SteveNPC> npcs;

    public NPCDeleteScreen(Screen parent, List<SteveNPC> npcs) {
        super(Component.m_237115_("gui.examplemod.npc_delete.title"));
        this.parent = parent;
        // The list is not copied, so removals made here also change the caller's list.
        this.npcs = npcs;
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();

        int centerX = this.f_96543_ / 2;
        int y = 30;

        Iterator<SteveNPC> iterator = this.npcs.iterator();
        while (iterator.hasNext()) {
            SteveNPC npc = iterator.next();
            if (npc == null || !npc.m_6084_()) {
                // Null or dead entries are removed through the iterator, which avoids a
                // ConcurrentModificationException during the loop; once none are alive, render
                // shows the empty message.
                iterator.remove();
                continue;
            }
            String npcName = this.getNpcName(npc);
            this.m_142416_(ThemedButton.of(centerX - 120, y, 240, 20, Component.m_237113_(npcName).m_130940_(ChatFormatting.RED), b -> {
                // The NPC is removed locally right after the packet is sent; no server reply is
                // waited for.
                PacketHandler.INSTANCE.sendToServer(new DeleteNpcByIdPacket(npc.m_19879_()));
                this.npcs.remove(npc);
                // The rebuild re-runs init, so the remaining rows move up into 24-pixel steps.
                this.m_232761_();
            }));
            y += 24;
        }

        this.m_142416_(ThemedButton.of(centerX - 100, this.f_96544_ - 28, 200, 20, Component.m_237115_("gui.examplemod.common.back"), b -> this.m_7379_()));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(guiGraphics, this.f_96543_, this.f_96544_);
        GuiTheme.drawPanel(guiGraphics, this.f_96543_ / 2 - 150, 4, 300, this.f_96544_ - 8);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFF6A6A);
        if (this.npcs.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.npc_delete.empty"), this.f_96543_ / 2, 38, 0xAAC7CE);
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Closing returns to the parent screen instead of to the game.
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private String getNpcName(SteveNPC npc) {
        String currentName = npc.getNpcName();
        if (currentName == null || currentName.trim().isEmpty()) {
            return Component.m_237115_("gui.examplemod.npc_list.unnamed").getString();
        }
        return currentName;
    }
}
