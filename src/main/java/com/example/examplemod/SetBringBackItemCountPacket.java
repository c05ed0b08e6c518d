/*
 * Applies a client's new count for one row of an NPC quest's bring-back exchange, on the cost side
 * or the result side. encode and decode pass five fields in a fixed order. handle runs on the
 * server and checks that the sender may manage this NPC's trades. It then updates the sender's
 * open BringBackItemMenu when that menu shows this NPC and quest. Finally it edits the matching
 * quest in the NPC's stored data, and calls QuestRewards.syncQuestData only if a row actually
 * changed.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class SetBringBackItemCountPacket {
    private final int npcId;

    private final int questId;

    private final int row;

    private final boolean resultSide;

    private final int count;

    public SetBringBackItemCountPacket(int npcId, int questId, int row, boolean resultSide, int count) {
        this.npcId = npcId;
        this.questId = questId;
        this.row = row;
        this.resultSide = resultSide;
        this.count = count;
    }

    public static void encode(SetBringBackItemCountPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
        buf.writeInt(msg.row);
        buf.writeBoolean(msg.resultSide);
        buf.writeInt(msg.count);
    }

    public static SetBringBackItemCountPacket decode(FriendlyByteBuf buf) {
        // Reads the fields in the same order encode writes them, since Java evaluates the
        // arguments left to right.
        return new SetBringBackItemCountPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readInt());
    }

    public static void handle(SetBringBackItemCountPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // This runs on the server thread. A missing sender, a non-server level, an entity that is
        // not a SteveNPC, or a refused trade check stops the work before any change.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                Level playerLevel = player.m_9236_();
                if (playerLevel instanceof ServerLevel) {
                    ServerLevel level = (ServerLevel)playerLevel;
                    Entity entity = level.m_6815_(msg.npcId);
                    if (entity instanceof SteveNPC) {
                        SteveNPC npc = (SteveNPC)entity;
                        if (!npc.canManageTrades(player))
                            return;
                        AbstractContainerMenu containerMenu = player.f_36096_;
                        if (containerMenu instanceof BringBackItemMenu) {
                            BringBackItemMenu menu = (BringBackItemMenu)containerMenu;
                            // The menu gets the raw row and count; the range check and the minimum
                            // of 1 below apply only to the stored quest list.
                            if (menu.getNpc() == npc && menu.getQuestId() == msg.questId)
                                if (msg.resultSide) {
                                    menu.setExchangeResultCount(msg.row, msg.count);
                                } else {
                                    menu.setExchangeCostCount(msg.row, msg.count);
                                }
                        }
                        List<NpcQuest> quests = QuestRewards.parseQuests(npc.getQuestData());
                        boolean changed = false;
                        for (NpcQuest quest : quests) {
                            if (quest == null || quest.id != msg.questId)
                                continue;
                            // Rows outside 0 to MAX_EXCHANGE_ROWS - 1 leave the stored data alone.
                            if (msg.row >= 0 && msg.row < BringBackItemMenu.MAX_EXCHANGE_ROWS) {
                                List<RewardStackData> list = msg.resultSide ? quest.bringBackExchangeResultItems : quest.bringBackExchangeItems;
                                // A missing list is created on the quest itself, so the padding
                                // below is kept.
                                if (list == null) {
                                    if (msg.resultSide) {
                                        quest.bringBackExchangeResultItems = new ArrayList<>();
                                        list = quest.bringBackExchangeResultItems;
                                    } else {
                                        quest.bringBackExchangeItems = new ArrayList<>();
                                        list = quest.bringBackExchangeItems;
                                    }
                                }
                                // Pads the list with ("", 0) placeholders; row 2 on an empty list
                                // adds three entries.
                                while (list.size() <= msg.row)
                                    list.add(new RewardStackData("", 0));
                                RewardStackData data = list.get(msg.row);
                                // Only a row that already names an item takes the count, clamped
                                // to at least 1, so a count of 0 or -5 stores 1. A placeholder row
                                // stays as it is and leaves changed false.
                                if (data != null && data.itemId != null && !data.itemId.isBlank()) {
                                    data.count = Math.max(1, msg.count);
                                    // Edits on the result side also rebuild bringBackItems as a
                                    // new list holding the result entries.
                                    if (msg.resultSide)
                                        quest.bringBackItems = new ArrayList<>(quest.bringBackExchangeResultItems);
                                    changed = true;
                                }
                            }
                            // Only the first quest with this id is looked at, whether or not the
                            // row was in range.
                            break;
                        }
                        if (changed)
                            QuestRewards.syncQuestData(npc, quests);
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}
