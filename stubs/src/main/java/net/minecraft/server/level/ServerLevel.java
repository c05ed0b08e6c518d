// Part of the host stand-in (Minecraft 1.20.1 with Forge): the server's level, with its saved data.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    // Stand-in: the host's entity tracker, told of every entity added to or removed from this level.
    private EntityListener entityListener;

    /** Stand-in: what the host's tracker hears from the level. */
    public interface EntityListener {
        void added(Entity entity);

        void removed(Entity entity);
    }

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public void setEntityListener(EntityListener listener) {
        this.entityListener = listener;
    }

    /** setDayTime */
    public void m_8615_(long dayTime) {
        setDayTime(dayTime);
    }

    /** addFreshEntity: refused when an entity with the same UUID is already in the level. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        for (Entity present : entityList()) {
            if (present != entity && present.m_20148_().equals(entity.m_20148_())) return false;
        }
        if (!super.m_7967_(entity)) return false;
        if (entityListener != null) entityListener.added(entity);
        return true;
    }

    @Override
    public void entityRemoved(Entity entity) {
        if (entityListener != null) entityListener.removed(entity);
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return entitiesOfClass(ServerPlayer.class);
    }

    // Particles are not simulated; the answer is how many players are close enough (32 blocks) to have seen them.
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer player : m_6907_()) {
            if (player.m_20275_(x, y, z) < 32.0D * 32.0D) {
                seen++;
            }
        }
        return seen;
    }
}
