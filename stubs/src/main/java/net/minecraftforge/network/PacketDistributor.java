// Part of the host stand-in (Minecraft 1.20.1 with Forge): the ways to pick who receives a message.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** The given player. */
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, List::of);
    /** Every player tracking the entity (every player in its level), which includes the entity if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, PacketDistributor::trackingAndSelf);
    /** Every player on the server. */
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, v -> List.copyOf(server().m_6846_().m_11314_()));
    /** The server (from the client). */
    public static final PacketDistributor<Void> SERVER =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER, v -> List.of());

    private final NetworkDirection direction;
    private final Function<T, List<ServerPlayer>> recipients;

    private PacketDistributor(NetworkDirection direction, Function<T, List<ServerPlayer>> recipients) {
        this.direction = direction;
        this.recipients = recipients;
    }

    public PacketTarget with(Supplier<? extends T> input) {
        return new PacketTarget(direction, () -> recipients.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(direction, () -> recipients.apply(null));
    }

    private static MinecraftServer server() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("No server is running");
        }
        return server;
    }

    private static List<ServerPlayer> trackingAndSelf(Entity entity) {
        List<ServerPlayer> players = new ArrayList<>();
        // Forge asks the level's chunk source for the entity's trackers; here any player in the
        // same level counts.
        for (ServerPlayer player : server().m_6846_().m_11314_()) {
            if (player.m_9236_() == entity.m_9236_()) {
                players.add(player);
            }
        }
        return players;
    }

    /** A direction and the players a message goes to (resolved when it is sent). */
    public static final class PacketTarget {
        private final NetworkDirection direction;
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(NetworkDirection direction, Supplier<List<ServerPlayer>> players) {
            this.direction = direction;
            this.players = players;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
