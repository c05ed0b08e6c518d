// Part of the host stand-in (Minecraft 1.20.1 with Forge): holds a mob's goals by priority; each tick stops, starts and ticks them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_25363_(Goal goal) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.m_26015_() == goal && wrapped.m_7620_()) wrapped.m_8041_();
        }
        availableGoals.removeIf(wrapped -> wrapped.m_26015_() == goal);
    }

    /**
     * Stops running goals that may not continue (or use a disabled control), frees their controls,
     * starts every goal that can use all its controls (taking them from lower-priority interruptible
     * goals) and may start, then ticks the running goals. The stand-in evaluates every tick.
     */
    public void m_25373_() {
        for (WrappedGoal goal : availableGoals) {
            if (goal.m_7620_() && (usesDisabled(goal) || !goal.m_8045_())) goal.m_8041_();
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        // Sorted by priority here; Minecraft walks goals in the order they were added.
        for (WrappedGoal goal : sortedGoals()) {
            if (!goal.m_7620_() && !usesDisabled(goal) && canReplaceAll(goal) && goal.m_8036_()) {
                for (Goal.Flag flag : goal.m_7684_()) {
                    WrappedGoal previous = lockedFlags.get(flag);
                    if (previous != null) previous.m_8041_();
                    lockedFlags.put(flag, goal);
                }
                goal.m_8056_();
            }
        }
        for (WrappedGoal goal : sortedGoals()) {
            if (goal.m_7620_()) goal.m_8037_();
        }
    }

    private List<WrappedGoal> sortedGoals() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
        return goals;
    }

    private boolean usesDisabled(WrappedGoal goal) {
        for (Goal.Flag flag : goal.m_7684_()) {
            if (disabledFlags.contains(flag)) return true;
        }
        return false;
    }

    private boolean canReplaceAll(WrappedGoal goal) {
        for (Goal.Flag flag : goal.m_7684_()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && !holder.m_26002_(goal)) return false;
        }
        return true;
    }

    public Set<WrappedGoal> m_148105_() { return availableGoals; }

    public Stream<WrappedGoal> m_25386_() { return availableGoals.stream().filter(WrappedGoal::m_7620_); }

    public void m_25355_(Goal.Flag flag) { disabledFlags.add(flag); }
    public void m_25374_(Goal.Flag flag) { disabledFlags.remove(flag); }

    public void m_25360_(Goal.Flag flag, boolean enabled) {
        if (enabled) m_25374_(flag); else m_25355_(flag);
    }
}
