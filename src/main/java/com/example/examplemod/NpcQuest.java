/*
 * Holds one quest's configuration as public mutable fields with defaults and no logic of its own.
 * Multi-step quests keep per-step settings in the steps list of NpcQuestStep, which repeats the
 * tracking, route, rescue, delivery, bring-back and kidnap fields found here. The open-menu
 * packets in this document fetch a quest through QuestRewards.findQuest and edit its fields in
 * place.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

public class NpcQuest {
    public int id;
    public int dialogueId;
    /**
     * A fresh quest is of type "kill" until something else is assigned.
     */
    public String questType = "kill";
    public int targetNpcId = 0;
    public String textForQuest = "";
    public int teleportNpcId = 0;
    public double teleportX = 0.0;
    public double teleportY = 0.0;
    public double teleportZ = 0.0;
    public List<NpcQuestStep> steps = new ArrayList<>();
    public String name = "";
    public String description = "";
    public boolean hasReward = false;
    public boolean rewardOnReturn = true;
    public boolean teamShareReward = false;
    public List<RewardStackData> rewardItems = new ArrayList<>();
    public String directRewardText = "";
    public boolean hasQuestItems = false;
    public List<RewardStackData> questItems = new ArrayList<>();
    public int followTargetNpcId = 0;
    // Tracking area, given by two corner points.
    public boolean trackingAreaConfigured = false;
    public String trackingAreaMode = "";
    public int areaX1 = 0;
    public int areaY1 = 0;
    public int areaZ1 = 0;
    public int areaX2 = 0;
    public int areaY2 = 0;
    public int areaZ2 = 0;
    // Follow route and recorded block lists.
    public boolean followRouteConfigured = false;
    public List<QuestRoutePointData> followRoutePoints = new ArrayList<>();
    public boolean robberyBlocksConfigured = false;
    public List<QuestRobberyBlockData> robberyBlocks = new ArrayList<>();
    public boolean threatSnapshotConfigured = false;
    public List<QuestThreatBlockData> threatBlocks = new ArrayList<>();
    // Rescue configuration: guard ids plus start and delivery points.
    public String rescueGuardNpcIds = "";
    public boolean rescueCoordsConfigured = false;
    public double rescueStartX = 0.0;
    public double rescueStartY = 0.0;
    public double rescueStartZ = 0.0;
    public double rescueDeliverX = 0.0;
    public double rescueDeliverY = 0.0;
    public double rescueDeliverZ = 0.0;
    /**
     * OpenDeliveryItemSettingsPacket sets this to true whenever it opens the delivery menu for the
     * quest, and swaps a null deliveryItems for an empty list.
     */
    public boolean hasDeliveryItems = false;
    public boolean deliveryItemsProvided = false;
    public List<RewardStackData> deliveryItems = new ArrayList<>();
    public int bringBackDeliverNpcId = 0;
    public boolean bringBackExchange = false;
    /**
     * OpenBringBackItemSettingsPacket replaces any of these four bring-back lists that is null
     * with an empty list before opening its menu.
     */
    public List<RewardStackData> bringBackItems = new ArrayList<>();
    public List<RewardStackData> bringBackDirectItems = new ArrayList<>();
    public List<RewardStackData> bringBackExchangeItems = new ArrayList<>();
    public List<RewardStackData> bringBackExchangeResultItems = new ArrayList<>();
    public int kidnapReinforcementCount = 1;

    /**
     * Leaves id at 0; the other constructor sets it.
     */
    public NpcQuest() {
    }

    public NpcQuest(int id) {
        this.id = id;
    }
}
