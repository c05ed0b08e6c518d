/*
 * Client-to-server request to finish a delivery quest. The quest key travels as one string; on the
 * server thread the handler finds the quest in the sender's level, checks the sender carries the
 * delivery items, takes them, and answers that player alone with an objective-complete packet.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class CompleteDeliverItemsQuestPacket {
    private final String questKey;

    public CompleteDeliverItemsQuestPacket(String questKey) {
        // A null key becomes empty, so encode always has a string to write.
        this.questKey = questKey == null ? "" : questKey;
    }

    public static void encode(CompleteDeliverItemsQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
    }

    public static CompleteDeliverItemsQuestPacket decode(FriendlyByteBuf buf) {
        return new CompleteDeliverItemsQuestPacket(buf.m_130277_());
    }

    public static void handle(CompleteDeliverItemsQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            NpcQuest quest = QuestRewards.findQuestByKey(player.m_9236_(), msg.questKey);
            if (quest == null) {
                return;
            }
            // Items are checked before any are removed, so a player who is short loses nothing and
            // only gets the missing-items message.
            if (!QuestRewards.hasRequiredItems(player, quest.deliveryItems)) {
                player.m_5661_(Component.m_237115_("gui.examplemod.delivery_items.missing"), true);
                return;
            }
            QuestRewards.removeRequiredItems(player, quest.deliveryItems);
            PacketHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new TeamQuestObjectiveCompletePacket(msg.questKey));
        });
        // Marked handled at once; the queued lambda runs later on the server thread.
        context.setPacketHandled(true);
    }
}
