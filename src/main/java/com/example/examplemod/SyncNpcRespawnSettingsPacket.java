/*
 * Carries one NPC's respawn location mode and respawn delay in seconds between client and server.
 * encode and decode move the same three ints in the same order: id, mode, delay. On the server,
 * handle checks the sender, its level type, the entity type and canManageTrades, stores both
 * values and sends a snapshot back out. On the client it mirrors the values onto the NPC if it is
 * loaded.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Sync the respawn settings for a specific NPC instance.
 */
public class SyncNpcRespawnSettingsPacket {

    /**
     * Entity network id, looked up in the sender's level on the server and through withClientNpc
     * on the client.
     */
    private final int npcId;
    private final int respawnLocationMode;
    /**
     * Not range-checked here; it goes straight to setRespawnDelaySeconds.
     */
    private final int respawnDelaySeconds;

    public SyncNpcRespawnSettingsPacket(int npcId, int respawnLocationMode, int respawnDelaySeconds) {
        this.npcId = npcId;
        this.respawnLocationMode = respawnLocationMode;
        this.respawnDelaySeconds = respawnDelaySeconds;
    }

    public static SyncNpcRespawnSettingsPacket fromNpc(SteveNPC npc) {
        return new SyncNpcRespawnSettingsPacket(
                npc.m_19879_(),
                npc.getRespawnLocationMode(),
                npc.getRespawnDelaySeconds()
        );
    }

    public static void encode(SyncNpcRespawnSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.respawnLocationMode);
        buf.writeInt(msg.respawnDelaySeconds);
    }

    public static SyncNpcRespawnSettingsPacket decode(FriendlyByteBuf buf) {
        return new SyncNpcRespawnSettingsPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }

    public static void handle(SyncNpcRespawnSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // Binds the level for the lookup and stops if the sender's level is not a
                // ServerLevel.
                if (!(player.m_9236_() instanceof ServerLevel level)) return;

                Entity e = level.m_6815_(msg.npcId);
                // Requests for missing entities, non-SteveNPC entities or senders who fail
                // canManageTrades are dropped without a reply.
                if (e instanceof SteveNPC npc && npc.canManageTrades(player)) {
                    // Both setters run before the broadcast, so fromNpc reads back whatever the
                    // NPC stored rather than the raw request values.
                    npc.setRespawnLocationMode(msg.respawnLocationMode);
                    npc.setRespawnDelaySeconds(msg.respawnDelaySeconds);

                    // Broadcast to any trackers so the client UI stays consistent.
                    PacketHandler.INSTANCE.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            SyncNpcRespawnSettingsPacket.fromNpc(npc)
                    );
                }
            } else {
                // Client side: if the entity is loaded, mirror the values locally.
                ClientScreenOpener.withClientNpc(msg.npcId, npc -> {
                    npc.setRespawnLocationMode(msg.respawnLocationMode);
                    npc.setRespawnDelaySeconds(msg.respawnDelaySeconds);
                });
            }
        });
        // Set right away, while the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
