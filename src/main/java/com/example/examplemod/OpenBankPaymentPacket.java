/*
 * Carries a bank rent prompt from the server to a client: an NPC id, a formatted amount and an
 * insufficient flag. encode and decode use the order int, string, boolean, and handle queues
 * ClientScreenOpener.openBankPaymentScreen with the three values.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OpenBankPaymentPacket {
    private final int npcId;
    private final String amount;
    private final boolean insufficient;

    public OpenBankPaymentPacket(int npcId, String amount, boolean insufficient) {
        this.npcId = npcId;
        // A null amount becomes "" so encode always has a string to write.
        this.amount = amount == null ? "" : amount;
        this.insufficient = insufficient;
    }

    public static void encode(OpenBankPaymentPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcId);
        buf.m_130070_(msg.amount);
        buf.writeBoolean(msg.insufficient);
    }

    public static OpenBankPaymentPacket decode(FriendlyByteBuf buf) {
        return new OpenBankPaymentPacket(buf.readInt(), buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(OpenBankPaymentPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientScreenOpener.openBankPaymentScreen(msg.npcId, msg.amount, msg.insufficient));
        ctx.get().setPacketHandled(true);
    }
}
