/*
 * Passes a client's chosen repair profile number to the sender's open MinerRepairSettingsMenu on
 * the server. The int is the only field on the wire. handle does nothing without a sender or when
 * another menu is open.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public class SetMinerRepairProfilePacket {
    private final int profile;

    public SetMinerRepairProfilePacket(int profile) {
        this.profile = profile;
    }

    public static void encode(SetMinerRepairProfilePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.profile);
    }

    public static SetMinerRepairProfilePacket decode(FriendlyByteBuf buf) {
        return new SetMinerRepairProfilePacket(buf.readInt());
    }

    /**
     * The work runs on the server thread, and the packet is marked handled right after the work is
     * queued.
     */
    public static void handle(SetMinerRepairProfilePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                AbstractContainerMenu containerMenu = player.f_36096_;
                if (containerMenu instanceof MinerRepairSettingsMenu) {
                    MinerRepairSettingsMenu menu = (MinerRepairSettingsMenu)containerMenu;
                    // The profile number goes to the menu unchecked here, together with the
                    // player.
                    menu.setSelectedProfile(msg.profile, player);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
