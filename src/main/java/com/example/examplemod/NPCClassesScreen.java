/*
 * Edits one NPC class id with save or discard choices. A toggle button shows or hides a dropdown
 * of up to eight class buttons from NpcClassRegistry, with arrow buttons and wheel scrolling when
 * there are more. Picking an option only changes selectedClassId. Save passes the id to the
 * onClassSelected callback and returns to the parent screen. Back, the close hook and key 256 all
 * go through requestClose, which opens a SaveExitConfirmScreen when the choice differs from the
 * starting id.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NPCClassesScreen extends Screen {
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 280;
    private static final int VISIBLE_CLASS_ROWS = 8;
    private final Screen parent;
    private final Consumer<String> onClassSelected;
    /**
     * Holds the option and arrow buttons so their visibility can be switched together; it is
     * cleared at the start of every init.
     */
    private final List<ThemedButton> classButtons = new ArrayList<>();
    private final String initialClassId;
    private ThemedButton classSelectionButton;
    private String selectedClassId;
    private boolean showClassList;
    /**
     * Index of the first class shown in the dropdown, kept between 0 and count minus 8 by
     * clampClassScroll.
     */
    private int classScrollOffset;

    public NPCClassesScreen(Screen parent, String selectedClassId, Consumer<String> onClassSelected) {
        super(Component.m_237115_("gui.examplemod.classes.title"));
        this.parent = parent;
        // The id is sanitized once, so the working and initial ids start equal and an untouched
        // screen has no unsaved changes.
        this.selectedClassId = NpcClassRegistry.sanitize(selectedClassId);
        this.initialClassId = this.selectedClassId;
        this.onClassSelected = onClassSelected;
    }

    @Override
    protected void m_7856_() {
        this.classButtons.clear();
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        this.classSelectionButton = this.m_142416_(ThemedButton.of(left + 10, top + 44, 220, 20, this.classSelectionText(), b -> {
            this.showClassList = !this.showClassList;
            this.updateClassButtonVisibility();
        }));

        int y = top + 70;
        // Clamping before the loop keeps its range valid; with 12 classes the offset stays within
        // 0..4, and rows run from offset to offset+7.
        this.clampClassScroll();
        // end is capped at the registry size, so with 5 classes only 5 option buttons are created.
        int end = Math.min(NpcClassRegistry.classIds().size(), this.classScrollOffset + VISIBLE_CLASS_ROWS);
        for (int i = this.classScrollOffset; i < end; i++) {
            String classId = NpcClassRegistry.classIds().get(i);
            ThemedButton optionButton = this.m_142416_(ThemedButton.of(left + 10, y, 220, 18, NpcClassRegistry.displayName(classId), b -> {
                // Only the working selection changes; nothing reaches the callback until Save.
                this.selectedClassId = classId;
                this.showClassList = false;
                this.classSelectionButton.m_93666_(this.classSelectionText());
                this.updateClassButtonVisibility();
            }));
            this.classButtons.add(optionButton);
            y += 20;
        }
        if (NpcClassRegistry.classIds().size() > VISIBLE_CLASS_ROWS) {
            ThemedButton up = this.m_142416_(ThemedButton.of(left + 212, top + 70, 18, 18, Component.m_237113_("^"), b -> this.scrollClassList(-1)));
            ThemedButton down = this.m_142416_(ThemedButton.of(left + 212, top + 210, 18, 18, Component.m_237113_("v"), b -> this.scrollClassList(1)));
            this.classButtons.add(up);
            this.classButtons.add(down);
        }
        // Applies showClassList to the newly built buttons, so the dropdown starts hidden and
        // stays open across a scroll rebuild.
        this.updateClassButtonVisibility();

        this.m_142416_(ThemedButton.of(left + 10, top + PANEL_HEIGHT - 32, 108, 20, Component.m_237115_("gui.examplemod.common.save"), b -> this.saveAndClose()));
        this.m_142416_(ThemedButton.of(left + 122, top + PANEL_HEIGHT - 32, 108, 20, Component.m_237115_("gui.examplemod.common.back"), b -> this.requestClose()));
    }

    private void scrollClassList(int amount) {
        this.classScrollOffset += amount;
        this.clampClassScroll();
        // Rebuilding recreates the option buttons for the new offset; showClassList is a field, so
        // its value survives the rebuild.
        this.m_232761_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.showClassList && NpcClassRegistry.classIds().size() > VISIBLE_CLASS_ROWS) {
            // A negative delta (wheel down) moves the window one class later, and wheel up moves
            // it one earlier. The wheel is taken only while the dropdown is shown and scrollable.
            this.scrollClassList(delta < 0.0D ? 1 : -1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void clampClassScroll() {
        // With 12 classes and 8 rows the maximum offset is 4, so 6 becomes 4 and -1 becomes 0;
        // with 8 or fewer classes the offset is always 0.
        this.classScrollOffset = Math.max(0, Math.min(this.classScrollOffset, Math.max(0, NpcClassRegistry.classIds().size() - VISIBLE_CLASS_ROWS)));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 goes to requestClose, so it gets the same unsaved-changes check as Back
        // instead of the default close.
        if (keyCode == 256) {
            this.requestClose();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(guiGraphics, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(guiGraphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.examplemod.classes.current", NpcClassRegistry.displayName(this.selectedClassId)), left + 10, top + 28, 0xA9E9F6, false);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The base close hook is routed through requestClose, so any other close path also checks for
     * unsaved changes.
     */
    @Override
    public void m_7379_() {
        this.requestClose();
    }

    private Component classSelectionText() {
        return Component.m_237110_("gui.examplemod.classes.selection", NpcClassRegistry.displayName(this.selectedClassId));
    }

    private void updateClassButtonVisibility() {
        for (ThemedButton button : this.classButtons) {
            // Both visible and active are set, so hidden buttons also ignore clicks.
            button.f_93624_ = this.showClassList;
            button.f_93623_ = this.showClassList;
        }
    }

    private void requestClose() {
        if (this.hasUnsavedChanges()) {
            this.openExitConfirm();
        } else {
            this.discardAndClose();
        }
    }

    private void saveAndClose() {
        this.onClassSelected.accept(this.selectedClassId);
        // The callback runs before the parent screen is shown again.
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private void discardAndClose() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private void openExitConfirm() {
        // The confirm screen gets this screen as its parent and the same save and discard actions
        // as the buttons here.
        Minecraft.m_91087_().m_91152_(new SaveExitConfirmScreen(
                this,
                Component.m_237115_("gui.examplemod.common.exit_without_save"),
                this::saveAndClose,
                this::discardAndClose));
    }

    private boolean hasUnsavedChanges() {
        // Picking another class and then the original again counts as unchanged.
        return !this.selectedClassId.equals(this.initialClassId);
    }
}
