/*
 * Shows a centred panel that summarises the quest wand selection held in QuestWandSelection and,
 * on confirm, sends one of three save packets to the server, chosen by the selection's mode. The
 * title, the mode label, the packet and the preview rows all pick the mode the same way: route
 * mode first, then point-list mode, then the tracking-mode string. The title is fixed in the
 * constructor, so the selection must already be set up before the screen is created. Cancel and a
 * successful confirm both clear the shared selection and close the screen.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class QuestWandAreaConfirmScreen extends Screen {
    /**
     * The panel size is used to centre the panel in both layout methods; the button row at offset
     * 128 and the preview rows up to offset 118 assume this height.
     */
    private static final int PANEL_WIDTH = 390;
    private static final int PANEL_HEIGHT = 170;

    public QuestWandAreaConfirmScreen() {
        // The title is read once here, so a mode change made after construction does not change
        // the title.
        super(Component.m_237113_(titleText()));
    }

    @Override
    protected void m_7856_() {
        // The panel is centred from the current screen size, for example a width of 854 gives x =
        // (854 - 390) / 2 = 232.
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        int y = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.m_142416_(ThemedButton.of(x + 42, y + 128, 130, 24, Component.m_237113_(tr("gui.examplemod.common.confirm")), button -> confirm()));
        // Cancel sends nothing to the server: it only reports the cancellation, drops the
        // selection and closes the screen.
        this.m_142416_(ThemedButton.of(x + 218, y + 128, 130, 24, Component.m_237113_(tr("gui.examplemod.common.cancel")), button -> {
            QuestWandSelection.message(tr("message.examplemod.quest_wand.selection_cancelled"));
            QuestWandSelection.clear();
            Minecraft.m_91087_().m_91152_(null);
        }));
    }

    private void confirm() {
        // When the selection is incomplete nothing is sent and the screen closes, but the
        // selection is not cleared, so the player can keep editing it.
        if (!QuestWandSelection.hasCompleteSelection()) {
            QuestWandSelection.message(tr("message.examplemod.quest_wand.no_selection"));
            Minecraft.m_91087_().m_91152_(null);
            return;
        }
        // Route mode is tested before point-list mode, so route wins if both are true; both
        // packets carry the same routePoints list and differ only in packet type.
        if (QuestWandSelection.isRouteMode()) {
            PacketHandler.INSTANCE.sendToServer(new SaveQuestRoutePacket(
                    QuestWandSelection.ownerEntityId(),
                    QuestWandSelection.questId(),
                    QuestWandSelection.stepIndex(),
                    QuestWandSelection.routePoints()
            ));
            QuestWandSelection.message(tr("message.examplemod.quest_wand.route_saved"));
        } else if (QuestWandSelection.isPointListMode()) {
            PacketHandler.INSTANCE.sendToServer(new SaveQuestRobberyBlocksPacket(
                    QuestWandSelection.ownerEntityId(),
                    QuestWandSelection.questId(),
                    QuestWandSelection.stepIndex(),
                    QuestWandSelection.routePoints()
            ));
            QuestWandSelection.message(tr("message.examplemod.quest_wand.robbery_blocks_saved"));
        } else {
            // Area mode sends the tracking mode and the two corner positions instead of a point
            // list.
            PacketHandler.INSTANCE.sendToServer(new SaveQuestTrackingAreaPacket(
                    QuestWandSelection.ownerEntityId(),
                    QuestWandSelection.questId(),
                    QuestWandSelection.stepIndex(),
                    QuestWandSelection.trackingMode(),
                    QuestWandSelection.firstPos(),
                    QuestWandSelection.secondPos()
            ));
            QuestWandSelection.message(tr("message.examplemod.quest_wand.area_saved"));
        }
        // The saved message is shown right after sending, without waiting for any reply, and the
        // selection is cleared only on this sending path.
        QuestWandSelection.clear();
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(graphics, this.f_96543_, this.f_96544_);
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        int y = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y + 12, 0xD9F7FF);
        graphics.m_280614_(this.f_96547_, Component.m_237113_(tr("gui.examplemod.quest_wand.quest_line", QuestWandSelection.ownerNpcId(), QuestWandSelection.questId(), QuestWandSelection.questName())), x + 20, y + 42, 0xA9E9F6, false);
        if (!QuestWandSelection.stepLabel().isBlank()) {
            graphics.m_280614_(this.f_96547_, Component.m_237113_(tr("gui.examplemod.quest_wand.step_line", QuestWandSelection.stepLabel())), x + 20, y + 54, 0xCFEFFF, false);
        }
        // The mode line moves down from 58 to 68 when the step line at 54 is drawn, so the two
        // lines do not overlap.
        graphics.m_280614_(this.f_96547_, Component.m_237113_(tr("gui.examplemod.quest_wand.mode_line", modeLabel())), x + 20, y + (QuestWandSelection.stepLabel().isBlank() ? 58 : 68), 0xA9E9F6, false);
        if (QuestWandSelection.isRouteMode() || QuestWandSelection.isPointListMode()) {
            String label = QuestWandSelection.isRouteMode() ? tr("gui.examplemod.quest_wand.waypoint") : tr("gui.examplemod.quest_wand.block");
            graphics.m_280614_(this.f_96547_, Component.m_237113_(tr("gui.examplemod.quest_wand.count_line", label, QuestWandSelection.routePoints().size())), x + 20, y + 78, 0xF2FDFF, false);
            // At most three points are previewed, while the count line shows the full size; with 5
            // points, entries 1 to 3 are drawn at offsets 94, 106 and 118.
            int previewCount = Math.min(3, QuestWandSelection.routePoints().size());
            for (int i = 0; i < previewCount; i++) {
                graphics.m_280614_(this.f_96547_, Component.m_237113_(tr("gui.examplemod.quest_wand.indexed_pos", label, i + 1, QuestWandSelection.routePoints().get(i).m_123344_())), x + 20, y + 94 + i * 12, 0xCFEFFF, false);
            }
        } else {
            BlockPos first = QuestWandSelection.firstPos();
            BlockPos second = QuestWandSelection.secondPos();
            // A corner that has not been picked yet is shown as "-" rather than its coordinates.
            graphics.m_280614_(this.f_96547_, Component.m_237113_(tr("gui.examplemod.quest_wand.corner1", first == null ? "-" : first.m_123344_())), x + 20, y + 78, 0xF2FDFF, false);
            graphics.m_280614_(this.f_96547_, Component.m_237113_(tr("gui.examplemod.quest_wand.corner2", second == null ? "-" : second.m_123344_())), x + 20, y + 96, 0xF2FDFF, false);
        }
        // The superclass call comes after the custom drawing, so the buttons are drawn on top of
        // the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private static String titleText() {
        if (QuestWandSelection.isRouteMode()) {
            return tr("gui.examplemod.quest_wand.confirm_route_title");
        }
        if (QuestWandSelection.isPointListMode()) {
            return tr("gui.examplemod.quest_wand.confirm_robbery_title");
        }
        // The tracking-mode checks ignore case, and a null mode matches none of them, so it gets
        // the generic area title.
        String mode = QuestWandSelection.trackingMode();
        if ("extinguish_fire".equalsIgnoreCase(mode)) {
            return tr("gui.examplemod.quest_wand.confirm_fire_title");
        }
        if ("rescue".equalsIgnoreCase(mode)) {
            return tr("gui.examplemod.quest_wand.confirm_rescue_title");
        }
        if ("threat".equalsIgnoreCase(mode)) {
            return tr("gui.examplemod.quest_wand.confirm_threat_title");
        }
        return tr("gui.examplemod.quest_wand.confirm_area_title");
    }

    private static String modeLabel() {
        if (QuestWandSelection.isRouteMode()) {
            return tr("gui.examplemod.quest_wand.mode_route");
        }
        if (QuestWandSelection.isPointListMode()) {
            return tr("gui.examplemod.quest_wand.mode_robbery_blocks");
        }
        String mode = QuestWandSelection.trackingMode();
        if ("extinguish_fire".equalsIgnoreCase(mode)) {
            return tr("gui.examplemod.quest_wand.mode_fire_area");
        }
        if ("rescue".equalsIgnoreCase(mode)) {
            return tr("gui.examplemod.quest_wand.mode_rescue_area");
        }
        if ("threat".equalsIgnoreCase(mode)) {
            return tr("gui.examplemod.quest_wand.mode_threat_area");
        }
        // Unknown tracking modes are shown as their raw string rather than a translated label.
        return mode;
    }

    /**
     * Looks up the translation key and fills in the given arguments through I18n's formatting.
     */
    private static String tr(String key, Object... args) {
        return I18n.m_118938_(key, args);
    }
}
