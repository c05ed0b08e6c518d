/*
 * Asks the server to open the quest item settings menu for one quest of one NPC, sending the NPC
 * entity id and the quest id as two ints in that order. handle runs its checks on the queued
 * server task, and any failure drops the request silently. The task needs a sender and a SteveNPC
 * the sender may manage through canManageTrades, and QuestRewards.findQuest must find the quest.
 * If the quest has no quest items yet, they are switched on before the menu opens. The same two
 * ids then go both to QuestItemMenu on the server and to the client as screen data.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class OpenQuestItemSettingsPacket {

    private final int npcId;
    private final int questId;

    public OpenQuestItemSettingsPacket(int npcId, int questId) {
        this.npcId = npcId;
        this.questId = questId;
    }

    public static void encode(OpenQuestItemSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
    }

    public static OpenQuestItemSettingsPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first int read becomes npcId and the
        // second becomes questId, matching encode.
        return new OpenQuestItemSettingsPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(OpenQuestItemSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }

            Level level = sender.m_9236_();
            if (!(level instanceof ServerLevel serverLevel)) {
                return;
            }

            Entity entity = serverLevel.m_6815_(msg.npcId);
            if (!(entity instanceof SteveNPC npc)) {
                return;
            }

            if (!npc.canManageTrades(sender)) {
                return;
            }
            // An unknown quest id ends the request here, so no menu opens and nothing is changed.
            NpcQuest quest = QuestRewards.findQuest(npc, msg.questId);
            if (quest == null) {
                return;
            }
            // Quest items are enabled as soon as the checks pass, and nothing in this handler
            // turns them off again if the player closes the menu without editing.
            if (!quest.hasQuestItems) {
                QuestRewards.setQuestItemsEnabled(npc, msg.questId, true);
            }

            MenuProvider provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("gui.examplemod.quest_items.title");
                }

                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
                    return new QuestItemMenu(id, inventory, npc, msg.questId);
                }
            };
            // The ids are written in the same order as in the packet, entity id first and quest id
            // second, and the client must read them in that order.
            NetworkHooks.openScreen(sender, provider, buf -> {
                buf.writeInt(npc.m_19879_());
                buf.writeInt(msg.questId);
            });
        });
        context.setPacketHandled(true);
    }
}
