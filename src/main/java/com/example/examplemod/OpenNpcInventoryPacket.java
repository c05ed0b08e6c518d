/*
 * Client-to-server request to open an NPC's inventory menu, with the NPC named by its entity id
 * sent as one int. On the server, handle checks that a sender exists, that the id resolves to a
 * SteveNPC, and that canManageTrades allows the sender. It then opens SteveNPCInventoryMenu with a
 * title built from the NPC's name.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class OpenNpcInventoryPacket {
    private final int npcId;

    public OpenNpcInventoryPacket(int npcId) {
        this.npcId = npcId;
    }

    public static void encode(OpenNpcInventoryPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
    }

    public static OpenNpcInventoryPacket decode(FriendlyByteBuf buf) {
        return new OpenNpcInventoryPacket(buf.readInt());
    }

    public static void handle(OpenNpcInventoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The checks and the menu opening are queued to run on the server's main thread rather
        // than the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            Level level = p.m_9236_();
            if (!(level instanceof ServerLevel sl)) return;

            Entity e = sl.m_6815_(msg.npcId);
            if (!(e instanceof SteveNPC npc)) return;
            if (!npc.canManageTrades(p)) return;

            net.minecraft.world.MenuProvider provider = new net.minecraft.world.MenuProvider() {
                @Override
                public Component m_5446_() {
                    // The NPC name fills the argument of the translated title, so each NPC's
                    // inventory screen shows that NPC's own name.
                    return Component.m_237110_("gui.examplemod.inv.title", npc.getNpcName());
                }
                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
                    return new SteveNPCInventoryMenu(id, inv, npc);
                }
            };

            // Only the entity id is sent as extra screen data, so the client side must read
            // exactly one int to find the same NPC.
            net.minecraftforge.network.NetworkHooks.openScreen(p, provider, buf -> buf.writeInt(npc.m_19879_()));
        });
        // The packet is marked handled right away, and the early returns inside the queued task do
        // not change that.
        ctx.get().setPacketHandled(true);
    }
}
