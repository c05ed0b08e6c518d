// Part of the host stand-in (Minecraft 1.20.1 with Forge): the server's entity tracker: each entity's copy in every client, kept up to date.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData.DataValue;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

final class EntityTracker implements ServerLevel.EntityListener {
    private final Host host;
    private final Map<Entity, Tracked> tracked = new LinkedHashMap<>();

    EntityTracker(Host host) {
        this.host = host;
    }

    /** What the clients were last told about one server entity, and which players have its copy. */
    private static final class Tracked {
        final Entity entity;
        final Set<ServerPlayer> seenBy = Collections.newSetFromMap(new IdentityHashMap<>());
        final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
        Move lastMove;

        Tracked(Entity entity) {
            this.entity = entity;
            this.lastMove = Move.of(entity);
            if (entity instanceof LivingEntity living) {
                for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, living.m_6844_(slot).m_41777_());
            }
        }
    }

    @Override
    public void added(Entity entity) {
        Tracked t = new Tracked(entity);
        tracked.put(entity, t);
        // Every player gets a copy of every entity, however far away it is. The game pairs only
        // players within the entity type's tracking range and in loaded chunks.
        for (ServerPlayer player : host.players()) {
            if (player != entity) pair(t, player);
        }
    }

    @Override
    public void removed(Entity entity) {
        Tracked t = tracked.get(entity);
        if (t == null || t.entity != entity) return;
        tracked.remove(entity);
        // The clients drop their copy with the server's removal reason, whereas the game's remove
        // packet carries only ids and the client uses DISCARDED. No StopTracking event is posted
        // here, unlike in Forge.
        for (ServerPlayer player : t.seenBy) send(player, new RemoveEntity(entity.m_19879_(), entity.m_146911_()));
    }

    /** A player who just joined gets a copy of every entity already there. */
    void playerJoined(ServerPlayer player) {
        for (Tracked t : new ArrayList<>(tracked.values())) {
            if (t.entity != player && !t.entity.m_213877_() && !t.seenBy.contains(player)) pair(t, player);
        }
    }

    /**
     * Unlike in the game, the entity's startSeenByPlayer hook is not called before StartTracking.
     */
    private void pair(Tracked t, ServerPlayer player) {
        t.seenBy.add(player);
        send(player, AddEntity.of(t.entity));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, t.entity));
    }

    /** Sends what changed since last time: synched data, position and rotation, equipment. */
    void sendChanges() {
        for (Tracked t : new ArrayList<>(tracked.values())) {
            Entity entity = t.entity;
            if (entity.m_213877_()) continue;
            List<ServerPlayer> receivers = new ArrayList<>(t.seenBy);
            if (entity instanceof ServerPlayer self && host.hasClient(self)) receivers.add(self);
            List<DataValue<?>> data = entity.m_20088_().m_135378_();
            if (data != null && !data.isEmpty()) {
                for (ServerPlayer player : receivers) send(player, new EntityData(entity.m_19879_(), data));
            }
            Move move = Move.of(entity);
            if (!move.equals(t.lastMove)) {
                t.lastMove = move;
                // Moves also go to the player himself, whereas the game sends a player's position
                // changes only to the others who track him.
                for (ServerPlayer player : receivers) send(player, move);
            }
            if (entity instanceof LivingEntity living) {
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack now = living.m_6844_(slot);
                    if (ItemStack.m_41728_(t.equipment.get(slot), now)) continue;
                    t.equipment.put(slot, now.m_41777_());
                    for (ServerPlayer player : t.seenBy) send(player, new Equipment(entity.m_19879_(), slot, now.m_41777_()));
                }
            }
        }
    }

    private static void send(ServerPlayer player, Packet<?> packet) {
        if (player.f_8906_ != null) player.f_8906_.m_9829_(packet);
    }

    private static ClientLevel level(ClientGamePacketListener listener) {
        return ((ClientPacketListener) listener).minecraft().f_91073_;
    }

    private static List<DataValue<?>> copies(List<DataValue<?>> values) {
        List<DataValue<?>> out = new ArrayList<>(values.size());
        for (DataValue<?> v : values) out.add(copy(v));
        return out;
    }

    private static <T> DataValue<T> copy(DataValue<T> v) {
        return new DataValue<>(v.id(), v.serializer(), v.serializer().m_7020_(v.value()));
    }

    // ---- the packets (server to one client) ----

    /** A new entity: its type, id, UUID, position, rotation, synched data and equipment. */
    record AddEntity(EntityType<?> type, int id, UUID uuid, GameProfile profile, Move move, List<DataValue<?>> data,
            Map<EquipmentSlot, ItemStack> equipment) implements Packet<ClientGamePacketListener> {
        static AddEntity of(Entity e) {
            Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
            if (e instanceof LivingEntity living) {
                for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, living.m_6844_(slot).m_41777_());
            }
            GameProfile profile = e instanceof Player p ? p.m_36316_() : null;
            return new AddEntity(e.m_6095_(), e.m_19879_(), e.m_20148_(), profile, Move.of(e), e.m_20088_().packAll(), equipment);
        }

        @Override
        public void m_5797_(ClientGamePacketListener listener) {
            ClientLevel level = level(listener);
            Entity copy = profile != null ? new RemotePlayer(level, profile) : type.m_20615_(level);
            if (copy == null) return;
            copy.m_20234_(id);
            copy.m_20084_(uuid);
            copy.m_7678_(move.x, move.y, move.z, move.yRot, move.xRot);
            move.applyHeadAndBody(copy);
            copy.m_20088_().m_135356_(copies(data));
            if (copy instanceof LivingEntity living) {
                equipment.forEach((slot, stack) -> living.m_8061_(slot, stack.m_41777_()));
            }
            level.m_104739_(id, copy);
        }
    }

    /** Changed synched values. */
    record EntityData(int id, List<DataValue<?>> values) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener listener) {
            Entity copy = level(listener).m_6815_(id);
            if (copy != null) copy.m_20088_().m_135356_(copies(values));
        }
    }

    /** Position and rotation (head and body too); the previous position stays for interpolation. */
    record Move(int id, double x, double y, double z, float yRot, float xRot, float yHead, float yBody, boolean onGround)
            implements Packet<ClientGamePacketListener> {
        static Move of(Entity e) {
            float yBody = e instanceof LivingEntity living ? living.f_20883_ : 0.0F;
            return new Move(e.m_19879_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_(), e.m_6080_(), yBody,
                    e.m_20096_());
        }

        void applyHeadAndBody(Entity copy) {
            copy.m_5616_(yHead);
            if (copy instanceof LivingEntity living) living.f_20883_ = yBody;
            copy.m_6853_(onGround);
        }

        @Override
        public void m_5797_(ClientGamePacketListener listener) {
            Entity copy = level(listener).m_6815_(id);
            if (copy == null) return;
            // The copy jumps to the new place at once, whereas the game's client lerps toward it
            // over a few ticks.
            copy.m_6034_(x, y, z);
            copy.m_146922_(yRot);
            copy.m_146926_(xRot);
            applyHeadAndBody(copy);
        }
    }

    /** One equipment slot's stack. */
    record Equipment(int id, EquipmentSlot slot, ItemStack stack) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener listener) {
            if (level(listener).m_6815_(id) instanceof LivingEntity living) living.m_8061_(slot, stack.m_41777_());
        }
    }

    /** The entity is gone from the server. */
    record RemoveEntity(int id, Entity.RemovalReason reason) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener listener) {
            level(listener).m_171642_(id, reason == null ? Entity.RemovalReason.DISCARDED : reason);
        }
    }
}
