/*
 * Stores NPC quests as a JSON list on each NPC and converts their item lists between saved
 * id-and-count entries, editor containers and real item stacks. Every save or setter follows the
 * same path: re-parse the NPC's JSON, change the first quest with the matching id, then write it
 * back and broadcast it through syncQuestData. Quests are addressed across NPCs by keys of the
 * form "npcId.questId", which are resolved by scanning the level for the owning NPC. Rewards,
 * quest items, delivery items and bring-back items are handed to players in pieces no larger than
 * the item's maximum stack size.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

public final class QuestRewards {
    /**
     * Number of slots an editor reward container is expected to have; the load methods below fill
     * whatever size the container actually reports.
     */
    public static final int REWARD_SLOTS = 18;
    private static final Gson GSON = new Gson();

    private QuestRewards() {
    }

    /**
     * Returns a new mutable list on every call. Null, blank or malformed JSON gives an empty list
     * instead of throwing, because Gson's null result and any parse exception both fall through to
     * an empty list.
     */
    public static List<NpcQuest> parseQuests(String json) {
        try {
            List<NpcQuest> parsed = GSON.fromJson(json, new TypeToken<ArrayList<NpcQuest>>() {
            }.getType());
            return parsed == null ? new ArrayList<>() : parsed;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    public static String toJson(List<NpcQuest> quests) {
        return GSON.toJson(quests == null ? new ArrayList<NpcQuest>() : quests);
    }

    /**
     * The quest is parsed fresh from the NPC's JSON, so changing the returned object does not
     * change the NPC until the list goes through syncQuestData. If ids repeat, the first match
     * wins; ids of zero or below never match.
     */
    public static NpcQuest findQuest(SteveNPC npc, int questId) {
        if (npc == null || questId <= 0) {
            return null;
        }
        for (NpcQuest quest : parseQuests(npc.getQuestData())) {
            if (quest != null && quest.id == questId) {
                return quest;
            }
        }
        return null;
    }

    public static NpcQuest findQuestByKey(Level level, String questKey) {
        QuestKey key = parseQuestKey(questKey);
        if (key == null || level == null) {
            return null;
        }
        // The NPC may be missing from the level, and then findQuest receives null and returns
        // null.
        SteveNPC owner = findNpcByMattupolisId(level, key.npcId);
        return findQuest(owner, key.questId);
    }

    public static SteveNPC findQuestOwner(Level level, String questKey) {
        QuestKey key = parseQuestKey(questKey);
        if (key == null || level == null) {
            return null;
        }
        return findNpcByMattupolisId(level, key.npcId);
    }

    /**
     * The box spans the whole horizontal world range and y from -2048 to 2048, so the search is
     * bounded only by which entities the level can return. If two NPCs share an id, the first one
     * returned wins.
     */
    public static SteveNPC findNpcByMattupolisId(Level level, int mattupolisId) {
        if (level == null || mattupolisId <= 0) {
            return null;
        }
        AABB huge = new AABB(-30_000_000, -2048, -30_000_000, 30_000_000, 2048, 30_000_000);
        for (SteveNPC npc : level.m_45976_(SteveNPC.class, huge)) {
            if (npc.getMattupolisNpcId() == mattupolisId) {
                return npc;
            }
        }
        return null;
    }

    public static SteveNPC findNpcByMattupolisId(ServerLevel level, int mattupolisId) {
        // The cast selects the Level overload; without it this call would resolve to itself and
        // recurse forever.
        return findNpcByMattupolisId((Level) level, mattupolisId);
    }

    /**
     * Produces keys such as "12.5" for NPC 12, quest 5. An NPC without a positive id yields just
     * "5", which parseQuestKey rejects because it needs two parts.
     */
    public static String questKey(SteveNPC npc, NpcQuest quest) {
        if (npc == null || quest == null) {
            return "";
        }
        int npcId = npc.getMattupolisNpcId();
        if (npcId <= 0) {
            return String.valueOf(quest.id);
        }
        return npcId + "." + quest.id;
    }

    public static QuestKey parseQuestKey(String raw) {
        if (raw == null) {
            return null;
        }
        // Spaces are removed anywhere in the string, so " 12 . 5 " becomes "12.5" and parses as
        // (12, 5).
        String normalized = raw.replace(" ", "").trim();
        if (normalized.isEmpty()) {
            return null;
        }
        // The dot is escaped because split takes a regex. Parts after the second are ignored, so
        // "12.5.9" also gives (12, 5); non-numeric parts throw and end up as null.
        String[] parts = normalized.split("\\.");
        try {
            if (parts.length < 2) {
                return null;
            }
            return new QuestKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Shows a quest's reward items in an editor container whether or not hasReward is set.
     */
    public static void loadRewardContainer(SimpleContainer container, NpcQuest quest) {
        if (container == null) {
            return;
        }
        // Every slot is cleared first so items from a previously shown quest do not remain when
        // the new list is shorter or null.
        for (int i = 0; i < container.m_6643_(); i++) {
            container.m_6836_(i, ItemStack.f_41583_);
        }
        if (quest == null || quest.rewardItems == null) {
            return;
        }
        int slot = 0;
        for (RewardStackData data : quest.rewardItems) {
            // Entries beyond the container's size are not shown.
            if (slot >= container.m_6643_()) {
                break;
            }
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                // The slot advances only for valid entries, so invalid entries leave no gaps and
                // later items move up.
                container.m_6836_(slot++, stack);
            }
        }
    }

    /**
     * Empty slots are skipped, so slot positions are not kept: items in slots 0 and 5 come back as
     * list entries 0 and 1.
     */
    public static List<RewardStackData> fromContainer(SimpleContainer container) {
        List<RewardStackData> list = new ArrayList<>();
        if (container == null) {
            return list;
        }
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            RewardStackData data = fromStack(stack);
            if (data != null && data.count > 0) {
                list.add(data);
            }
        }
        return list;
    }

    public static RewardStackData fromStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id == null) {
            return null;
        }
        // Only the registry id and the count are recorded; any other data on the stack is not
        // carried into the entry.
        return new RewardStackData(id.toString(), stack.m_41613_());
    }

    /**
     * Returns the shared empty stack for any entry it cannot turn into an item, and callers skip
     * those with an emptiness check. The count is not capped at the item's maximum stack size;
     * giveStackSplit splits large counts when items are handed out.
     */
    public static ItemStack toStack(RewardStackData data) {
        if (data == null || data.itemId == null || data.itemId.isBlank() || data.count <= 0) {
            return ItemStack.f_41583_;
        }
        // Returns null for a string that is not a valid resource location, such as one with
        // upper-case letters or spaces.
        ResourceLocation id = ResourceLocation.m_135820_(data.itemId);
        if (id == null) {
            return ItemStack.f_41583_;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(item);
        stack.m_41764_(Math.max(1, data.count));
        return stack;
    }

    public static List<ItemStack> rewardStacks(NpcQuest quest) {
        List<ItemStack> stacks = new ArrayList<>();
        // Unlike loadRewardContainer, this respects the hasReward flag and yields nothing when
        // rewards are switched off.
        if (quest == null || !quest.hasReward || quest.rewardItems == null) {
            return stacks;
        }
        for (RewardStackData data : quest.rewardItems) {
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                stacks.add(stack);
            }
        }
        return stacks;
    }


    public static void loadQuestItemContainer(SimpleContainer container, NpcQuest quest) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.m_6643_(); i++) {
            container.m_6836_(i, ItemStack.f_41583_);
        }
        if (quest == null || quest.questItems == null) {
            return;
        }
        int slot = 0;
        for (RewardStackData data : quest.questItems) {
            if (slot >= container.m_6643_()) {
                break;
            }
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                container.m_6836_(slot++, stack);
            }
        }
    }

    public static List<ItemStack> questItemStacks(NpcQuest quest) {
        List<ItemStack> stacks = new ArrayList<>();
        // Requires hasQuestItems, so items saved while the flag is off are kept but never handed
        // out.
        if (quest == null || !quest.hasQuestItems || quest.questItems == null) {
            return stacks;
        }
        for (RewardStackData data : quest.questItems) {
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                stacks.add(stack);
            }
        }
        return stacks;
    }


    public static void loadDeliveryItemContainer(SimpleContainer container, NpcQuest quest) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.m_6643_(); i++) {
            container.m_6836_(i, ItemStack.f_41583_);
        }
        if (quest == null || quest.deliveryItems == null) {
            return;
        }
        int slot = 0;
        for (RewardStackData data : quest.deliveryItems) {
            if (slot >= container.m_6643_()) {
                break;
            }
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                container.m_6836_(slot++, stack);
            }
        }
    }

    public static List<ItemStack> deliveryItemStacks(NpcQuest quest) {
        List<ItemStack> stacks = new ArrayList<>();
        // Requires hasDeliveryItems in the same way.
        if (quest == null || !quest.hasDeliveryItems || quest.deliveryItems == null) {
            return stacks;
        }
        for (RewardStackData data : quest.deliveryItems) {
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                stacks.add(stack);
            }
        }
        return stacks;
    }



    /**
     * Fills the three bring-back editor containers independently, and a null container is simply
     * skipped. The direct and result views fall back to the shared bringBackItems list when their
     * own list is null or empty; the exchange cost view has no fallback.
     */
    public static void loadBringBackItemContainer(SimpleContainer directTakeContainer,
                                                  SimpleContainer exchangeCostContainer,
                                                  SimpleContainer exchangeResultContainer,
                                                  NpcQuest quest) {
        if (directTakeContainer != null) {
            for (int i = 0; i < directTakeContainer.m_6643_(); i++) {
                directTakeContainer.m_6836_(i, ItemStack.f_41583_);
            }
            List<RewardStackData> direct = quest == null ? null : quest.bringBackDirectItems;
            if (direct == null || direct.isEmpty()) {
                // Если отдельный список пуст, берём общий bringBackItems.
                direct = quest == null ? null : quest.bringBackItems;
            }
            fillContainer(directTakeContainer, direct);
        }

        if (exchangeCostContainer != null) {
            for (int i = 0; i < exchangeCostContainer.m_6643_(); i++) {
                exchangeCostContainer.m_6836_(i, ItemStack.f_41583_);
            }
            fillContainer(exchangeCostContainer, quest == null ? null : quest.bringBackExchangeItems);
        }

        if (exchangeResultContainer != null) {
            for (int i = 0; i < exchangeResultContainer.m_6643_(); i++) {
                exchangeResultContainer.m_6836_(i, ItemStack.f_41583_);
            }
            List<RewardStackData> results = quest == null ? null : quest.bringBackExchangeResultItems;
            if (results == null || results.isEmpty()) {
                results = quest == null ? null : quest.bringBackItems;
            }
            fillContainer(exchangeResultContainer, results);
        }
    }

    /**
     * Unlike the load methods, this does not clear the container, so callers clear it first.
     */
    private static void fillContainer(SimpleContainer container, List<RewardStackData> dataList) {
        if (container == null || dataList == null) {
            return;
        }
        int slot = 0;
        for (RewardStackData data : dataList) {
            if (slot >= container.m_6643_()) {
                break;
            }
            // Empty entries keep their slot, so an exchange row stays paired with its counts.
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                container.m_6836_(slot, stack);
            }
            slot++;
        }
    }

    public static List<ItemStack> bringBackItemStacks(NpcQuest quest) {
        List<ItemStack> stacks = new ArrayList<>();
        if (quest == null) {
            return stacks;
        }
        // The list comes from activeBringBackReturnItems, so the exchange flag chooses between the
        // result list and the direct list.
        for (RewardStackData data : activeBringBackReturnItems(quest)) {
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                stacks.add(stack);
            }
        }
        return stacks;
    }

    /**
     * An empty or null requirement list counts as satisfied, and invalid entries are ignored.
     * Matching compares the item and its tags, so the same item with different tags is not
     * counted. Entries for the same item are added up, so two of them need both amounts.
     */
    public static boolean hasRequiredItems(Player player, List<RewardStackData> required) {
        if (player == null || required == null || required.isEmpty()) {
            return true;
        }
        for (RewardStackData data : required) {
            ItemStack needed = toStack(data);
            if (needed.m_41619_()) {
                continue;
            }
            // Example: entries stone 10 and stone 5 with 12 stone in the inventory give a total of
            // 15 for each entry, so the check fails. An empty stack never matches a valid item
            // here, so invalid entries add nothing.
            int total = 0;
            for (RewardStackData other : required) {
                ItemStack same = toStack(other);
                if (ItemStack.m_150942_(same, needed)) {
                    total += same.m_41613_();
                }
            }
            int count = 0;
            // Counts are summed across all inventory slots, so one requirement can be met by
            // several partial stacks.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!stack.m_41619_() && ItemStack.m_150942_(stack, needed)) {
                    count += stack.m_41613_();
                }
            }
            if (count < total) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does not check that enough items are present; when called without hasRequiredItems first, it
     * removes whatever it finds and stops quietly. Duplicate entries are removed one after
     * another, so stone 10 and stone 5 take 15 stone in total.
     */
    public static void removeRequiredItems(Player player, List<RewardStackData> required) {
        if (player == null || required == null || required.isEmpty()) {
            return;
        }
        for (RewardStackData data : required) {
            ItemStack needed = toStack(data);
            if (needed.m_41619_()) {
                continue;
            }
            int remaining = needed.m_41613_();
            for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_41619_() || !ItemStack.m_150942_(stack, needed)) {
                    continue;
                }
                int take = Math.min(remaining, stack.m_41613_());
                // The stack in the slot is shrunk in place, and marking the inventory changed
                // afterwards gets the change saved and sent to the client.
                stack.m_41774_(take);
                remaining -= take;
                player.m_150109_().m_6596_();
            }
        }
    }

    /**
     * Replaces the quest's reward list with the container's current contents and sets the three
     * flags together. If no quest has this id, nothing is written and no packet is sent; the same
     * holds for every save and setter below.
     */
    public static void saveQuestRewards(SteveNPC npc, int questId, boolean hasReward, boolean rewardOnReturn, boolean teamShareReward, SimpleContainer container) {
        if (npc == null || questId <= 0) {
            return;
        }
        List<NpcQuest> quests = parseQuests(npc.getQuestData());
        boolean changed = false;
        for (NpcQuest quest : quests) {
            if (quest != null && quest.id == questId) {
                quest.hasReward = hasReward;
                quest.rewardOnReturn = rewardOnReturn;
                quest.teamShareReward = teamShareReward;
                quest.rewardItems = fromContainer(container);
                changed = true;
                break;
            }
        }
        if (changed) {
            syncQuestData(npc, quests);
        }
    }



    public static void saveQuestItems(SteveNPC npc, int questId, boolean hasQuestItems, SimpleContainer container) {
        if (npc == null || questId <= 0) {
            return;
        }
        List<NpcQuest> quests = parseQuests(npc.getQuestData());
        boolean changed = false;
        for (NpcQuest quest : quests) {
            if (quest != null && quest.id == questId) {
                quest.hasQuestItems = hasQuestItems;
                quest.questItems = fromContainer(container);
                changed = true;
                break;
            }
        }
        if (changed) {
            syncQuestData(npc, quests);
        }
    }


    public static void saveBringBackItems(SteveNPC npc, int questId, boolean exchange,
                                          SimpleContainer directTakeContainer,
                                          SimpleContainer exchangeCostContainer,
                                          SimpleContainer exchangeResultContainer) {
        // Passing null count arrays makes the exchange lists take each count from its stack.
        saveBringBackItems(npc, questId, exchange, directTakeContainer, exchangeCostContainer, exchangeResultContainer, null, null);
    }

    public static void saveBringBackItems(SteveNPC npc, int questId, boolean exchange,
                                          SimpleContainer directTakeContainer,
                                          SimpleContainer exchangeCostContainer,
                                          SimpleContainer exchangeResultContainer,
                                          int[] exchangeCostCounts,
                                          int[] exchangeResultCounts) {
        if (npc == null || questId <= 0) {
            return;
        }
        List<NpcQuest> quests = parseQuests(npc.getQuestData());
        boolean changed = false;
        for (NpcQuest quest : quests) {
            if (quest != null && quest.id == questId) {
                quest.bringBackExchange = exchange;

                // Каждый список хранится отдельно. Никакого зеркалирования между direct/result.
                quest.bringBackDirectItems = fromContainer(directTakeContainer);
                quest.bringBackExchangeItems = fromContainerWithCounts(exchangeCostContainer, exchangeCostCounts);
                quest.bringBackExchangeResultItems = fromContainerWithCounts(exchangeResultContainer, exchangeResultCounts);

                // bringBackItems — копия текущего списка возврата для выбранного режима.
                quest.bringBackItems = exchange ? new ArrayList<>(quest.bringBackExchangeResultItems) : new ArrayList<>(quest.bringBackDirectItems);
                changed = true;
                break;
            }
        }
        if (changed) {
            syncQuestData(npc, quests);
        }
    }

    /**
     * Builds a list indexed by slot for exchange rows. An override count at the same index
     * replaces the stack's own count, for example one diamond in slot 2 with counts[2] = 64 saves
     * 64 diamonds, and a zero or negative override is raised to 1.
     */
    private static List<RewardStackData> fromContainerWithCounts(SimpleContainer container, int[] counts) {
        List<RewardStackData> list = new ArrayList<>();
        if (container == null) {
            return list;
        }
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack == null || stack.m_41619_()) {
                // An empty slot stays as a placeholder, so the rows after it keep their index.
                list.add(new RewardStackData("", 0));
                continue;
            }
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            if (id == null) {
                continue;
            }
            int count = counts != null && i < counts.length ? counts[i] : stack.m_41613_();
            list.add(new RewardStackData(id.toString(), Math.max(1, count)));
        }
        while (!list.isEmpty() && list.get(list.size() - 1).count <= 0) list.remove(list.size() - 1);
        return list;
    }

    /**
     * Returns the quest's own list rather than a copy, so callers that change it change the quest.
     * An empty mode-specific list falls back to bringBackItems, and a missing one gives a new
     * empty list.
     */
    public static List<RewardStackData> activeBringBackReturnItems(NpcQuest quest) {
        if (quest == null) {
            return new ArrayList<>();
        }
        if (quest.bringBackExchange) {
            if (quest.bringBackExchangeResultItems != null && !quest.bringBackExchangeResultItems.isEmpty()) {
                return quest.bringBackExchangeResultItems;
            }
        } else {
            if (quest.bringBackDirectItems != null && !quest.bringBackDirectItems.isEmpty()) {
                return quest.bringBackDirectItems;
            }
        }
        // Запасной вариант: общий список bringBackItems.
        return quest.bringBackItems == null ? new ArrayList<>() : quest.bringBackItems;
    }

    /**
     * deliveryItemsProvided is stored alongside the items, and this code does not read it.
     */
    public static void saveDeliveryItems(SteveNPC npc, int questId, boolean hasDeliveryItems, boolean deliveryItemsProvided, SimpleContainer container) {
        if (npc == null || questId <= 0) {
            return;
        }
        List<NpcQuest> quests = parseQuests(npc.getQuestData());
        boolean changed = false;
        for (NpcQuest quest : quests) {
            if (quest != null && quest.id == questId) {
                quest.hasDeliveryItems = hasDeliveryItems;
                quest.deliveryItemsProvided = deliveryItemsProvided;
                quest.deliveryItems = fromContainer(container);
                changed = true;
                break;
            }
        }
        if (changed) {
            syncQuestData(npc, quests);
        }
    }

    /**
     * Only toggles the flag; the stored quest items are kept, and a null list is replaced by an
     * empty one so later reads need not check for null.
     */
    public static void setQuestItemsEnabled(SteveNPC npc, int questId, boolean enabled) {
        if (npc == null || questId <= 0) {
            return;
        }
        List<NpcQuest> quests = parseQuests(npc.getQuestData());
        boolean changed = false;
        for (NpcQuest quest : quests) {
            if (quest != null && quest.id == questId) {
                quest.hasQuestItems = enabled;
                if (quest.questItems == null) {
                    quest.questItems = new ArrayList<>();
                }
                changed = true;
                break;
            }
        }
        if (changed) {
            syncQuestData(npc, quests);
        }
    }

    public static void setDirectRewardText(SteveNPC npc, int questId, String text) {
        if (npc == null || questId <= 0) {
            return;
        }
        List<NpcQuest> quests = parseQuests(npc.getQuestData());
        boolean changed = false;
        for (NpcQuest quest : quests) {
            if (quest != null && quest.id == questId) {
                quest.directRewardText = text == null ? "" : text;
                changed = true;
                break;
            }
        }
        if (changed) {
            syncQuestData(npc, quests);
        }
    }

    /**
     * Always turns hasReward on, since choosing how a reward is delivered implies there is one.
     * Existing reward items are kept.
     */
    public static void setRewardDelivery(SteveNPC npc, int questId, boolean rewardOnReturn, boolean teamShareReward) {
        if (npc == null || questId <= 0) {
            return;
        }
        List<NpcQuest> quests = parseQuests(npc.getQuestData());
        boolean changed = false;
        for (NpcQuest quest : quests) {
            if (quest != null && quest.id == questId) {
                quest.hasReward = true;
                quest.rewardOnReturn = rewardOnReturn;
                quest.teamShareReward = teamShareReward;
                if (quest.rewardItems == null) {
                    quest.rewardItems = new ArrayList<>();
                }
                changed = true;
                break;
            }
        }
        if (changed) {
            syncQuestData(npc, quests);
        }
    }

    /**
     * Keeps the stored team-share setting. If the quest is not found, false is passed, but the
     * four-argument call then finds nothing and changes nothing.
     */
    public static void setRewardDelivery(SteveNPC npc, int questId, boolean rewardOnReturn) {
        NpcQuest quest = findQuest(npc, questId);
        setRewardDelivery(npc, questId, rewardOnReturn, quest != null && quest.teamShareReward);
    }

    /**
     * A null list is saved as "[]". The packet is sent only on the server side, to clients
     * tracking the NPC, and it carries the NPC's entity id with the complete JSON, so clients
     * replace their whole quest list rather than merging changes.
     */
    public static void syncQuestData(SteveNPC npc, List<NpcQuest> quests) {
        if (npc == null) {
            return;
        }
        String json = toJson(quests);
        npc.setQuestData(json);
        if (!npc.m_9236_().m_5776_()) {
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), new SyncNPCQuestsPacket(npc.m_19879_(), json));
        }
    }

    private static void giveStackSplit(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) {
            return;
        }
        // Example: 100 items with a maximum stack size of 16 go out as six stacks of 16 and one of
        // 4. Each piece is a copy, so the stack passed in is not changed.
        int remaining = Math.max(1, stack.m_41613_());
        int max = Math.max(1, stack.m_41741_());
        while (remaining > 0) {
            int amount = Math.min(max, remaining);
            ItemStack part = stack.m_41777_();
            part.m_41764_(amount);
            remaining -= amount;
            // When a piece does not fully fit in the inventory, the part left in it is dropped in
            // the world at the player.
            if (!player.m_150109_().m_36054_(part)) {
                player.m_36176_(part, false);
            }
        }
    }


    /**
     * Hands out raw entries without checking any quest flag, so callers decide whether the items
     * are due.
     */
    public static void giveStacksToPlayer(Player player, List<RewardStackData> stacks) {
        if (player == null || stacks == null) {
            return;
        }
        for (RewardStackData data : stacks) {
            ItemStack stack = toStack(data);
            if (!stack.m_41619_()) {
                giveStackSplit(player, stack);
            }
        }
    }

    public static void giveReward(Player player, NpcQuest quest) {
        if (player == null || quest == null || !quest.hasReward) {
            return;
        }
        for (ItemStack stack : rewardStacks(quest)) {
            giveStackSplit(player, stack);
        }
    }


    public static void giveQuestItems(Player player, NpcQuest quest) {
        if (player == null || quest == null || !quest.hasQuestItems) {
            return;
        }
        for (ItemStack stack : questItemStacks(quest)) {
            giveStackSplit(player, stack);
        }
    }

    /**
     * Members are filtered only for null. With team sharing on and at least two of them, each
     * listed member is rewarded, and the captain is rewarded only if listed; otherwise the captain
     * alone receives the reward, including when the list is null or empty.
     */
    public static void giveRewardToTeamOrCaptain(ServerPlayer captain, NpcQuest quest, List<ServerPlayer> teamMembers) {
        if (captain == null || quest == null || !quest.hasReward) {
            return;
        }
        List<ServerPlayer> online = new ArrayList<>();
        if (teamMembers != null) {
            for (ServerPlayer member : teamMembers) {
                if (member != null) {
                    online.add(member);
                }
            }
        }
        if (online.isEmpty()) {
            online.add(captain);
        }
        if (quest.teamShareReward && online.size() > 1) {
            for (ServerPlayer receiver : online) {
                giveReward(receiver, quest);
            }
        } else {
            giveReward(captain, quest);
        }
    }

    /**
     * Pair returned by parseQuestKey: the NPC's id and the quest id within that NPC's list.
     */
    public record QuestKey(int npcId, int questId) {
    }
}
