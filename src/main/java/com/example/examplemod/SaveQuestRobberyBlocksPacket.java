/*
 * Carries a client's chosen block positions for a quest's robbery blocks to the server, where the
 * handler rebuilds that quest's stored robbery configuration. The handler parses the NPC's quest
 * JSON and finds the quest by id. It snapshots the current robbery blocks and builds the new list
 * from the live world. It then cancels any running robbery for the quest key, restores the old
 * blocks, stores the new list on the step or quest, and hides the new blocks. Finally it writes
 * the JSON back onto the NPC and syncs it to clients tracking the NPC.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SaveQuestRobberyBlocksPacket {
    private static final Gson GSON = new Gson();

    private final int npcEntityId;
    private final int questId;
    private final int stepIndex;
    private final List<BlockPos> positions;

    public SaveQuestRobberyBlocksPacket(int npcEntityId, int questId, int stepIndex, List<BlockPos> positions) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
        this.stepIndex = stepIndex;
        // A null list becomes empty and any other list is copied, so encode always has a list to
        // size and later changes to the caller's list do not reach the packet.
        this.positions = positions == null ? new ArrayList<>() : new ArrayList<>(positions);
    }

    /**
     * Writes the three ints, then the position count, then each position; decode must read them
     * back in exactly this order.
     */
    public static void encode(SaveQuestRobberyBlocksPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.questId);
        buf.writeInt(msg.stepIndex);
        buf.m_130130_(msg.positions.size());
        for (BlockPos pos : msg.positions) {
            buf.m_130064_(pos);
        }
    }

    public static SaveQuestRobberyBlocksPacket decode(FriendlyByteBuf buf) {
        int npcEntityId = buf.readInt();
        int questId = buf.readInt();
        int stepIndex = buf.readInt();
        int size = buf.m_130242_();
        List<BlockPos> positions = new ArrayList<>();
        // Reads exactly as many positions as the count read just before.
        for (int i = 0; i < size; i++) {
            positions.add(buf.m_130135_());
        }
        return new SaveQuestRobberyBlocksPacket(npcEntityId, questId, stepIndex, positions);
    }

    /**
     * The work is queued rather than run inline, and the packet is marked handled straight away,
     * before the queued work runs.
     */
    public static void handle(SaveQuestRobberyBlocksPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Stops with no reply when there is no sending player or the player's level is not a
            // ServerLevel; the bound level is used for every block read and change below.
            if (context.getSender() == null || !(context.getSender().m_9236_() instanceof ServerLevel level)) {
                return;
            }
            Entity entity = level.m_6815_(msg.npcEntityId);
            // Only a SteveNPC whose canManageTrades accepts the sender may be edited; any other
            // entity or an unknown id ends the work.
            if (!(entity instanceof SteveNPC npc) || !npc.canManageTrades(context.getSender())) {
                return;
            }
            // Malformed or empty quest JSON yields an empty list, so the loop finds nothing and
            // nothing changes.
            List<NpcQuest> quests = parseQuests(npc.getQuestData());
            for (NpcQuest quest : quests) {
                if (quest == null || quest.id != msg.questId) {
                    continue;
                }
                // The current blocks are copied before anything is overwritten, because the step
                // or quest list is replaced below and previous must still describe the old layout,
                // both for restoring and for air positions in buildRobberyBlocks.
                List<QuestRobberyBlockData> previous = copyBlocks(getRobberyBlocks(quest, msg.stepIndex));
                List<QuestRobberyBlockData> blocks = buildRobberyBlocks(level, msg.positions, previous);
                // The key joins the NPC id and the quest id with a dot, for example 12 and 7 give
                // "12.7".
                String questKey = npc.getMattupolisNpcId() + "." + quest.id;
                // A running robbery for this key is cancelled only when the sender's f_8924_ is
                // set.
                if (context.getSender().f_8924_ != null) {
                    QuestRobberyManager.cancelQuest(context.getSender().f_8924_, questKey, true);
                }
                // The old blocks are restored before the new list is stored and hidden, so the
                // hide step is always the last one applied to positions that appear in both lists.
                QuestRobberyManager.restoreConfiguredBlocks(level, previous);
                // A valid step index edits that step; a negative or out-of-range index, or a quest
                // without steps, edits the quest itself. For example, index 2 with three steps
                // picks the third step, but index 3 falls through to the quest.
                if (msg.stepIndex >= 0 && quest.steps != null && msg.stepIndex < quest.steps.size()) {
                    NpcQuestStep step = quest.steps.get(msg.stepIndex);
                    // A null step at a valid index stores nothing, but the JSON is still saved and
                    // synced below.
                    if (step != null) {
                        step.robberyBlocksConfigured = !blocks.isEmpty();
                        step.robberyBlocks = blocks;
                        // Storing robbery blocks also clears the tracking area flag and mode on
                        // the same target.
                        step.trackingAreaConfigured = false;
                        step.trackingAreaMode = "";
                    }
                } else {
                    quest.robberyBlocksConfigured = !blocks.isEmpty();
                    quest.robberyBlocks = blocks;
                    quest.trackingAreaConfigured = false;
                    quest.trackingAreaMode = "";
                }
                // Runs with the new list even when it is empty.
                QuestRobberyManager.hideConfiguredBlocks(level, blocks);
                // The whole quest list, including untouched quests, is serialized, stored on the
                // NPC and sent to the NPC's trackers.
                String json = GSON.toJson(quests);
                npc.setQuestData(json);
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                        new SyncNPCQuestsPacket(npc.m_19879_(), json));
                // Only the first quest with a matching id is changed.
                return;
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Returns the live list held by the step or quest, not a copy, or a new empty list when the
     * quest, step or list is null; it uses the same index rule as handle.
     */
    private static List<QuestRobberyBlockData> getRobberyBlocks(NpcQuest quest, int stepIndex) {
        if (quest == null) {
            return new ArrayList<>();
        }
        if (stepIndex >= 0 && quest.steps != null && stepIndex < quest.steps.size()) {
            NpcQuestStep step = quest.steps.get(stepIndex);
            return step != null && step.robberyBlocks != null ? step.robberyBlocks : new ArrayList<>();
        }
        return quest.robberyBlocks == null ? new ArrayList<>() : quest.robberyBlocks;
    }

    /**
     * Builds a new QuestRobberyBlockData for each non-null entry and skips nulls, so the copy
     * shares no entry objects with the source.
     */
    private static List<QuestRobberyBlockData> copyBlocks(List<QuestRobberyBlockData> source) {
        List<QuestRobberyBlockData> copy = new ArrayList<>();
        if (source == null) {
            return copy;
        }
        for (QuestRobberyBlockData block : source) {
            if (block != null) {
                copy.add(new QuestRobberyBlockData(block.toBlockPos(), block.blockId, block.itemId, block.count));
            }
        }
        return copy;
    }

    /**
     * Turns each requested position into one record, so duplicate positions give duplicate
     * records. A non-air block records its block and item ids with a count of 1.
     */
    private static List<QuestRobberyBlockData> buildRobberyBlocks(ServerLevel level, List<BlockPos> positions,
                                                                  List<QuestRobberyBlockData> previous) {
        List<QuestRobberyBlockData> result = new ArrayList<>();
        for (BlockPos rawPos : positions) {
            if (rawPos == null) {
                continue;
            }
            BlockPos pos = rawPos.m_7949_();
            BlockState state = level.m_8055_(pos);
            // For an air position, the earlier record's ids and count are kept if previous had one
            // at the same position; otherwise the position is dropped.
            if (state.m_60795_()) {
                QuestRobberyBlockData old = findPrevious(previous, pos);
                if (old != null) {
                    result.add(new QuestRobberyBlockData(pos, old.blockId, old.itemId, old.count));
                }
                continue;
            }
            ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
            ItemStack pick = state.m_60734_().m_5456_().m_7968_();
            Item item = pick.m_41720_();
            ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(item);
            // The entry is skipped when either id is missing or the block's item stack is empty.
            if (blockId == null || itemId == null || pick.m_41619_()) {
                continue;
            }
            result.add(new QuestRobberyBlockData(pos, blockId.toString(), itemId.toString(), 1));
        }
        return result;
    }

    /**
     * Linear search that returns the first non-null record whose position equals pos, or null when
     * there is none or either argument is null.
     */
    private static QuestRobberyBlockData findPrevious(List<QuestRobberyBlockData> previous, BlockPos pos) {
        if (previous == null || pos == null) {
            return null;
        }
        for (QuestRobberyBlockData block : previous) {
            if (block != null && pos.equals(block.toBlockPos())) {
                return block;
            }
        }
        return null;
    }

    /**
     * Any parse exception or null result gives an empty list; handle edits the returned quests in
     * place before serializing them again.
     */
    private static List<NpcQuest> parseQuests(String json) {
        try {
            List<NpcQuest> parsed = GSON.fromJson(json, new TypeToken<ArrayList<NpcQuest>>() {}.getType());
            return parsed == null ? new ArrayList<>() : parsed;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }
}
