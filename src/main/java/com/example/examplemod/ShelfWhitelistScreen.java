/*
 * Edits a local copy of the shelf's whitelist and sends the whole list to the server in one
 * SyncShelfWhitelistPacket when Save is pressed. Names are added from the text field and removed
 * with the x button on each row; both actions change only the local names list and then call
 * m_232761_. Back and m_7379_ leave without sending, discarding any changes.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class ShelfWhitelistScreen extends Screen {
    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 210;

    private final Screen parent;
    private final BlockPos pos;
    /**
     * Copied from the shelf at construction, so edits here never touch the block entity directly.
     */
    private final List<String> names = new ArrayList<>();
    /**
     * A new box is created each time the layout method runs, so text typed in the box is not kept
     * across runs.
     */
    private EditBox nameField;

    public ShelfWhitelistScreen(Screen parent, BlockPos pos, MarketShelfBlockEntity shelf) {
        super(Component.m_237115_("gui.examplemod.thief.whitelist"));
        this.parent = parent;
        this.pos = pos;
        this.names.addAll(shelf.getWhitelist());
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        nameField = new EditBox(this.f_96547_, left + 10, top + 38, 186, 20, Component.m_237119_());
        // the field is drawn manually in render
        this.m_7787_(nameField);
        this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 76, top + 38, 66, 20, Component.m_237113_("+"), b -> addName()));

        int y = top + 68;
        // At most five names get rows. Further names stay in the list and are still saved, but are
        // not shown or removable here.
        for (int i = 0; i < names.size() && i < 5; i++) {
            final int index = i;
            // This button's action is empty; it only displays the name.
            this.m_142416_(ThemedButton.of(left + 10, y, PANEL_WIDTH - 60, 18, Component.m_237113_(names.get(i)), b -> {
            }));
            // Removes by the index captured when this row was built.
            this.m_142416_(ThemedButton.of(left + PANEL_WIDTH - 44, y, 34, 18, Component.m_237113_("x"), b -> {
                names.remove(index);
                this.m_232761_();
            }));
            y += 22;
        }

        this.m_142416_(ThemedButton.of(left + 10, top + 174, 126, 20, Component.m_237115_("gui.examplemod.common.save"), b -> saveWhitelist()));
        this.m_142416_(ThemedButton.of(left + 144, top + 174, 126, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        GuiTheme.drawPanel(g, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 12, 0xD9F7FF);
        g.m_280614_(this.f_96547_, Component.m_237115_("gui.examplemod.thief.whitelist_hint"), left + 10, top + 28, 0xA9E9F6, false);
        nameField.m_88315_(g, mx, my, pt);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void addName() {
        // Input is trimmed. Blank text is rejected, and so is any name already present in any
        // letter case, so "abc" and "ABC" cannot both be added.
        String clean = nameField.m_94155_().trim();
        if (clean.isEmpty() || names.stream().anyMatch(name -> name.equalsIgnoreCase(clean))) {
            return;
        }
        names.add(clean);
        // The field is cleared only after a successful add, so rejected input stays for
        // correction.
        nameField.m_94144_("");
        this.m_232761_();
    }

    private void saveWhitelist() {
        // Sends the full current list, including names beyond the five shown, then returns to the
        // parent.
        PacketHandler.INSTANCE.sendToServer(new SyncShelfWhitelistPacket(pos, names));
        Minecraft.m_91087_().m_91152_(parent);
    }
}
