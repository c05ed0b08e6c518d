/*
 * Asks the server to halt a SteveNPC's movement, identified by entity id. On the main thread,
 * handle looks the id up in the sender's server level and calls stopMovement only when it resolves
 * to a SteveNPC; otherwise the packet has no effect.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.NetworkEvent;

public class StopNpcMovementPacket {
    private final int npcId;

    public StopNpcMovementPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(StopNpcMovementPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static StopNpcMovementPacket decode(FriendlyByteBuf buf) {
        return new StopNpcMovementPacket(buf.readInt());
    }

    public static void handle(StopNpcMovementPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            var player = ctx.get().getSender();
            if (player == null) return;
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                // Ids that are missing or belong to another entity type are ignored.
                if (serverLevel.m_6815_(msg.npcId) instanceof SteveNPC npc) {
                    npc.stopMovement();
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
