/*
 * Carries a robbery quest start request from client to server. The request holds the quest key, a
 * string of guard NPC ids and a list of target blocks, each with a position, a block id, an item
 * id and a count. encode and decode must walk these fields in the same order. handle then runs on
 * the server thread and passes the decoded data to QuestRobberyManager.start for the sending
 * player.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class StartRobberyQuestPacket {
    private final String questKey;
    private final List<QuestRobberyBlockData> blocks;
    private final String guardNpcIds;

    public StartRobberyQuestPacket(String questKey, List<QuestRobberyBlockData> blocks, String guardNpcIds) {
        this.questKey = questKey == null ? "" : questKey;
        // The list is copied, so later changes to the caller's list do not alter what gets
        // encoded; a null list becomes an empty one, which encodes as a count of 0.
        this.blocks = blocks == null ? new ArrayList<QuestRobberyBlockData>() : new ArrayList<QuestRobberyBlockData>(blocks);
        this.guardNpcIds = guardNpcIds == null ? "" : guardNpcIds;
    }

    public static void encode(StartRobberyQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
        buf.m_130070_(msg.guardNpcIds);
        buf.m_130130_(msg.blocks.size());
        for (QuestRobberyBlockData block : msg.blocks) {
            buf.m_130064_(block.toBlockPos());
            // Null ids are sent as minecraft:stone, so decode always has a string to read back for
            // both ids.
            buf.m_130070_(block.blockId == null ? "minecraft:stone" : block.blockId);
            buf.m_130070_(block.itemId == null ? "minecraft:stone" : block.itemId);
            // Counts below 1 are raised to 1, so 0 or -3 go out as 1 while 5 stays 5.
            buf.m_130130_(Math.max(1, block.count));
        }
    }

    public static StartRobberyQuestPacket decode(FriendlyByteBuf buf) {
        String questKey = buf.m_130277_();
        String guardNpcIds = buf.m_130277_();
        int size = buf.m_130242_();
        List<QuestRobberyBlockData> blocks = new ArrayList<QuestRobberyBlockData>();
        // The loop bound is the size encode wrote, and each block is read in its write order:
        // position, block id, item id, count.
        for (int i = 0; i < size; i++) {
            BlockPos pos = buf.m_130135_();
            String blockId = buf.m_130277_();
            String itemId = buf.m_130277_();
            int count = buf.m_130242_();
            blocks.add(new QuestRobberyBlockData(pos, blockId, itemId, count));
        }
        return new StartRobberyQuestPacket(questKey, blocks, guardNpcIds);
    }

    public static void handle(final StartRobberyQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        final NetworkEvent.Context context = ctx.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                ServerPlayer player = context.getSender();
                // Packets with no sending player, such as ones arriving on the client, are
                // dropped.
                if (player == null) {
                    return;
                }
                QuestRobberyManager.start(player, msg.questKey, msg.blocks, msg.guardNpcIds);
            }
        });
        context.setPacketHandled(true);
    }
}
