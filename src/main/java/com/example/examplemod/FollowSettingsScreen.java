/*
 * Edits how an NPC follows someone: either the local player or a named target, at a distance of 1
 * to 10 blocks. The constructor copies the NPC's current values into fields. The widget builder
 * and the renderer both read followSelf to pick the same panel layout. Edits change only these
 * fields until Save passes them to the parent NPCEditScreen through updateFollowSettingsFromChild
 * and shows the parent again. The paused flag is passed on exactly as it was read.
 */
package com.example.examplemod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class FollowSettingsScreen extends Screen {
    private final NPCEditScreen parent;
    private final SteveNPC npc;
    private boolean followSelf;
    private String followTargetName;
    /**
     * Kept within 1..10 by the clamps in the constructor and in the slider.
     */
    private int followDistance;
    private boolean followPaused;
    /**
     * Non-null only while the target box is shown, which is when followSelf is false; saveAndClose
     * reads the box only in that case.
     */
    private EditBox targetField;

    public FollowSettingsScreen(NPCEditScreen parent, SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.follow.settings_title"));
        this.parent = parent;
        this.npc = npc;
        this.followSelf = npc.isFollowSelf();
        this.followTargetName = npc.getFollowTargetName();
        // A missing or blank stored target falls back to the local player's name, if a player
        // exists, so the box starts filled in.
        if (followTargetName == null || followTargetName.isBlank()) {
            if (Minecraft.m_91087_().f_91074_ != null) {
                followTargetName = Minecraft.m_91087_().f_91074_.m_36316_().getName();
            }
        }
        // Clamped so a stored value such as 0 or 15 still lands on the slider's 1..10 scale.
        this.followDistance = Mth.m_14045_(npc.getFollowDistance(), 1, 10);
        this.followPaused = npc.isFollowPaused();
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        // Cleared before rebuilding so a box from the other layout is not read on save.
        targetField = null;

        int w = 340;
        // The panel is 38 pixels taller when the target box is shown, and the renderer repeats
        // these numbers, so both must change together; for a 480x300 window with the box shown, x
        // = 70 and y = (300 - 270) / 2 = 15.
        int h = followSelf ? 232 : 270;
        int x = (f_96543_ - w) / 2;
        int y = (f_96544_ - h) / 2;

        // Switching to self also overwrites the target with the local player's name, and the
        // m_232761_ call follows so the layout below can match the new mode.
        m_142416_(ThemedButton.of(x + 20, y + 38, 300, 22, followModeText(), b -> {
            followSelf = !followSelf;
            if (followSelf && Minecraft.m_91087_().f_91074_ != null) {
                followTargetName = Minecraft.m_91087_().f_91074_.m_36316_().getName();
            }
            m_232761_();
        }));

        int currentY = y + 76;
        if (!followSelf) {
            targetField = new EditBox(f_96547_, x + 20, currentY + 14, 300, 20, Component.m_237113_(""));
            targetField.m_94144_(followTargetName == null ? "" : followTargetName);
            // Each keystroke is copied into followTargetName, so the typed name survives a mode
            // toggle that rebuilds the widgets.
            targetField.m_94151_(v -> followTargetName = v);
            m_7787_(targetField);
            currentY += 50;
        }

        m_142416_(new FollowDistanceSlider(x + 20, currentY, 300, 20));

        // Leaves room for the range and hint lines that the renderer draws under the slider.
        currentY += 92;
        m_142416_(ThemedButton.of(x + 20, currentY, 142, 22,
                Component.m_237115_("gui.examplemod.follow.save").m_130940_(ChatFormatting.GREEN), b -> saveAndClose()));
        m_142416_(ThemedButton.of(x + 178, currentY, 142, 22,
                Component.m_237115_("gui.examplemod.follow.back").m_130940_(ChatFormatting.RED), b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        int w = 340;
        int h = followSelf ? 232 : 270;
        int x = (f_96543_ - w) / 2;
        int y = (f_96544_ - h) / 2;
        GuiTheme.drawPanel(g, x, y, w, h);
        g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.follow.settings_title").m_130940_(ChatFormatting.AQUA),
                f_96543_ / 2, y + 12, 0xFFFFFF);

        // These offsets must mirror the widget builder: the label sits at currentY + 2, above the
        // box at currentY + 14.
        int currentY = y + 76;
        if (!followSelf) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.follow.target_player"), x + 20, currentY + 2, 0xA9E9F6, false);
            if (targetField != null) targetField.m_88315_(g, mouseX, mouseY, partialTick);
            currentY += 50;
        }

        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.follow.distance"), x + 20, currentY - 12, 0xA9E9F6, false);
        g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.follow.enter_range", followDistance), x + 20, currentY + 28, 0x7FB8C8, false);
        g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.follow.leave_range", followDistance), x + 20, currentY + 40, 0x7FB8C8, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.follow.hint"), x + 20, currentY + 52, 0x7FB8C8, false);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }

    private Component followModeText() {
        return Component.m_237115_(followSelf ? "gui.examplemod.follow.mode_self" : "gui.examplemod.follow.mode_other");
    }

    /**
     * Reads the box one last time, and in self mode replaces the name with the local player's, so
     * the parent never gets a typed name for self-follow.
     */
    private void saveAndClose() {
        if (targetField != null) followTargetName = targetField.m_94155_();
        if (followSelf && Minecraft.m_91087_().f_91074_ != null) {
            followTargetName = Minecraft.m_91087_().f_91074_.m_36316_().getName();
        }
        parent.updateFollowSettingsFromChild(followSelf, followTargetName, followDistance, followPaused);
        Minecraft.m_91087_().m_91152_(parent);
    }

    // Slider position 0..1 maps to a follow distance of 1..10 blocks
    private class FollowDistanceSlider extends AbstractSliderButton {
        /**
         * Starts at (distance - 1) / 9, so a distance of 6 gives about 0.556. The label is set at
         * once so it is correct before any drag.
         */
        FollowDistanceSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.m_237113_(""), (Mth.m_14045_(followDistance, 1, 10) - 1) / 9.0);
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            // Rounds to the nearest step: a position of 0.5 gives 1 + round(4.5) = 6. The clamp
            // guards against positions outside 0..1.
            int value = 1 + (int) Math.round(f_93577_ * 9.0);
            value = Mth.m_14045_(value, 1, 10);
            m_93666_(Component.m_237113_("Takip mesafesi: " + value + " blok"));
        }

        @Override
        protected void m_5697_() {
            // Only this method writes the screen's followDistance; the label update alone does
            // not.
            followDistance = Mth.m_14045_(1 + (int) Math.round(f_93577_ * 9.0), 1, 10);
            m_5695_();
        }
    }
}
