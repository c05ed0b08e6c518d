/*
 * Starts a rescue quest on the server. The target NPC is made visible only while the quest is
 * active, prepared with the player, key and start point, and healed; each listed guard NPC is
 * started as a rescue guard, at a random spot in the guard area when one is given. After changing
 * an NPC, handle sends its extra settings and its main data to the clients tracking it.
 * parseNpcIds turns the raw guard ID string into a list.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class StartRescueQuestPacket {
    private final String questKey;
    private final int targetNpcId;
    private final String guardNpcIds;
    private final BlockPos startPos;
    private final BlockPos deliverPos;
    private final BlockPos guardAreaFirst;
    private final BlockPos guardAreaSecond;

    /** 不带保卫范围的构造。 */
    public StartRescueQuestPacket(String questKey, int targetNpcId, String guardNpcIds, BlockPos startPos, BlockPos deliverPos) {
        // Without area corners both are stored as f_121853_, so hasGuardArea is false in handle
        // and guards get a null spawn position.
        this(questKey, targetNpcId, guardNpcIds, startPos, deliverPos, null, null);
    }

    /**
     * 带“包围范围”第一点/第二点。
     * 任一点不为原点时，保卫随机出现在两点之间的矩形区域内。
     */
    public StartRescueQuestPacket(String questKey, int targetNpcId, String guardNpcIds, BlockPos startPos, BlockPos deliverPos, BlockPos guardAreaFirst, BlockPos guardAreaSecond) {
        this.questKey = questKey == null ? "" : questKey;
        this.targetNpcId = targetNpcId;
        this.guardNpcIds = guardNpcIds == null ? "" : guardNpcIds;
        // Null positions become f_121853_, which handle reads as "no position set".
        this.startPos = startPos == null ? BlockPos.f_121853_ : startPos;
        this.deliverPos = deliverPos == null ? BlockPos.f_121853_ : deliverPos;
        this.guardAreaFirst = guardAreaFirst == null ? BlockPos.f_121853_ : guardAreaFirst;
        this.guardAreaSecond = guardAreaSecond == null ? BlockPos.f_121853_ : guardAreaSecond;
    }

    public static void encode(StartRescueQuestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.questKey);
        buf.writeInt(msg.targetNpcId);
        buf.m_130070_(msg.guardNpcIds);
        buf.m_130064_(msg.startPos);
        buf.m_130064_(msg.deliverPos);
        buf.m_130064_(msg.guardAreaFirst);
        buf.m_130064_(msg.guardAreaSecond);
    }

    public static StartRescueQuestPacket decode(FriendlyByteBuf buf) {
        return new StartRescueQuestPacket(buf.m_130277_(), buf.readInt(), buf.m_130277_(), buf.m_130135_(), buf.m_130135_(), buf.m_130135_(), buf.m_130135_());
    }

    public static void handle(StartRescueQuestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;

            SteveNPC target = findNpcByMattupolisId(level, player, msg.targetNpcId);
            if (target != null) {
                target.setVisibleOnlyWhenQuestActive(true);
                // 服务端把任务关键词、玩家和起始点写进被营救的 NPC，随后同步给客户端。
                target.prepareQuestRescue(player, msg.questKey, msg.startPos.equals(BlockPos.f_121853_) ? null : msg.startPos);
                target.healQuestNpcFully();
                // Both sync packets go out after the changes above, so clients receive the
                // prepared and healed state.
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), SyncNpcExtraSettingsPacket.fromNpc(target));
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), SyncNPCDataPacket.fromNpc(target));
            }

            // One corner other than f_121853_ is enough: f_121853_ and (6,70,6) give an area
            // spanning from f_121853_ to (6,70,6).
            boolean hasGuardArea = !msg.guardAreaFirst.equals(BlockPos.f_121853_) || !msg.guardAreaSecond.equals(BlockPos.f_121853_);
            int guardIndex = 0;
            // IDs not found near the player are skipped, and guardIndex only advances for guards
            // that were found while an area is set.
            for (int id : parseNpcIds(msg.guardNpcIds)) {
                SteveNPC guard = findNpcByMattupolisId(level, player, id);
                if (guard == null) continue;
                BlockPos spawnPos = hasGuardArea ? randomPosInArea(msg.guardAreaFirst, msg.guardAreaSecond, guardIndex++) : null;
                guard.startQuestRescueGuard(player, msg.questKey, spawnPos);
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> guard), SyncNpcExtraSettingsPacket.fromNpc(guard));
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> guard), SyncNPCDataPacket.fromNpc(guard));
            }
        });
        context.setPacketHandled(true);
    }


    /**
     * Sorts each axis so the corners may come in any order, then picks each coordinate uniformly
     * from the inclusive range. Corners (10,64,-5) and (4,64,3) give x in 4..10, y fixed at 64 and
     * z in -5..3.
     */
    private static BlockPos randomPosInArea(BlockPos first, BlockPos second, int salt) {
        if (first == null || second == null) return null;
        int minX = Math.min(first.m_123341_(), second.m_123341_());
        int maxX = Math.max(first.m_123341_(), second.m_123341_());
        int minY = Math.min(first.m_123342_(), second.m_123342_());
        int maxY = Math.max(first.m_123342_(), second.m_123342_());
        int minZ = Math.min(first.m_123343_(), second.m_123343_());
        int maxZ = Math.max(first.m_123343_(), second.m_123343_());
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int x = minX == maxX ? minX : random.nextInt(minX, maxX + 1);
        int y = minY == maxY ? minY : random.nextInt(minY, maxY + 1);
        int z = minZ == maxZ ? minZ : random.nextInt(minZ, maxZ + 1);
        return new BlockPos(x, y, z);
    }

    /**
     * Searches SteveNPCs in the player's bounding box expanded by 1024 and returns the first with
     * the matching Mattupolis ID; IDs of 0 or below, or no match, give null.
     */
    private static SteveNPC findNpcByMattupolisId(ServerLevel level, ServerPlayer player, int targetNpcId) {
        if (targetNpcId <= 0) return null;
        AABB box = player.m_20191_().m_82400_(1024.0);
        for (SteveNPC npc : level.m_45976_(SteveNPC.class, box)) {
            if (npc.getMattupolisNpcId() == targetNpcId) return npc;
        }
        return null;
    }

    /**
     * Returns positive IDs in first-seen order without duplicates, so "3, 7;3 x -1" gives [3, 7].
     * Null or blank input gives an empty list.
     */
    public static List<Integer> parseNpcIds(String raw) {
        List<Integer> ids = new ArrayList<>();
        if (raw == null || raw.isBlank()) return ids;
        // Separated by commas, semicolons or spaces, as the client reads them.
        for (String part : raw.split("[,; ]+")) {
            try {
                // Parts that aren't numbers, including the empty first part left by a leading
                // separator, throw and are skipped.
                int id = Integer.parseInt(part.trim());
                if (id > 0 && !ids.contains(id)) ids.add(id);
            } catch (Exception ignored) {}
        }
        return ids;
    }
}
