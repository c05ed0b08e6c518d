/*
 * Carries an NPC's mafia phrase and a fixed set of ten tribute stacks in both directions. On the
 * server, a sender allowed by canManageTrades has the settings applied to the NPC. If the NPC has
 * no owner, the sender becomes its owner first. The server then rebuilds a packet with fromNpc and
 * sends it to players tracking the NPC. On the client, the same packet updates the local NPC copy
 * through ClientScreenOpener.withClientNpc.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SyncMafiaSettingsPacket {
    private final int npcId;
    private final String phrase;
    /**
     * Holds exactly ten entries once the constructor finishes.
     */
    private final List<ItemStack> tributes;

    public SyncMafiaSettingsPacket(int npcId, String phrase, List<ItemStack> tributes) {
        this.npcId = npcId;
        this.phrase = phrase;
        this.tributes = new ArrayList<>();
        // Pads or truncates to ten. With 3 given stacks, entries 0 to 2 come from the list and 3
        // to 9 are ItemStack.f_41583_. With 12 given stacks, the last 2 are dropped.
        for (int i = 0; i < 10; i++) {
            ItemStack stack = i < tributes.size() ? tributes.get(i).m_41777_() : ItemStack.f_41583_;
            // m_41764_(1) is applied only where m_41619_ returns false. Other stacks are added
            // unchanged.
            if (!stack.m_41619_()) {
                stack.m_41764_(1);
            }
            this.tributes.add(stack);
        }
    }

    public static SyncMafiaSettingsPacket fromNpc(SteveNPC npc) {
        NonNullList<ItemStack> tributes = npc.copyMafiaTributes();
        return new SyncMafiaSettingsPacket(npc.m_19879_(), npc.getMafiaPhrase(), tributes);
    }

    public static void encode(SyncMafiaSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.m_130070_(msg.phrase);
        // Exactly ten stacks are always written with no count prefix, matching the fixed ten-read
        // loop in decode.
        for (ItemStack stack : msg.tributes) {
            buf.m_130055_(stack);
        }
    }

    public static SyncMafiaSettingsPacket decode(FriendlyByteBuf buf) {
        int npcId = buf.readInt();
        String phrase = buf.m_130277_();
        List<ItemStack> tributes = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            tributes.add(buf.m_130267_());
        }
        return new SyncMafiaSettingsPacket(npcId, phrase, tributes);
    }

    public static void handle(SyncMafiaSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                // A packet received on the server with no sender player is dropped.
                if (context.getSender() == null) {
                    return;
                }
                Entity entity = context.getSender().m_9236_().m_6815_(msg.npcId);
                if (entity instanceof SteveNPC npc && npc.canManageTrades(context.getSender())) {
                    // The first permitted player to save settings on an ownerless NPC becomes its
                    // owner. That player's m_20148_ value and profile name are used.
                    if (!npc.hasOwner()) {
                        npc.setOwner(context.getSender().m_20148_(), context.getSender().m_36316_().getName());
                    }
                    npc.setMafiaSettings(msg.phrase, msg.tributes);
                    // The broadcast is built from the NPC through fromNpc, so clients receive the
                    // values the NPC holds after setMafiaSettings.
                    PacketHandler.INSTANCE.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                            fromNpc(npc));
                }
            } else {
                // On the client, the received phrase and tributes are applied to the local NPC
                // with the given id.
                ClientScreenOpener.withClientNpc(msg.npcId, clientNpc ->
                        clientNpc.setMafiaSettings(msg.phrase, msg.tributes));
            }
        });
        context.setPacketHandled(true);
    }
}
