/*
 * Gives packet handlers one client-side entry point for opening screens and running client
 * actions. Most methods build a screen and pass it to m_91152_ on the instance from m_91087_. A
 * few first look up a block entity or entity in f_91073_ and do nothing when that world or the
 * expected type is absent. Team lists are stored in ClientTeamCache before their screen opens,
 * team quests are parsed from JSON with one shared Gson and handed to ClientQuestTracker, and
 * quest-wand calls forward to QuestWandSelection.
 */
package com.example.examplemod;

import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only bridge that opens screens and runs client-side actions.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientBridge {
    /**
     * Shared across calls and used only to parse NpcQuest JSON in startTeamQuestFromClientPacket.
     */
    private static final Gson TEAM_QUEST_GSON = new Gson();

    private ClientBridge() {}

    public static void openNpcDeleteScreen(List<SteveNPC> npcs) {
        Minecraft.m_91087_().m_91152_(new NPCDeleteScreen(null, npcs));
    }

    public static void openNpcListScreen(List<SteveNPC> npcs) {
        Minecraft.m_91087_().m_91152_(new NPCListScreen(npcs));
    }

    public static void openNpcClassListScreen(List<SteveNPC> npcs) {
        Minecraft.m_91087_().m_91152_(new NPCClassListScreen(npcs));
    }

    public static void openNpcEditScreen(SteveNPC npc) {
        Minecraft.m_91087_().m_91152_(new NPCEditScreen(npc));
    }

    public static void openClassChoiceScreen(SteveNPC npc) {
        Minecraft.m_91087_().m_91152_(new ClassChoiceScreen(npc));
    }

    public static void openMovementMainScreen(int npcId, String npcName) {
        Minecraft.m_91087_().m_91152_(new MovementMainScreen(npcId, npcName));
    }

    public static void openNpcTalkScreen(SteveNPC npc) {
        Minecraft.m_91087_().m_91152_(new NPCTalkScreen(npc));
    }

    public static void openThiefTradeScreen(SteveNPC npc) {
        Minecraft.m_91087_().m_91152_(new ThiefTradeScreen(npc));
    }

    public static void openMafiaSettingsScreen(SteveNPC npc) {
        Minecraft.m_91087_().m_91152_(new MafiaSettingsScreen(npc));
    }

    public static void openMafiaTributeScreen(SteveNPC npc, int demandedIndex) {
        Minecraft.m_91087_().m_91152_(new MafiaTributeScreen(npc, demandedIndex));
    }

    public static void openShelfTradeScreen(BlockPos pos) {
        // A null f_91073_ gives a null block entity, which fails the instanceof check below, so no
        // screen opens and nothing throws.
        BlockEntity blockEntity = Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_7702_(pos);
        // Any other block entity at pos, or none, is ignored without a message.
        if (blockEntity instanceof MarketShelfBlockEntity shelf) {
            Minecraft.m_91087_().m_91152_(new ShelfTradeScreen(pos, shelf));
        }
    }

    public static void openShelfEditScreen(BlockPos pos) {
        // Same lookup and silent miss as openShelfTradeScreen, and the edit screen gets null as
        // its first argument.
        BlockEntity blockEntity = Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_7702_(pos);
        if (blockEntity instanceof MarketShelfBlockEntity shelf) {
            Minecraft.m_91087_().m_91152_(new ShelfEditScreen(null, pos, shelf));
        }
    }

    public static void openCartScreen() {
        Minecraft.m_91087_().m_91152_(new CartScreen());
    }

    public static void openEconomyScreen() {
        // Opens nothing when f_91074_ is null or m_20310_(2) returns false.
        if (Minecraft.m_91087_().f_91074_ == null || !Minecraft.m_91087_().f_91074_.m_20310_(2)) return;
        Minecraft.m_91087_().m_91152_(new EconomyScreen());
    }

    public static void openCashierScreen(SteveNPC npc) {
        Minecraft.m_91087_().m_91152_(new CashierCheckoutScreen(npc));
    }

    public static void openBankPaymentScreen(int npcId, String amount, boolean insufficient) {
        Minecraft.m_91087_().m_91152_(new BankPaymentScreen(npcId, amount, insufficient));
    }

    public static void openMinerMainScreen(SteveNPC npc) {
        Minecraft.m_91087_().m_91152_(new MinerMainScreen(npc));
    }

    /**
     * Runs action only when the world exists and entityId resolves to a SteveNPC on this client.
     * On a miss action is never called, so the caller gets no signal.
     */
    public static void withClientNpc(int entityId, Consumer<SteveNPC> action) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Entity entity = mc.f_91073_.m_6815_(entityId);
        if (entity instanceof SteveNPC npc) {
            action.accept(npc);
        }
    }

    public static void openTeamListScreen(List<SyncTeamListPacket.TeamView> teams, boolean canManageAll) {
        // The cache is filled first, so ClientTeamCache holds the same list that the screen
        // receives.
        ClientTeamCache.update(teams);
        Minecraft.m_91087_().m_91152_(new TeamListScreen(teams, canManageAll));
    }

    /**
     * Only a quest that fails to parse or parses to null ends the call. A missing NPC or an
     * unusable leader string still starts the quest, with null passed in their place.
     */
    public static void startTeamQuestFromClientPacket(int npcEntityId, String questJson, String questKey, String leaderUuid) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        NpcQuest quest = null;
        // Parse errors are swallowed, and the null check below then returns.
        try {
            quest = TEAM_QUEST_GSON.fromJson(questJson, NpcQuest.class);
        } catch (Exception ignored) {}
        if (quest == null) return;

        SteveNPC npc = null;
        Entity entity = mc.f_91073_.m_6815_(npcEntityId);
        if (entity instanceof SteveNPC steveNpc) {
            npc = steveNpc;
        }

        // For example, an empty or whitespace-only leaderUuid skips parsing and leaves leader
        // null, and so does a string that UUID.fromString rejects.
        UUID leader = null;
        try {
            if (leaderUuid != null && !leaderUuid.isBlank()) {
                leader = UUID.fromString(leaderUuid);
            }
        } catch (Exception ignored) {}

        ClientQuestTracker.startFromTeam(quest, npc, questKey, leader);
    }

    public static void openQuestWandScreen() {
        Minecraft.m_91087_().m_91152_(new QuestWandScreen());
    }

    /**
     * The quest-wand methods delegate directly, and their selection state lives in
     * QuestWandSelection.
     */
    public static void questWandLeftClick(BlockPos pos) {
        QuestWandSelection.leftClick(pos);
    }

    public static void questWandShiftRightClickRemove(BlockPos pos) {
        QuestWandSelection.shiftRightClickRemove(pos);
    }

    public static boolean questWandRightClickConfirm() {
        return QuestWandSelection.rightClickConfirm();
    }

    public static boolean questWandHasActiveSelection() {
        return QuestWandSelection.hasActive();
    }

    public static void questWandCancelSelection() {
        QuestWandSelection.cancel();
    }
}
