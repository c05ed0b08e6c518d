/*
 * Client-to-server request that switches a quest's bring-back exchange mode on a SteveNPC and
 * stores the change. handle runs on the server thread and finds the NPC by entity id in the
 * sender's level. It goes on only if that player may manage the NPC's trades. It first updates a
 * matching open BringBackItemMenu in place. It then rewrites the quest in the NPC's parsed quest
 * data and syncs it back through QuestRewards.syncQuestData.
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
import net.minecraftforge.network.NetworkEvent;

public class SetBringBackExchangeStatePacket {
    private final int npcId;
    private final int questId;
    private final boolean exchangeMode;
    private final int visibleRows;

    public SetBringBackExchangeStatePacket(int npcId, int questId, boolean exchangeMode, int visibleRows) {
        this.npcId = npcId;
        this.questId = questId;
        this.exchangeMode = exchangeMode;
        this.visibleRows = visibleRows;
    }

    /**
     * The write order (int, int, boolean, int) must match the read order in decode.
     */
    public static void encode(SetBringBackExchangeStatePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
        buf.writeBoolean(msg.exchangeMode);
        buf.writeInt(msg.visibleRows);
    }

    public static SetBringBackExchangeStatePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads line up with encode's field order.
        return new SetBringBackExchangeStatePacket(buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readInt());
    }

    public static void handle(SetBringBackExchangeStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
            Entity entity = level.m_6815_(msg.npcId);
            // An id that resolves to nothing or to a non-SteveNPC entity fails the instanceof, and
            // the packet is ignored.
            if (!(entity instanceof SteveNPC npc) || !npc.canManageTrades(player)) return;
            AbstractContainerMenu openMenu = player.f_36096_;
            // Both the NPC reference and the quest id must match, so a menu open for another NPC
            // or quest is left unchanged.
            if (openMenu instanceof BringBackItemMenu menu
                    && menu.getNpc() == npc
                    && menu.getQuestId() == msg.questId) {
                menu.setExchangeMode(msg.exchangeMode);
                menu.setVisibleExchangeRows(msg.visibleRows);
            }

            // The stored quest data is updated even when no matching menu is open.
            List<NpcQuest> quests = QuestRewards.parseQuests(npc.getQuestData());
            boolean changed = false;
            for (NpcQuest quest : quests) {
                if (quest == null || quest.id != msg.questId) continue;
                quest.bringBackExchange = msg.exchangeMode;
                // Null item lists are replaced with empty ones, so the synced quest has all four
                // lists present.
                if (quest.bringBackItems == null) quest.bringBackItems = new ArrayList<>();
                if (quest.bringBackDirectItems == null) quest.bringBackDirectItems = new ArrayList<>();
                if (quest.bringBackExchangeItems == null) quest.bringBackExchangeItems = new ArrayList<>();
                if (quest.bringBackExchangeResultItems == null) quest.bringBackExchangeResultItems = new ArrayList<>();
                changed = true;
                // Only the first quest with this id is changed. Later duplicates keep their old
                // exchange flag.
                break;
            }
            // If no quest id matched, nothing is synced and the NPC's quest data stays as it was.
            if (changed) {
                QuestRewards.syncQuestData(npc, quests);
            }
        });
        context.setPacketHandled(true);
    }
}
