/*
 * Sets the direct reward text of one quest of one NPC from a client. encode and decode carry two
 * ints and a string bounded by 4096. handle runs on the server, checks that the sender may manage
 * the NPC's trades, and passes the text to QuestRewards.setDirectRewardText without updating any
 * menu.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class SetQuestDirectRewardTextPacket {
    private final int npcId;

    private final int questId;

    private final String text;

    public SetQuestDirectRewardTextPacket(int npcId, int questId, String text) {
        this.npcId = npcId;
        this.questId = questId;
        // Null text is replaced by "", so encode always has a string to write.
        this.text = (text == null) ? "" : text;
    }

    public static void encode(SetQuestDirectRewardTextPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeInt(msg.questId);
        // The same 4096 limit is passed on both the write and the read side.
        buf.m_130072_(msg.text, 4096);
    }

    public static SetQuestDirectRewardTextPacket decode(FriendlyByteBuf buf) {
        return new SetQuestDirectRewardTextPacket(buf.readInt(), buf.readInt(), buf.m_130136_(4096));
    }

    public static void handle(SetQuestDirectRewardTextPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // This runs on the server thread. A missing sender, a non-server level, an entity that is
        // not a SteveNPC, or a refused trade check leaves the text unchanged.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                Level playerLevel = player.m_9236_();
                if (playerLevel instanceof ServerLevel) {
                    ServerLevel level = (ServerLevel)playerLevel;
                    Entity entity = level.m_6815_(msg.npcId);
                    if (entity instanceof SteveNPC) {
                        SteveNPC npc = (SteveNPC)entity;
                        if (!npc.canManageTrades(player)) {
                            return;
                        }
                        QuestRewards.setDirectRewardText(npc, msg.questId, msg.text);
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}
