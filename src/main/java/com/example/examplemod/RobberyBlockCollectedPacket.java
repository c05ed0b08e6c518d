/*
 * Tells the client that a robbery block at a position was collected, with collected and total
 * counts. The handler passes all three values to ClientQuestTracker as queued work. No sender is
 * read, so the handler does not depend on one.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class RobberyBlockCollectedPacket {
    private final net.minecraft.core.BlockPos pos;
    private final int collected;
    private final int total;

    public RobberyBlockCollectedPacket(net.minecraft.core.BlockPos pos, int collected, int total) {
        this.pos = pos;
        this.collected = collected;
        this.total = total;
    }

    public static void encode(RobberyBlockCollectedPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        // Counts go as variable-length ints. Decode reads position, collected and total in this
        // same order.
        buf.m_130130_(msg.collected);
        buf.m_130130_(msg.total);
    }

    public static RobberyBlockCollectedPacket decode(FriendlyByteBuf buf) {
        return new RobberyBlockCollectedPacket(buf.m_130135_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(RobberyBlockCollectedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientQuestTracker.onRobberyBlockCollected(msg.pos, msg.collected, msg.total));
        context.setPacketHandled(true);
    }
}
