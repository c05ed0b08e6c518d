/*
 * Carries a threat quest start request from client to server. It holds a quest key, a target NPC
 * id, guard NPC ids, two corner positions of an area, and a snapshot of block positions with their
 * block ids. encode writes the fixed fields first and then the snapshot length and entries, and
 * decode reads them back in that order. handle calls QuestThreatManager.start on the server thread
 * when a sending player exists.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class StartThreatQuestPacket {
    private final String questKey;
    private final int targetNpcId;
    private final String guardNpcIds;
    private final BlockPos areaFirst;
    private final BlockPos areaSecond;
    private final List<QuestThreatBlockData> snapshot;

    public StartThreatQuestPacket(String questKey, int targetNpcId, String guardNpcIds, BlockPos areaFirst, BlockPos areaSecond, List<QuestThreatBlockData> snapshot) {
        this.questKey = questKey == null ? "" : questKey;
        this.targetNpcId = targetNpcId;
        this.guardNpcIds = guardNpcIds == null ? "" : guardNpcIds;
        // A missing corner falls back to the BlockPos.f_121853_ constant, so encode never receives
        // a null position.
        this.areaFirst = areaFirst == null ? BlockPos.f_121853_ : areaFirst;
        this.areaSecond = areaSecond == null ? BlockPos.f_121853_ : areaSecond;
        // A null snapshot becomes an empty list, which encodes as a length of 0.
        this.snapshot = snapshot == null ? new ArrayList<QuestThreatBlockData>() : snapshot;
    }

    public static void encode(StartThreatQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
        buf.writeInt(msg.targetNpcId);
        buf.m_130070_(msg.guardNpcIds);
        buf.m_130064_(msg.areaFirst);
        buf.m_130064_(msg.areaSecond);
        buf.m_130130_(msg.snapshot.size());
        for (QuestThreatBlockData data : msg.snapshot) {
            buf.m_130064_(data.toBlockPos());
            // Entries without a block id are sent as minecraft:air.
            buf.m_130070_(data.blockId == null ? "minecraft:air" : data.blockId);
        }
    }

    public static StartThreatQuestPacket decode(FriendlyByteBuf buf) {
        String questKey = buf.m_130277_();
        int targetNpcId = buf.readInt();
        String guardNpcIds = buf.m_130277_();
        BlockPos first = buf.m_130135_();
        BlockPos second = buf.m_130135_();
        int count = buf.m_130242_();
        List<QuestThreatBlockData> snapshot = new ArrayList<QuestThreatBlockData>();
        for (int i = 0; i < count; i++) {
            // The position is read before the block id, matching the write order in encode.
            snapshot.add(new QuestThreatBlockData(buf.m_130135_(), buf.m_130277_()));
        }
        return new StartThreatQuestPacket(questKey, targetNpcId, guardNpcIds, first, second, snapshot);
    }

    public static void handle(final StartThreatQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        final NetworkEvent.Context context = ctx.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                // Without a sender, as when the packet arrives on the client, the request is
                // ignored.
                if (context.getSender() != null) {
                    QuestThreatManager.start(context.getSender(), msg.questKey, msg.targetNpcId, msg.guardNpcIds, msg.areaFirst, msg.areaSecond, msg.snapshot);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
