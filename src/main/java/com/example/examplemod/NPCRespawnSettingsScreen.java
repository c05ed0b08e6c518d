/*
 * Edits an NPC's respawn location mode and respawn delay. Both values are read from the NPC into
 * local fields at construction. The location button toggles the mode, and the slider picks a delay
 * from 0 to 100 seconds. Every change goes through syncSettings, which writes both values to the
 * NPC and sends them together in one SyncNpcRespawnSettingsPacket. The back button and m_7379_
 * return to the parent screen.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NPCRespawnSettingsScreen extends Screen {
    private final Screen parent;
    private final SteveNPC npc;

    /**
     * Mode 0 shows the start-location label and any other value shows the death-location label.
     * The toggle maps 0 to 1 and every other value to 0.
     */
    private int respawnLocationMode;
    private int respawnDelaySeconds;

    public NPCRespawnSettingsScreen(Screen parent, SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.respawn.settings_title"));
        this.parent = parent;
        this.npc = npc;
        this.respawnLocationMode = npc.getRespawnLocationMode();
        this.respawnDelaySeconds = npc.getRespawnDelaySeconds();
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - 240) / 2;
        int top = (this.f_96544_ - 170) / 2;

        this.m_142416_(ThemedButton.of(left + 10, top + 38, 220, 20,
                this.locationButtonText(),
                b -> {
                    this.respawnLocationMode = this.respawnLocationMode == 0 ? 1 : 0;
                    this.syncSettings();
                    b.m_93666_(this.locationButtonText());
                }));

        this.m_142416_(new RespawnDelaySlider(left + 10, top + 68, 220, 20));

        this.m_142416_(ThemedButton.of(left + 10, top + 130, 220, 20,
                Component.m_237115_("gui.examplemod.common.back"),
                b -> Minecraft.m_91087_().m_91152_(this.parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - 240) / 2;
        int top = (this.f_96544_ - 170) / 2;
        GuiTheme.drawPanel(g, left, top, 240, 170);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private Component locationButtonText() {
        return Component.m_237110_(
                "gui.examplemod.respawn.location_mode",
                Component.m_237115_(this.respawnLocationMode == 0
                        ? "gui.examplemod.respawn.location_start"
                        : "gui.examplemod.respawn.location_death"));
    }

    private void syncSettings() {
        this.npc.setRespawnLocationMode(this.respawnLocationMode);
        this.npc.setRespawnDelaySeconds(this.respawnDelaySeconds);
        PacketHandler.INSTANCE.sendToServer(new SyncNpcRespawnSettingsPacket(
                this.npc.m_19879_(),
                this.respawnLocationMode,
                this.respawnDelaySeconds));
    }

    private class RespawnDelaySlider extends AbstractSliderButton {
        private int lastSentDelay;

        private RespawnDelaySlider(int x, int y, int width, int height) {
            // The slider value is the delay divided by 100, e.g. 30 seconds starts at 0.30.
            super(x, y, width, height, Component.m_237119_(), NPCRespawnSettingsScreen.this.respawnDelaySeconds / 100.0D);
            // Starts equal to the NPC's delay, so only moving to a different whole second sends
            // anything.
            this.lastSentDelay = NPCRespawnSettingsScreen.this.respawnDelaySeconds;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            // Rounds to the nearest whole second, e.g. a slider value of 0.456 shows 46.
            int delay = (int) Math.round(this.f_93577_ * 100.0D);
            this.m_93666_(Component.m_237110_("gui.examplemod.respawn.delay", delay));
        }

        @Override
        protected void m_5697_() {
            int delay = (int) Math.round(this.f_93577_ * 100.0D);
            // Returns early while the rounded second is unchanged. A drag across several pixels
            // inside one second therefore sends nothing.
            if (delay == NPCRespawnSettingsScreen.this.respawnDelaySeconds) {
                return;
            }
            NPCRespawnSettingsScreen.this.respawnDelaySeconds = delay;
            this.m_5695_();
            // Sends only when the delay differs from the one this slider last sent, then records
            // it.
            if (this.lastSentDelay != delay) {
                NPCRespawnSettingsScreen.this.syncSettings();
                this.lastSentDelay = delay;
            }
        }
    }
}
