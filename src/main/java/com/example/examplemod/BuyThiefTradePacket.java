/*
 * Asks the server to run trade offerIndex against the entity whose id is npcId. The queued handler
 * looks that entity up in the sender's level and accepts only a SteveNPC whose class id is one of
 * the four listed values. It then calls performThiefTrade. Only when that returns true does it
 * send a SyncThiefMarketsPacket with the NPC's copied markets to every player tracking the NPC and
 * to the sender.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client → Server: performs one trade against a trader NPC and resyncs its markets.
 */
public class BuyThiefTradePacket {

    private final int npcId;
    private final int offerIndex;

    public BuyThiefTradePacket(int npcId, int offerIndex) {
        this.npcId = npcId;
        this.offerIndex = offerIndex;
    }

    public static void encode(BuyThiefTradePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.offerIndex);
    }

    public static BuyThiefTradePacket decode(FriendlyByteBuf buf) {
        return new BuyThiefTradePacket(buf.readInt(), buf.readInt());
    }

    public static void handle(BuyThiefTradePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            if (c.getSender() == null) return;
            Entity entity = c.getSender().m_9236_().m_6815_(msg.npcId);
            // An unknown id, any other entity type, or an NPC with another class id ends the work
            // with nothing sent back.
            if (!(entity instanceof SteveNPC npc) || (!"hirsiz".equals(npc.getNpcClassId())
                    && !"balikci".equals(npc.getNpcClassId())
                    && !"madenci".equals(npc.getNpcClassId())
                    && !"farmer".equals(npc.getNpcClassId()))) return;
            if (npc.performThiefTrade(c.getSender(), msg.offerIndex)) {
                PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                        new SyncThiefMarketsPacket(npc.m_19879_(), npc.copyThiefMarkets()));
            }
        });
        c.setPacketHandled(true);
    }
}
