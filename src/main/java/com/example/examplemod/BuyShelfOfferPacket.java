/*
 * Sends a block position and an offer index from client to server. The queued handler checks that
 * there is a sender, checks the m_20275_ value for the block centre, and checks the block entity
 * type before handing the index to MarketShelfBlockEntity.performTrade. Encode and decode must
 * keep the same field order: position first, then the int index.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: buys one offer directly from a market shelf the player stands near.
 */
public class BuyShelfOfferPacket {

    private final BlockPos pos;
    private final int offerIndex;

    public BuyShelfOfferPacket(BlockPos pos, int offerIndex) {
        this.pos = pos;
        this.offerIndex = offerIndex;
    }

    public static void encode(BuyShelfOfferPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.offerIndex);
    }

    public static BuyShelfOfferPacket decode(FriendlyByteBuf buf) {
        return new BuyShelfOfferPacket(buf.m_130135_(), buf.readInt());
    }

    public static void handle(BuyShelfOfferPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            // The +0.5 offsets target the centre of the block at pos; a result above 64 drops the
            // request with no reply.
            if (player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64) return;
            BlockEntity be = player.m_9236_().m_7702_(msg.pos);
            // Anything other than a MarketShelfBlockEntity at pos, including no block entity, ends
            // the work silently.
            if (!(be instanceof MarketShelfBlockEntity shelf)) return;
            shelf.performTrade(player, msg.offerIndex);
        });
        c.setPacketHandled(true);
    }
}
