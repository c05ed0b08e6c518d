/*
 * The request carries an NPC id and a quest id, written and read as two ints in that order. On the
 * server work queue the handler requires a sender in a ServerLevel, a SteveNPC with that id,
 * trade-management permission and a quest found through QuestRewards.findQuest; any failure ends
 * the work with no reply. When all hold, it makes sure the quest's bring-back lists exist and
 * opens a BringBackItemMenu through NetworkHooks.openScreen.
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
 * Opens the bring-back item configuration menu for one quest of an NPC,
 * for players allowed to manage the NPC's trades.
 */
public class OpenBringBackItemSettingsPacket {
    private final int npcId;
    private final int questId;

    public OpenBringBackItemSettingsPacket(int npcId, int questId) {
        this.npcId = npcId;
        this.questId = questId;
    }

    public static void encode(OpenBringBackItemSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
    }

    public static OpenBringBackItemSettingsPacket decode(FriendlyByteBuf buf) {
        return new OpenBringBackItemSettingsPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(OpenBringBackItemSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;
            Entity entity = level.m_6815_(msg.npcId);
            // Any NPC class is accepted here, unlike the banker packets, which require "bankaci".
            if (!(entity instanceof SteveNPC npc)) return;
            if (!npc.canManageTrades(player)) return;
            NpcQuest quest = QuestRewards.findQuest(npc, msg.questId);
            if (quest == null) return;
            // Each null list is replaced on the quest object that findQuest returned, so the empty
            // lists remain on it after the menu closes.
            if (quest.bringBackItems == null) quest.bringBackItems = new ArrayList<>();
            if (quest.bringBackDirectItems == null) quest.bringBackDirectItems = new ArrayList<>();
            if (quest.bringBackExchangeItems == null) quest.bringBackExchangeItems = new ArrayList<>();
            if (quest.bringBackExchangeResultItems == null) quest.bringBackExchangeResultItems = new ArrayList<>();

            MenuProvider provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("gui.examplemod.bring_back.title");
                }

                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player opener) {
                    // The menu receives the quest id rather than the quest object found above.
                    return new BringBackItemMenu(id, inventory, npc, msg.questId);
                }
            };
            // The client gets the NPC's m_19879_ value and then the quest id, the same two values
            // the menu was built from.
            NetworkHooks.openScreen(player, provider, buf -> {
                buf.writeInt(npc.m_19879_());
                buf.writeInt(msg.questId);
            });
        });
        context.setPacketHandled(true);
    }
}
