/*
 * Carries one int entity id to the server and charges the sending player the rent that the
 * matching npc computes. If payment succeeds, the rent record is reset and BankMenus.open is
 * called. If it fails, the player is sent an OpenBankPaymentPacket instead.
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

public class PayBankRentPacket {
    private final int npcId;

    public PayBankRentPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(PayBankRentPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static PayBankRentPacket decode(FriendlyByteBuf buf) {
        return new PayBankRentPacket(buf.readInt());
    }

    /**
     * Queues the work onto the main thread. A missing sender, a level that is not a ServerLevel, a
     * missing entity or an npc whose class id is not "bankaci" ends it silently.
     */
    public static void handle(PayBankRentPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            if (!(player.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            Entity entity = level.m_6815_(msg.npcId);
            if (!(entity instanceof SteveNPC npc) || !"bankaci".equals(npc.getNpcClassId())) {
                return;
            }

            EconomySavedData economy = EconomySavedData.get(player.f_8924_);
            // One in-game day lasts 24000 ticks
            long day = player.m_9236_().m_46468_() / 24000L;
            // The whole-day count truncates, so an m_46468_ value of 50000 gives day 2. That day,
            // the player's m_20148_ value, m_46467_ and the saved economy data decide the amount
            // due.
            long due = npc.calculateBankRentBase(player.m_20148_(), day, player.m_9236_().m_46467_(), economy);
            // On failure nothing is reset, and the same due amount goes back to the player as
            // formatted text.
            if (!BankPaymentLogic.pay(player, npc, due, economy)) {
                PacketHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new OpenBankPaymentPacket(npc.m_19879_(), npc.formatBankRent(due, economy), true)
                );
                return;
            }
            // Uses the same day and m_46467_ value as the computation above, so the charge and the
            // reset refer to one moment.
            npc.resetBankRent(player.m_20148_(), day, player.m_9236_().m_46467_());
            BankMenus.open(player, npc);
        });
        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
