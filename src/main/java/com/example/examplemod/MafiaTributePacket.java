/*
 * Carries a player's answer to a tribute demand from client to server: the NPC's entity id, the
 * demanded tribute index and whether the player pays. On the server, the handler finds the NPC in
 * the sender's level and then either hands over the tribute or angers the NPC.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class MafiaTributePacket {
    private final int npcId;
    private final int demandedIndex;
    private final boolean pay;

    public MafiaTributePacket(int npcId, int demandedIndex, boolean pay) {
        this.npcId = npcId;
        this.demandedIndex = demandedIndex;
        this.pay = pay;
    }

    /**
     * The write order must match decode: two ints, then a boolean.
     */
    public static void encode(MafiaTributePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.demandedIndex);
        buf.writeBoolean(msg.pay);
    }

    public static MafiaTributePacket decode(FriendlyByteBuf buf) {
        return new MafiaTributePacket(buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(MafiaTributePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued rather than run inline. Packets with no sending player, or whose id
        // no longer names a SteveNPC, are dropped.
        context.enqueueWork(() -> {
            if (context.getSender() == null) return;
            Entity entity = context.getSender().m_9236_().m_6815_(msg.npcId);
            if (entity instanceof SteveNPC npc) {
                if (msg.pay) npc.handleMafiaTribute(context.getSender(), msg.demandedIndex);
                else npc.angerAt(context.getSender());
            }
        });
        // Marked handled straight away, outside the queued task.
        context.setPacketHandled(true);
    }
}
