/*
 * Ends a follow quest on the server. The handler finds the target NPC by its Mattupolis id
 * relative to the sending player and finishes its follow route. It completes the team objective
 * under questKey only when success is set.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class FinishFollowQuestPacket {
    private final int ownerEntityId;
    private final int questId;
    private final int targetNpcId;
    private final boolean success;
    private final String questKey;

    public FinishFollowQuestPacket(int ownerEntityId, int questId, int targetNpcId, boolean success) {
        // The four-argument form uses an empty quest key, which decode then reads back as an empty
        // string.
        this(ownerEntityId, questId, targetNpcId, success, "");
    }

    public FinishFollowQuestPacket(int ownerEntityId, int questId, int targetNpcId, boolean success, String questKey) {
        this.ownerEntityId = ownerEntityId;
        this.questId = questId;
        this.targetNpcId = targetNpcId;
        this.success = success;
        // A null key becomes "" so encode always has a string to write.
        this.questKey = questKey == null ? "" : questKey;
    }

    public static void encode(FinishFollowQuestPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.ownerEntityId);
        buf.writeInt(msg.questId);
        buf.writeInt(msg.targetNpcId);
        buf.writeBoolean(msg.success);
        buf.m_130070_(msg.questKey);
    }

    public static FinishFollowQuestPacket decode(FriendlyByteBuf buf) {
        return new FinishFollowQuestPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.m_130277_());
    }

    public static void handle(FinishFollowQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;

            SteveNPC target = StartFollowQuestPacket.findNpcByMattupolisId(level, player, msg.targetNpcId);
            if (target != null) {
                // The route is finished with true whether or not the quest succeeded. If the
                // target cannot be found this step is skipped, and the objective step still runs.
                target.finishQuestFollowRoute(true);
            }
            if (msg.success) {
                TeamManager.completeObjectiveForTeam(player, msg.questKey);
            }
        });
        context.setPacketHandled(true);
    }
}
