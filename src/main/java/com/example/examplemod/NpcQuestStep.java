/*
 * Holds the settings of a single quest step as public mutable fields, shaped like the matching
 * NpcQuest fields so a step can carry its own target, text, teleport point, tracking area, route,
 * block lists, rescue points, delivery and bring-back items. It has no name, description, reward
 * or quest-item fields; NpcQuest holds those for the quest as a whole.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

public class NpcQuestStep {
    /**
     * A step built with the no-argument constructor is of type "finish".
     */
    public String type = "finish";
    public int targetNpcId = 0;
    public String text = "";
    public int teleportNpcId = 0;
    public double teleportX = 0.0;
    public double teleportY = 0.0;
    public double teleportZ = 0.0;
    // Mirrors the tracking, follow and kidnap fields of NpcQuest.
    public boolean trackingAreaConfigured = false;
    public String trackingAreaMode = "";
    public int areaX1 = 0;
    public int areaY1 = 0;
    public int areaZ1 = 0;
    public int areaX2 = 0;
    public int areaY2 = 0;
    public int areaZ2 = 0;
    public boolean followRouteConfigured = false;
    public List<QuestRoutePointData> followRoutePoints = new ArrayList<>();
    public boolean robberyBlocksConfigured = false;
    public List<QuestRobberyBlockData> robberyBlocks = new ArrayList<>();
    public boolean threatSnapshotConfigured = false;
    public List<QuestThreatBlockData> threatBlocks = new ArrayList<>();
    public String rescueGuardNpcIds = "";
    public boolean rescueCoordsConfigured = false;
    public double rescueStartX = 0.0;
    public double rescueStartY = 0.0;
    public double rescueStartZ = 0.0;
    public double rescueDeliverX = 0.0;
    public double rescueDeliverY = 0.0;
    public double rescueDeliverZ = 0.0;
    public boolean hasDeliveryItems = false;
    public boolean deliveryItemsProvided = false;
    public List<RewardStackData> deliveryItems = new ArrayList<>();
    public int bringBackDeliverNpcId = 0;
    public boolean bringBackExchange = false;
    public List<RewardStackData> bringBackItems = new ArrayList<>();
    public List<RewardStackData> bringBackDirectItems = new ArrayList<>();
    public List<RewardStackData> bringBackExchangeItems = new ArrayList<>();
    public List<RewardStackData> bringBackExchangeResultItems = new ArrayList<>();
    /**
     * Defaults to 1, as in NpcQuest.
     */
    public int kidnapReinforcementCount = 1;

    public NpcQuestStep() {
    }

    public NpcQuestStep(String type) {
        // The type is stored as given, with no check against known types and no null check.
        this.type = type;
    }
}
