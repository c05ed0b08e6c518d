/*
 * Client request to delete one team, delete all teams, or leave a team, sent as an action code
 * plus a leader UUID. Static factories build each kind. On the server the handler dispatches on
 * the code, then always sends the sender a fresh team list so the client view reflects the change.
 */
package com.example.examplemod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DeleteTeamPacket {
    private static final int DELETE_ONE = 0;
    private static final int DELETE_ALL = 1;
    private static final int LEAVE = 2;

    private final int action;
    private final UUID leaderUuid;

    private DeleteTeamPacket(int action, UUID leaderUuid) {
        this.action = action;
        this.leaderUuid = leaderUuid == null ? new UUID(0L, 0L) : leaderUuid;
    }

    public static DeleteTeamPacket deleteAll() {
        // The leader UUID plays no part in this action, but encode still writes one.
        return new DeleteTeamPacket(DELETE_ALL, new UUID(0L, 0L));
    }

    public static DeleteTeamPacket deleteOne(UUID leaderUuid) {
        return new DeleteTeamPacket(DELETE_ONE, leaderUuid);
    }

    public static DeleteTeamPacket leave(UUID leaderUuid) {
        return new DeleteTeamPacket(LEAVE, leaderUuid);
    }

    public static void encode(DeleteTeamPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.action);
        buf.m_130077_(msg.leaderUuid);
    }

    public static DeleteTeamPacket decode(FriendlyByteBuf buf) {
        // Arguments evaluate left to right, so the action code is read before the UUID, matching
        // encode.
        return new DeleteTeamPacket(buf.m_130242_(), buf.m_130259_());
    }

    public static void handle(DeleteTeamPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            if (msg.action == DELETE_ALL) {
                TeamManager.deleteAllTeams(player);
            } else if (msg.action == LEAVE) {
                TeamManager.leaveTeam(player, msg.leaderUuid);
            } else {
                TeamManager.deleteTeam(player, msg.leaderUuid);
            }
            TeamManager.sendTeamList(player);
        });
        context.setPacketHandled(true);
    }
}
