/*
 * Shows a scrollable list of teams received as TeamView records, with buttons to create a team or
 * refresh the list, and, when canManageAll is set, to delete all teams or open the price settings.
 * m_232761_ builds every button from the current scroll offset and the window size. m_88315_
 * repeats the same panel and row geometry to draw the rows, so the two must change together.
 * m_6050_ moves the offset and reruns m_232761_, which places the row buttons again. Actions go to
 * the server as packets, and opening a row passes its TeamView to TeamScreen.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TeamListScreen extends Screen {
    /**
     * Copied in the constructor, so later changes to the caller's list do not reach the screen; a
     * null list becomes empty.
     */
    private final List<SyncTeamListPacket.TeamView> teams;
    private final boolean canManageAll;
    /**
     * Pixel offset into the list, clamped to 0..contentHeight in both m_232761_ and m_6050_.
     */
    private int scroll;
    /**
     * Maximum scroll offset set by m_232761_; at 0 the wheel event is passed to the superclass.
     */
    private int contentHeight;

    public TeamListScreen(List<SyncTeamListPacket.TeamView> teams, boolean canManageAll) {
        super(Component.m_237115_("gui.examplemod.team.title"));
        this.teams = teams == null ? new ArrayList<>() : new ArrayList<>(teams);
        this.canManageAll = canManageAll;
    }

    @Override
    protected void m_7856_() {
        m_232761_();
    }

    @Override
    protected void m_232761_() {
        m_169413_();
        // The panel is capped at 700x390 and otherwise leaves 12 px at each side and 16 px above
        // and below; a 480-wide window gives panelW 456 and left 12. The list band runs from 62 px
        // below the panel top to 38 px above its bottom.
        int panelW = Math.min(700, f_96543_ - 24);
        int panelH = Math.min(390, f_96544_ - 32);
        int left = (f_96543_ - panelW) / 2;
        int top = (f_96544_ - panelH) / 2;
        int listTop = top + 62;
        int listBottom = top + panelH - 38;

        int buttonX = left + 14;
        m_142416_(ThemedButton.of(buttonX, top + 28, 92, 22, Component.m_237115_("gui.examplemod.team.create"),
                b -> f_96541_.m_91152_(new TeamScreen())));
        // Each step is the button width plus a 6 px gap: 92+6 and 74+6.
        buttonX += 98;
        m_142416_(ThemedButton.of(buttonX, top + 28, 74, 22, Component.m_237115_("gui.examplemod.team.refresh"),
                b -> PacketHandler.INSTANCE.sendToServer(new RequestTeamListPacket())));
        buttonX += 80;
        if (canManageAll) {
            m_142416_(ThemedButton.of(buttonX, top + 28, 132, 22, Component.m_237115_("gui.examplemod.team.delete_all").m_130940_(ChatFormatting.RED),
                    b -> PacketHandler.INSTANCE.sendToServer(DeleteTeamPacket.deleteAll())));
            m_142416_(ThemedButton.of(left + panelW - 94, top + 28, 80, 22, Component.m_237115_("gui.examplemod.team.settings"),
                    b -> PacketHandler.INSTANCE.sendToServer(new OpenTeamPriceSettingsPacket())));
        }

        int rowH = 66;
        // Gives the maximum scroll offset, the total row height minus the visible band. For
        // example, 10 teams at 66 px in a 290 px band give 370. It is 0 when everything fits,
        // which turns scrolling off. A window that grew keeps the offset within it.
        contentHeight = Math.max(0, teams.size() * rowH - Math.max(1, listBottom - listTop));
        scroll = Math.max(0, Math.min(scroll, contentHeight));
        // With scroll 66 the first row lies wholly above the band and the second starts at
        // listTop.
        int y = listTop - scroll;
        for (SyncTeamListPacket.TeamView team : teams) {
            // Only rows whose buttons lie fully inside the list band get buttons, so off-screen rows
            // cannot be clicked.
            if (y + 8 >= listTop && y + 30 <= listBottom) {
                SyncTeamListPacket.TeamView selected = team;
                m_142416_(ThemedButton.of(left + 18, y + 8, 218, 22, Component.m_237113_(trim(team.teamName, 26)),
                        b -> f_96541_.m_91152_(new TeamScreen(selected))));
                // Action buttons start 330 px left of the panel's right edge, and each one
                // advances x by its width plus 6. A row with only canDelete therefore puts Delete
                // at the first position.
                int actionX = left + panelW - 330;
                if (team.canEdit) {
                    m_142416_(ThemedButton.of(actionX, y + 8, 74, 22, Component.m_237115_("gui.examplemod.team.edit"),
                            b -> f_96541_.m_91152_(new TeamScreen(selected))));
                    actionX += 80;
                }
                if (team.canLeave) {
                    m_142416_(ThemedButton.of(actionX, y + 8, 104, 22, Component.m_237115_("gui.examplemod.team.leave"),
                            b -> PacketHandler.INSTANCE.sendToServer(DeleteTeamPacket.leave(selected.leaderUuid))));
                    actionX += 110;
                }
                if (team.canDelete) {
                    m_142416_(ThemedButton.of(actionX, y + 8, 54, 22, Component.m_237115_("gui.examplemod.common.delete").m_130940_(ChatFormatting.RED),
                            b -> PacketHandler.INSTANCE.sendToServer(DeleteTeamPacket.deleteOne(selected.leaderUuid))));
                }
            }
            y += rowH;
        }

        // The close button is added after the rows, whatever the scroll position.
        m_142416_(ThemedButton.of(left + panelW - 92, top + panelH - 28, 78, 20,
                Component.m_237115_("gui.examplemod.team.close"), b -> m_7379_()));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // With nothing to scroll, the event and its result are left to the superclass.
        if (contentHeight <= 0) return super.m_6050_(mouseX, mouseY, delta);
        // Each unit of delta moves 22 px, and positive delta scrolls up: delta 1 from scroll 100
        // gives 78. The cast truncates, so delta 0.5 moves 11.
        scroll -= (int) (delta * 22);
        scroll = Math.max(0, Math.min(scroll, contentHeight));
        // Rebuilds the buttons so that the clickable rows match the drawn ones.
        m_232761_();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        int panelW = Math.min(700, f_96543_ - 24);
        int panelH = Math.min(390, f_96544_ - 32);
        int left = (f_96543_ - panelW) / 2;
        int top = (f_96544_ - panelH) / 2;
        int listTop = top + 62;
        int listBottom = top + panelH - 38;
        GuiTheme.drawPanel(g, left, top, panelW, panelH);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.title"), left + 14, top + 10, 14284799, false);

        if (teams.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.team.empty"), left + panelW / 2, top + 98, 11464703);
        }

        g.m_280588_(left, listTop, left + panelW, listBottom);
        int y = listTop - scroll;
        int rowH = 66;
        for (SyncTeamListPacket.TeamView team : teams) {
            // Rows that touch the band even partly are drawn, while buttons need the whole 22 px
            // button inside it, so a half-visible row shows without buttons.
            if (y + rowH >= listTop && y <= listBottom) {
                g.m_280509_(left + 14, y + 4, left + panelW - 14, y + rowH - 4, 0x66111F2A);
                // The colour strip is forced opaque by setting the alpha byte over the low 24 bits
                // of colorRgb.
                g.m_280509_(left + 14, y + 4, left + 18, y + rowH - 4, 0xFF000000 | (team.colorRgb & 0xFFFFFF));
                g.m_280614_(f_96547_, Component.m_237110_("gui.examplemod.team.captain", trim(team.leaderName, 18)), left + 246, y + 34, 11464703, false);
                String members = team.memberNames.isEmpty() ? Component.m_237115_("gui.examplemod.team.no_members").getString() : String.join(", ", team.memberNames);
                g.m_280614_(f_96547_, Component.m_237113_(trim(members, 64)), left + 20, y + 50, 9161433, false);
                // The leader label takes precedence over the member label.
                if (team.isLeader) {
                    g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.you_are_captain"), left + 390, y + 34, 6750105, false);
                } else if (team.isMember) {
                    g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.team.your_team"), left + 390, y + 34, 6750105, false);
                }
            }
            y += rowH;
        }
        g.m_280618_();

        if (contentHeight > 0) {
            int barX = left + panelW - 8;
            g.m_280509_(barX, listTop, barX + 3, listBottom, 0x552A5363);
            // The track is the band height minus the 20 px thumb, so the thumb ends at listBottom
            // when scroll equals contentHeight. For example, a 290 px band gives track 270, and
            // scroll 185 of 370 puts thumbY at listTop+135.
            int track = Math.max(1, listBottom - listTop - 20);
            int thumbY = listTop + (int) ((double) scroll / Math.max(1, contentHeight) * track);
            g.m_280509_(barX - 1, thumbY, barX + 4, thumbY + 20, 0xCC83D9EF);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Null gives "". Longer text keeps max-2 characters plus "..", so the result is exactly max
     * long: a 30-character name with max 26 becomes 24 characters and "..".
     */
    private static String trim(String text, int max) {
        if (text == null) return "";
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 2)) + "..";
    }
}
