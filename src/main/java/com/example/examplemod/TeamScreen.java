/*
 * Form for creating a team or for viewing and editing an existing one, chosen by whether a
 * TeamView is passed. Editing is allowed when creating or when canEdit is set; otherwise the
 * fields are read-only and no save button is added. Saving sends CreateTeamPacket with the name,
 * comma-split invite names and the chosen palette colour. Leave and delete send DeleteTeamPacket
 * keyed by the leader's UUID, and Back asks the server for the team list. m_88315_ repeats the
 * panel geometry of m_7856_ to draw the labels, colour swatch and wrapped member list.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TeamScreen extends Screen {
    /**
     * Parallel to COLOR_KEYS: index i of one matches index i of the other, so both must keep the
     * same order and length.
     */
    private static final int[] COLORS = {0x55CCFF, 0x66FF99, 0xFFD45A, 0xFF6666, 0xB388FF, 0xFFFFFF};
    private static final String[] COLOR_KEYS = {
            "gui.examplemod.team.color.blue",
            "gui.examplemod.team.color.green",
            "gui.examplemod.team.color.yellow",
            "gui.examplemod.team.color.red",
            "gui.examplemod.team.color.purple",
            "gui.examplemod.team.color.white"
    };

    private final SyncTeamListPacket.TeamView existing;
    private EditBox teamNameField;
    private EditBox inviteNamesField;
    /**
     * Index into COLORS, kept within 0..5 by colorIndex() and by the modular step in the colour
     * button.
     */
    private int colorIndex;

    public TeamScreen() {
        this(null);
    }

    public TeamScreen(SyncTeamListPacket.TeamView existing) {
        super(Component.m_237115_(existing == null ? "gui.examplemod.team.create_title" : "gui.examplemod.team.view_title"));
        this.existing = existing;
        // A team colour that is not in the palette shows as index 0 and would be saved as
        // 0x55CCFF.
        this.colorIndex = colorIndex(existing == null ? 0x55CCFF : existing.colorRgb);
    }

    @Override
    protected void m_7856_() {
        // Clears old widgets, since a resize re-runs this setup.
        m_169413_();
        int panelW = Math.min(560, f_96543_ - 26);
        int panelH = 326;
        int left = (f_96543_ - panelW) / 2;
        int top = (f_96544_ - panelH) / 2;
        boolean editable = existing == null || existing.canEdit;

        teamNameField = new EditBox(f_96547_, left + 20, top + 50, panelW - 40, 22, Component.m_237115_("gui.examplemod.team.name"));
        // The name is limited to 32 characters and the invite list to 240 characters (m_94199_).
        teamNameField.m_94199_(32);
        teamNameField.m_94144_(existing == null ? Component.m_237115_("gui.examplemod.team.default_name").getString() : existing.teamName);
        teamNameField.m_94186_(editable);
        m_142416_(teamNameField);

        m_142416_(ThemedButton.of(left + 20, top + 94, panelW - 40, 22,
                colorText(), b -> {
                    // A read-only view ignores clicks, so the colour cannot change.
                    if (!editable) return;
                    // Cycles through the palette, wrapping from the last colour back to the first,
                    // then updates the button label.
                    colorIndex = (colorIndex + 1) % COLORS.length;
                    b.m_93666_(colorText());
                }));

        inviteNamesField = new EditBox(f_96547_, left + 20, top + 206, panelW - 40, 22, Component.m_237115_("gui.examplemod.team.invite_players"));
        inviteNamesField.m_94199_(240);
        // A new field is made on each run of m_7856_, and its value is set to "" each time.
        inviteNamesField.m_94144_("");
        inviteNamesField.m_94186_(editable);
        m_142416_(inviteNamesField);

        int buttonY = top + 276;
        int x = left + 20;
        if (editable) {
            // Each present button moves x by 110, so Leave and Delete shift left when earlier
            // buttons are absent.
            m_142416_(ThemedButton.of(x, buttonY, 104, 22, Component.m_237115_(existing == null ? "gui.examplemod.team.create" : "gui.examplemod.team.save_invite"),
                    b -> saveTeam()));
            x += 110;
        }
        if (existing != null && existing.canLeave) {
            m_142416_(ThemedButton.of(x, buttonY, 104, 22, Component.m_237115_("gui.examplemod.team.leave"),
                    b -> PacketHandler.INSTANCE.sendToServer(DeleteTeamPacket.leave(existing.leaderUuid))));
            x += 110;
        }
        if (existing != null && existing.canDelete) {
            m_142416_(ThemedButton.of(x, buttonY, 58, 22, Component.m_237115_("gui.examplemod.common.delete").m_130940_(ChatFormatting.RED),
                    b -> PacketHandler.INSTANCE.sendToServer(DeleteTeamPacket.deleteOne(existing.leaderUuid))));
        }
        // Back only sends RequestTeamListPacket; it does not change the screen here.
        m_142416_(ThemedButton.of(left + panelW - 102, buttonY, 82, 22, Component.m_237115_("gui.examplemod.common.back"),
                b -> PacketHandler.INSTANCE.sendToServer(new RequestTeamListPacket())));
    }

    private Component colorText() {
        return Component.m_237110_("gui.examplemod.team.color_label", Component.m_237115_(COLOR_KEYS[colorIndex]));
    }

    private void saveTeam() {
        List<String> names = new ArrayList<>();
        // Splits on commas, trims each part and drops blanks: "Ann, ,Bob " gives [Ann, Bob].
        // Fields not yet built give "".
        String raw = inviteNamesField == null ? "" : inviteNamesField.m_94155_();
        for (String name : raw.split(",")) {
            String trimmed = name.trim();
            if (!trimmed.isEmpty()) names.add(trimmed);
        }
        PacketHandler.INSTANCE.sendToServer(new CreateTeamPacket(teamNameField == null ? "" : teamNameField.m_94155_(), names, COLORS[colorIndex]));
        // Only the invite field is cleared after sending; the name and colour stay.
        if (inviteNamesField != null) inviteNamesField.m_94144_("");
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        int panelW = Math.min(560, f_96543_ - 26);
        int panelH = 326;
        int left = (f_96543_ - panelW) / 2;
        int top = (f_96544_ - panelH) / 2;
        GuiTheme.drawPanel(g, left, top, panelW, panelH);
        boolean editable = existing == null || existing.canEdit;

        g.m_280614_(f_96547_, existing == null ? Component.m_237115_("gui.examplemod.team.create_title") : Component.m_237113_(existing.teamName), left + 16, top + 12, 14284799, false);
        if (existing != null && !editable) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.viewing").m_130940_(ChatFormatting.GRAY), left + 16, top + 26, 0x8899AA, false);
        }
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.team_name"), left + 20, top + 38, 11464703, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.color"), left + 20, top + 80, 11464703, false);
        // The swatch is forced opaque from the 24-bit palette colour.
        g.m_280509_(left + panelW - 44, top + 96, left + panelW - 22, top + 112, 0xFF000000 | COLORS[colorIndex]);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.members"), left + 20, top + 126, 11464703, false);
        // The hint text shows when creating a team or when the team has no members.
        String members = existing == null || existing.memberNames.isEmpty() ? Component.m_237115_("gui.examplemod.team.initial_hint").getString() : String.join(", ", existing.memberNames);
        drawWrapped(g, members, left + 20, top + 142, panelW - 40, 0x8BCAD9, 3);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.invite_people"), left + 20, top + 194, 11464703, false);
        if (editable) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.save_hint"), left + 20, top + 232, 0x6FAABC, false);
        }
        // Drawn after the labels; the placeholder comes after this call so that it sits on top of
        // the empty invite field.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (editable && inviteNamesField != null && inviteNamesField.m_94155_().isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.invite_placeholder").m_130940_(ChatFormatting.GRAY), inviteNamesField.m_252754_() + 4, inviteNamesField.m_252907_() + 7, 0x777777, false);
        }
    }

    /**
     * Splits the text into at most maxLines lines of 11 px, each taken from the prefix that
     * m_92834_ returns for maxWidth. A line breaks at the last space, or cuts hard when there is
     * none. If text is left over, "..." is added to the last line.
     */
    private void drawWrapped(GuiGraphics g, String text, int x, int y, int maxWidth, int color, int maxLines) {
        List<String> lines = new ArrayList<>();
        String remaining = text == null ? "" : text;
        while (!remaining.isEmpty() && lines.size() < maxLines) {
            String cut = f_96547_.m_92834_(remaining, maxWidth);
            if (cut.length() >= remaining.length()) {
                lines.add(remaining);
                break;
            }
            // Searching from cut.length() also finds a space that comes right after the prefix. A
            // result of 0 or -1 falls back to a hard cut, and the loop stops after maxLines lines
            // in any case.
            int space = remaining.lastIndexOf(' ', Math.max(1, cut.length()));
            if (space <= 0) space = cut.length();
            lines.add(remaining.substring(0, space).trim());
            remaining = remaining.substring(space).trim();
        }
        if (!remaining.isEmpty() && !lines.isEmpty()) {
            int last = lines.size() - 1;
            String base = lines.get(last);
            // The last line plus "..." goes through m_92834_ again, so on a full line the dots can
            // be trimmed away.
            lines.set(last, f_96547_.m_92834_(base + "...", maxWidth));
        }
        for (int i = 0; i < lines.size(); i++) {
            g.m_280614_(f_96547_, Component.m_237113_(lines.get(i)), x, y + i * 11, color, false);
        }
    }

    /**
     * Compares only the low 24 bits, so any alpha in the input is ignored; an unknown colour gives
     * 0.
     */
    private static int colorIndex(int color) {
        int c = color & 0xFFFFFF;
        for (int i = 0; i < COLORS.length; i++) {
            if ((COLORS[i] & 0xFFFFFF) == c) return i;
        }
        return 0;
    }
}
