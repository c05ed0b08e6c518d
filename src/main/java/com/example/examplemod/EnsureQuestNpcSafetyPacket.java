/*
 * Handles, on the server, a request to make a quest NPC safe for one quest and lock it to the
 * sending player. The handler finds the NPC by entity id and looks up the quest by id in that
 * NPC's quest data. It then applies safety for that quest and passes a quest key to
 * QuestNpcLockManager. When no quest matches, it applies safety from the whole quest data and
 * locks nothing.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class EnsureQuestNpcSafetyPacket {
    private final int ownerEntityId;
    private final int questId;

    public EnsureQuestNpcSafetyPacket(int ownerEntityId, int questId) {
        this.ownerEntityId = ownerEntityId;
        this.questId = questId;
    }

    public static void encode(EnsureQuestNpcSafetyPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.ownerEntityId);
        buf.writeInt(msg.questId);
    }

    public static EnsureQuestNpcSafetyPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the two reads fill ownerEntityId and then
        // questId, which matches the order encode writes them.
        return new EnsureQuestNpcSafetyPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(EnsureQuestNpcSafetyPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work runs on the main thread. It ends silently when there is no sender, when the
        // level is not a ServerLevel, or when the entity is not a SteveNPC.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) {
                return;
            }

            Entity entity = level.m_6815_(msg.ownerEntityId);
            if (!(entity instanceof SteveNPC owner)) {
                return;
            }

            NpcQuest quest = StartFollowQuestPacket.findQuest(owner.getQuestData(), msg.questId);
            if (quest != null) {
                QuestNpcSafety.applyForQuest(level, owner, quest);
                // Example: a Mattupolis id of 7 with quest id 3 gives the key "7.3", while an id
                // of 0 or less gives just "3".
                String questKey = owner.getMattupolisNpcId() > 0
                        ? owner.getMattupolisNpcId() + "." + quest.id
                        : String.valueOf(quest.id);
                com.example.examplemod.QuestNpcLockManager.lockForQuest(player, owner, quest, questKey);
            } else {
                QuestNpcSafety.applyFromQuestData(level, owner, owner.getQuestData());
            }
        });
        context.setPacketHandled(true);
    }
}
