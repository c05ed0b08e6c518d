/*
 * Opens the repair menu of a miner or farmer NPC for the requesting player. The packet holds one
 * int, the NPC id; on the server work queue the handler needs a sender in a ServerLevel and a
 * SteveNPC whose class id is "madenci" or "farmer", and returns with no reply otherwise. When they
 * match it opens a MinerRepairMenu through NetworkHooks.openScreen.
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

public class OpenMinerRepairPacket {
    private final int npcId;

    public OpenMinerRepairPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(OpenMinerRepairPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static OpenMinerRepairPacket decode(FriendlyByteBuf buf) {
        return new OpenMinerRepairPacket(buf.readInt());
    }

    public static void handle(OpenMinerRepairPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Level playerLevel = player.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;
            Entity entity = level.m_6815_(msg.npcId);
            if (!(entity instanceof SteveNPC npc)) return;
            // There is no canManageTrades check, so any sender who names a matching NPC gets the
            // menu, unlike the settings packets.
            if (!("madenci".equals(npc.getNpcClassId()) || "farmer".equals(npc.getNpcClassId()))) return;

            MenuProvider provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("gui.examplemod.miner.repair_title");
                }

                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player opener) {
                    // The menu is built with the NPC itself and no quest id or snapshot.
                    return new MinerRepairMenu(id, inventory, npc);
                }
            };
            // The only extra data sent with the screen is the int from the NPC's m_19879_.
            NetworkHooks.openScreen(player, provider, buf -> buf.writeInt(npc.m_19879_()));
        });
        // Marked handled right after queuing, whichever way the checks go.
        context.setPacketHandled(true);
    }
}
