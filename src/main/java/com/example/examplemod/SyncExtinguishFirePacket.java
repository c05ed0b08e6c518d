/*
 * Carries the status of an extinguish-fire quest (three flags plus a list of block positions) to
 * ClientQuestTracker. The wire layout is three booleans, an int count, then that many positions.
 * encode and decode must keep this order exactly. handle forwards the decoded values inside
 * enqueueWork.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncExtinguishFirePacket {
    private final boolean active;
    private final boolean completed;
    private final boolean failed;
    private final List<BlockPos> positions;

    public SyncExtinguishFirePacket(boolean active, boolean completed, boolean failed, List<BlockPos> positions) {
        this.active = active;
        this.completed = completed;
        this.failed = failed;
        // A null list becomes an empty list. A non-null list is copied into a new ArrayList, so
        // later changes to the caller's list do not reach the packet.
        this.positions = positions == null ? new ArrayList<>() : new ArrayList<>(positions);
    }

    public static void encode(SyncExtinguishFirePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeBoolean(msg.completed);
        buf.writeBoolean(msg.failed);
        // The count prefix tells decode how many positions follow. An empty list writes only 0.
        buf.writeInt(msg.positions.size());
        for (BlockPos pos : msg.positions) {
            buf.m_130064_(pos);
        }
    }

    public static SyncExtinguishFirePacket decode(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        boolean completed = buf.readBoolean();
        boolean failed = buf.readBoolean();
        int count = buf.readInt();
        List<BlockPos> positions = new ArrayList<>();
        // The loop runs count times as read from the buffer, so a count of 0 gives an empty list.
        for (int i = 0; i < count; i++) {
            positions.add(buf.m_130135_());
        }
        return new SyncExtinguishFirePacket(active, completed, failed, positions);
    }

    public static void handle(SyncExtinguishFirePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The tracker update runs in the queued work rather than directly in handle.
        ctx.get().enqueueWork(() ->
                ClientQuestTracker.syncExtinguishFire(msg.active, msg.completed, msg.failed, msg.positions));
        ctx.get().setPacketHandled(true);
    }
}
