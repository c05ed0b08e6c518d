/*
 * Carries a block position and a list of shelf trade offers from client to server, which replaces
 * the offers of the MarketShelfBlockEntity at that position. Each offer travels as a compound tag
 * from ShelfTradeOffer.save and is rebuilt with ShelfTradeOffer.load. The handler applies the list
 * only after a distance check, a block-entity type check and a permission-level check; otherwise
 * it drops the request silently.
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
 * Client -> server request to save the shelf offer list.
 */
public class SyncShelfOffersPacket {

    private final BlockPos pos;
    private final List<ShelfTradeOffer> offers;

    public SyncShelfOffersPacket(BlockPos pos, List<ShelfTradeOffer> offers) {
        this.pos = pos;
        // Copies the list so the caller's later changes cannot alter the packet; null becomes an
        // empty list, which encodes as a count of 0.
        this.offers = offers == null ? new ArrayList<>() : new ArrayList<>(offers);
    }

    public static void encode(SyncShelfOffersPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        // The count is a plain int, and decode loops that many times reading one tag per offer, so
        // the two loops must stay in step.
        buf.writeInt(msg.offers.size());
        for (ShelfTradeOffer o : msg.offers) {
            buf.m_130079_(o.save());
        }
    }

    public static SyncShelfOffersPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        int n = buf.readInt();
        List<ShelfTradeOffer> offers = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            offers.add(ShelfTradeOffer.load(buf.m_130260_()));
        }
        return new SyncShelfOffersPacket(pos, offers);
    }

    public static void handle(SyncShelfOffersPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            // Requests are dropped when the value m_20275_ gives for the sender and the block's
            // centre (each coordinate plus 0.5) is above 64.
            if (sp.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64) return;

            BlockEntity be = sp.m_9236_().m_7702_(msg.pos);
            if (!(be instanceof MarketShelfBlockEntity shelf)) return;

            // Only admins/ops can edit shelf offers.
            if (!sp.m_20310_(2)) return;

            // setOffers also receives the EconomySavedData looked up from the sender's server.
            shelf.setOffers(msg.offers, com.example.examplemod.EconomySavedData.get(sp.f_8924_));
        });
        context.setPacketHandled(true);
    }
}
