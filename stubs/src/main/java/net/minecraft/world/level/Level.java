// Part of the host stand-in (Minecraft 1.20.1 with Forge): one world of one side: block states, block entities, entities, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class Level implements BlockGetter {
    public final boolean f_46443_;
    /** The flat world: solid ground at and below this height, air above. */
    public static final int GROUND_TOP = 63;
    // Block states that differ from the flat world, by position (air where ground was removed).
    protected final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    // Positions whose state or block entity the clients should be sent (sendBlockUpdated), in order.
    protected final Set<BlockPos> pendingBlockUpdates = new LinkedHashSet<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final int minBuildHeight = -64;
    private final int height = 384;
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean isClientSide) {
        this.f_46443_ = isClientSide;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    // A client level has no server; ServerLevel answers its own.
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public int m_151558_() {
        return minBuildHeight;
    }

    public int m_141937_() {
        return minBuildHeight + height;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /** Stand-in: sets the game time (loading a save, a client following its server). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** Stand-in: sets the day time (ServerLevel.m_8615_, a client following its server). */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Stand-in: one tick's worth of time. */
    public void advanceTime() {
        this.gameTime++;
        this.dayTime++;
    }

    // --- the flat world ---

    /** The state of the untouched flat world: bedrock at the bottom, stone, three dirt, grass on top, air above. */
    public BlockState flatState(BlockPos pos) {
        int y = pos.m_123342_();
        // The game gives void air outside the build height; this stub gives plain air there.
        if (y > GROUND_TOP || y < minBuildHeight) return Blocks.f_50016_.m_49966_();
        if (y == minBuildHeight) return Blocks.f_50752_.m_49966_();
        if (y == GROUND_TOP) return Blocks.f_50440_.m_49966_();
        if (y >= GROUND_TOP - 3) return Blocks.f_50493_.m_49966_();
        return Blocks.f_50069_.m_49966_();
    }

    /** Stand-in: the positions whose state differs from the flat world, with that state. */
    public Map<BlockPos, BlockState> changedBlocks() {
        return Collections.unmodifiableMap(blockStates);
    }

    /** Stand-in: every block entity of the level. */
    public Collection<BlockEntity> blockEntityList() {
        return Collections.unmodifiableCollection(new ArrayList<>(blockEntities.values()));
    }

    // --- blocks ---

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blockStates.get(pos);
        return state != null ? state : flatState(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    // Flag 2 sends the change to clients; the block entity is kept while the block stays the same.
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Unlike the game, flag 1 is ignored: there are no neighbour updates, no onPlace or
        // onRemove calls and no light changes; only flag 2 is read.
        pos = pos.m_7949_();
        if (pos.m_123342_() < m_151558_() || pos.m_123342_() >= m_141937_()) {
            return false;
        }
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        if (state == flatState(pos)) {
            blockStates.remove(pos);
        } else {
            blockStates.put(pos, state);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos);
            existing = null;
        }
        if (existing != null) {
            existing.m_155250_(state);
        } else if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.m_142194_(pos, state);
            if (created != null) {
                created.m_142339_(this);
                blockEntities.put(pos, created);
            }
        }
        if ((flags & 2) != 0) {
            m_7260_(pos, old, state, flags);
        }
        return true;
    }

    // Item drops are not simulated: with drop true the block is removed all the same.
    public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        if (m_8055_(pos).m_60795_()) {
            return false;
        }
        // The game puts the block's fluid here instead of air, so a waterlogged block leaves
        // water, and it plays the break effect; this stub always sets air.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (!f_46443_) {
            pendingBlockUpdates.add(pos.m_7949_());
        }
    }

    /** Stand-in: the positions sendBlockUpdated named since last time, in order; the list is emptied. */
    public List<BlockPos> takeBlockUpdates() {
        List<BlockPos> positions = new ArrayList<>(pendingBlockUpdates);
        pendingBlockUpdates.clear();
        return positions;
    }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_141937_() - 1; y >= m_151558_(); y--) {
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return m_151558_();
    }

    // --- entities ---

    public boolean m_7967_(Entity entity) {
        // The game refuses a second entity with the same UUID; this stub only refuses the very
        // same object.
        for (Entity present : entities) {
            if (present == entity) return false;
        }
        entities.add(entity);
        return true;
    }

    /** Stand-in: every entity of the level (players too), removed ones left out. */
    public List<Entity> entityList() {
        return entitiesOfClass(Entity.class);
    }

    /** Stand-in: called by Entity when it is removed while in this level. */
    public void entityRemoved(Entity entity) {
    }

    /** Stand-in: drops removed entities from the level (the level tick does it, as does a client for its copies). */
    public void pruneRemoved() {
        entities.removeIf(Entity::m_213877_);
    }

    @Nullable
    public Entity m_6815_(int id) {
        for (Entity entity : entities) {
            if (entity.m_19879_() == id && !entity.m_213877_()) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // The game's version leaves spectators out; this stub keeps them.
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<? extends Player> m_6907_() {
        return entitiesOfClass(Player.class);
    }

    protected <T extends Entity> List<T> entitiesOfClass(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.m_213877_()) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    // Spectators are left out; a negative distance means any distance.
    @Nullable
    public Player m_45930_(Entity entity, double distance) {
        Player nearest = null;
        double best = -1.0D;
        for (Player player : m_6907_()) {
            if (player.m_5833_()) {
                continue;
            }
            double d = player.m_20280_(entity);
            if ((distance < 0.0D || d < distance * distance) && (best < 0.0D || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }
}
