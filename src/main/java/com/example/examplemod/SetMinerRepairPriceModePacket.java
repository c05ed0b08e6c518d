/*
 * Passes a client's price-wand mode choice to the sender's open MinerRepairSettingsMenu on the
 * server. The single boolean is encoded and decoded on its own. handle does nothing when there is
 * no sender or when a different menu is open, and otherwise hands the player to the menu along
 * with the mode.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public class SetMinerRepairPriceModePacket {
    private final boolean priceWandMode;

    public SetMinerRepairPriceModePacket(boolean priceWandMode) {
        this.priceWandMode = priceWandMode;
    }

    public static void encode(SetMinerRepairPriceModePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.priceWandMode);
    }

    public static SetMinerRepairPriceModePacket decode(FriendlyByteBuf buf) {
        return new SetMinerRepairPriceModePacket(buf.readBoolean());
    }

    public static void handle(SetMinerRepairPriceModePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // This runs on the server thread, so the menu check inside reads whatever container the
        // sender has open when the work runs.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                AbstractContainerMenu containerMenu = player.f_36096_;
                if (containerMenu instanceof MinerRepairSettingsMenu) {
                    MinerRepairSettingsMenu menu = (MinerRepairSettingsMenu)containerMenu;
                    menu.setPriceWandMode(msg.priceWandMode, player);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
