/*
 * Lists the PNG skins found in a local folder as paged buttons and hands the chosen name back to
 * the NPC edit screen it was opened from. The constructor creates the folder if needed and reads
 * the file names once. The overridden setup method builds one page of buttons from that list and
 * the page field. The navigation buttons change the page and call m_232761_ so the buttons are
 * built again for the new page.
 */
package com.example.examplemod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 从本地皮肤文件夹中手动选择皮肤的界面。
 */
public class SkinSelectScreen extends Screen {

    /**
     * The screen returned to on every way out: picking a skin or pressing back.
     */
    private final NPCEditScreen parentScreen;
    /**
     * Skin names with ".png" removed, filled only in the constructor, so files dropped into the
     * folder later appear only after the screen is opened again.
     */
    private final List<String> skinFiles = new ArrayList<>();
    private final File skinDirectory;
    private int page = 0;

    public SkinSelectScreen(NPCEditScreen parent) {
        super(Component.m_237115_("gui.examplemod.skin_select.title"));
        this.parentScreen = parent;
        this.skinDirectory = new File(Minecraft.m_91087_().f_91069_, "examplemod_skins");

        if (!skinDirectory.exists()) {
            skinDirectory.mkdirs();
        }

        // The filter ignores case, and listFiles gives null when the directory can't be read,
        // hence the null check below.
        File[] files = skinDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        if (files != null) {
            for (File f : files) {
                skinFiles.add(f.getName().replace(".png", ""));
            }
        }
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        int startY = 50;
        int maxPerPage = 5;
        // Five names per page: 12 skins give ceil(12 / 5) = 3 pages, and page 2 shows indices 10
        // and 11. With no skins totalPages is 0, so neither the previous nor the next button
        // appears.
        int totalPages = (int) Math.ceil((double) skinFiles.size() / maxPerPage);
        int startIndex = page * maxPerPage;
        int endIndex = Math.min(startIndex + maxPerPage, skinFiles.size());

        for (int i = startIndex; i < endIndex; i++) {
            String skinName = skinFiles.get(i);
            // Rows start at y 50 and step by 25, so the fifth row sits at 150 and ends above the
            // navigation row at 180.
            this.m_142416_(ThemedButton.of(f_96543_ / 2 - 100, startY, 200, 20, Component.m_237113_(skinName), b -> {
                parentScreen.setSkinFromBrowser(skinName);
                Minecraft.m_91087_().m_91152_(parentScreen);
            }));
            startY += 25;
        }

        if (page > 0) {
            this.m_142416_(ThemedButton.of(f_96543_ / 2 - 100, 180, 95, 20, Component.m_237115_("gui.examplemod.common.previous"), b -> {
                page--;
                m_232761_();
            }));
        }

        if (page < totalPages - 1) {
            this.m_142416_(ThemedButton.of(f_96543_ / 2 + 5, 180, 95, 20, Component.m_237115_("gui.examplemod.common.next"), b -> {
                page++;
                m_232761_();
            }));
        }

        this.m_142416_(ThemedButton.of(f_96543_ / 2 - 100, 210, 95, 20, Component.m_237115_("gui.examplemod.skin_select.open_folder"), b -> Util.m_137581_().m_137644_(skinDirectory)));
        this.m_142416_(ThemedButton.of(f_96543_ / 2 + 5, 210, 95, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(parentScreen)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        GuiTheme.drawPanel(g, f_96543_ / 2 - 130, 6, 260, 240);
        g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.skin_select.header"), f_96543_ / 2, 20, 14284799);
        if (skinFiles.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.skin_select.empty"), f_96543_ / 2, 80, 16742263);
            g.m_280653_(f_96547_, Component.m_237115_("gui.examplemod.skin_select.empty_hint"), f_96543_ / 2, 95, 11192270);
        }
        // Widgets are drawn last, after the background, panel and texts, so the buttons stay on
        // top.
        super.m_88315_(g, mx, my, pt);
    }
}
