/*
 * Carries a set of NPC ids to the client, where the handler passes it to
 * ClientQuestNpcLockCache.update. On the server the packet is accepted but does nothing.
 */
package com.example.examplemod;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the set of NPC IDs that are currently "locked" by a quest to clients,
 * which store it in {@link ClientQuestNpcLockCache}.
 */
public class SyncQuestNpcLocksPacket {

    private final Set<Integer> lockedNpcIds;

    public SyncQuestNpcLocksPacket(Set<Integer> lockedNpcIds) {
        // Copies the caller's set so later changes to it do not alter the packet; null becomes an
        // empty set.
        this.lockedNpcIds = lockedNpcIds == null ? new HashSet<>() : new HashSet<>(lockedNpcIds);
    }

    public static void encode(SyncQuestNpcLocksPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.lockedNpcIds.size());
        for (Integer id : msg.lockedNpcIds) {
            // A null entry is written as id 0.
            buf.m_130130_(id == null ? 0 : id);
        }
    }

    public static SyncQuestNpcLocksPacket decode(FriendlyByteBuf buf) {
        // A count comes first, then that many ids; repeated ids collapse into one entry in the
        // HashSet.
        int size = buf.m_130242_();
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < size; i++) {
            ids.add(buf.m_130242_());
        }
        return new SyncQuestNpcLocksPacket(ids);
    }

    public static void handle(SyncQuestNpcLocksPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isClient()) {
                ClientQuestNpcLockCache.update(msg.lockedNpcIds);
            }
        });
        context.setPacketHandled(true);
    }
}
