/*
 * Sets whether a delivery quest's items are provided, for one quest of one NPC. handle runs on the
 * server and checks that the sender may manage the NPC's trades. It updates the sender's open
 * DeliveryItemMenu when that menu shows this NPC and quest. It then sets the flag on the matching
 * quest in the NPC's stored data and passes the list to QuestRewards.syncQuestData.
 */
package com.example.examplemod;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class SetDeliveryProvidedModePacket {
    private final int npcId;

    private final int questId;

    private final boolean providedMode;

    public SetDeliveryProvidedModePacket(int npcId, int questId, boolean providedMode) {
        this.npcId = npcId;
        this.questId = questId;
        this.providedMode = providedMode;
    }

    /**
     * Writes two ints and then a boolean, the order decode reads them back.
     */
    public static void encode(SetDeliveryProvidedModePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
        buf.writeBoolean(msg.providedMode);
    }

    public static SetDeliveryProvidedModePacket decode(FriendlyByteBuf buf) {
        return new SetDeliveryProvidedModePacket(buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(SetDeliveryProvidedModePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // This runs on the server thread, and any failed check ends the work with nothing changed.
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
                        if (containerMenu instanceof DeliveryItemMenu) {
                            DeliveryItemMenu menu = (DeliveryItemMenu)containerMenu;
                            // Only the sender's own open menu for this same NPC and quest id is
                            // updated; the stored data below changes either way.
                            if (menu.getNpc() == npc && menu.getQuestId() == msg.questId)
                                menu.setDeliveryItemsProvided(msg.providedMode);
                        }
                        List<NpcQuest> quests = QuestRewards.parseQuests(npc.getQuestData());
                        boolean changed = false;
                        for (NpcQuest quest : quests) {
                            if (quest == null || quest.id != msg.questId)
                                continue;
                            quest.deliveryItemsProvided = msg.providedMode;
                            // The matching quest is also marked as having delivery items,
                            // whichever mode is chosen.
                            quest.hasDeliveryItems = true;
                            changed = true;
                            // Only the first quest with this id is changed; with no match, nothing
                            // is synced.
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
