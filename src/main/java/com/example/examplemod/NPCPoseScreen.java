/*
 * Lets the user pose six body parts of an NPC with X, Y and Z angle sliders, while the NPC is
 * drawn live as a preview. The constructor keeps the NPC's pose array as originalPoses and builds
 * a six-element copy in currentPoses. The sliders and the reset button edit currentPoses and push
 * it to the NPC at once, so the preview follows every change. Save sends currentPoses to the
 * server in a SyncNPCPosePacket. Cancel puts originalPoses back on the NPC locally. Escape
 * compares the two arrays within 0.01 and asks for confirmation only when they differ.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Rotations;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class NPCPoseScreen extends Screen {
    private final NPCEditScreen parent;
    private final SteveNPC npc;
    private Rotations[] currentPoses;
    private final Rotations[] originalPoses;
    /**
     * Index 0 to 5 into both pose arrays. It follows the order of the part buttons built in
     * m_7856_: head, body, right arm, left arm, right leg, left leg.
     */
    private int selectedPart = 0;

    private CustomSlider sliderX, sliderY, sliderZ;
    /**
     * Preview rotation built up from right-button drags and passed to the entity renderer. It is
     * never saved or sent.
     */
    private float lookX = 0, lookY = 0; // 观察角度

    public NPCPoseScreen(NPCEditScreen parent, SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.pose.title"));
        this.parent = parent;
        this.npc = npc;
        // Reads six entries from getPoseAngles. Each is rebuilt as a new Rotations in a separate
        // array, so replacing an entry of currentPoses leaves originalPoses unchanged;
        // discardAndExit relies on this.
        this.originalPoses = npc.getPoseAngles();
        this.currentPoses = new Rotations[6];
        for(int i=0; i<6; i++) {
            this.currentPoses[i] = new Rotations(originalPoses[i].m_123156_(), originalPoses[i].m_123157_(), originalPoses[i].m_123158_());
        }
    }

    // 全局拖拽逻辑
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only button 1 drags turn the preview, by 2.5 units per pixel, e.g. a drag of 4 pixels to
        // the right lowers lookX by 10. Other buttons fall through to the default handling, which
        // the sliders use.
        if (button == 1) { // 右键拖拽观察
            this.lookX -= (float)dragX * 2.5F;
            this.lookY -= (float)dragY * 2.5F;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Maps a 0..1 slider value linearly onto -180..180 for one axis of the selected part. As an
     * inner class it reads and writes the outer currentPoses and selectedPart.
     */
    class CustomSlider extends AbstractSliderButton {
        private final String axisLabel;
        private final int axisIndex; // 0=X, 1=Y, 2=Z

        public CustomSlider(int x, int y, int w, int h, String axisLabel, int axisIndex) {
            // The starting value of 0.5 is replaced at once by updateValueToMatchPart.
            super(x, y, w, h, Component.m_237113_(""), 0.5);
            this.axisLabel = axisLabel;
            this.axisIndex = axisIndex;
            updateValueToMatchPart();
        }

        public void updateValueToMatchPart() {
            float val = (axisIndex == 0) ? currentPoses[selectedPart].m_123156_() :
                    (axisIndex == 1) ? currentPoses[selectedPart].m_123157_() :
                            currentPoses[selectedPart].m_123158_();
            // Inverse of the degree mapping: -180 gives 0, 0 gives 0.5, and 90 gives (90 + 180) /
            // 360 = 0.75.
            this.f_93577_ = (val + 180.0F) / 360.0F;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            // The cast truncates the product before the shift. A value of 0.75 gives 270 - 180 =
            // 90, and 0.001 gives (int) 0.36 - 180 = -180.
            int degrees = (int)(this.f_93577_ * 360.0D) - 180;
            this.m_93666_(Component.m_237113_(axisLabel + ": " + degrees + " deg"));
        }

        @Override
        protected void m_5697_() {
            // Keeps the full float angle, not the whole-number label. Only this slider's axis
            // changes; the other two are read back from the selected part.
            float deg = (float)(this.f_93577_ * 360.0D) - 180.0F;
            float angleX = currentPoses[selectedPart].m_123156_();
            float angleY = currentPoses[selectedPart].m_123157_();
            float angleZ = currentPoses[selectedPart].m_123158_();

            if (axisIndex == 0) angleX = deg;
            else if (axisIndex == 1) angleY = deg;
            else angleZ = deg;

            // Replaces the array entry instead of changing the old Rotations, then pushes the
            // whole array so the preview updates. Nothing is sent to the server here.
            currentPoses[selectedPart] = new Rotations(angleX, angleY, angleZ);
            npc.setPoseAngles(currentPoses);
        }
    }

    @Override
    protected void m_7856_() {
        int left = 20;
        int top = 40;

        // 左侧部位按钮
        Component[] parts = {
                Component.m_237115_("gui.examplemod.pose.part_head"),
                Component.m_237115_("gui.examplemod.pose.part_body"),
                Component.m_237115_("gui.examplemod.pose.part_right_arm"),
                Component.m_237115_("gui.examplemod.pose.part_left_arm"),
                Component.m_237115_("gui.examplemod.pose.part_right_leg"),
                Component.m_237115_("gui.examplemod.pose.part_left_leg")
        };
        for (int i = 0; i < parts.length; i++) {
            final int index = i;
            // Choosing a part reloads all three sliders from that part's stored angles. sliderX,
            // sliderY and sliderZ are assigned further down this method, before any click can
            // reach this handler.
            this.m_142416_(ThemedButton.of(left, top + i * 25, 80, 20, parts[i], b -> {
                selectedPart = index;
                sliderX.updateValueToMatchPart();
                sliderY.updateValueToMatchPart();
                sliderZ.updateValueToMatchPart();
            }));
        }

        // 右侧精细微调滑块
        int sliderLeft = left + 90;
        sliderX = new CustomSlider(sliderLeft, top, 160, 20, Component.m_237115_("gui.examplemod.pose.axis_x").getString(), 0);
        sliderY = new CustomSlider(sliderLeft, top + 30, 160, 20, Component.m_237115_("gui.examplemod.pose.axis_y").getString(), 1);
        sliderZ = new CustomSlider(sliderLeft, top + 60, 160, 20, Component.m_237115_("gui.examplemod.pose.axis_z").getString(), 2);

        // The sliders are registered with m_7787_, not m_142416_ like the buttons, and m_88315_
        // draws them explicitly.
        this.m_7787_(sliderX);
        this.m_7787_(sliderY);
        this.m_7787_(sliderZ);

        this.m_142416_(ThemedButton.of(sliderLeft, top + 100, 160, 20, Component.m_237115_("gui.examplemod.common.reset"), b -> {
            // Reset zeroes all six parts, not only the selected one, and only on the local NPC.
            // Save is still needed for the server to get it.
            for(int i=0; i<6; i++) currentPoses[i] = new Rotations(0, 0, 0);
            npc.setPoseAngles(currentPoses);
            sliderX.updateValueToMatchPart();
            sliderY.updateValueToMatchPart();
            sliderZ.updateValueToMatchPart();
        }));

        this.m_142416_(ThemedButton.of(left, this.f_96544_ - 40, 120, 20, Component.m_237115_("gui.examplemod.common.cancel"), b -> discardAndExit()));
        this.m_142416_(ThemedButton.of(left + 130, this.f_96544_ - 40, 120, 20, Component.m_237115_("gui.examplemod.common.save"), b -> saveAndExit()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        GuiTheme.drawPanel(g, 10, 10,
                this.f_96543_ - 20, this.f_96544_ - 20);

        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.pose.select_part"), 20, 20, 0xD9F7FF, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.pose.angle_settings"), 110, 20, 0xD9F7FF, false);

        // 当前选中高亮
        g.m_280509_(12, 45 + selectedPart*25, 18, 51 + selectedPart*25, 0xFF62D8E8);

        sliderX.m_88315_(g, mx, my, pt);
        sliderY.m_88315_(g, mx, my, pt);
        sliderZ.m_88315_(g, mx, my, pt);

        // 玩家模型展示
        int modelX = this.f_96543_ - 150;
        int modelY = this.f_96544_ / 2 + 100;

        g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.pose.preview"), modelX, modelY - 230, 0xB8E9F3);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.pose.preview_hint"), modelX, modelY - 215, 0x88B3C1);

        // Draws the NPC entity at (modelX, modelY) with 80 as the scale argument and lookX and
        // lookY as the two angle inputs. Pose changes pushed through setPoseAngles therefore show
        // up here.
        InventoryScreen.m_274545_(g, modelX, modelY, 80, lookX, lookY, npc);

        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // When no angle differs, Escape just returns to the parent, since the NPC already matches
        // originalPoses within the tolerance.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (hasUnsavedChanges()) openExitConfirm();
            else Minecraft.m_91087_().m_91152_(parent);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void saveAndExit() {
        // The local NPC already holds currentPoses from the sliders, so only the server needs to
        // be told.
        PacketHandler.INSTANCE.sendToServer(new SyncNPCPosePacket(npc.m_19879_(), currentPoses));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void discardAndExit() {
        // Undoes the live preview edits by pushing the starting array back. No packet is sent, so
        // the server never saw the edits.
        npc.setPoseAngles(originalPoses);
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void openExitConfirm() {
        // The confirm screen gets this screen plus the save and discard callbacks. Either callback
        // ends on the NPCEditScreen parent, not on this screen.
        Minecraft.m_91087_().m_91152_(new SaveExitConfirmScreen(
                this,
                Component.m_237115_("gui.examplemod.common.exit_without_save"),
                this::saveAndExit,
                this::discardAndExit));
    }

    private boolean hasUnsavedChanges() {
        for (int i = 0; i < 6; i++) {
            if (!sameRotation(this.currentPoses[i], this.originalPoses[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean sameRotation(Rotations a, Rotations b) {
        return almostEqual(a.m_123156_(), b.m_123156_())
                && almostEqual(a.m_123157_(), b.m_123157_())
                && almostEqual(a.m_123158_(), b.m_123158_());
    }

    private boolean almostEqual(float a, float b) {
        // Tolerance of 0.01: 10.005 against 10.0 counts as unchanged, while 10.02 against 10.0
        // counts as an unsaved change.
        return Math.abs(a - b) < 0.01F;
    }

}
