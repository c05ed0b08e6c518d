/*
 * Client-to-server request to finish a bring-back quest by handing in its return items. The
 * handler runs on the server thread. It finds the quest, checks and removes the items, clears the
 * taken-item record and tells the client the objective is complete. If any step fails it stops
 * with no change.
 */
package com.example.examplemod;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class CompleteBringBackQuestPacket {
    private final String questKey;

    public CompleteBringBackQuestPacket(String questKey) {
        // A null key becomes an empty string so encode always has a string to write.
        this.questKey = questKey == null ? "" : questKey;
    }

    public static void encode(CompleteBringBackQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
    }

    public static CompleteBringBackQuestPacket decode(FriendlyByteBuf buf) {
        return new CompleteBringBackQuestPacket(buf.m_130277_());
    }

    public static void handle(CompleteBringBackQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work runs through enqueueWork on the main server thread. setPacketHandled is called
        // right away, outside the queued task.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            NpcQuest quest = QuestRewards.findQuestByKey(player.m_9236_(), msg.questKey);
            if (quest == null) {
                return;
            }
            List<RewardStackData> returnItems = QuestRewards.activeBringBackReturnItems(quest);
            // Items are only removed after the full check passes, so a partial hand-in takes
            // nothing and shows the missing-items message.
            if (!QuestRewards.hasRequiredItems(player, returnItems)) {
                player.m_5661_(Component.m_237115_("gui.examplemod.bring_back.return_missing"), true);
                return;
            }
            QuestRewards.removeRequiredItems(player, returnItems);
            // The taken record is cleared only after a successful removal. Completion is then sent
            // back to the same player alone.
            TakeBringBackItemsPacket.forgetTaken(player, msg.questKey, quest);
            PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new TeamQuestObjectiveCompletePacket(msg.questKey)
            );
        });
        context.setPacketHandled(true);
    }
}
