/*
 * Lets a player ask the server to reset their bank rent with a given NPC entity. The handler looks
 * the entity up in the sender's own level. It acts only when that entity is a SteveNPC whose class
 * id is exactly "bankaci", and ignores any other id or entity.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ResetBankRentPacket {
    private final int npcId;

    public ResetBankRentPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(ResetBankRentPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static ResetBankRentPacket decode(FriendlyByteBuf buf) {
        return new ResetBankRentPacket(buf.readInt());
    }

    public static void handle(ResetBankRentPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = context.getSender();
            if (player == null) return;
            net.minecraft.world.level.Level playerLevel = player.m_9236_();
            if (playerLevel instanceof net.minecraft.server.level.ServerLevel level) {
                net.minecraft.world.entity.Entity entity = level.m_6815_(msg.npcId);
                if (entity instanceof SteveNPC npc && "bankaci".equals(npc.getNpcClassId())) {
                    // Passes the sender's UUID, a whole-day count and the raw second time value.
                    // The day count is the first time value divided by 24000, so 50000 gives 2.
                    npc.resetBankRent(player.m_20148_(), player.m_9236_().m_46468_() / 24000L, player.m_9236_().m_46467_());
                }
            }
        });
        context.setPacketHandled(true);
    }
}
