/*
 * Client screen that edits the repair settings: a name box, five amount boxes for the selected
 * profile, one tab per profile, a price wand mode toggle, and save and exit buttons. It keeps
 * draft copies of all six profiles, and before a switch or a save it stashes the amount boxes and
 * the menu's price slot currencies into the current draft. A switch also pushes the new draft into
 * the menu, tells the server the new index and rebuilds the widgets from that draft. Save sends
 * the whole draft as one snapshot with the NPC's id, while the mode toggle is sent at once in its
 * own packet.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MinerRepairSettingsScreen extends AbstractContainerScreen<MinerRepairSettingsMenu> {
    private final List<EditBox> amountBoxes = new ArrayList<>();
    private final List<List<MinerRepairSnapshot.RepairTier>> draftProfiles = new ArrayList<>();
    private boolean usePriceWandEconomy;
    private EditBox nameBox;
    private int selectedProfile;

    private static final int SETTINGS_LEFT = 20;
    private static final int SETTINGS_TOP = 16;
    private static final int TIER_X = 80;
    private static final int AMOUNT_X = 122;
    private static final int FIRST_TIER_Y = 76;
    private static final int TIER_STEP = 29;
    private static final int INVENTORY_X = 324;
    private static final int INVENTORY_Y = 54;

    /**
     * The drafts start as copies of the menu's snapshot, so edits stay local until save.
     */
    public MinerRepairSettingsScreen(MinerRepairSettingsMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = 504;
        this.f_97727_ = 250;
        this.f_97730_ = INVENTORY_X;
        this.f_97731_ = 40;
        usePriceWandEconomy = menu.snapshot().priceWandEconomy();
        for (int p = 0; p < MinerRepairSnapshot.PROFILE_COUNT; p++) {
            List<MinerRepairSnapshot.RepairTier> profile = new ArrayList<>();
            for (MinerRepairSnapshot.RepairTier tier : menu.snapshot().profile(p)) profile.add(tier.copy());
            draftProfiles.add(profile);
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        MinerRepairSnapshot snapshot = f_97732_.snapshot();
        // A typed name survives the rebuild of a profile switch; the snapshot fills only the first.
        String name = nameBox == null ? snapshot.name() : nameBox.m_94155_();
        nameBox = new EditBox(f_96547_, f_97735_ + SETTINGS_LEFT + 166, f_97736_ + SETTINGS_TOP + 4, 104, 18, Component.m_237115_("gui.examplemod.miner.name"));
        // The limit of 32 is the same one the snapshot uses when it writes the name.
        nameBox.m_94199_(32);
        nameBox.m_94144_(name);
        m_142416_(nameBox);

        // Cleared first because each rebuild creates new boxes, and stashCurrentProfile reads this
        // list in order as tiers 0 to 4.
        amountBoxes.clear();
        for (int i = 0; i < MinerRepairSnapshot.TIER_COUNT; i++) {
            // Each box sits 42 pixels to the right of its tier's price slot and shows the selected
            // profile's draft amount.
            EditBox box = numberBox(f_97735_ + AMOUNT_X, f_97736_ + FIRST_TIER_Y + i * TIER_STEP, String.valueOf(draftProfiles.get(selectedProfile).get(i).amount()));
            amountBoxes.add(box);
            m_142416_(box);
        }

        for (int p = 0; p < MinerRepairSnapshot.PROFILE_COUNT; p++) {
            // Tabs sit 34 pixels apart starting at x 28, and the selected tab is labelled with an
            // asterisk. The icons drawn later start at 34 + p * 34, which is 6 pixels inside each
            // 28-wide tab, so they are centred.
            final int profile = p;
            m_142416_(ThemedButton.of(f_97735_ + 28 + p * 34, f_97736_ + 46, 28, 18,
                    Component.m_237113_(profile == selectedProfile ? "*" : ""), b -> switchProfile(profile)));
        }
        m_142416_(ThemedButton.of(f_97735_ + 26, f_97736_ + 20, 144, 18, modeText(), b -> {
            // The menu is updated with the flag-only overload, so nothing is handed back on the
            // client; the server gets the new mode in its own packet.
            usePriceWandEconomy = !usePriceWandEconomy;
            f_97732_.setPriceWandMode(usePriceWandEconomy);
            PacketHandler.INSTANCE.sendToServer(new SetMinerRepairPriceModePacket(usePriceWandEconomy));
            b.m_93666_(modeText());
        }));
        m_142416_(ThemedButton.of(f_97735_ + SETTINGS_LEFT + 84, f_97736_ + SETTINGS_TOP + 206, 92, 20,
                Component.m_237115_("gui.examplemod.common.save"), b -> save()));
        m_142416_(ThemedButton.of(f_97735_ + SETTINGS_LEFT + 188, f_97736_ + SETTINGS_TOP + 206, 92, 20,
                Component.m_237115_("gui.examplemod.common.exit"), b -> m_7379_()));
    }

    /**
     * The predicate admits only zero to six digits, so "12a" is refused while an empty box is
     * allowed; parse later turns empty text into the fallback.
     */
    private EditBox numberBox(int x, int y, String value) {
        EditBox box = new EditBox(f_96547_, x, y, 34, 18, Component.m_237113_(""));
        box.m_94199_(6);
        box.m_94153_(s -> s.matches("\\d{0,6}"));
        box.m_94144_(value);
        return box;
    }

    private Component modeText() {
        return Component.m_237110_("gui.examplemod.bank.price_wand_mode",
                usePriceWandEconomy ? Component.m_237115_("gui.examplemod.common.on") : Component.m_237115_("gui.examplemod.common.off"));
    }

    /**
     * Stashes first so that edits to the visible profile are part of the snapshot, and the
     * snapshot constructor normalises the drafts before they are sent.
     */
    private void save() {
        stashCurrentProfile();
        MinerRepairSnapshot snapshot = new MinerRepairSnapshot(usePriceWandEconomy, nameBox.m_94155_(), draftProfiles);
        PacketHandler.INSTANCE.sendToServer(new SyncMinerRepairSettingsPacket(f_97732_.getNpc().m_19879_(), snapshot));
        m_7379_();
    }

    private void switchProfile(int profile) {
        // A click on the current tab does nothing, so the draft is not overwritten by a needless
        // reload.
        if (profile == selectedProfile) return;
        // Must run before the index changes, because it writes the boxes and slot currencies into
        // the draft at selectedProfile.
        stashCurrentProfile();
        selectedProfile = profile;
        // The menu reloads its slots from this draft, including currencies stashed earlier, before
        // the widgets are rebuilt from the same draft.
        f_97732_.loadClientProfile(selectedProfile, draftProfiles.get(selectedProfile));
        PacketHandler.INSTANCE.sendToServer(new SetMinerRepairProfilePacket(selectedProfile));
        m_232761_();
    }

    private void stashCurrentProfile() {
        List<Integer> amounts = new ArrayList<>();
        // Empty boxes fall back to 1, the same minimum the tiers enforce.
        for (EditBox box : amountBoxes) amounts.add(parse(box.m_94155_(), 1));
        // Tiers keep no symbol of their own: a blank symbol shows the repairer's name, which may be
        // longer than the 6 characters a symbol is sent with.
        draftProfiles.set(selectedProfile, f_97732_.currentProfileTiers(amounts, ""));
    }

    /**
     * Values below 1 become 1 and unparsable text becomes the fallback; for example "000" gives 1.
     * At most six digits keep the number far inside the int range.
     */
    private int parse(String text, int fallback) {
        try { return Math.max(1, Integer.parseInt(text)); } catch (NumberFormatException ignored) { return fallback; }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Draws the outer panel, a translucent box behind the settings and one behind the
        // inventory, then slot frames at the menu's own slot coordinates.
        GuiTheme.drawPanel(g, f_97735_ - 4, f_97736_ - 4, f_97726_ + 8, f_97727_ + 8);
        g.m_280509_(f_97735_ + SETTINGS_LEFT, f_97736_ + SETTINGS_TOP, f_97735_ + SETTINGS_LEFT + 286, f_97736_ + SETTINGS_TOP + 200, 0xAA07131E);
        // The inventory box is 166 pixels wide: nine 18-pixel columns plus 2 pixels on each side.
        g.m_280509_(f_97735_ + INVENTORY_X - 2, f_97736_ + INVENTORY_Y - 2, f_97735_ + INVENTORY_X + 164, f_97736_ + INVENTORY_Y + 74, 0xAA07131E);
        for (int i = 0; i < MinerRepairSnapshot.TIER_COUNT; i++) drawSlotFrame(g, f_97735_ + TIER_X, f_97736_ + FIRST_TIER_Y + i * TIER_STEP);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) drawSlotFrame(g, f_97735_ + INVENTORY_X + col * 18, f_97736_ + INVENTORY_Y + row * 18);
        for (int col = 0; col < 9; col++) drawSlotFrame(g, f_97735_ + INVENTORY_X + col * 18, f_97736_ + INVENTORY_Y + 58);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiTheme.drawBackground(g, f_96543_, f_96544_);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        for (int p = 0; p < MinerRepairSnapshot.PROFILE_COUNT; p++) {
            // Farmer NPCs show the farmer icon set and any other class id shows the default set;
            // both are indexed by profile.
            ItemStack icon = "farmer".equals(f_97732_.getNpc().getNpcClassId())
                    ? MinerRepairSnapshot.FARMER_PROFILE_ICONS[p] : MinerRepairSnapshot.PROFILE_ICONS[p];
            g.m_280480_(icon, f_97735_ + 34 + p * 34, f_97736_ + 47);
        }

        // Each range label sits 5 pixels below its tier row, for example range_2 at y 76 + 58 + 5
        // = 139, in line with that tier's slot and amount box.
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.miner.range_0"), f_97735_ + SETTINGS_LEFT + 10, f_97736_ + FIRST_TIER_Y + 5, 0xD9F7FF, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.miner.range_1"), f_97735_ + SETTINGS_LEFT + 10, f_97736_ + FIRST_TIER_Y + TIER_STEP + 5, 0xD9F7FF, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.miner.range_2"), f_97735_ + SETTINGS_LEFT + 10, f_97736_ + FIRST_TIER_Y + TIER_STEP * 2 + 5, 0xD9F7FF, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.miner.range_3"), f_97735_ + SETTINGS_LEFT + 10, f_97736_ + FIRST_TIER_Y + TIER_STEP * 3 + 5, 0xD9F7FF, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.miner.range_4"), f_97735_ + SETTINGS_LEFT + 10, f_97736_ + FIRST_TIER_Y + TIER_STEP * 4 + 5, 0xD9F7FF, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.examplemod.miner.name"), f_97735_ + SETTINGS_LEFT + 166, f_97736_ + SETTINGS_TOP - 6, 0xA9E9F6, false);
        m_280072_(g, mouseX, mouseY);
    }

    /**
     * Three nested fills make a 22-pixel border, a 20-pixel dark ring and an 18-pixel face that
     * starts at the slot's own coordinates.
     */
    private void drawSlotFrame(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 2, y - 2, x + 20, y + 20, 0xFF6EA8B8);
        g.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF0B1822);
        g.m_280509_(x, y, x + 18, y + 18, 0xFF152B38);
    }
}
