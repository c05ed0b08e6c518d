/*
 * Moves the economy table, a list of stacks each with an amountToNext value and a symbol, between
 * server and clients. A client-sent table is applied only for senders passing m_20310_(2); it is
 * then saved to EconomySavedData and rebroadcast to every player. A server-sent table replaces the
 * entries in ClientEconomyCache on the receiving client.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncEconomyPacket {
    private final List<EconomyEntry> entries;

    public SyncEconomyPacket(List<EconomyEntry> entries) {
        // Every construction, including the one in decode, passes entries through
        // EconomyMath.normalize, so both sides hold normalized lists.
        this.entries = EconomyMath.normalize(entries);
    }

    public static void encode(SyncEconomyPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entries.size());
        for (EconomyEntry entry : msg.entries) {
            buf.m_130055_(entry.stack());
            buf.writeInt(entry.amountToNext());
            // Symbols are written with a limit of 6, and decode reads them with the same limit.
            buf.m_130072_(entry.symbol(), 6);
        }
    }

    public static SyncEconomyPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<EconomyEntry> entries = new ArrayList<EconomyEntry>();
        for (int i = 0; i < size; i++) {
            entries.add(new EconomyEntry(buf.m_130267_(), buf.readInt(), buf.m_130136_(6)));
        }
        return new SyncEconomyPacket(entries);
    }

    public static void handle(final SyncEconomyPacket msg, Supplier<NetworkEvent.Context> ctx) {
        final NetworkEvent.Context context = ctx.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                ServerPlayer sender = context.getSender();
                if (sender == null) {
                    // With no sender, the packet came from the server, so only the local cache is
                    // updated.
                    ClientEconomyCache.setEntries(msg.entries);
                    return;
                }
                if (!sender.m_20310_(2)) {
                    return;
                }
                EconomySavedData data = EconomySavedData.get(sender.f_8924_);
                data.setEntries(msg.entries);
                // The broadcast uses data.copyEntries(), so clients receive what was stored after
                // setEntries rather than the packet's own list.
                PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new SyncEconomyPacket(data.copyEntries()));
            }
        });
        context.setPacketHandled(true);
    }
}
