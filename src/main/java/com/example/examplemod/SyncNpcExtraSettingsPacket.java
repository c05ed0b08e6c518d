/*
 * Carries an NPC's movement style, wander range, time schedule, quest-only visibility and follow
 * settings between client and server in both directions. fromNpc takes a snapshot of an NPC, and
 * encode and decode must handle the fields in the same order, with the optional follow target UUID
 * preceded by a presence flag. On the server, handle finds the NPC in the sender's level, checks
 * canManageTrades, applies the settings through applyToNpc and sends a fresh snapshot to the
 * trackers and the sender. On the client it only applies the values to the local NPC if one is
 * found.
 */
package com.example.examplemod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Syncs extra NPC behaviour settings (movement style, wander range, daily schedule, visibility and
 * who the NPC follows).
 */
public class SyncNpcExtraSettingsPacket {

    /**
     * Entity network id used to look up the NPC on each side; fromNpc fills it from the NPC
     * itself.
     */
    private final int entityId;
    private final int movementStyle;
    private final int wanderRangeMode;
    private final boolean timeScheduleEnabled;
    /**
     * Sent as a full int and passed unchanged to applyExtraSettings, with no masking or range
     * check here.
     */
    private final int timeScheduleMask;
    private final boolean visibleOnlyWhenQuestActive;

    /**
     * When true and applied on the server, the sender replaces whatever follow target the packet
     * carries.
     */
    private final boolean followSelf;
    /**
     * May be null, so it is encoded behind a boolean presence flag.
     */
    private final java.util.UUID followTargetUuid;
    /**
     * Never null after construction, because a null name becomes an empty string.
     */
    private final String followTargetName;
    private final int followDistance;
    private final boolean followPaused;

    // Convenience constructor using default follow settings
    public SyncNpcExtraSettingsPacket(int entityId,
                                      int movementStyle,
                                      int wanderRangeMode,
                                      boolean timeScheduleEnabled,
                                      int timeScheduleMask,
                                      boolean visibleOnlyWhenQuestActive) {
        // Default follow settings are followSelf true, no target UUID, an empty name, distance 6
        // and not paused.
        this(entityId, movementStyle, wanderRangeMode, timeScheduleEnabled, timeScheduleMask,
                visibleOnlyWhenQuestActive,
                true, null, "", 6, false);
    }

    public SyncNpcExtraSettingsPacket(int entityId,
                                      int movementStyle,
                                      int wanderRangeMode,
                                      boolean timeScheduleEnabled,
                                      int timeScheduleMask,
                                      boolean visibleOnlyWhenQuestActive,
                                      boolean followSelf,
                                      java.util.UUID followTargetUuid,
                                      String followTargetName,
                                      int followDistance,
                                      boolean followPaused) {
        this.entityId = entityId;
        this.movementStyle = movementStyle;
        this.wanderRangeMode = wanderRangeMode;
        this.timeScheduleEnabled = timeScheduleEnabled;
        this.timeScheduleMask = timeScheduleMask;
        this.visibleOnlyWhenQuestActive = visibleOnlyWhenQuestActive;
        this.followSelf = followSelf;
        this.followTargetUuid = followTargetUuid;
        // Turning null into an empty string lets encode write the name with no null check.
        this.followTargetName = followTargetName == null ? "" : followTargetName;
        this.followDistance = followDistance;
        this.followPaused = followPaused;
    }

    public static SyncNpcExtraSettingsPacket fromNpc(SteveNPC npc) {
        return new SyncNpcExtraSettingsPacket(
                npc.m_19879_(),
                npc.getMovementStyle(),
                npc.getWanderRangeMode(),
                npc.isTimeScheduleEnabled(),
                npc.getTimeScheduleMask(),
                npc.isVisibleOnlyWhenQuestActive(),
                npc.isFollowSelf(),
                npc.getFollowTargetUuid(),
                npc.getFollowTargetName(),
                npc.getFollowDistance(),
                npc.isFollowPaused()
        );
    }

    public static void encode(SyncNpcExtraSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.movementStyle);
        buf.writeInt(msg.wanderRangeMode);
        buf.writeBoolean(msg.timeScheduleEnabled);
        buf.writeInt(msg.timeScheduleMask);
        buf.writeBoolean(msg.visibleOnlyWhenQuestActive);

        buf.writeBoolean(msg.followSelf);
        // decode reads this flag first and reads a UUID only when it is true, so dropping it would
        // shift every later field.
        buf.writeBoolean(msg.followTargetUuid != null);
        if (msg.followTargetUuid != null) {
            buf.m_130077_(msg.followTargetUuid);
        }
        // The name is always written, even when it is empty, so decode can always read it.
        buf.m_130070_(msg.followTargetName);
        buf.writeInt(msg.followDistance);
        buf.writeBoolean(msg.followPaused);
    }

    public static SyncNpcExtraSettingsPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        int movementStyle = buf.readInt();
        int wanderRangeMode = buf.readInt();
        boolean timeScheduleEnabled = buf.readBoolean();
        int timeScheduleMask = buf.readInt();
        boolean visibleOnlyWhenQuestActive = buf.readBoolean();
        boolean followSelf = buf.readBoolean();
        // The presence flag is read before the UUID to match the order encode uses.
        java.util.UUID followTargetUuid = buf.readBoolean() ? buf.m_130259_() : null;
        String followTargetName = buf.m_130277_();
        int followDistance = buf.readInt();
        boolean followPaused = buf.readBoolean();
        return new SyncNpcExtraSettingsPacket(entityId, movementStyle, wanderRangeMode, timeScheduleEnabled, timeScheduleMask, visibleOnlyWhenQuestActive,
                followSelf, followTargetUuid, followTargetName, followDistance, followPaused);
    }

    public static void handle(SyncNpcExtraSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                ServerPlayer sender = context.getSender();
                // Returns when the context has no sending player.
                if (sender == null) return;
                Entity entity = sender.m_9236_().m_6815_(msg.entityId);
                // Ignores unknown ids, entities that are not SteveNPC and senders who fail
                // canManageTrades, with no reply.
                if (!(entity instanceof SteveNPC npc) || !npc.canManageTrades(sender)) return;

                applyToNpc(npc, msg, sender);

                // The snapshot is taken after the apply step, so trackers get the values the NPC
                // now holds, including a follow target swapped in for the sender, not the raw
                // request.
                PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                        SyncNpcExtraSettingsPacket.fromNpc(npc)
                );
            } else {
                // The client passes a null sender, so followSelf keeps the UUID and name the
                // server already resolved.
                ClientScreenOpener.withClientNpc(msg.entityId, npc -> applyToNpc(npc, msg, null));
            }
        });

        // Marked handled right away; the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }

    private static void applyToNpc(SteveNPC npc, SyncNpcExtraSettingsPacket msg, ServerPlayer sender) {
        java.util.UUID targetUuid = msg.followTargetUuid;
        String targetName = msg.followTargetName;

        // If "follow myself" is selected, force the follow target to the sender.
        if (msg.followSelf && sender != null) {
            // For example, a request with followSelf true and a null UUID ends up stored with this
            // sender's UUID and name.
            targetUuid = sender.m_20148_();
            targetName = sender.m_36316_().getName();
        }

        npc.applyExtraSettings(
                msg.movementStyle,
                msg.wanderRangeMode,
                msg.timeScheduleEnabled,
                msg.timeScheduleMask,
                msg.visibleOnlyWhenQuestActive,
                msg.followSelf,
                targetUuid,
                targetName,
                msg.followDistance,
                msg.followPaused
        );
    }
}
