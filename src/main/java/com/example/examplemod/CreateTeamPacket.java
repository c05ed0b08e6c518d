/*
 * Carries a team-creation request (name, colour and member names) from client to server. There the
 * handler passes it unchanged to TeamManager.createTeam for the sending player.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CreateTeamPacket {
    private final String teamName;
    private final List<String> memberNames;
    private final int colorRgb;

    public CreateTeamPacket(String teamName, List<String> memberNames) {
        // Without an explicit colour, the packet uses a fixed default RGB value.
        this(teamName, memberNames, 0x55CCFF);
    }

    public CreateTeamPacket(String teamName, List<String> memberNames, int colorRgb) {
        this.teamName = teamName == null ? "" : teamName;
        // The list is copied, so later changes to the caller's list do not alter the packet; null
        // becomes an empty list.
        this.memberNames = memberNames == null ? new ArrayList<>() : new ArrayList<>(memberNames);
        this.colorRgb = colorRgb;
    }

    /**
     * Wire order is name, colour, member count, then each name; decode must read in exactly this
     * order.
     */
    public static void encode(CreateTeamPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.teamName);
        buf.writeInt(msg.colorRgb);
        buf.m_130130_(msg.memberNames.size());
        for (String name : msg.memberNames) {
            // Null entries are sent as empty strings, so the count written always matches the
            // strings that follow.
            buf.m_130070_(name == null ? "" : name);
        }
    }

    public static CreateTeamPacket decode(FriendlyByteBuf buf) {
        String name = buf.m_130277_();
        int color = buf.readInt();
        int size = buf.m_130242_();
        List<String> members = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            members.add(buf.m_130277_());
        }
        return new CreateTeamPacket(name, members, color);
    }

    public static void handle(CreateTeamPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            TeamManager.createTeam(player, msg.teamName, msg.memberNames, msg.colorRgb);
        });
        context.setPacketHandled(true);
    }
}
