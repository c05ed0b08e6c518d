/*
 * The request carries only an NPC id. The handler runs on the server work queue and returns
 * without a reply if the sender, its ServerLevel, a SteveNPC of class "bankaci" or
 * trade-management permission is lacking. Otherwise one rent snapshot is taken and passed both to
 * the server-side BankerSettingsMenu and, through the open-screen buffer, to the client.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * Opens the banker rent settings menu for players allowed to manage the NPC's trades.
 */
public class OpenBankerSettingsPacket {
    private final int npcId;

    public OpenBankerSettingsPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(OpenBankerSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static OpenBankerSettingsPacket decode(FriendlyByteBuf buf) {
        return new OpenBankerSettingsPacket(buf.readInt());
    }

    public static void handle(OpenBankerSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;
            Entity entity = level.m_6815_(msg.npcId);
            if (!(entity instanceof SteveNPC npc) || !"bankaci".equals(npc.getNpcClassId())) return;
            // Unlike OpenBankerPacket there is no bypass flag; a player who cannot manage trades
            // simply gets nothing.
            if (!npc.canManageTrades(player)) return;

            // Taken once and shared by the server-side menu and the buffer below, so both sides
            // start from the same snapshot object.
            BankRentSnapshot snapshot = npc.getBankRentSnapshot();
            MenuProvider provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("gui.examplemod.bank.settings_title");
                }

                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player opener) {
                    return new BankerSettingsMenu(id, inventory, npc, snapshot);
                }
            };
            // The buffer holds the NPC id followed by the snapshot's own encoding, and must be
            // read back in that order.
            NetworkHooks.openScreen(player, provider, buf -> {
                buf.writeInt(npc.m_19879_());
                snapshot.encode(buf);
            });
        });
        context.setPacketHandled(true);
    }
}
