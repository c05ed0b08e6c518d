/*
 * Client-to-server request that starts a kidnap quest for the sending player. It carries the quest
 * key, the target NPC ID, a raw string of guard IDs, start and delivery positions, an area with
 * its own flag and a screamGuardCount, and hands them unchanged to QuestKidnapManager.start.
 * Values are normalized in the constructor, which decode also goes through.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class StartKidnapQuestPacket {
    private final String questKey;
    private final int targetNpcId;
    private final String guardNpcIds;
    private final BlockPos startPos;
    private final BlockPos deliverPos;
    private final boolean areaConfigured;
    private final BlockPos areaFirst;
    private final BlockPos areaSecond;
    private final int screamGuardCount;

    public StartKidnapQuestPacket(String questKey, int targetNpcId, String guardNpcIds, BlockPos startPos, BlockPos deliverPos,
                                  boolean areaConfigured, BlockPos areaFirst, BlockPos areaSecond, int screamGuardCount) {
        // Null strings become "" and null positions become BlockPos.f_121853_, so encode never has
        // a null to write.
        this.questKey = questKey == null ? "" : questKey;
        this.targetNpcId = targetNpcId;
        this.guardNpcIds = guardNpcIds == null ? "" : guardNpcIds;
        this.startPos = startPos == null ? BlockPos.f_121853_ : startPos;
        this.deliverPos = deliverPos == null ? BlockPos.f_121853_ : deliverPos;
        // The area corners are always written; areaConfigured travels as its own flag beside them.
        this.areaConfigured = areaConfigured;
        this.areaFirst = areaFirst == null ? BlockPos.f_121853_ : areaFirst;
        this.areaSecond = areaSecond == null ? BlockPos.f_121853_ : areaSecond;
        // Clamped to 1..5, so 0 becomes 1 and 9 becomes 5. Because decode calls this constructor,
        // a value read off the wire is clamped again on the server.
        this.screamGuardCount = Math.max(1, Math.min(5, screamGuardCount));
    }

    public static void encode(StartKidnapQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
        buf.writeInt(msg.targetNpcId);
        buf.m_130070_(msg.guardNpcIds);
        buf.m_130064_(msg.startPos);
        buf.m_130064_(msg.deliverPos);
        buf.writeBoolean(msg.areaConfigured);
        buf.m_130064_(msg.areaFirst);
        buf.m_130064_(msg.areaSecond);
        buf.writeInt(msg.screamGuardCount);
    }

    public static StartKidnapQuestPacket decode(FriendlyByteBuf buf) {
        return new StartKidnapQuestPacket(buf.m_130277_(), buf.readInt(), buf.m_130277_(), buf.m_130135_(), buf.m_130135_(),
                buf.readBoolean(), buf.m_130135_(), buf.m_130135_(), buf.readInt());
    }

    public static void handle(StartKidnapQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Without a sending player the request is dropped.
            if (context.getSender() != null) {
                QuestKidnapManager.start(context.getSender(), msg.questKey, msg.targetNpcId, msg.guardNpcIds, msg.startPos, msg.deliverPos,
                        msg.areaConfigured, msg.areaFirst, msg.areaSecond, msg.screamGuardCount);
            }
        });
        context.setPacketHandled(true);
    }
}
