/*
 * Start-up checks. A game is started in a temporary world, then the mod's instance and id, its
 * registered objects, message types, screen factories, renderers, key mappings, overlays and
 * top-level commands are checked against fixed values. A second test sets the economy ladder on
 * the server and checks that a joining player's client cache holds it.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Game;
import standin.ModLoader;

class ModStartTest {
    @TempDir
    Path world;

    @Test
    void theModLoadsFromItsStart() {
        Game game = Game.start(world);
        assertInstanceOf(ExampleMod.class, ModLoader.modInstance());
        assertEquals(ExampleMod.MODID, ModLoader.modId());
        // Each of these registrations must resolve to a non-null object once the game has started.
        for (Object registered : List.of(ExampleMod.ASA.get(), ExampleMod.FIYAT_ASASI.get(), ExampleMod.KASA.get(),
                ExampleMod.MARKET_RAFLARI_BLOCK.get(), ExampleMod.MARKET_SHELF_BLOCK_ENTITY.get(), ExampleMod.STEVE_NPC.get(),
                ExampleMod.TEAM_PRICE_MENU.get(), ExampleMod.EASY_NPCS_TAB.get())) {
            assertTrue(registered != null);
        }
        assertEquals("easynpcs:fiyat_asasi", ForgeRegistries.ITEMS.getKey(ExampleMod.FIYAT_ASASI.get()).toString());
        // These counts are fixed: adding or removing a message, a menu screen, a key mapping, an
        // overlay or a top-level command makes one of them fail until the number is updated.
        assertEquals(95, PacketHandler.INSTANCE.getMessageTypes().size());
        long screens = ForgeRegistries.MENU_TYPES.getValues().stream()
                .filter(type -> MenuScreens.getScreenFactory(type).isPresent()).count();
        assertEquals(10, screens);
        assertTrue(ModLoader.entityRenderers().containsKey(ExampleMod.STEVE_NPC.get()));
        assertTrue(ModLoader.blockEntityRenderers().containsKey(ExampleMod.MARKET_SHELF_BLOCK_ENTITY.get()));
        assertEquals(3, ModLoader.keyMappings().size());
        assertEquals(2, ModLoader.guiOverlays().size());
        List<String> commands = new ArrayList<>();
        // Top-level command names are collected from the root node's children and included in the
        // failure message, so a wrong count shows which commands exist.
        game.server().m_129892_().m_82094_().getRoot().getChildren().forEach(node -> commands.add(node.getName()));
        assertEquals(4, commands.size(), commands.toString());
        game.stop();
    }

    @Test
    void aPlayerWhoJoinsReceivesTheEconomyLadderTheServerHolds() {
        Game game = Game.start(world);
        // The ladder is set before the player joins, so what the client cache holds must have come
        // with the join.
        EconomySavedData.get(game.server()).setEntries(List.of(new EconomyEntry(new ItemStack(Items.f_42416_), 9, "I")));
        ServerPlayer player = game.join("Alex", false);
        List<EconomyEntry> ladder = ClientEconomyCache.copyEntries();
        assertTrue(ladder.get(0).stack().m_150930_(Items.f_42416_));
        assertEquals(9, ladder.get(0).amountToNext());
        assertEquals("I", ladder.get(0).symbol());
        assertTrue(game.client(player).f_91074_ != null);
        game.stop();
    }
}
