/*
 * Empty client-to-server request that opens the team price settings menu for a sender who passes
 * m_20310_(2). The packet has no fields, so encode writes nothing and decode only creates a new
 * instance.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class OpenTeamPriceSettingsPacket {

    public static void encode(OpenTeamPriceSettingsPacket msg, FriendlyByteBuf buf) {
    }

    public static OpenTeamPriceSettingsPacket decode(FriendlyByteBuf buf) {
        return new OpenTeamPriceSettingsPacket();
    }

    public static void handle(OpenTeamPriceSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The permission check and the menu opening run on the server's main thread through the
        // queued task.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A missing sender, or one that fails m_20310_(2), gets no menu and no reply.
            if (sender == null || !sender.m_20310_(2)) {
                return;
            }

            MenuProvider provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("gui.examplemod.team.price_packet_title");
                }

                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
                    return new TeamPriceMenu(id, inventory);
                }
            };
            // No extra buffer is written here, unlike the NPC packets, because TeamPriceMenu is
            // built from the window id and inventory alone.
            NetworkHooks.openScreen(sender, provider);
        });
        // The packet is marked handled even when the permission check rejects the sender.
        context.setPacketHandled(true);
    }
}
