/*
 * Carries a container id to the server. There, queued work calls cancelSave on the sender's open
 * TeamPriceMenu and then m_6915_ on the player. Both run only when the open menu's f_38840_ equals
 * the id that was sent.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: Player cancelled the price table without saving.
 * The edit is cancelled and the container is closed.
 */
public class CancelTeamPriceEditPacket {

    private final int containerId;

    public CancelTeamPriceEditPacket(int containerId) {
        this.containerId = containerId;
    }

    public static void encode(CancelTeamPriceEditPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.containerId);
    }

    public static CancelTeamPriceEditPacket decode(FriendlyByteBuf buf) {
        return new CancelTeamPriceEditPacket(buf.m_130242_());
    }

    public static void handle(CancelTeamPriceEditPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            AbstractContainerMenu menu = player.f_36096_;
            if (!(menu instanceof TeamPriceMenu teamMenu)) return;
            // A mismatched id is ignored, e.g. a cancel sent for container 5 that arrives after
            // container 6 opened, so cancelSave only runs on the menu the client named.
            if (teamMenu.f_38840_ != msg.containerId) return;
            teamMenu.cancelSave();
            player.m_6915_();
        });
        context.setPacketHandled(true);
    }
}
