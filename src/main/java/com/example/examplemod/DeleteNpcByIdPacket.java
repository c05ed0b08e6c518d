/*
 * Handles a client request to delete one NPC, identified by a single int that encode writes and
 * decode reads back. The handler runs on the server's main thread. It resolves the id in the
 * sending player's server level through m_6815_ and deletes the entity with
 * discardAndReleaseNpcId. Nothing happens unless that entity is a SteveNPC and canManageTrades
 * allows the sender.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class DeleteNpcByIdPacket {
    private final int npcId;

    public DeleteNpcByIdPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(DeleteNpcByIdPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static DeleteNpcByIdPacket decode(FriendlyByteBuf buf) {
        return new DeleteNpcByIdPacket(buf.readInt());
    }

    public static void handle(DeleteNpcByIdPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the lookup and removal to the main thread, so the world is not
        // changed from the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                Entity e = serverLevel.m_6815_(msg.npcId);
                // Deleting uses the same permission check as trade management.
                if (e instanceof SteveNPC npc && npc.canManageTrades(player)) {
                    npc.discardAndReleaseNpcId();
                }
            }
        });
        // The packet is marked handled straight away, even when the queued work later does
        // nothing.
        ctx.get().setPacketHandled(true);
    }
}
