package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** What the job tests share: spawning an NPC as a player does, and finding an entity's client copy. */
final class JobTestSupport {
    private JobTestSupport() {
    }

    /** The player uses the asa item on the top of the ground block at (x, 63, z): the NPC that spawns above it. */
    static SteveNPC spawnNpc(Game game, ServerPlayer player, int x, int z) {
        List<SteveNPC> before = npcs(game);
        ItemStack held = player.m_21205_().m_41777_();
        game.hold(player, new ItemStack(ExampleMod.ASA.get()));
        game.useOnBlock(player, new BlockPos(x, 63, z), Direction.UP);
        game.hold(player, held);
        for (SteveNPC npc : npcs(game)) {
            if (!before.contains(npc)) return npc;
        }
        throw new AssertionError("no NPC spawned at " + x + ", " + z);
    }

    /** Every NPC of the server's level. */
    static List<SteveNPC> npcs(Game game) {
        List<SteveNPC> npcs = new ArrayList<>();
        for (Entity entity : game.level().entityList()) {
            if (entity instanceof SteveNPC npc) npcs.add(npc);
        }
        return npcs;
    }

    /** The copy of a server entity in this player's client. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T copy(Game game, ServerPlayer player, T serverEntity) {
        T copy = (T) game.clientCopy(player, serverEntity);
        assertNotNull(copy, "no client copy of " + serverEntity);
        return copy;
    }
}
