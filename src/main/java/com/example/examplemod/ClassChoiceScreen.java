/*
 * Lets the user edit an NPC's class id, class tag visibility and class tag color, keeping the
 * starting values so it can tell whether anything changed. The class is picked on a
 * ClassSelectionScreen, which writes back through a callback; visibility toggles, and color steps
 * through a fixed ten-entry palette. Saving applies the values to the local NPC, sends them to the
 * server in a SyncNpcClassSettingsPacket keyed by the NPC's entity id, and closes. Back, Esc and
 * the close hook all go through requestClose, which shows a SaveExitConfirmScreen only when a
 * value differs from its starting one.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Edits an NPC's class, class tag visibility and class tag color.
 */
public class ClassChoiceScreen extends Screen {
    /**
     * Panel size used to centre the panel and its buttons, both in layout and when drawing.
     */
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 190;
    /**
     * Palette of 24-bit RGB colors with no alpha; index 0 is the fallback for any color outside
     * the palette.
     */
    private static final int[] CLASS_COLORS = {
            0xFFFFFF, 0xFF5555, 0x55FF55, 0x5555FF, 0xFFFF55,
            0x55FFFF, 0xFF55FF, 0xFFAA00, 0xAAAAAA, 0xFF88C8
    };
    /**
     * Translation keys parallel to CLASS_COLORS, so both arrays must keep the same length and
     * order, because colorKey picks a key by palette index.
     */
    private static final String[] CLASS_COLOR_KEYS = {
            "gui.examplemod.class_wand.color_white",
            "gui.examplemod.class_wand.color_red",
            "gui.examplemod.class_wand.color_green",
            "gui.examplemod.class_wand.color_blue",
            "gui.examplemod.class_wand.color_yellow",
            "gui.examplemod.class_wand.color_aqua",
            "gui.examplemod.class_wand.color_purple",
            "gui.examplemod.class_wand.color_orange",
            "gui.examplemod.class_wand.color_gray",
            "gui.examplemod.class_wand.color_pink"
    };

    private final SteveNPC npc;
    /**
     * Snapshot of the starting values; hasUnsavedChanges compares the live fields against these.
     */
    private final String initialClassId;
    private final boolean initialShowClassTag;
    private final int initialClassTagColor;
    private String selectedClassId;
    private boolean showClassTag;
    private int classTagColor;

