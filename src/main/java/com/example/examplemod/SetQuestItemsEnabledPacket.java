/*
 * Turns quest items on or off for one quest of one NPC from a client. encode and decode carry two
 * ints and a boolean. handle runs on the server and checks that the sender may manage the NPC's
 * trades. It stores the flag with QuestRewards.setQuestItemsEnabled and then mirrors it into the
 * sender's open QuestItemMenu when that menu shows this NPC and quest.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class SetQuestItemsEnabledPacket {
    private final int npcId;

    private final int questId;

    private final boolean enabled;

    public SetQuestItemsEnabledPacket(int npcId, int questId, boolean enabled) {
        this.npcId = npcId;
        this.questId = questId;
        this.enabled = enabled;
    }

    /**
     * Writes in the order decode reads: npc id, quest id, then the flag.
     */
    public static void encode(SetQuestItemsEnabledPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
        buf.writeBoolean(msg.enabled);
    }

    public static SetQuestItemsEnabledPacket decode(FriendlyByteBuf buf) {
        return new SetQuestItemsEnabledPacket(buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(SetQuestItemsEnabledPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // This runs on the server thread, and each failed check ends the work before anything is
        // stored.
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
                        // The stored flag is set first, whatever menu the sender has open.
                        QuestRewards.setQuestItemsEnabled(npc, msg.questId, msg.enabled);
                        AbstractContainerMenu containerMenu = player.f_36096_;
                        if (containerMenu instanceof QuestItemMenu) {
                            QuestItemMenu menu = (QuestItemMenu)containerMenu;
                            // Only a menu for this same NPC and quest id is updated.
                            if (menu.getNpc() == npc && menu.getQuestId() == msg.questId)
                                menu.setHasQuestItems(msg.enabled);
                        }
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}
