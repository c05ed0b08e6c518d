/*
 * Sends the state of the threat quest from the server to the client: flags for active, completed,
 * failed, guards spawned and fleeing, a progress percent and a message. handle passes every field
 * to ClientQuestTracker.syncThreat on the main thread.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncThreatQuestPacket {
    private final boolean active;
    private final boolean completed;
    private final boolean failed;
    private final int percent;
    private final boolean guardsSpawned;
    private final boolean fleeing;
    private final String message;

    public SyncThreatQuestPacket(boolean active, boolean completed, boolean failed, int percent, boolean guardsSpawned, boolean fleeing, String message) {
        this.active = active;
        this.completed = completed;
        this.failed = failed;
        this.percent = percent;
        this.guardsSpawned = guardsSpawned;
        this.fleeing = fleeing;
        // A null message becomes empty, so encode always has a string to write.
        this.message = message == null ? "" : message;
    }

    public static void encode(SyncThreatQuestPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeBoolean(msg.completed);
        buf.writeBoolean(msg.failed);
        buf.m_130130_(msg.percent);
        buf.writeBoolean(msg.guardsSpawned);
        buf.writeBoolean(msg.fleeing);
        buf.m_130070_(msg.message);
    }

    public static SyncThreatQuestPacket decode(FriendlyByteBuf buf) {
        // The reads are passed straight into the constructor, and Java evaluates arguments left to
        // right, so the parameter order must match the order in which encode writes the fields.
        return new SyncThreatQuestPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_130242_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_130277_()
        );
    }

    public static void handle(SyncThreatQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientQuestTracker.syncThreat(msg.active, msg.completed, msg.failed, msg.percent, msg.guardsSpawned, msg.fleeing, msg.message));
        context.setPacketHandled(true);
    }
}
