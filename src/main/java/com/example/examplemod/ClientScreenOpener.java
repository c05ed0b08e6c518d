/*
 * Lets common code open client screens and run client actions through reflection. Each public
 * method forwards its arguments to a same-named static method on ClientBridge, passing explicit
 * parameter types. When the bridge class or method cannot be found or invoked, the call quietly
 * does nothing. The boolean variants return false in that case.
 */
package com.example.examplemod;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

/**
 * Open client-only screens from common code. On a dedicated server this never loads
 * {@code net.minecraft.client.Minecraft} or screen classes.
 */
public final class ClientScreenOpener {
    private ClientScreenOpener() {
    }

    public static void openNpcDeleteScreen(List<SteveNPC> npcs) {
        invoke("openNpcDeleteScreen", new Class[]{List.class}, npcs);
    }

    public static void openNpcListScreen(List<SteveNPC> npcs) {
        invoke("openNpcListScreen", new Class[]{List.class}, npcs);
    }

    public static void openNpcClassListScreen(List<SteveNPC> npcs) {
        invoke("openNpcClassListScreen", new Class[]{List.class}, npcs);
    }

    public static void openNpcEditScreen(SteveNPC npc) {
        invoke("openNpcEditScreen", new Class[]{SteveNPC.class}, npc);
    }

    public static void openClassChoiceScreen(SteveNPC npc) {
        invoke("openClassChoiceScreen", new Class[]{SteveNPC.class}, npc);
    }

    public static void openMovementMainScreen(int npcId, String npcName) {
        invoke("openMovementMainScreen", new Class[]{int.class, String.class}, npcId, npcName);
    }

    public static void openNpcTalkScreen(SteveNPC npc) {
        invoke("openNpcTalkScreen", new Class[]{SteveNPC.class}, npc);
    }

    public static void openThiefTradeScreen(SteveNPC npc) {
        invoke("openThiefTradeScreen", new Class[]{SteveNPC.class}, npc);
    }

    public static void openMafiaSettingsScreen(SteveNPC npc) {
        invoke("openMafiaSettingsScreen", new Class[]{SteveNPC.class}, npc);
    }

    public static void openMafiaTributeScreen(SteveNPC npc, int demandedIndex) {
        invoke("openMafiaTributeScreen", new Class[]{SteveNPC.class, int.class}, npc, demandedIndex);
    }

    public static void openShelfTradeScreen(BlockPos pos) {
        invoke("openShelfTradeScreen", new Class[]{BlockPos.class}, pos);
    }

    public static void openShelfEditScreen(BlockPos pos) {
        invoke("openShelfEditScreen", new Class[]{BlockPos.class}, pos);
    }

    public static void openCartScreen() {
        invoke("openCartScreen", new Class[0]);
    }

    public static void openEconomyScreen() {
        invoke("openEconomyScreen", new Class[0]);
    }

    public static void openCashierScreen(SteveNPC npc) {
        invoke("openCashierScreen", new Class[]{SteveNPC.class}, npc);
    }

    public static void openBankPaymentScreen(int npcId, String amount, boolean insufficient) {
        invoke("openBankPaymentScreen", new Class[]{int.class, String.class, boolean.class}, npcId, amount, insufficient);
    }

    public static void openMinerMainScreen(SteveNPC npc) {
        invoke("openMinerMainScreen", new Class[]{SteveNPC.class}, npc);
    }

    public static void withClientNpc(int entityId, Consumer<SteveNPC> action) {
        invoke("withClientNpc", new Class[]{int.class, Consumer.class}, entityId, action);
    }

    /**
     * Team views and the canManageAll flag pass through as they are; the bridge decides what the
     * list screen shows.
     */
    public static void openTeamListScreen(List<SyncTeamListPacket.TeamView> teams, boolean canManageAll) {
        invoke("openTeamListScreen", new Class[]{List.class, boolean.class}, teams, canManageAll);
    }

    /**
     * Quest data travels as strings (JSON, key and leader UUID text), so the bridge signature must
     * be four String-typed values after the int.
     */
    public static void startTeamQuestFromClientPacket(int npcEntityId, String questJson, String questKey, String leaderUuid) {
        invoke("startTeamQuestFromClientPacket", new Class[]{int.class, String.class, String.class, String.class}, npcEntityId, questJson, questKey, leaderUuid);
    }

    public static void openQuestWandScreen() {
        invoke("openQuestWandScreen", new Class[0]);
    }

    public static void questWandLeftClick(BlockPos pos) {
        invoke("questWandLeftClick", new Class[]{BlockPos.class}, pos);
    }

    public static void questWandShiftRightClickRemove(BlockPos pos) {
        invoke("questWandShiftRightClickRemove", new Class[]{BlockPos.class}, pos);
    }

    /**
     * Returns false when the bridge is missing, when the call fails or when the bridge returns
     * anything other than Boolean true.
     */
    public static boolean questWandRightClickConfirm() {
        return invokeBoolean("questWandRightClickConfirm", new Class[0]);
    }

    public static boolean questWandHasActiveSelection() {
        return invokeBoolean("questWandHasActiveSelection", new Class[0]);
    }

    public static void questWandCancelSelection() {
        invoke("questWandCancelSelection", new Class[0]);
    }

    /**
     * The bridge class is looked up by name on every call. getMethod matches the exact parameter
     * types, so int.class will not match an Integer parameter, and the target must be public and
     * static because the receiver is null. ReflectiveOperationException also covers exceptions
     * thrown inside the bridge method, and those are swallowed here as well.
     */
    private static void invoke(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> bridge = Class.forName("com.example.examplemod.ClientBridge");
            Method method = bridge.getMethod(methodName, parameterTypes);
            method.invoke(null, args);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean invokeBoolean(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> bridge = Class.forName("com.example.examplemod.ClientBridge");
            Method method = bridge.getMethod(methodName, parameterTypes);
            Object result = method.invoke(null, args);
            // The pattern match turns a null or non-Boolean result into false.
            return result instanceof Boolean b && b;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
