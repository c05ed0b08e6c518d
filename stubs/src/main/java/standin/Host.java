// Part of the host stand-in (Minecraft 1.20.1 with Forge): the running game: one server with its flat level, and a client per joined player.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkQueue;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class Host {
    /** More pump rounds than this means the two sides keep answering each other. */
    private static final int MAX_PUMP_ROUNDS = 10_000;

    private final Path worldDir;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final EntityTracker tracker;
    private final Map<ServerPlayer, ClientSide> clients = new IdentityHashMap<>();
    private final Map<String, Boolean> joined = new LinkedHashMap<>();
    private final Map<ServerPlayer, HostPackets.PlayerState> sentState = new IdentityHashMap<>();
    private boolean stopped;

    private Host(Path worldDir) {
        this.worldDir = worldDir;
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NetworkQueue.clear();
        Minecraft.setCurrent(null);
        this.server = new MinecraftServer();
        this.level = server.m_129783_();
        this.tracker = new EntityTracker(this);
        level.setEntityListener(tracker);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        WorldSave.load(this);
        ModLoader.registerCommands(server);
    }

    /** Loads the mod (once per JVM), then starts the server in this folder (loading what was saved there). */
    public static Host start(Path worldDir) {
        ModLoader.loadOnce();
        ModLoader.clientSetupOnce();
        return new Host(worldDir);
    }

    public MinecraftServer server() { return server; }

    public ServerLevel level() { return level; }

    public Path worldDir() { return worldDir; }

    /** The players on the server, in joining order. */
    public List<ServerPlayer> players() { return server.m_6846_().m_11314_(); }

    /** The names that joined and whether each is an operator (to join them again after a restart). */
    public Map<String, Boolean> joinedPlayers() { return new LinkedHashMap<>(joined); }

    // ---- joining ----

    /** Joins a player (or returns him if he is on already); his client comes up and becomes the current one. */
    public ServerPlayer join(String name, boolean operator) {
        checkRunning();
        ServerPlayer online = server.m_6846_().m_11255_(name);
        if (online != null) return online;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        ServerPlayer player = new ServerPlayer(server, level, profile);
        // A new player is placed at (0.5, GROUND_TOP + 1, 0.5) with zero rotation rather than at
        // the world's spawn point as in vanilla.
        player.m_7678_(0.5D, Level.GROUND_TOP + 1, 0.5D, 0.0F, 0.0F);
        player.m_6853_(true);
        if (operator) server.m_6846_().m_5749_(profile);
        joined.put(name, operator);
        WorldSave.loadPlayer(this, player);

        Minecraft minecraft = new Minecraft(worldDir.resolve("clients").resolve(name).toFile(), new ReloadableResourceManager());
        ClientLevel clientLevel = new ClientLevel();
        clientLevel.setGameTime(level.m_46467_());
        clientLevel.setDayTime(level.m_46468_());
        ClientPacketListener connection = new ClientPacketListener(minecraft, player);
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, profile, connection);
        localPlayer.m_20234_(player.m_19879_());
        localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        localPlayer.m_20088_().m_135356_(player.m_20088_().packAll());
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = localPlayer;
        clientLevel.m_7967_(localPlayer);
        ClientSide client = new ClientSide(player, minecraft, clientLevel, localPlayer, connection, new ArrayList<>());
        clients.put(player, client);
        Minecraft.setCurrent(minecraft);

        server.m_6846_().m_11261_(new Connection(), player);
        sendWorld(player);
        tracker.playerJoined(player);
        player.m_143399_(player.f_36095_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        pump();
        return player;
    }

    // What a client gets with its chunks: the blocks that differ from the flat world and each block entity's update tag.
    private void sendWorld(ServerPlayer player) {
        // The real server sends a joining client whole chunk packets. Here the client gets one
        // block update per position that differs from the flat world, plus each block entity's
        // update tag.
        level.changedBlocks().forEach((pos, state) -> player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, state)));
        for (BlockEntity blockEntity : level.blockEntityList()) {
            player.f_8906_.m_9829_(new HostPackets.BlockEntityTag(blockEntity.m_58899_(), blockEntity.m_5995_()));
        }
    }

    // ---- clients ----

    public ClientSide client(ServerPlayer player) {
        ClientSide client = clients.get(player);
        if (client == null) throw new IllegalArgumentException("No client for " + player);
        return client;
    }

    boolean hasClient(ServerPlayer player) { return clients.containsKey(player); }

    /** The client that is current (its Minecraft is Minecraft.m_91087_()), or null. */
    public ClientSide current() {
        Minecraft minecraft = Minecraft.m_91087_();
        for (ClientSide client : clients.values()) {
            if (client.minecraft() == minecraft) return client;
        }
        return null;
    }

    /** Makes this player's client the current one and returns it. */
    public ClientSide makeCurrent(ServerPlayer player) {
        ClientSide client = client(player);
        Minecraft.setCurrent(client.minecraft());
        return client;
    }

    // Runs the action with this player's client current, then makes the previous one current again.
    private void withClient(ServerPlayer player, Runnable action) {
        ClientSide client = clients.get(player);
        if (client == null) return;
        Minecraft previous = Minecraft.m_91087_();
        Minecraft.setCurrent(client.minecraft());
        try {
            action.run();
        } finally {
            Minecraft.setCurrent(previous);
        }
    }

    // ---- the network ----

    /** Delivers every waiting message and change, both ways, until nothing is waiting. */
    public void pump() {
        checkRunning();
        for (int round = 0; ; round++) {
            if (round > MAX_PUMP_ROUNDS) throw new IllegalStateException("The network does not settle");
            sendChanges();
            if (NetworkQueue.isEmpty()) break;
            NetworkQueue.Packet packet;
            while ((packet = NetworkQueue.poll()) != null) deliver(packet);
            for (ClientSide client : new ArrayList<>(clients.values())) withClient(client.serverPlayer(), client.minecraft()::runAllTasks);
        }
    }

    // What the server sends on its own: menu contents, entity changes, block updates, the player's game mode and held slot.
    private void sendChanges() {
        for (ServerPlayer player : players()) {
            player.f_36095_.m_38946_();
            if (player.f_36096_ != player.f_36095_) player.f_36096_.m_38946_();
            HostPackets.PlayerState state = HostPackets.PlayerState.of(player);
            if (!state.equals(sentState.get(player))) {
                sentState.put(player, state);
                player.f_8906_.m_9829_(state);
            }
        }
        tracker.sendChanges();
        for (BlockPos pos : level.takeBlockUpdates()) {
            BlockEntity blockEntity = level.m_7702_(pos);
            Packet<ClientGamePacketListener> data = blockEntity == null ? null : blockEntity.m_58483_();
            for (ServerPlayer player : players()) {
                // Every player gets every block update, whatever the distance. The real server
                // sends block changes only to players that have that chunk loaded.
                player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, level.m_8055_(pos)));
                if (data != null) player.f_8906_.m_9829_(data);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(NetworkQueue.Packet packet) {
        if (packet instanceof SimpleChannel.Payload payload) {
            if (payload.direction() == NetworkDirection.PLAY_TO_CLIENT) {
                ClientSide client = client(payload.player());
                withClient(payload.player(), () -> client.received().add(payload.channel().receive(payload.buf(),
                        new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, Runnable::run))));
            } else {
                ServerPlayer sender = payload.player();
                if (sender == null) throw new IllegalStateException("A message was sent to the server with no current client");
                if (sender.m_213877_() && !players().contains(sender)) return;
                payload.channel().receive(payload.buf(), new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender, Runnable::run));
            }
        } else if (packet instanceof ServerGamePacketListenerImpl.ToClient toClient) {
            withClient(toClient.player(), () -> ((Packet<ClientGamePacketListener>) toClient.packet()).m_5797_(client(toClient.player()).connection()));
        } else if (packet instanceof ClientPacketListener.ToServer toServer) {
            if (toServer.player().f_8906_ != null) ((Packet<ServerGamePacketListener>) toServer.packet()).m_5797_(toServer.player().f_8906_);
        } else if (packet instanceof PlayMessages.OpenContainer open) {
            withClient(open.player(), () -> openContainer(client(open.player()), open));
        } else {
            throw new IllegalStateException("Unknown packet " + packet);
        }
    }

    // The client builds its menu from the type and the extra data, then opens the screen registered for the type.
    private static void openContainer(ClientSide client, PlayMessages.OpenContainer open) {
        LocalPlayer player = client.player();
        AbstractContainerMenu menu = open.type().create(open.windowId(), player.m_150109_(), open.additionalData());
        MenuScreens.getScreenFactory(open.type()).ifPresentOrElse(factory -> {
            Screen screen = (Screen) cast(factory).m_96214_(menu, player.m_150109_(), open.name());
            player.f_36096_ = menu;
            client.minecraft().m_91152_(screen);
        }, () -> {
            throw new IllegalStateException("No screen registered for menu type " + open.type());
        });
    }

    @SuppressWarnings("unchecked")
    private static MenuScreens.ScreenConstructor<AbstractContainerMenu, ?> cast(MenuScreens.ScreenConstructor<?, ?> factory) {
        return (MenuScreens.ScreenConstructor<AbstractContainerMenu, ?>) factory;
    }

    // ---- ticks ----

    /** Ticks the server and every client n times, pumping after each tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            checkRunning();
            tickServer();
            for (ClientSide client : new ArrayList<>(clients.values())) tickClient(client);
            pump();
        }
    }

    private void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
        level.advanceTime();
        // Every entity in the level ticks on each server tick. No check is made for loaded or
        // ticking chunks.
        for (Entity entity : level.entityList()) {
            if (entity instanceof Player || entity.m_213877_()) continue;
            if (entity instanceof Mob mob) mob.m_6043_();
            if (!entity.m_213877_()) entity.m_8119_();
        }
        level.pruneRemoved();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        for (ServerPlayer player : new ArrayList<>(players())) {
            if (!player.m_213877_()) player.m_8119_();
        }
        level.pruneRemoved();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    /** One tick of this player's client (as in tick, without the server). */
    public void tickClient(ServerPlayer player) {
        tickClient(client(player));
    }

    private void tickClient(ClientSide client) {
        withClient(client.serverPlayer(), () -> {
            ClientLevel clientLevel = client.level();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            // The client's clock is copied from the server on every client tick. Vanilla instead
            // sends a time packet every 20 server ticks.
            clientLevel.setGameTime(level.m_46467_());
            clientLevel.setDayTime(level.m_46468_());
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, clientLevel));
            for (Entity entity : clientLevel.entityList()) {
                if (!entity.m_213877_()) entity.m_8119_();
            }
            clientLevel.pruneRemoved();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, clientLevel));
            Screen screen = client.minecraft().f_91080_;
            if (screen != null) screen.m_86600_();
            client.minecraft().runAllTasks();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        });
    }

    // ---- stopping ----

    /** Stops the server: its clients go away and nothing more is delivered. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        NetworkQueue.clear();
        clients.clear();
        Minecraft.setCurrent(null);
        ServerLifecycleHooks.handleServerStopped(server);
    }

    private void checkRunning() {
        if (stopped) throw new IllegalStateException("The server has stopped");
    }
}
