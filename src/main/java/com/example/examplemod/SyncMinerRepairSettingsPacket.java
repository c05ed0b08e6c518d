/*
 * Moves an NPC's MinerRepairSnapshot between client and server. When a sender is present, the
 * packet is applied only if all of these hold: the level is a ServerLevel, the entity is a
 * SteveNPC with class id "madenci" or "farmer", and the sender passes canManageTrades. Also, when
 * priceWandEconomy is set, every tier currency in profiles 0 to 5 must either return true for
 * m_41619_ or be a currency in EconomySavedData. Any failed check drops the packet without a
 * reply. On success, the NPC's stored snapshot is sent to players tracking it. When there is no
 * sender, the snapshot is applied to the client-side NPC.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncMinerRepairSettingsPacket {
    private final int npcId;
    private final MinerRepairSnapshot snapshot;

    public SyncMinerRepairSettingsPacket(int npcId, MinerRepairSnapshot snapshot) {
        this.npcId = npcId;
        // A null snapshot falls back to MinerRepairSnapshot.defaults(), so encode can always call
        // snapshot.encode.
        this.snapshot = snapshot == null ? MinerRepairSnapshot.defaults() : snapshot;
    }

    public static void encode(SyncMinerRepairSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        // The snapshot writes its own fields after the id, and decode reads them back in that same
        // order.
        msg.snapshot.encode(buf);
    }

    public static SyncMinerRepairSettingsPacket decode(FriendlyByteBuf buf) {
        return new SyncMinerRepairSettingsPacket(buf.readInt(), MinerRepairSnapshot.decode(buf));
    }

    public static void handle(SyncMinerRepairSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Whether a sender player exists decides which branch runs: with a sender the server
            // validates the packet, and without one the client copy is updated.
            if (player != null) {
                if (!(player.m_9236_() instanceof ServerLevel level)) {
                    return;
                }

                Entity entity = level.m_6815_(msg.npcId);
                if (!(entity instanceof SteveNPC npc)) {
                    return;
                }
                // Only NPCs with these two class ids accept repair settings.
                if (!"madenci".equals(npc.getNpcClassId()) && !"farmer".equals(npc.getNpcClassId())) {
                    return;
                }
                if (!npc.canManageTrades(player)) {
                    return;
                }
                // Currency validation runs only when the snapshot uses economy pricing.
                if (msg.snapshot.priceWandEconomy()) {
                    EconomySavedData economy = EconomySavedData.get(player.f_8924_);
                    // One invalid tier in any of the six profiles rejects the whole snapshot, so
                    // nothing is partly applied.
                    for (int p = 0; p < 6; p++) {
                        for (MinerRepairSnapshot.RepairTier tier : msg.snapshot.profile(p)) {
                            if (!tier.currency().m_41619_() && !economy.isCurrency(tier.currency())) {
                                return;
                            }
                        }
                    }
                }
                npc.setMinerRepairSnapshot(msg.snapshot);
                // The broadcast reads back getMinerRepairSnapshot, so clients receive what the NPC
                // stored rather than the raw request.
                PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                        new SyncMinerRepairSettingsPacket(npc.m_19879_(), npc.getMinerRepairSnapshot()));
            } else {
                // On the client, the snapshot is applied to the local NPC with the given id.
                ClientScreenOpener.withClientNpc(msg.npcId, clientNpc ->
                        clientNpc.setMinerRepairSnapshot(msg.snapshot));
            }
        });

        context.setPacketHandled(true);
    }
}
