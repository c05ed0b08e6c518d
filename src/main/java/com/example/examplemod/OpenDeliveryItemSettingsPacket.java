/*
 * Serves a client request to edit the delivery items of one quest on an NPC, encoded as the NPC id
 * then the quest id, both ints. On the server work queue the handler requires a sender in a
 * ServerLevel, a SteveNPC with the given id, trade-management permission and a quest found by
 * QuestRewards.findQuest, and otherwise returns without a reply. When all hold it opens a
 * DeliveryItemMenu for that NPC and quest id through NetworkHooks.openScreen.
 */
package com.example.examplemod;

import java.util.ArrayList;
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

/**
 * Opens the delivery item configuration menu for one quest of an NPC,
 * for players allowed to manage the NPC's trades.
 */
public class OpenDeliveryItemSettingsPacket {
    private final int npcId;
    private final int questId;

    public OpenDeliveryItemSettingsPacket(int npcId, int questId) {
        this.npcId = npcId;
        this.questId = questId;
    }

    public static void encode(OpenDeliveryItemSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
    }

    public static OpenDeliveryItemSettingsPacket decode(FriendlyByteBuf buf) {
        return new OpenDeliveryItemSettingsPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(OpenDeliveryItemSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;
            Entity entity = level.m_6815_(msg.npcId);
            // No class check, so any SteveNPC qualifies.
            if (!(entity instanceof SteveNPC npc)) return;
            if (!npc.canManageTrades(player)) return;
            NpcQuest quest = QuestRewards.findQuest(npc, msg.questId);
            if (quest == null) return;
            // Set before the menu opens, so merely opening it marks the quest as having delivery
            // items even if the list stays empty.
            quest.hasDeliveryItems = true;
            // A null list is swapped for an empty one on the quest object itself.
            if (quest.deliveryItems == null) quest.deliveryItems = new ArrayList<>();

            MenuProvider provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("gui.examplemod.delivery_items.title");
                }

                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player opener) {
                    return new DeliveryItemMenu(id, inventory, npc, msg.questId);
                }
            };
            // Written as two ints, the NPC's m_19879_ value first and then the quest id.
            NetworkHooks.openScreen(player, provider, buf -> {
                buf.writeInt(npc.m_19879_());
                buf.writeInt(msg.questId);
            });
        });
        context.setPacketHandled(true);
    }
}
