/*
 * Carries one NPC entity id from client to server and opens that NPC's repair settings menu there.
 * encode and decode move the id as a single int, so both must stay in step. handle does its checks
 * inside the queued server task, and any failed check ends the task with no reply. The task needs
 * a sender and a SteveNPC whose class id is "madenci" or "farmer", and canManageTrades must pass.
 * One snapshot then feeds both the server menu and the client data.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class OpenMinerRepairSettingsPacket {

    private final int npcId;

    public OpenMinerRepairSettingsPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(OpenMinerRepairSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static OpenMinerRepairSettingsPacket decode(FriendlyByteBuf buf) {
        return new OpenMinerRepairSettingsPacket(buf.readInt());
    }

    public static void handle(OpenMinerRepairSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued instead of run inline, so the entity lookup and the menu opening
        // happen on the server's main thread rather than the network thread.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }

            Level level = sender.m_9236_();
            if (!(level instanceof ServerLevel serverLevel)) {
                return;
            }

            // Only miner and farmer NPCs have repair settings
            Entity entity = serverLevel.m_6815_(msg.npcId);
            if (!(entity instanceof SteveNPC npc)
                    || (!"madenci".equals(npc.getNpcClassId())
                    && !"farmer".equals(npc.getNpcClassId()))) {
                return;
            }

            if (!npc.canManageTrades(sender)) {
                return;
            }

            // The snapshot is taken once and captured by both the provider and the buffer writer,
            // so the server menu and the client copy start from identical values.
            MinerRepairSnapshot snapshot = npc.getMinerRepairSnapshot();
            MenuProvider provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("gui.examplemod.miner.repair_settings");
                }

                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
                    return new MinerRepairSettingsMenu(id, inventory, npc, snapshot);
                }
            };
            // The client builds its menu from this extra data, so it must read the entity id first
            // and the snapshot second, matching this order.
            NetworkHooks.openScreen(sender, provider, buf -> {
                buf.writeInt(npc.m_19879_());
                snapshot.encode(buf);
            });
        });
        // This is set outside the queued task, so the packet counts as handled even when a later
        // check rejects it.
        context.setPacketHandled(true);
    }
}
