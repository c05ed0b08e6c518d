/*
 * Carries a block position and a list of names from client to server, where they become the
 * whitelist of the MarketShelfBlockEntity at that position. Unlike the offer packet, permission
 * here comes from the shelf's own canManage rather than a permission level. Requests that fail the
 * sender, distance, type or permission checks are dropped without reply.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server request to save the shelf whitelist.
 */
public class SyncShelfWhitelistPacket {

    private final BlockPos pos;
    private final List<String> names;

    public SyncShelfWhitelistPacket(BlockPos pos, List<String> names) {
        this.pos = pos;
        // Copies the list; null becomes an empty list. Duplicate names are kept as given, since a
        // list rather than a set is sent.
        this.names = names == null ? new ArrayList<>() : new ArrayList<>(names);
    }

    public static void encode(SyncShelfWhitelistPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        // An int count precedes the strings, and decode reads exactly that many.
        buf.writeInt(msg.names.size());
        for (String n : msg.names) {
            buf.m_130070_(n);
        }
    }

    public static SyncShelfWhitelistPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        int n = buf.readInt();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) names.add(buf.m_130277_());
        return new SyncShelfWhitelistPacket(pos, names);
    }

    public static void handle(SyncShelfWhitelistPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            // Same rule as the offer packet: skipped when the m_20275_ value to the block's centre
            // exceeds 64.
            if (sp.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64) return;

            BlockEntity be = sp.m_9236_().m_7702_(msg.pos);
            if (!(be instanceof MarketShelfBlockEntity shelf)) return;
            if (!shelf.canManage(sp)) return;

            // The decoded list is passed on without any filtering in this handler.
            shelf.setWhitelist(msg.names);
        });
        context.setPacketHandled(true);
    }
}
