/*
 * Server-side entry point that opens a banker NPC's bank for a player. It derives the current day
 * from the level's time, fetches the player's account for that day and formats its daily rent. It
 * then opens the menu through NetworkHooks: the server menu gets the account's own container. The
 * extra buffer carries the NPC id, manage flag, rent text and snapshot in the order
 * BankInventoryMenu's buffer constructor reads them.
 */
package com.example.examplemod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkHooks;

public final class BankMenus {
    private BankMenus() {
    }

    public static void open(ServerPlayer player, SteveNPC npc) {
        var economy = EconomySavedData.get(player.f_8924_);
        // The time value is divided by 24000 ticks per day, so 50000 gives day 2.
        long day = player.m_9236_().m_46468_() / 24000L;
        BankAccount account = npc.getBankAccount(player.m_20148_(), day);
        String dailyRent = npc.formatBankDailyRent(account, economy);
        boolean canManage = npc.canManageTrades(player);
        BankRentSnapshot rentSnapshot = npc.getBankRentSnapshot();
        MenuProvider provider = new MenuProvider() {
            public Component m_5446_() {
                return Component.m_237110_("gui.examplemod.bank.title", new Object[]{npc.getNpcName()});
            }

            public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player opener) {
                // The server menu wraps the account's own container, so items moved in the menu
                // change that account's inventory.
                return new BankInventoryMenu(id, inventory, npc, account.inventory(), canManage, dailyRent, rentSnapshot);
            }
        };
        NetworkHooks.openScreen(player, provider, buf -> {
            buf.writeInt(npc.m_19879_());
            buf.writeBoolean(canManage);
            buf.m_130070_(dailyRent);
            rentSnapshot.encode(buf);
        });
    }
}
