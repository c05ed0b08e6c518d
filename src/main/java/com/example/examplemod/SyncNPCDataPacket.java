/*
 * Carries an NPC's editable settings between client and server in both directions: name, health
 * and attack values, display, regen and respawn flags, behaviour and skin modes, skin value and
 * class id. fromNpc takes a snapshot of a SteveNPC, encode and decode move the fields in one fixed
 * order, and handle applies them through applyToNpc. On the server the change is applied only for
 * a sender that passes canManageTrades. After that, a fresh snapshot of the server NPC goes to the
 * clients tracking it.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncNPCDataPacket {
    /**
     * Length limit for skinValue used by both encode and decode, so the two sides must agree on
     * it.
     */
    private static final int MAX_SKIN_VALUE_LENGTH = 8192;
    /**
     * Bounds for maxHealth and attackDamage, passed to Mth.m_14036_ both when a snapshot is built
     * and when one is applied.
     */
    private static final float MIN_NPC_MAX_HEALTH = 1.0f;
    private static final float MAX_NPC_MAX_HEALTH = 400.0f;
    private static final float MIN_NPC_ATTACK_DAMAGE = 0.0f;
    private static final float MAX_NPC_ATTACK_DAMAGE = 100.0f;

    private final int entityId;
    private final String name;
    private final float maxHealth;
    private final float attackDamage;
    private final boolean showName;
    private final boolean showHealth;
    private final boolean regenEnabled;
    private final boolean respawnEnabled;
    private final int behaviorMode;
    private final int skinMode;
    private final String skinValue;
    private final String npcClassId;

    public SyncNPCDataPacket(int entityId, String name, float maxHealth, float attackDamage,
            boolean showName, boolean showHealth, boolean regenEnabled, boolean respawnEnabled,
            int behaviorMode, int skinMode, String skinValue, String npcClassId) {
        this.entityId = entityId;
        this.name = name;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.showName = showName;
        this.showHealth = showHealth;
        this.regenEnabled = regenEnabled;
        this.respawnEnabled = respawnEnabled;
        this.behaviorMode = behaviorMode;
        this.skinMode = skinMode;
        this.skinValue = skinValue;
        // Every instance, including each one built by decode, stores the class id as returned by
        // NpcClassRegistry.sanitize.
        this.npcClassId = NpcClassRegistry.sanitize(npcClassId);
    }

    public static SyncNPCDataPacket fromNpc(SteveNPC npc) {
        // Health and damage pass through the same Mth.m_14036_ call and constants as in applyToNpc
        // before they are stored in the packet.
        float hp = Mth.m_14036_(npc.m_21233_(), MIN_NPC_MAX_HEALTH, MAX_NPC_MAX_HEALTH);
        float dmg = Mth.m_14036_(npc.getConfiguredAttackDamage(), MIN_NPC_ATTACK_DAMAGE, MAX_NPC_ATTACK_DAMAGE);
        return new SyncNPCDataPacket(npc.m_19879_(), npc.getNpcName(), hp, dmg,
                npc.m_6052_(), npc.shouldShowHealthBar(), npc.isRegenEnabled(), npc.isRespawnEnabled(),
                npc.getBehaviorMode(), npc.getSkinMode(), npc.getSkinValue(), npc.getNpcClassId());
    }

    /**
     * The write order here must match the argument order read in decode, field for field, so
     * adding a field means changing both. A null skinValue goes on the wire as the empty string,
     * while name and npcClassId are written as they are.
     */
    public static void encode(SyncNPCDataPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.name);
        buf.writeFloat(msg.maxHealth);
        buf.writeFloat(msg.attackDamage);
        buf.writeBoolean(msg.showName);
        buf.writeBoolean(msg.showHealth);
        buf.writeBoolean(msg.regenEnabled);
        buf.writeBoolean(msg.respawnEnabled);
        buf.writeInt(msg.behaviorMode);
        buf.writeInt(msg.skinMode);
        buf.m_130072_(msg.skinValue == null ? "" : msg.skinValue, MAX_SKIN_VALUE_LENGTH);
        buf.m_130070_(msg.npcClassId);
    }

    /**
     * Reads in the order encode writes: id, name, two floats, four flags, two ints, skinValue up
     * to MAX_SKIN_VALUE_LENGTH, then class id. Java evaluates arguments left to right, which is
     * what lets this single expression read the buffer in sequence.
     */
    public static SyncNPCDataPacket decode(FriendlyByteBuf buf) {
        return new SyncNPCDataPacket(
                buf.readInt(), buf.m_130277_(), buf.readFloat(), buf.readFloat(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readInt(), buf.readInt(), buf.m_130136_(MAX_SKIN_VALUE_LENGTH), buf.m_130277_());
    }

    /**
     * Work is queued with enqueueWork instead of running inline, and setPacketHandled(true) is
     * called right after queueing, before that work runs and whatever it later does.
     */
    public static void handle(SyncNPCDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                // Looks up entityId in the sender's m_9236_() level. A missing id, an entity that
                // is not a SteveNPC, or a sender failing canManageTrades leaves the packet with no
                // effect and no reply.
                Entity entity = context.getSender().m_9236_().m_6815_(msg.entityId);
                if (entity instanceof SteveNPC npc && npc.canManageTrades(context.getSender())) {
                    applyToNpc(npc, msg);
                    // The broadcast is rebuilt from the server NPC after applying, not taken from
                    // the incoming msg, so tracking clients receive the values the server now
                    // holds.
                    PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc), fromNpc(npc));
                }
            } else {
                // On the client the update goes to the local NPC that withClientNpc finds for this
                // id.
                ClientScreenOpener.withClientNpc(msg.entityId, clientNpc -> applyToNpc(clientNpc, msg));
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Used on both sides: it copies each plain field straight to its setter, then writes the
     * bounded health and damage into the NPC's attributes.
     */
    private static void applyToNpc(SteveNPC npc, SyncNPCDataPacket msg) {
        float clampedMaxHealth = Mth.m_14036_(msg.maxHealth, MIN_NPC_MAX_HEALTH, MAX_NPC_MAX_HEALTH);
        float clampedAttackDamage = Mth.m_14036_(msg.attackDamage, MIN_NPC_ATTACK_DAMAGE, MAX_NPC_ATTACK_DAMAGE);

        npc.setNpcName(msg.name);
        npc.setShowName(msg.showName);
        npc.setShowHealthBar(msg.showHealth);
        npc.setRegenEnabled(msg.regenEnabled);
        npc.setRespawnEnabled(msg.respawnEnabled);
        npc.setBehaviorMode(msg.behaviorMode);
        npc.setSkinMode(msg.skinMode);
        npc.setSkinValue(msg.skinValue);
        npc.setNpcClassId(msg.npcClassId);

        // Each attribute is set only when m_21051_ returns one, so an NPC without it still gets
        // the plain fields and skips only this step.
        if (npc.m_21051_(Attributes.f_22276_) != null) {
            npc.m_21051_(Attributes.f_22276_).m_22100_(clampedMaxHealth);
        }
        if (npc.m_21051_(Attributes.f_22281_) != null) {
            npc.m_21051_(Attributes.f_22281_).m_22100_(clampedAttackDamage);
        }
        // Runs after the attribute update, so a value of m_21223_ above the new clampedMaxHealth
        // is passed down through m_21153_. Values at or below it are left alone.
        if (npc.m_21223_() > clampedMaxHealth) {
            npc.m_21153_(clampedMaxHealth);
        }
    }
}
