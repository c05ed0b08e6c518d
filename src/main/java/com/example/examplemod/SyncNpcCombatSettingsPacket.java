/*
 * Carries three per-NPC combat toggles in both directions. A client sends it to ask the server for
 * a change. The server checks the sender and the NPC, applies the values, then echoes a fresh
 * packet built from the NPC's getters to the players tracking that NPC. Each client copies the
 * values it receives onto its local NPC. Requests that fail any check are dropped without reply.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Sync per-NPC combat behaviour toggles:
 * - auto swap weapons when hurt
 * - auto swap armor when hurt
 * - drop inventory on death
 */
public class SyncNpcCombatSettingsPacket {

    /**
     * Entity id read with m_19879_ in fromNpc and resolved again on the receiving side, through
     * m_6815_ on the server or withClientNpc on the client.
     */
    private final int npcId;
    private final boolean autoWeaponOnHurt;
    private final boolean autoArmorOnHurt;
    private final boolean dropInventoryOnDeath;

    public SyncNpcCombatSettingsPacket(int npcId, boolean autoWeaponOnHurt, boolean autoArmorOnHurt, boolean dropInventoryOnDeath) {
        this.npcId = npcId;
        this.autoWeaponOnHurt = autoWeaponOnHurt;
        this.autoArmorOnHurt = autoArmorOnHurt;
        this.dropInventoryOnDeath = dropInventoryOnDeath;
    }

    public static SyncNpcCombatSettingsPacket fromNpc(SteveNPC npc) {
        return new SyncNpcCombatSettingsPacket(
                npc.m_19879_(),
                npc.isAutoWeaponOnHurt(),
                npc.isAutoArmorOnHurt(),
                npc.isDropInventoryOnDeath()
        );
    }

    /**
     * Field order must match decode exactly: one int, then the three booleans in this sequence;
     * swapping two booleans would silently cross the toggles.
     */
    public static void encode(SyncNpcCombatSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.writeBoolean(msg.autoWeaponOnHurt);
        buf.writeBoolean(msg.autoArmorOnHurt);
        buf.writeBoolean(msg.dropInventoryOnDeath);
    }

    public static SyncNpcCombatSettingsPacket decode(FriendlyByteBuf buf) {
        return new SyncNpcCombatSettingsPacket(
                buf.readInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    public static void handle(SyncNpcCombatSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                ServerPlayer player = context.getSender();
                // A server-bound packet with no sender is ignored, as is one whose sender's level
                // is not a ServerLevel.
                if (player == null) return;
                if (!(player.m_9236_() instanceof ServerLevel level)) return;

                Entity e = level.m_6815_(msg.npcId);
                // Any other entity type, an unknown id, or a sender who fails canManageTrades
                // leaves the NPC unchanged and sends nothing back.
                if (e instanceof SteveNPC npc && npc.canManageTrades(player)) {
                    npc.setAutoWeaponOnHurt(msg.autoWeaponOnHurt);
                    npc.setAutoArmorOnHurt(msg.autoArmorOnHurt);
                    npc.setDropInventoryOnDeath(msg.dropInventoryOnDeath);

                    // The echo is built with fromNpc after the setters run, so clients receive
                    // what the NPC actually stored rather than the raw request values.
                    PacketHandler.INSTANCE.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            SyncNpcCombatSettingsPacket.fromNpc(npc)
                    );
                }
            } else {
                // On the client the values are applied as received, with no permission check.
                ClientScreenOpener.withClientNpc(msg.npcId, npc -> {
                    npc.setAutoWeaponOnHurt(msg.autoWeaponOnHurt);
                    npc.setAutoArmorOnHurt(msg.autoArmorOnHurt);
                    npc.setDropInventoryOnDeath(msg.dropInventoryOnDeath);
                });
            }
        });
        // Marked handled at once, while the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
