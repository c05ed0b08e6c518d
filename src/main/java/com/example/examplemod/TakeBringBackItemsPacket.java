/*
 * Handles a player's request to collect a quest's bring-back items on the server. For a quest
 * without an exchange, the direct items can be taken once per player and quest. For an exchange
 * quest, each row from 0 to 8 can be traded once: that row's cost item is removed and its result
 * item is given. Taken state lives only in two static concurrent collections, keyed by player UUID
 * and quest key, until forgetTaken clears it. Once the direct items are given, or enough rows are
 * traded, BringBackItemsTakenPacket is sent to that player.
 */
package com.example.examplemod;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class TakeBringBackItemsPacket {
    /**
     * Maps each usage key to the set of exchange rows that player has already traded.
     */
    private static final java.util.concurrent.ConcurrentHashMap<String, java.util.Set<Integer>> TAKEN_EXCHANGE_ROWS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Usage keys that have already collected the direct items.
     */
    private static final java.util.Set<String> TAKEN_DIRECT_ITEMS = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final String questKey;
    private final int rowIndex;

    public TakeBringBackItemsPacket(String questKey) {
        // Row -1 is clamped to row 0 by the handler.
        this(questKey, -1);
    }

    public TakeBringBackItemsPacket(String questKey, int rowIndex) {
        this.questKey = questKey == null ? "" : questKey;
        this.rowIndex = rowIndex;
    }

    public static void encode(TakeBringBackItemsPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
        buf.writeInt(msg.rowIndex);
    }

    public static TakeBringBackItemsPacket decode(FriendlyByteBuf buf) {
        return new TakeBringBackItemsPacket(buf.m_130277_(), buf.readInt());
    }

    public static void handle(TakeBringBackItemsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            NpcQuest quest = QuestRewards.findQuestByKey(player.m_9236_(), msg.questKey);
            if (quest == null) return;

            String usageKey = usageKey(player, msg.questKey, quest);

            if (!quest.bringBackExchange) {
                // add returns false when the key is already present, so this single call both
                // checks and marks; the key is marked before the items are given.
                if (!TAKEN_DIRECT_ITEMS.add(usageKey)) {
                    player.m_5661_(Component.m_237115_("gui.examplemod.bring_back.already_taken"), true);
                    return;
                }
                // Falls back to bringBackItems when the direct list is null or empty.
                List<RewardStackData> direct = quest.bringBackDirectItems != null && !quest.bringBackDirectItems.isEmpty()
                        ? quest.bringBackDirectItems
                        : quest.bringBackItems;
                QuestRewards.giveStacksToPlayer(player, direct);
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new BringBackItemsTakenPacket(msg.questKey));
                return;
            }

            int row = msg.rowIndex;
            // Negative rows become row 0 (for example -1 becomes 0); rows 9 and above are dropped
            // without a message.
            if (row < 0) row = 0;
            if (row >= 9) return;

            java.util.Set<Integer> used = TAKEN_EXCHANGE_ROWS.computeIfAbsent(usageKey, key -> java.util.concurrent.ConcurrentHashMap.newKeySet());
            if (used.contains(row)) {
                player.m_5661_(Component.m_237115_("gui.examplemod.bring_back.already_taken"), true);
                return;
            }

            // A row missing from the cost list gives an empty cost list, and a missing result row
            // falls back to bringBackItems at the same index.
            RewardStackData costData = quest.bringBackExchangeItems != null && row < quest.bringBackExchangeItems.size()
                    ? quest.bringBackExchangeItems.get(row)
                    : null;
            RewardStackData resultData = quest.bringBackExchangeResultItems != null && row < quest.bringBackExchangeResultItems.size()
                    ? quest.bringBackExchangeResultItems.get(row)
                    : null;
            if (resultData == null && quest.bringBackItems != null && row < quest.bringBackItems.size()) {
                resultData = quest.bringBackItems.get(row);
            }

            List<RewardStackData> cost = costData == null ? List.of() : List.of(costData);
            List<RewardStackData> result = resultData == null ? List.of() : List.of(resultData);
            if (!QuestRewards.hasRequiredItems(player, cost)) {
                player.m_5661_(Component.m_237115_("gui.examplemod.bring_back.exchange_missing"), true);
                return;
            }

            QuestRewards.removeRequiredItems(player, cost);
            QuestRewards.giveStacksToPlayer(player, result);
            // A row is marked only after the trade has gone through, so a player who lacks the
            // cost can try the same row again.
            used.add(row);
            // For example, with 3 result items the taken packet is sent once 3 different rows have
            // been traded; if no rows are defined, it is sent after the first trade.
            int requiredRows = quest.bringBackExchangeResultItems != null && !quest.bringBackExchangeResultItems.isEmpty()
                    ? quest.bringBackExchangeResultItems.size()
                    : (quest.bringBackItems == null ? 0 : quest.bringBackItems.size());
            if (requiredRows <= 0 || used.size() >= requiredRows) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new BringBackItemsTakenPacket(msg.questKey));
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Once the items are brought back, the quest's items may be taken again when it is taken again.
     */
    static void forgetTaken(ServerPlayer player, String questKey, NpcQuest quest) {
        String usageKey = usageKey(player, questKey, quest);
        // Both collections are cleared because the usage key is the same whether the quest uses
        // direct items or exchange rows.
        TAKEN_DIRECT_ITEMS.remove(usageKey);
        TAKEN_EXCHANGE_ROWS.remove(usageKey);
    }

    private static String usageKey(ServerPlayer player, String questKey, NpcQuest quest) {
        // The key is the player's UUID, "|", and the quest key built from the quest owner looked
        // up by the raw key, so each player has separate taken records for the same quest.
        return player.m_20148_() + "|" + QuestRewards.questKey(QuestRewards.findQuestOwner(player.m_9236_(), questKey), quest);
    }
}
