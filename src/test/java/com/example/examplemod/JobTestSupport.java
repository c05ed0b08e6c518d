package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

/** What the job tests share: spawning an NPC as a player does, and finding an entity's client copy. */
final class JobTestSupport {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private JobTestSupport() {
    }

    /** The player uses the asa item on the top of the ground block at (x, 63, z): the NPC that spawns above it. */
    static SteveNPC spawnNpc(Game game, ServerPlayer player, int x, int z) {
        // The NPCs present before the use are recorded so the new one can be told apart from them
        // afterwards.
        List<SteveNPC> before = npcs(game);
        ItemStack held = player.m_21205_().m_41777_();
        game.hold(player, new ItemStack(ExampleMod.ASA.get()));
        // The click hits the UP face of the block at y 63, so the NPC stands at y 64, as the spawn
        // test checks.
        game.useOnBlock(player, new BlockPos(x, 63, z), Direction.UP);
        // The stack held before is put back, so a caller keeps whatever it was holding across the
        // spawn.
        game.hold(player, held);
        for (SteveNPC npc : npcs(game)) {
            if (!before.contains(npc)) return npc;
        }
        // A use that spawns nothing fails here and names the position, not later with a null NPC.
        throw new AssertionError("no NPC spawned at " + x + ", " + z);
    }

    /** The player gives the NPC a class with the class wand, as shown in the class list (e.g. "Banker"). */
    static void setNpcClass(Game game, ServerPlayer player, SteveNPC npc, String className) {
        ItemStack held = player.m_21205_().m_41777_();
        game.hold(player, new ItemStack(ExampleMod.CLASS_WAND.get()));
        game.useOnEntity(player, npc);
        // Buttons are found by their labels in the order the wand screen shows them, so a changed
        // label or step breaks every test that sets a class.
        game.clickButton(player, "Selected:");
        game.clickButton(player, "v");
        game.clickButton(player, className);
        game.clickButton(player, "Save");
        game.hold(player, held);
    }

    /** The player's client sends this message of the mod, as one of its screens would (to set up what a job reads). */
    static void send(Game game, ServerPlayer from, Object message) {
        // The current client is swapped so the message goes out as this player's client, then
        // swapped back so later code sees the same client as before.
        Minecraft previous = Minecraft.m_91087_();
        Minecraft.setCurrent(game.client(from));
        PacketHandler.INSTANCE.sendToServer(message);
        Minecraft.setCurrent(previous);
        // Pumping after the swap back delivers the message, so the server has handled it when this
        // returns.
        game.pump();
    }

    /** Empties the static maps and lists of these classes: the mod keeps teams, votes, quest locks and client caches in
     *  static fields that outlive a game in one JVM, so a test can start as a fresh game would. */
    static void clearStaticState(Class<?>... types) throws ReflectiveOperationException {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                // Instance fields are skipped: there is no object to read them from.
                if (!Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                // Only the contents are cleared and the field is never reassigned, so final fields
                // are emptied too. An unmodifiable map or collection would throw here instead.
                if (field.get(null) instanceof Map<?, ?> map) map.clear();
                if (field.get(null) instanceof Collection<?> collection) collection.clear();
            }
        }
    }

    /** The server's ladder, set before anyone joins: copper -10-> iron -10-> gold, symbols c, s, g. */
    static void ladder(Game game) {
        // A player who joins receives the ladder the server holds at that moment, so entries set
        // after a join do not reach that client's cache.
        EconomySavedData.get(game.server()).setEntries(List.of(
                new EconomyEntry(new ItemStack(Items.f_151052_), 10, "c"),
                new EconomyEntry(new ItemStack(Items.f_42416_), 10, "s"),
                new EconomyEntry(new ItemStack(Items.f_42417_), 10, "g")));
    }

    /** Every NPC of the server's level. */
    static List<SteveNPC> npcs(Game game) {
        // This is a fresh list each call, so it does not follow later spawns or removals.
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
        // A client that does not track the entity, for example after a delete, fails here with the
        // entity named.
        assertNotNull(copy, "no client copy of " + serverEntity);
        return copy;
    }
}
