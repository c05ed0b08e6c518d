/*
 * Syncs an NPC's trade whitelist of names in both directions. On the server, a sender allowed to
 * manage the NPC's trades replaces the list, becomes owner if the NPC has none, and the NPC's
 * stored list is then sent to its trackers and to the NPC itself. On the client, the received
 * names are set on the local NPC. The wire order is NPC id, name count, then the names.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncThiefWhitelistPacket {
    private final int npcId;
    private final List<String> names;

    public SyncThiefWhitelistPacket(int npcId, List<String> names) {
        this.npcId = npcId;
        // The list is copied; a null list makes the ArrayList constructor throw.
        this.names = new ArrayList<>(names);
    }

    public static void encode(SyncThiefWhitelistPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.names.size());
        for (String name : msg.names) {
            buf.m_130070_(name);
        }
    }

    public static SyncThiefWhitelistPacket decode(FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        int size = buf.readInt();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            names.add(buf.m_130277_());
        }
        return new SyncThiefWhitelistPacket(npcId, names);
    }

    public static void handle(SyncThiefWhitelistPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            boolean server = context.getDirection().getReceptionSide().isServer();
            if (server) {
                // Without a sending player there is no level to look the NPC up in, so the packet
                // is dropped.
                if (context.getSender() == null) return;
                var level = context.getSender().m_9236_();
                Entity entity = level.m_6815_(msg.npcId);
                if (entity instanceof SteveNPC npc && npc.canManageTrades(context.getSender())) {
                    if (!npc.hasOwner()) {
                        npc.setOwner(context.getSender().m_20148_(), context.getSender().m_36316_().getName());
                    }
                    npc.setTradeWhitelist(msg.names);
                    // The reply carries getTradeWhitelist() rather than the request's names, so
                    // clients see what the NPC actually stored.
                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            new SyncThiefWhitelistPacket(npc.m_19879_(), npc.getTradeWhitelist()));
                }
            } else {
                ClientScreenOpener.withClientNpc(msg.npcId, npc -> npc.setTradeWhitelist(msg.names));
            }
        });
        context.setPacketHandled(true);
    }
}
