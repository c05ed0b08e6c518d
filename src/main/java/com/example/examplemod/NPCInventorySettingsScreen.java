/*
 * Lets the user switch three on/off settings of one NPC: auto weapon on hurt, auto armor on hurt,
 * and drop inventory on death. The constructor copies the three flags from the NPC into local
 * fields. Each toggle button flips one field, calls syncSettings, and then rebuilds its own label
 * from the new value. syncSettings writes all three flags back to the NPC and sends them to the
 * server in one packet. The back button and m_7379_ both return to the parent screen.
 */
package com.example.examplemod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NPCInventorySettingsScreen extends Screen {
    private final Screen parent;
    private final SteveNPC npc;

    /**
     * Local copies of the NPC's flags, read once in the constructor. Button handlers flip these
     * fields rather than the NPC, and syncSettings then pushes all three together.
     */
    private boolean autoWeaponOnHurt;
    private boolean autoArmorOnHurt;
    private boolean dropInventoryOnDeath;

    public NPCInventorySettingsScreen(Screen parent, SteveNPC npc) {
        super(Component.m_237115_("gui.examplemod.inv.settings_title"));
        this.parent = parent;
        this.npc = npc;
        this.autoWeaponOnHurt = npc.isAutoWeaponOnHurt();
        this.autoArmorOnHurt = npc.isAutoArmorOnHurt();
        this.dropInventoryOnDeath = npc.isDropInventoryOnDeath();
    }

    @Override
    protected void m_7856_() {
        // Centres a 240 by 180 panel, e.g. with f_96543_ = 400, left = (400 - 240) / 2 = 80.
        // m_88315_ uses the same formula, so the buttons line up with the drawn panel.
        int left = (this.f_96543_ - 240) / 2;
        int top = (this.f_96544_ - 180) / 2;

        this.m_142416_(ThemedButton.of(left + 10, top + 40, 220, 20,
                this.autoWeaponMessage(),
                b -> {
                    this.autoWeaponOnHurt = !this.autoWeaponOnHurt;
                    // Sync runs before the label is rebuilt. The packet carries all three flags,
                    // so one click also resends the two that did not change.
                    this.syncSettings();
                    b.m_93666_(this.autoWeaponMessage());
                }));

        this.m_142416_(ThemedButton.of(left + 10, top + 68, 220, 20,
                this.autoArmorMessage(),
                b -> {
                    this.autoArmorOnHurt = !this.autoArmorOnHurt;
                    this.syncSettings();
                    b.m_93666_(this.autoArmorMessage());
                }));

        this.m_142416_(ThemedButton.of(left + 10, top + 96, 220, 20,
                this.dropInventoryMessage(),
                b -> {
                    this.dropInventoryOnDeath = !this.dropInventoryOnDeath;
                    this.syncSettings();
                    b.m_93666_(this.dropInventoryMessage());
                }));

        this.m_142416_(ThemedButton.of(left + 10, top + 140, 220, 20,
                Component.m_237115_("gui.examplemod.common.back"),
                b -> Minecraft.m_91087_().m_91152_(this.parent)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        GuiTheme.drawBackground(g, this.f_96543_, this.f_96544_);
        int left = (this.f_96543_ - 240) / 2;
        int top = (this.f_96544_ - 180) / 2;
        GuiTheme.drawPanel(g, left, top, 240, 180);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 14, 0xD9F7FF);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private Component autoWeaponMessage() {
        return Component.m_237110_("gui.examplemod.inv.setting_autoweapon", this.stateText(this.autoWeaponOnHurt));
    }

    private Component autoArmorMessage() {
        return Component.m_237110_("gui.examplemod.inv.setting_autoarmor", this.stateText(this.autoArmorOnHurt));
    }

    private Component dropInventoryMessage() {
        return Component.m_237110_("gui.examplemod.inv.setting_drop_on_death", this.stateText(this.dropInventoryOnDeath));
    }

    /**
     * Turns the on or off translation into a plain String, which is then passed as the argument of
     * the setting's translatable message.
     */
    private String stateText(boolean enabled) {
        return Component.m_237115_(enabled ? "gui.examplemod.npc_panel.on" : "gui.examplemod.npc_panel.off").getString();
    }

    /**
     * The local NPC object is updated straight away, without waiting on the server. The same
     * values then go to the server, keyed by the NPC's m_19879_ id.
     */
    private void syncSettings() {
        this.npc.setAutoWeaponOnHurt(this.autoWeaponOnHurt);
        this.npc.setAutoArmorOnHurt(this.autoArmorOnHurt);
        this.npc.setDropInventoryOnDeath(this.dropInventoryOnDeath);
        PacketHandler.INSTANCE.sendToServer(new SyncNpcCombatSettingsPacket(
                this.npc.m_19879_(),
                this.autoWeaponOnHurt,
                this.autoArmorOnHurt,
                this.dropInventoryOnDeath));
    }
}
