/*
 * Sends one quest's bring-back exchange setup for an NPC from client to server and stores it in
 * that NPC's quest data. The setup is a list of cost stacks and a list of result stacks. Both
 * lists pass through sanitize when written and again after reading. They therefore hold at most
 * MAX_EXCHANGE_ROWS entries, use empty placeholders for unusable rows and end on a real stack. The
 * handler checks the sender, level, entity type and canManageTrades, refreshes a matching open
 * BringBackItemMenu, then rewrites the matching quest and syncs the quest list.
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
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SaveBringBackExchangeConfigPacket {
    private final int npcId;
    private final int questId;
    private final List<RewardStackData> costs;
    private final List<RewardStackData> results;

    public SaveBringBackExchangeConfigPacket(int npcId, int questId, List<RewardStackData> costs, List<RewardStackData> results) {
        this.npcId = npcId;
        this.questId = questId;
        // Copies into fresh lists, with null becoming empty, so later edits to the caller's lists
        // do not reach the packet.
        this.costs = costs == null ? new ArrayList<>() : new ArrayList<>(costs);
        this.results = results == null ? new ArrayList<>() : new ArrayList<>(results);
    }

    public static void encode(SaveBringBackExchangeConfigPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
        writeList(buf, msg.costs);
        writeList(buf, msg.results);
    }

    public static SaveBringBackExchangeConfigPacket decode(FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        int questId = buf.readInt();
        List<RewardStackData> costs = readList(buf);
        List<RewardStackData> results = readList(buf);
        return new SaveBringBackExchangeConfigPacket(npcId, questId, costs, results);
    }

    public static void handle(SaveBringBackExchangeConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            net.minecraft.world.level.Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;
            Entity entity = level.m_6815_(msg.npcId);
            if (!(entity instanceof SteveNPC npc)) return;
            if (!npc.canManageTrades(player)) return;

            AbstractContainerMenu openMenu = player.f_36096_;
            // The menu is touched only when it is the sender's open menu for this same NPC and
            // quest. Every row up to MAX_EXCHANGE_ROWS is set, and rows past a list's end get null
            // from get.
            if (openMenu instanceof BringBackItemMenu menu
                    && menu.getNpc() == npc
                    && menu.getQuestId() == msg.questId) {
                for (int i = 0; i < BringBackItemMenu.MAX_EXCHANGE_ROWS; i++) {
                    menu.setExchangeCostStack(i, toVisualStack(get(msg.costs, i)));
                    menu.setExchangeResultStack(i, toVisualStack(get(msg.results, i)));
                }
            }

            // Menu slots are set before the quest data is parsed, so they change even if no quest
            // with this id exists.
            List<NpcQuest> quests = QuestRewards.parseQuests(npc.getQuestData());
            boolean changed = false;
            for (NpcQuest quest : quests) {
                // Only the first quest with a matching id is changed, and bringBackItems gets its
                // own copy of the result list.
                if (quest == null || quest.id != msg.questId) continue;
                quest.bringBackExchange = true;
                quest.bringBackExchangeItems = sanitize(msg.costs);
                quest.bringBackExchangeResultItems = sanitize(msg.results);
                quest.bringBackItems = new ArrayList<>(quest.bringBackExchangeResultItems);
                changed = true;
                break;
            }
            if (changed) {
                QuestRewards.syncQuestData(npc, quests);
            }
        });
        context.setPacketHandled(true);
    }

    private static RewardStackData get(List<RewardStackData> list, int index) {
        // Returns null for a null list or any index outside it, such as index 2 of a two-entry
        // list.
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    private static ItemStack toVisualStack(RewardStackData data) {
        ItemStack stack = QuestRewards.toStack(data);
        // A non-empty stack gets at least one item even when the stored count is zero.
        if (!stack.m_41619_()) {
            stack.m_41764_(Math.max(1, data.count));
        }
        return stack;
    }

    private static void writeList(FriendlyByteBuf buf, List<RewardStackData> list) {
        List<RewardStackData> sanitized = sanitize(list);
        // Sanitised first, so the size written matches the entries that follow. Each entry is a
        // string, then an int.
        buf.writeInt(sanitized.size());
        for (RewardStackData data : sanitized) {
            buf.m_130070_(data.itemId == null ? "" : data.itemId);
            buf.writeInt(Math.max(0, data.count));
        }
    }

    private static List<RewardStackData> readList(FriendlyByteBuf buf) {
        // The declared size is clamped to 0..MAX_EXCHANGE_ROWS, so a negative size reads nothing.
        // Negative counts become 0, and sanitize then turns those entries into placeholders.
        int size = Math.max(0, Math.min(BringBackItemMenu.MAX_EXCHANGE_ROWS, buf.readInt()));
        List<RewardStackData> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String itemId = buf.m_130277_();
            int count = buf.readInt();
            list.add(new RewardStackData(itemId == null ? "" : itemId, Math.max(0, count)));
        }
        return sanitize(list);
    }

    // Keeps up to 9 slots, empty entries become placeholders so slot positions are preserved.
    private static List<RewardStackData> sanitize(List<RewardStackData> raw) {
        List<RewardStackData> result = new ArrayList<>();
        if (raw == null) return result;
        // Example: [A×2, null, B×0] becomes [A×2, empty, empty], and trimming leaves [A×2]. A
        // leading empty in [empty, A×1] stays, so A keeps slot 1.
        for (int i = 0; i < Math.min(BringBackItemMenu.MAX_EXCHANGE_ROWS, raw.size()); i++) {
            RewardStackData data = raw.get(i);
            if (data == null || data.itemId == null || data.itemId.isBlank() || data.count <= 0) {
                result.add(new RewardStackData("", 0));
            } else {
                result.add(new RewardStackData(data.itemId, Math.max(1, data.count)));
            }
        }
        trimTrailingEmpty(result);
        return result;
    }

    private static void trimTrailingEmpty(List<RewardStackData> list) {
        // Walks back from the end and stops at the first real stack, so only trailing placeholders
        // go and an all-empty list ends up empty.
        for (int i = list.size() - 1; i >= 0; i--) {
            RewardStackData data = list.get(i);
            if (data == null || data.itemId == null || data.itemId.isBlank() || data.count <= 0) {
                list.remove(i);
            } else {
                break;
            }
        }
    }
}
