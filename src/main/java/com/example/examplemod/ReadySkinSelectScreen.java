/*
 * Shows a paged list of ready-made skins read from a text manifest and hands the chosen id back to
 * the NPC edit screen it was opened from. The constructor fills skins once. The layout method adds
 * at most six skin buttons for the slice that page selects, plus previous, next and back buttons.
 * Picking a skin calls setReadySkinFromBrowser on the parent and switches back to it, while back
 * switches without a choice. When no usable lines are found, the render method draws the
 * empty-state text above the back button.
 */
package com.example.examplemod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public class ReadySkinSelectScreen extends Screen {
    /**
     * Six rows start at y 48 and step by 24, so they end by y 188, clear of the paging buttons at
     * 198.
     */
    private static final int MAX_PER_PAGE = 6;

    private final NPCEditScreen parentScreen;
    private final List<ReadySkin> skins = new ArrayList<>();
    private int page;

    public ReadySkinSelectScreen(NPCEditScreen parentScreen) {
        super(Component.m_237115_("gui.examplemod.ready_skin_select.title"));
        this.parentScreen = parentScreen;
        // Read once here, so paging reuses the same list without reopening the manifest.
        loadSkins();
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        int left = f_96543_ / 2 - 140;
        int y = 48;
        // Example: 14 skins give 3 pages, and page 2 shows indices 12 and 13. With no skins, pages
        // is 0, so neither paging button appears.
        int pages = (int) Math.ceil(skins.size() / (double) MAX_PER_PAGE);
        int start = page * MAX_PER_PAGE;
        int end = Math.min(start + MAX_PER_PAGE, skins.size());
        for (int i = start; i < end; i++) {
            ReadySkin skin = skins.get(i);
            this.m_142416_(ThemedButton.of(left + 20, y, 240, 20, Component.m_237113_(skin.name()), b -> {
                parentScreen.setReadySkinFromBrowser(skin.id());
                Minecraft.m_91087_().m_91152_(parentScreen);
            }));
            y += 24;
        }
        if (page > 0) {
            this.m_142416_(ThemedButton.of(left + 20, 198, 116, 20, Component.m_237115_("gui.examplemod.common.previous"), b -> {
                page--;
                m_232761_();
            }));
        }
        if (page < pages - 1) {
            this.m_142416_(ThemedButton.of(left + 144, 198, 116, 20, Component.m_237115_("gui.examplemod.common.next"), b -> {
                page++;
                m_232761_();
            }));
        }
        this.m_142416_(ThemedButton.of(left + 20, 224, 240, 20, Component.m_237115_("gui.examplemod.common.back"), b -> Minecraft.m_91087_().m_91152_(parentScreen)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        GuiTheme.drawPanel(g, f_96543_ / 2 - 140, 8, 280, 250);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.ready_skin_select.header"), this.f_96543_ / 2, 22, 14284799);
        if (skins.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.ready_skin_select.empty"), this.f_96543_ / 2, 84, 16742263);
            g.m_280653_(this.f_96547_, Component.m_237115_("gui.examplemod.ready_skin_select.empty_hint"), this.f_96543_ / 2, 100, 11192270);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // Manifest lines are either "id" or "name=id"; '#' starts a comment line.
    private void loadSkins() {
        ResourceLocation manifest = ResourceLocation.fromNamespaceAndPath("easynpcs", "skins/ready_skins.txt");
        // A missing manifest returns with the list empty. Any exception while reading ends loading
        // quietly and keeps the rows added so far.
        try {
            Resource resource = Minecraft.m_91087_().m_91098_().m_213713_(manifest).orElse(null);
            if (resource == null) return;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String clean = line.trim();
                    // Only the first '=' splits, so 'A=b=c' gives name A and id 'b=c', which later
                    // becomes bc.
                    if (clean.isEmpty() || clean.startsWith("#")) continue;
                    String name = clean;
                    String id = clean;
                    int split = clean.indexOf('=');
                    if (split >= 0) {
                        name = clean.substring(0, split).trim();
                        id = clean.substring(split + 1).trim();
                    }
                    id = id.replace('\\', '/');
                    // Adding .png when it is absent and then cutting four characters drops the
                    // extension either way: 'guard_01.png' and 'guard_01' both give guard_01.
                    if (!id.endsWith(".png")) id += ".png";
                    // Removes every character except letters, digits, '_', '.' and '-', so a '/'
                    // is dropped too, then lowercases the id.
                    id = id.substring(0, id.length() - 4).replaceAll("[^a-zA-Z0-9_.-]", "").toLowerCase(Locale.ROOT);
                    // A line like '=guard' has an empty name and is skipped; repeated ids stay as
                    // separate rows.
                    if (!name.isEmpty() && !id.isEmpty()) skins.add(new ReadySkin(name, id));
                }
            }
        } catch (Exception ignored) {
        }
    }

    private record ReadySkin(String name, String id) {}
}
