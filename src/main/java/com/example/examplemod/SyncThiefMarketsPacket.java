/*
 * Syncs an NPC's trade markets, lists of lists of offers, together with a page index, and runs on
 * both sides. On the server, the sender's edit is applied only if the NPC permits that player to
 * manage trades; an NPC without an owner is first given that player as owner. The stored result is
 * then sent back to everyone tracking the NPC and to the NPC itself. On the client, the received
 * data is applied to the local NPC. The wire order is NPC id, market count, and for each market
 * its offer count and saved offers, then the page.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncThiefMarketsPacket {
    private final int npcId;
    private final List<List<SteveNPC.ThiefTradeOffer>> markets;
    /**
     * -1 means no page was sent; both handlers ignore negative values.
     */
    private final int minerActiveTradePage;

    public SyncThiefMarketsPacket(int npcId, List<List<SteveNPC.ThiefTradeOffer>> markets) {
        this(npcId, markets, -1);
    }

    public SyncThiefMarketsPacket(int npcId, List<List<SteveNPC.ThiefTradeOffer>> markets, int minerActiveTradePage) {
        this.npcId = npcId;
        // The list is kept as passed, not copied.
        this.markets = markets;
        this.minerActiveTradePage = minerActiveTradePage;
    }

    public static void encode(SyncThiefMarketsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.markets.size());
        for (List<SteveNPC.ThiefTradeOffer> market : msg.markets) {
            buf.writeInt(market.size());
            for (SteveNPC.ThiefTradeOffer offer : market) {
                // Each offer is written as its save() result and rebuilt with ThiefTradeOffer.load
                // in decode.
                buf.m_130079_(offer.save());
            }
        }
        // The page is written last, so decode reads it only after all markets.
        buf.writeInt(msg.minerActiveTradePage);
    }

    public static SyncThiefMarketsPacket decode(FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        int marketCount = buf.readInt();
        List<List<SteveNPC.ThiefTradeOffer>> markets = new ArrayList<>();
        for (int i = 0; i < marketCount; i++) {
            int offerCount = buf.readInt();
            List<SteveNPC.ThiefTradeOffer> offers = new ArrayList<>();
            for (int j = 0; j < offerCount; j++) {
                offers.add(SteveNPC.ThiefTradeOffer.load(buf.m_130260_()));
            }
            markets.add(offers);
        }
        return new SyncThiefMarketsPacket(npcId, markets, buf.readInt());
    }

    public static void handle(SyncThiefMarketsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            boolean server = context.getDirection().getReceptionSide().isServer();
            if (server) {
                // Without a sending player there is no level to look the NPC up in, so the packet
                // is dropped.
                if (context.getSender() == null) return;
                var level = context.getSender().m_9236_();
                Entity entity = level.m_6815_(msg.npcId);
                // Nothing happens if the id does not name a SteveNPC or the sender fails its
                // trade-management check.
                if (entity instanceof SteveNPC npc && npc.canManageTrades(context.getSender())) {
                    if (!npc.hasOwner()) {
                        npc.setOwner(context.getSender().m_20148_(), context.getSender().m_36316_().getName());
                    }
                    npc.setThiefMarkets(msg.markets);
                    // The page is applied only to NPCs whose class id is "madenci", and only when
                    // it is not negative.
                    if ("madenci".equals(npc.getNpcClassId()) && msg.minerActiveTradePage >= 0) {
                        npc.setMinerActiveTradePage(msg.minerActiveTradePage);
                    }
                    // The broadcast is built from the NPC's own copy of the markets after
                    // setThiefMarkets, so clients get the stored state rather than the raw
                    // request.
                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            new SyncThiefMarketsPacket(npc.m_19879_(), npc.copyThiefMarkets(), npc.getMinerActiveTradePage()));
                }
            } else {
                ClientScreenOpener.withClientNpc(msg.npcId, npc -> {
                    npc.setThiefMarkets(msg.markets);
                    if ("madenci".equals(npc.getNpcClassId()) && msg.minerActiveTradePage >= 0) {
                        npc.setMinerActiveTradePage(msg.minerActiveTradePage);
                    }
                });
            }
        });
        context.setPacketHandled(true);
    }
}