    public ClassChoiceScreen(SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.class_wand.choice_title"));
        this.npc = npc;
        // Sanitized before it is snapshotted, so a choice returned unchanged by the selection
        // screen, which also sanitizes, compares equal.
        this.selectedClassId = NpcClassRegistry.sanitize(npc.getNpcClassId());
        this.initialClassId = this.selectedClassId;
        this.showClassTag = npc.shouldShowClassTag();
        this.initialShowClassTag = this.showClassTag;
        // A stored color outside the palette becomes white here, and white is also the snapshot,
        // so such an NPC shows no unsaved change but is saved as white.
        this.classTagColor = normalizeColor(npc.getClassTagColor());
        this.initialClassTagColor = this.classTagColor;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel; for example a 400-wide screen gives left = (400 - 240) / 2 = 80.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        // Opens the class list with this screen as its parent; the callback only updates
        // selectedClassId, and this button's label is built from that field when the buttons are
        // laid out.
        this.m_142416_(ThemedButton.of(left + 10, top + 48, PANEL_WIDTH - 20, 20, classSelectionText(), b ->
            Minecraft.m_91087_().m_91152_(new ClassSelectionScreen(this, selectedClassId, classId -> selectedClassId = classId))));
        this.m_142416_(ThemedButton.of(left + 10, top + 76, PANEL_WIDTH - 20, 20, classVisibilityText(), b -> {
            // Flips the flag, then relabels the same button in place so the text matches the new
            // state.
            showClassTag = !showClassTag;
            b.m_93666_(classVisibilityText());
        }));
        this.m_142416_(ThemedButton.of(left + 10, top + 104, PANEL_WIDTH - 20, 20, classColorText(), b -> {
            // Advances to the next palette color and relabels the button.
            classTagColor = nextColor(classTagColor);
            b.m_93666_(classColorText());
        }));

        // Two side-by-side themed buttons: save and back.
        // requestClose() applies the shared "exit without saving?" prompt whenever there are unsaved changes.
        this.m_142416_(ThemedButton.of(left + 10, top + 152, 108, 20, Component.m_237115_("gui.examplemod.common.save"), b -> saveAndClose()));
        this.m_142416_(ThemedButton.of(left + 122, top + 152, 108, 20, Component.m_237115_("gui.examplemod.common.back"), b -> requestClose()));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Esc → prompt if there are unsaved changes, otherwise just close.
        if (keyCode == 256) {
            requestClose();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.classes.current", NpcClassRegistry.displayName(selectedClassId)), left + 10, top + 30, 0xA9E9F6, false);

        // Color swatch on the color button's row; 0xFF000000 forces full opacity because palette
        // entries carry no alpha.
        g.m_280509_(left + PANEL_WIDTH - 26, top + 108, left + PANEL_WIDTH - 10, top + 120, 0xFF000000 | classTagColor);

        // Widgets are drawn last so the buttons sit on top of the panel and text.
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        // The close hook also goes through the unsaved-changes check instead of closing directly.
        requestClose();
    }

    private Component classSelectionText() {
        return Component.m_237110_("gui.examplemod.classes.selection", NpcClassRegistry.displayName(selectedClassId));
    }

    private Component classVisibilityText() {
        return Component.m_237110_("gui.examplemod.class_wand.visibility",
                Component.m_237115_(showClassTag ? "gui.examplemod.class_wand.visible" : "gui.examplemod.class_wand.hidden"));
    }

    private Component classColorText() {
        return Component.m_237110_("gui.examplemod.class_wand.color",
                Component.m_237115_(colorKey(classTagColor)));
    }

    /** Esc or back pressed: if there are unsaved edits, ask first — otherwise close without saving. */
    private void requestClose() {
        if (hasUnsavedChanges()) {
            openExitConfirm();
        } else {
            discardAndClose();
        }
    }

    /** Save button: apply settings locally, send them to the server, then close. */
    private void saveAndClose() {
        // Defaults apply only when the class actually changed to one of these three ids; saving
        // with the same class, e.g. still "mafya", gives false.
        boolean applyDefaults = !selectedClassId.equals(initialClassId)
                && ("hirsiz".equals(selectedClassId) || "mafya".equals(selectedClassId) || "balikci".equals(selectedClassId));
        // This overrides whatever visibility the user toggled, but only on the save that switches
        // to "hirsiz".
        if ("hirsiz".equals(selectedClassId) && applyDefaults) {
            showClassTag = false; // thieves hide their class tag by default
        }
        // The same values go to the local NPC and to the server packet so both sides agree.
        npc.applyClassSettings(selectedClassId, showClassTag, classTagColor, applyDefaults);
        PacketHandler.INSTANCE.sendToServer(new SyncNpcClassSettingsPacket(npc.m_19879_(), selectedClassId, showClassTag, classTagColor, applyDefaults));
        Minecraft.m_91087_().m_91152_(null);
    }

    /** Close without sending or applying anything. */
    private void discardAndClose() {
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * The confirm screen receives this screen as its parent plus the save and discard actions, so
     * either choice ends in one of this class's close paths.
     */
    private void openExitConfirm() {
        Minecraft.m_91087_().m_91152_(new SaveExitConfirmScreen(
                this,
                Component.m_237115_("gui.examplemod.common.exit_without_save"),
                this::saveAndClose,
                this::discardAndClose));
    }

    private boolean hasUnsavedChanges() {
        return !selectedClassId.equals(initialClassId)
                || showClassTag != initialShowClassTag
                || classTagColor != initialClassTagColor;
    }

    /**
     * Masks off alpha before matching; 0xFFFF5555 becomes 0xFF5555 (a palette entry), while
     * 0x123456 matches nothing and falls back to white.
     */
    private static int normalizeColor(int color) {
        int rgb = color & 0xFFFFFF;
        for (int classColor : CLASS_COLORS) {
            if (rgb == classColor) return rgb;
        }
        return CLASS_COLORS[0];
    }

    /**
     * Wraps around the palette: the last entry, index 9, goes to (9 + 1) % 10 = 0, white.
     */
    private static int nextColor(int color) {
        int rgb = normalizeColor(color);
        for (int i = 0; i < CLASS_COLORS.length; i++) {
            if (CLASS_COLORS[i] == rgb) return CLASS_COLORS[(i + 1) % CLASS_COLORS.length];
        }
        return CLASS_COLORS[0];
    }

    /**
     * Looks up the normalized color's palette index and returns the key at the same index in
     * CLASS_COLOR_KEYS.
     */
    private static String colorKey(int color) {
        int rgb = normalizeColor(color);
        for (int i = 0; i < CLASS_COLORS.length; i++) {
            if (CLASS_COLORS[i] == rgb) return CLASS_COLOR_KEYS[i];
        }
        return CLASS_COLOR_KEYS[0];
    }
}
