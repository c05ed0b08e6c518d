/*
 * Carries one boolean from client to server and hands it to the sender's BankerSettingsMenu
 * through setPriceWandMode. encode and decode write and read that single boolean. handle queues
 * the work and drops the packet if there is no sending player. It also does nothing unless the
 * menu in player.f_36096_ is a BankerSettingsMenu.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public class SetBankerPriceModePacket {
    private final boolean priceWandMode;

    public SetBankerPriceModePacket(boolean priceWandMode) {
        this.priceWandMode = priceWandMode;
    }

    public static void encode(SetBankerPriceModePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.priceWandMode);
    }

    public static SetBankerPriceModePacket decode(FriendlyByteBuf buf) {
        return new SetBankerPriceModePacket(buf.readBoolean());
    }

    public static void handle(SetBankerPriceModePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork runs the lambda on the main server thread, so the menu is changed there
        // rather than on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            AbstractContainerMenu openMenu = player.f_36096_;
            if (openMenu instanceof BankerSettingsMenu menu) {
                menu.setPriceWandMode(msg.priceWandMode, player);
            }
        });
        // The packet is marked handled at once, before the queued lambda has run.
        context.setPacketHandled(true);
    }
}
