/*
 * Sets the rewardOnReturn and teamShareReward flags of one NPC quest from a client. encode and
 * decode carry two ints and two booleans. handle runs on the server and checks that the sender may
 * manage the NPC's trades. It stores both flags with QuestRewards.setRewardDelivery and then
 * copies them into the sender's open QuestRewardMenu when that menu shows this NPC and quest.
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

public class SetQuestRewardDeliveryPacket {
    private final int npcId;

    private final int questId;

    private final boolean rewardOnReturn;

    private final boolean teamShareReward;

    /**
     * The three-argument form leaves teamShareReward false.
     */
    public SetQuestRewardDeliveryPacket(int npcId, int questId, boolean rewardOnReturn) {
        this(npcId, questId, rewardOnReturn, false);
    }

    public SetQuestRewardDeliveryPacket(int npcId, int questId, boolean rewardOnReturn, boolean teamShareReward) {
        this.npcId = npcId;
        this.questId = questId;
        this.rewardOnReturn = rewardOnReturn;
        this.teamShareReward = teamShareReward;
    }

    /**
     * Both flags are always written, so decode always uses the four-argument constructor. The
     * order must stay npc id, quest id, rewardOnReturn, teamShareReward.
     */
    public static void encode(SetQuestRewardDeliveryPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
        buf.writeBoolean(msg.rewardOnReturn);
        buf.writeBoolean(msg.teamShareReward);
    }

    public static SetQuestRewardDeliveryPacket decode(FriendlyByteBuf buf) {
        return new SetQuestRewardDeliveryPacket(buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(SetQuestRewardDeliveryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // This runs on the server thread. A missing sender, a non-server level, an entity that is
        // not a SteveNPC, or a refused trade check changes nothing.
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
                        // The stored values are set before the menu, whatever menu the sender has
                        // open.
                        QuestRewards.setRewardDelivery(npc, msg.questId, msg.rewardOnReturn, msg.teamShareReward);
                        AbstractContainerMenu containerMenu = player.f_36096_;
                        if (containerMenu instanceof QuestRewardMenu) {
                            QuestRewardMenu menu = (QuestRewardMenu)containerMenu;
                            // The menu must show this same NPC and quest id to receive both flags.
                            if (menu.getNpc() == npc && menu.getQuestId() == msg.questId) {
                                menu.setRewardOnReturn(msg.rewardOnReturn);
                                menu.setTeamShareReward(msg.teamShareReward);
                            }
                        }
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}
