// Part of the host stand-in (Minecraft 1.20.1 with Forge): the client's copy of the world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** putNonPlayerEntity / addPlayer: a copy sent by the server; one with the same id is replaced. */
    public void m_104739_(int id, Entity entity) {
        Entity old = m_6815_(id);
        if (old != null) {
            old.m_142687_(Entity.RemovalReason.DISCARDED);
            pruneRemoved();
        }
        m_7967_(entity);
    }

    /** removeEntity: the server removed it. */
    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity entity = m_6815_(id);
        if (entity != null) {
            entity.m_142687_(reason);
            pruneRemoved();
        }
    }
}
