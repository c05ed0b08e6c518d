/*
 * Moves a banker NPC's rent settings in both directions with one packet type. From a client, the
 * server checks the target, stores the snapshot, resets all rent start times and rebroadcasts the
 * stored settings. On a client, the received snapshot is applied to the local copy of the NPC.
 * Which path runs depends only on whether the context has a sending player.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Banka kirasi ayarlarini sunucuya yazip tum izleyicilere yayinlar.
 */
public class SyncBankSettingsPacket {
    private final int npcId;
    private final BankRentSnapshot snapshot;

    public SyncBankSettingsPacket(int npcId, BankRentSnapshot snapshot) {
        this.npcId = npcId;
        // A null snapshot becomes the defaults, so encode can always delegate to the snapshot.
        this.snapshot = snapshot == null ? BankRentSnapshot.defaults() : snapshot;
    }

    public static void encode(SyncBankSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        msg.snapshot.encode(buf);
    }

    public static SyncBankSettingsPacket decode(FriendlyByteBuf buf) {
        return new SyncBankSettingsPacket(buf.readInt(), BankRentSnapshot.decode(buf));
    }

    public static void handle(final SyncBankSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        final NetworkEvent.Context context = ctx.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                ServerPlayer player = context.getSender();
                // A sender exists only for client-to-server packets; the else branch handles a
                // client receiving the server's broadcast.
                if (player != null) {
                    Level currentLevel = player.m_9236_();
                    if (!(currentLevel instanceof ServerLevel)) {
                        return;
                    }
                    ServerLevel level = (ServerLevel) currentLevel;
                    Entity entity = level.m_6815_(msg.npcId);
                    if (!(entity instanceof SteveNPC)) {
                        return;
                    }
                    final SteveNPC npc = (SteveNPC) entity;
                    // Only NPCs with class id bankaci, and only players that canManageTrades
                    // allows, may change the settings; any failed check drops the packet without a
                    // reply.
                    if (!"bankaci".equals(npc.getNpcClassId())) {
                        return;
                    }
                    if (!npc.canManageTrades(player)) {
                        return;
                    }
                    // With priceWandEconomy on and a non-empty currency, the currency must be one
                    // the server's economy data accepts; an empty currency skips this check.
                    if (msg.snapshot.priceWandEconomy() && !msg.snapshot.currency().m_41619_()) {
                        EconomySavedData economy = EconomySavedData.get(player.f_8924_);
                        if (!economy.isCurrency(msg.snapshot.currency())) {
                            return;
                        }
                    }

                    npc.setBankRentSnapshot(msg.snapshot);
                    // The first value is a day number: m_46468_() divided by the 24000 ticks of a
                    // Minecraft day, so 50000 gives 2.
                    npc.resetAllBankRentStarts(player.m_9236_().m_46468_() / 24000L, player.m_9236_().m_46467_());
                    // The broadcast carries the snapshot the NPC stores after setBankRentSnapshot,
                    // read back from the NPC, and goes to the players tracking it.
                    PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(new Supplier<SteveNPC>() {
                            @Override
                            public SteveNPC get() {
                                return npc;
                            }
                        }),
                        new SyncBankSettingsPacket(npc.m_19879_(), npc.getBankRentSnapshot())
                    );
                } else {
                    ClientScreenOpener.withClientNpc(msg.npcId, new java.util.function.Consumer<SteveNPC>() {
                        @Override
                        public void accept(SteveNPC clientNpc) {
                            clientNpc.setBankRentSnapshot(msg.snapshot);
                        }
                    });
                }
            }
        });
        context.setPacketHandled(true);
    }
}
