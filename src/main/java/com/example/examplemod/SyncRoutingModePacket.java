package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends routing options from a client to the server. The server writes them as RoutingMode,
 * RouteSpeed and RouteLoop into the tag of the stack from m_21205_, but only when that stack's
 * item is a MovementToolItem. The handler does not check direction and acts only when a sender is
 * present.
 */
public class SyncRoutingModePacket {
    private final boolean routingMode;
    private final float speed;
    private final boolean loop;

    public SyncRoutingModePacket(boolean routingMode, float speed, boolean loop) {
        this.routingMode = routingMode;
        this.speed = speed;
        this.loop = loop;
    }

    /**
     * Written as boolean, float, boolean; decode reads in the same order, so the two must change
     * together.
     */
    public static void encode(SyncRoutingModePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.routingMode);
        buf.writeFloat(msg.speed);
        buf.writeBoolean(msg.loop);
    }

    public static SyncRoutingModePacket decode(FriendlyByteBuf buf) {
        return new SyncRoutingModePacket(buf.readBoolean(), buf.readFloat(), buf.readBoolean());
    }

    public static void handle(SyncRoutingModePacket msg, java.util.function.Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sender, or when the stack's item is not a MovementToolItem, nothing is
            // written, yet the packet is still marked handled.
            if (player != null) {
                ItemStack stack = player.m_21205_();
                if (stack.m_41720_() instanceof MovementToolItem) {
                    stack.m_41784_().m_128379_("RoutingMode", msg.routingMode);
                    stack.m_41784_().m_128350_("RouteSpeed", msg.speed);
                    stack.m_41784_().m_128379_("RouteLoop", msg.loop);
                    // Turning routing off keeps any stored RoutePoints; only switching it on
                    // discards them.
                    if (msg.routingMode) {
                        // Entering routing mode: clear any existing points so the route starts fresh
                        stack.m_41784_().m_128473_("RoutePoints");
                    }
                    // Sync the changed stack back to the client
                    player.m_150109_().m_6596_();
                    player.f_36096_.m_38946_();
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
