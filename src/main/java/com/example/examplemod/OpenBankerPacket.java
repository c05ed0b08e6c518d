/*
 * Handles a client request to use a banker NPC on the server. After checking that the sender, its
 * level and an NPC of class "bankaci" exist, it works out the rent owed for the current day and
 * either sends back an OpenBankPaymentPacket with the formatted amount or opens the bank menu
 * through BankMenus.open. Any failed check ends the work silently with no reply.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class OpenBankerPacket {
    private final int npcId;
    private final boolean bypassPayment;

    /**
     * Plain requests never ask to skip payment.
     */
    public OpenBankerPacket(int npcId) {
        this(npcId, false);
    }

    public OpenBankerPacket(int npcId, boolean bypassPayment) {
        this.npcId = npcId;
        this.bypassPayment = bypassPayment;
    }

    public static void encode(OpenBankerPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeBoolean(msg.bypassPayment);
    }

    public static OpenBankerPacket decode(FriendlyByteBuf buf) {
        return new OpenBankerPacket(buf.readInt(), buf.readBoolean());
    }

    public static void handle(OpenBankerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;
            Entity entity = level.m_6815_(msg.npcId);
            if (!(entity instanceof SteveNPC npc) || !"bankaci".equals(npc.getNpcClassId())) return;
            EconomySavedData economy = EconomySavedData.get(player.f_8924_);
            // Integer division, so a value of 50000 from m_46468_ gives day 2.
            long day = player.m_9236_().m_46468_() / 24000L;
            long due = npc.calculateBankRentBase(player.m_20148_(), day, player.m_9236_().m_46467_(), economy);
            // Any positive rent sends the payment screen instead, and the bank menu stays closed;
            // a manager who asks to bypass it goes straight in.
            if (due > 0L && !(msg.bypassPayment && npc.canManageTrades(player))) {
                String amount = npc.formatBankRent(due, economy);
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                        new OpenBankPaymentPacket(npc.m_19879_(), amount, false));
                return;
            }
            BankMenus.open(player, npc);
        });
        // Marked handled right after queuing the work, whatever its checks later decide.
        context.setPacketHandled(true);
    }
}
