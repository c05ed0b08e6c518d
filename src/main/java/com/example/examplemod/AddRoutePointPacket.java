/*
 * Client-to-server message that carries one block position and appends it as an X/Y/Z compound to
 * the "RoutePoints" list on the sender's main-hand MovementToolItem. The server ignores it unless
 * the sender exists, holds that item and the stack's "RoutingMode" flag is true. encode and decode
 * write and read only the position, so the two must stay symmetric.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class AddRoutePointPacket {
    private final BlockPos pos;

    public AddRoutePointPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(AddRoutePointPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
    }

    public static AddRoutePointPacket decode(FriendlyByteBuf buf) {
        return new AddRoutePointPacket(buf.m_130135_());
    }

    public static void handle(AddRoutePointPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The edit is queued as work on the server thread; the packet is marked handled straight
        // away, whether or not the guards below pass.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack stack = player.m_21205_();
            if (!(stack.m_41720_() instanceof MovementToolItem)) return;

            CompoundTag tag = stack.m_41784_();
            if (!tag.m_128471_("RoutingMode")) return;

            // Type 10 asks for a list of compound entries; the list is put back under the same key
            // afterwards, so it is stored on the tag even if it was not present before.
            ListTag routeList = tag.m_128437_("RoutePoints", 10);
            CompoundTag point = new CompoundTag();
            point.m_128405_("X", msg.pos.m_123341_());
            point.m_128405_("Y", msg.pos.m_123342_());
            point.m_128405_("Z", msg.pos.m_123343_());
            routeList.add(point);
            tag.m_128365_("RoutePoints", routeList);

            // The stack was edited in place, so the inventory and the player's open container
            // (f_36096_) are notified only after the new point is in the tag.
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        });
        ctx.get().setPacketHandled(true);
    }
}
