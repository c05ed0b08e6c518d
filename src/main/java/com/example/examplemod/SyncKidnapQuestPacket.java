/*
 * Carries kidnap quest state to the client tracker: three status flags, a target NPC id, the guard
 * ids as one string, a handcuffed flag and a message. encode writes the fields in the same order
 * that decode reads them back. handle passes them to ClientQuestTracker.syncKidnap only when the
 * packet arrives on the client.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncKidnapQuestPacket {
    private final boolean active;
    private final boolean completed;
    private final boolean failed;
    private final int targetNpcId;
    /**
     * The guard ids travel as a single string that this packet never parses. It is passed through
     * unchanged to ClientQuestTracker.
     */
    private final String guardNpcIds;
    private final boolean handcuffed;
    private final String message;

    public SyncKidnapQuestPacket(boolean active,
                                 boolean completed,
                                 boolean failed,
                                 int targetNpcId,
                                 String guardNpcIds,
                                 boolean handcuffed,
                                 String message) {
        this.active = active;
        this.completed = completed;
        this.failed = failed;
        this.targetNpcId = targetNpcId;
        // Null strings become "", so encode always has a value to hand to m_130070_.
        this.guardNpcIds = guardNpcIds == null ? "" : guardNpcIds;
        this.handcuffed = handcuffed;
        this.message = message == null ? "" : message;
    }

    public static void encode(SyncKidnapQuestPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeBoolean(msg.completed);
        buf.writeBoolean(msg.failed);
        buf.writeInt(msg.targetNpcId);
        buf.m_130070_(msg.guardNpcIds);
        buf.writeBoolean(msg.handcuffed);
        buf.m_130070_(msg.message);
    }

    public static SyncKidnapQuestPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow the write order: active,
        // completed, failed, targetNpcId, guardNpcIds, handcuffed, message.
        return new SyncKidnapQuestPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readInt(),
                buf.m_130277_(),
                buf.readBoolean(),
                buf.m_130277_());
    }

    public static void handle(SyncKidnapQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // A packet received on the server side skips the tracker call but is still marked
            // handled below.
            if (context.getDirection().getReceptionSide().isClient()) {
                ClientQuestTracker.syncKidnap(
                        msg.active,
                        msg.completed,
                        msg.failed,
                        msg.targetNpcId,
                        msg.guardNpcIds,
                        msg.handcuffed,
                        msg.message);
            }
        });
        context.setPacketHandled(true);
    }
}
