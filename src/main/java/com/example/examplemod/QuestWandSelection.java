/*
 * Holds the single client-side quest wand selection in static state, so only one NPC quest or step
 * is being edited at a time. begin records the owner and tracking mode, preloads any points
 * already saved on the quest or step, and announces the start. After that, leftClick adds route
 * points or area corners, shiftRightClickRemove takes them away again, and rightClickConfirm opens
 * the confirm screen once the selection is complete. The mode string picks one of three shapes: an
 * ordered point list for "follow", a block list for "robbery", or a two-corner area for every
 * other mode. cancel or clear returns everything to the inactive defaults.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class QuestWandSelection {
    /**
     * Zero means no owner, and hasActive treats zero as inactive, so clear resets this to zero.
     */
    private static int ownerEntityId;
    private static int ownerNpcId;
    private static int questId;
    /**
     * Minus one means the selection targets the quest-level setting rather than one of its steps.
     */
    private static int stepIndex = -1;
    private static String questName = "";
    private static String stepLabel = "";
    /**
     * Compared case-insensitively by the mode checks; null or blank input becomes "generic", which
     * selects two-corner area mode.
     */
    private static String trackingMode = "generic";

    /**
     * The two area corners: firstPos is set first and secondPos only while firstPos exists, so a
     * lone secondPos never results from clicks.
     */
    private static BlockPos firstPos;
    private static BlockPos secondPos;

    /**
     * Aktif takip adımına ait route noktaları.
     * "follow" için waypoint yolu, "robbery" için çalınacak blok listesi olarak kullanılır.
     */
    private static final List<BlockPos> routePoints = new ArrayList<>();

    private QuestWandSelection() {
    }

    public static void begin(SteveNPC npc, NpcQuest quest, String mode) {
        begin(npc, quest, -1, "", mode);
    }

    /**
     * Every field is overwritten and the point state is emptied before loading, so nothing leaks
     * over from a previous selection. trackingMode has to be assigned before
     * loadExistingSelection, because the loaders branch on isRouteMode and isPointListMode.
     */
    public static void begin(SteveNPC npc, NpcQuest quest, int selectedStepIndex, String selectedStepLabel, String mode) {
        ownerEntityId = npc.m_19879_();
        ownerNpcId = npc.getMattupolisNpcId();
        questId = quest.id;
        stepIndex = selectedStepIndex;
        questName = quest.name != null && !quest.name.isBlank() ? quest.name : net.minecraft.network.chat.Component.m_237115_("gui.examplemod.quests.unnamed").getString();
        stepLabel = selectedStepLabel == null ? "" : selectedStepLabel;
        trackingMode = mode == null || mode.isBlank() ? "generic" : mode;
        firstPos = null;
        secondPos = null;
        routePoints.clear();
        loadExistingSelection(quest, selectedStepIndex);

        if (isRouteMode()) {
            // The announced next index is one past the number of loaded points; with three saved
            // waypoints the player is told the next click adds number 4.
            int nextIndex = routePoints.size() + 1;
            String existing = routePoints.isEmpty() ? "" : Component.m_237110_("gui.examplemod.quest_wand.selection_loaded_route", new Object[]{routePoints.size()}).getString();
            message(Component.m_237110_("message.examplemod.quest_wand.begin_route", new Object[]{ownerNpcId, questId, stepSuffix(), existing, nextIndex}));
        } else if (isPointListMode()) {
            int nextIndex = routePoints.size() + 1;
            String existing = routePoints.isEmpty() ? "" : Component.m_237110_("gui.examplemod.quest_wand.selection_loaded_blocks", new Object[]{routePoints.size()}).getString();
            message(Component.m_237110_("message.examplemod.quest_wand.begin_robbery", new Object[]{ownerNpcId, questId, stepSuffix(), existing, nextIndex}));
        } else {
            // The area label is derived from the tracking mode, not from the stored step type.
            String existing = firstPos != null && secondPos != null ? Component.m_237115_("gui.examplemod.quest_wand.selection_loaded_area").getString() : "";
            String label = Component.m_237115_(areaLabelKey()).getString();
            message(Component.m_237110_("message.examplemod.quest_wand.begin_area", new Object[]{ownerNpcId, questId, stepSuffix(), label, trackingMode, existing}));
        }
    }

    private static String areaLabelKey() {
        if ("extinguish_fire".equalsIgnoreCase(trackingMode)) return "gui.examplemod.quest_wand.label_fire";
        if ("rescue".equalsIgnoreCase(trackingMode)) return "gui.examplemod.quest_wand.label_rescue";
        if ("kidnap".equalsIgnoreCase(trackingMode)) return "gui.examplemod.quest_wand.label_kidnap";
        if ("threat".equalsIgnoreCase(trackingMode)) return "gui.examplemod.quest_wand.label_threat";
        return "gui.examplemod.quest_wand.label_generic";
    }

    /**
     * A step index within range loads that step's saved data. A null step at that index loads
     * nothing and does not fall back to the quest. An index of -1 or an out-of-range index loads
     * the quest-level data instead.
     */
    private static void loadExistingSelection(NpcQuest quest, int selectedStepIndex) {
        if (quest == null) return;
        if (selectedStepIndex >= 0 && quest.steps != null && selectedStepIndex < quest.steps.size()) {
            NpcQuestStep step = quest.steps.get(selectedStepIndex);
            if (step == null) return;
            loadFromStep(step);
            return;
        }

        loadFromQuest(quest);
    }

    /**
     * Loads only the shape that matches the current mode. A route or robbery mode with a null list
     * loads nothing, because the area branch is reached only in area modes or when the list is
     * null. Area corners are loaded only when the area is flagged as configured.
     */
    private static void loadFromQuest(NpcQuest quest) {
        if (quest == null) return;
        if (isRouteMode() && quest.followRoutePoints != null) {
            for (QuestRoutePointData point : quest.followRoutePoints) {
                if (point != null) routePoints.add(point.toBlockPos());
            }
            return;
        }
        if (isPointListMode() && quest.robberyBlocks != null) {
            for (QuestRobberyBlockData block : quest.robberyBlocks) {
                if (block != null) routePoints.add(block.toBlockPos());
            }
            return;
        }
        if (quest.trackingAreaConfigured) {
            firstPos = new BlockPos(quest.areaX1, quest.areaY1, quest.areaZ1);
            secondPos = new BlockPos(quest.areaX2, quest.areaY2, quest.areaZ2);
        }
    }

    private static void loadFromStep(NpcQuestStep step) {
        if (step == null) return;
        if (isRouteMode() && step.followRoutePoints != null) {
            for (QuestRoutePointData point : step.followRoutePoints) {
                if (point != null) routePoints.add(point.toBlockPos());
            }
            return;
        }
        if (isPointListMode() && step.robberyBlocks != null) {
            for (QuestRobberyBlockData block : step.robberyBlocks) {
                if (block != null) routePoints.add(block.toBlockPos());
            }
            return;
        }
        if (step.trackingAreaConfigured) {
            firstPos = new BlockPos(step.areaX1, step.areaY1, step.areaZ1);
            secondPos = new BlockPos(step.areaX2, step.areaY2, step.areaZ2);
        }
    }

    public static boolean isRouteMode() {
        return "follow".equalsIgnoreCase(trackingMode);
    }

    public static boolean isPointListMode() {
        return "robbery".equalsIgnoreCase(trackingMode);
    }

    /**
     * Active needs both a nonzero owner entity id and a positive quest id, so a quest id of zero
     * or less never counts as active.
     */
    public static boolean hasActive() {
        return ownerEntityId != 0 && questId > 0;
    }

    /**
     * List modes are complete with at least one point, while area mode needs both corners.
     */
    public static boolean hasCompleteSelection() {
        if (!hasActive()) return false;
        if (isRouteMode() || isPointListMode()) return !routePoints.isEmpty();
        return firstPos != null && secondPos != null;
    }

    public static int ownerEntityId() { return ownerEntityId; }
    public static int ownerNpcId() { return ownerNpcId; }
    public static int questId() { return questId; }
    public static int stepIndex() { return stepIndex; }
    public static String questName() { return questName; }
    public static String stepLabel() { return stepLabel; }
    public static String trackingMode() { return trackingMode; }
    public static BlockPos firstPos() { return firstPos; }
    public static BlockPos secondPos() { return secondPos; }

    /**
     * Callers get a read-only view of the live list, so it reflects later clicks but cannot be
     * changed through it.
     */
    public static List<BlockPos> routePoints() {
        return Collections.unmodifiableList(routePoints);
    }

    /**
     * In the list modes a position already in the list is reported as a duplicate and not added
     * again, because the membership test uses position equality.
     */
    public static void leftClick(BlockPos pos) {
        if (!hasActive() || pos == null) return;
        if (isRouteMode()) {
            if (!routePoints.contains(pos)) {
                routePoints.add(pos.m_7949_());
                message(Component.m_237110_("message.examplemod.quest_wand.waypoint_added", new Object[]{routePoints.size(), pos.m_123344_()}));
            } else {
                message(Component.m_237110_("message.examplemod.quest_wand.waypoint_duplicate", new Object[]{pos.m_123344_()}));
            }
            return;
        }
        if (isPointListMode()) {
            if (!routePoints.contains(pos)) {
                routePoints.add(pos.m_7949_());
                message(Component.m_237110_("message.examplemod.quest_wand.robbery_block_added", new Object[]{routePoints.size(), pos.m_123344_()}));
            } else {
                message(Component.m_237110_("message.examplemod.quest_wand.robbery_duplicate", new Object[]{pos.m_123344_()}));
            }
            return;
        }
        // Area clicks cycle the corners. The first click sets corner 1, the second sets corner 2,
        // and a third click starts over with a new corner 1 and clears corner 2.
        if (firstPos != null && secondPos == null) {
            secondPos = pos.m_7949_();
            message(Component.m_237110_("message.examplemod.quest_wand.corner2_selected", new Object[]{pos.m_123344_()}));
        } else {
            firstPos = pos.m_7949_();
            secondPos = null;
            message(Component.m_237110_("message.examplemod.quest_wand.corner1_selected", new Object[]{pos.m_123344_()}));
        }
    }

    /**
     * Shift + sağ tık seçim editörüdür.
     * Takip/robbery için dokunduğun route noktasını, yoksa son noktayı siler.
     * Alan modunda dokunulan köşeyi, yoksa önce 2. köşeyi, sonra 1. köşeyi siler.
     */
    public static void shiftRightClickRemove(BlockPos pos) {
        if (!hasActive()) return;
        // The point matching pos is removed, wherever it sits in the list. If pos is null or
        // matches no point, the last point is removed instead.
        if (isRouteMode() || isPointListMode()) {
            String kind = Component.m_237115_(isRouteMode() ? "gui.examplemod.quest_wand.point_waypoint" : "gui.examplemod.quest_wand.point_robbery").getString();
            if (pos != null) {
                int existing = indexOf(routePoints, pos);
                if (existing >= 0) {
                    routePoints.remove(existing);
                    message(Component.m_237110_("message.examplemod.quest_wand.point_removed", new Object[]{kind, pos.m_123344_(), routePoints.size()}));
                    return;
                }
            }
            removeLastPoint(kind);
            return;
        }

        if (pos != null && secondPos != null && secondPos.equals(pos)) {
            secondPos = null;
            message(Component.m_237115_("message.examplemod.quest_wand.corner2_deleted"));
            return;
        }
        // Deleting corner 1 promotes corner 2 into its place, so a remaining single corner is
        // always firstPos.
        if (pos != null && firstPos != null && firstPos.equals(pos)) {
            firstPos = secondPos;
            secondPos = null;
            message(Component.m_237115_("message.examplemod.quest_wand.selected_corner_deleted"));
            return;
        }

        if (secondPos != null) {
            secondPos = null;
            message(Component.m_237115_("message.examplemod.quest_wand.last_corner_deleted"));
        } else if (firstPos != null) {
            firstPos = null;
            message(Component.m_237115_("message.examplemod.quest_wand.last_corner_deleted"));
        } else {
            message(Component.m_237115_("message.examplemod.quest_wand.nothing_to_delete"));
        }
    }

    /**
     * With an empty list only a notice is shown. Otherwise the tail point is dropped and the
     * message reports it along with the new count.
     */
    private static void removeLastPoint(String kind) {
        if (routePoints.isEmpty()) {
            message(Component.m_237110_("message.examplemod.quest_wand.no_point_to_delete", new Object[]{kind.toLowerCase(Locale.ROOT)}));
            return;
        }
        BlockPos removed = routePoints.remove(routePoints.size() - 1);
        message(Component.m_237110_("message.examplemod.quest_wand.last_point_removed", new Object[]{kind.toLowerCase(Locale.ROOT), removed.m_123344_(), routePoints.size()}));
    }

    /**
     * Linear search by equality that returns the first matching index, or -1 for a null list, a
     * null position, or no match.
     */
    private static int indexOf(List<BlockPos> points, BlockPos pos) {
        if (points == null || pos == null) return -1;
        for (int i = 0; i < points.size(); i++) {
            if (pos.equals(points.get(i))) return i;
        }
        return -1;
    }

    /**
     * Returns false only when no selection is active. An incomplete selection still returns true,
     * after telling the player which shape is missing.
     */
    public static boolean rightClickConfirm() {
        if (!hasActive()) return false;
        if (!hasCompleteSelection()) {
            message(Component.m_237115_(isRouteMode() ? "message.examplemod.quest_wand.need_route" : isPointListMode() ? "message.examplemod.quest_wand.need_robbery" : "message.examplemod.quest_wand.need_area"));
            return true;
        }
        Minecraft.m_91087_().m_91152_(new QuestWandAreaConfirmScreen());
        return true;
    }

    /**
     * The cancel notice is shown only when something was active, but the state is cleared in every
     * case.
     */
    public static void cancel() {
        if (hasActive()) message(Component.m_237115_("message.examplemod.quest_wand.tracking_cancelled"));
        clear();
    }

    public static void clear() {
        ownerEntityId = 0;
        ownerNpcId = 0;
        questId = 0;
        stepIndex = -1;
        questName = "";
        stepLabel = "";
        trackingMode = "generic";
        firstPos = null;
        secondPos = null;
        routePoints.clear();
    }

    /**
     * Returns an empty string for a blank label and otherwise " / label", so message text gains a
     * step part only when a label exists.
     */
    private static String stepSuffix() {
        return stepLabel == null || stepLabel.isBlank() ? "" : " / " + stepLabel;
    }

    public static void message(String text) {
        message(Component.m_237113_(text));
    }

    /**
     * Nothing is shown when the client's player field is null.
     */
    public static void message(net.minecraft.network.chat.Component component) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) mc.f_91074_.m_5661_(component, true);
    }
}
