/*
 * Drives the market features from start to finish through a scripted game. An operator sets the
 * currency ladder with the FIYAT_ASASI item, and shelves get trade offers. Players add price tags
 * to a static ShoppingCart, and a market worker NPC standing by a KASA register checks that cart
 * out. Each test starts a fresh Game in the JUnit temp directory and stops it, and some restart it
 * to check what was saved to disk. ShoppingCart and ClientEconomyCache live on across the one JVM,
 * so tests clear them before use. The helpers at the end place a shelf, stock it, aim at a price
 * tag and set up a cashier.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Game;

class EconomyJobsTest {
    /**
     * JUnit gives each test a new directory, so every Game.start begins with an empty world and no
     * saved ladder, shelf or NPC can leak from one test into another.
     */
    @TempDir
    Path world;

    // ---- the currency ladder ----

    @Test
    void anOperatorSetsTheLadderWithThePriceWandAndEveryoneGetsIt() {
        Game game = Game.start(world);
        // The second argument to join is true for the player who must be allowed to edit prices;
        // the other joins with false and only receives the synced result.
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bob = game.join("Bob", false);
        game.hold(alex, new ItemStack(ExampleMod.FIYAT_ASASI.get()));
        game.give(alex, new ItemStack(Items.f_151052_));
        game.give(alex, new ItemStack(Items.f_42416_));
        game.useInAir(alex);
        Screen screen = game.screen(alex);
        assertInstanceOf(EconomyScreen.class, screen);
        // The ladder screen is a 260 by 190 panel centred in the window, so clicks are given from
        // its top-left corner: tier slots start 14 across and 38 down and lie 24 apart, and the
        // extra 9 lands inside a slot rather than on its edge.
        int left = (screen.f_96543_ - 260) / 2, top = (screen.f_96544_ - 190) / 2;
        // clickItem picks the stack up from the inventory so that the following click drops it
        // into a tier slot; the order of these two pairs decides which item is tier 1.
        game.clickItem(alex, Items.f_151052_, 0);
        game.clickAt(alex, left + 14 + 9, top + 38 + 9, 0);       // tier 1
        game.clickItem(alex, Items.f_42416_, 0);
        game.clickAt(alex, left + 14 + 24 + 9, top + 38 + 9, 0);  // tier 2
        game.type(alex, 0, "10"); // typed before the names screen: kept on coming back
        game.clickButton(alex, "Currency Names");
        game.type(alex, 0, "c");
        game.type(alex, 1, "s");
        // The first Save leaves the names screen and returns to the ladder screen; the second
        // saves the ladder and closes it, which the null check confirms.
        game.clickButton(alex, "Save");
        game.clickButton(alex, "Save");
        assertNull(game.screen(alex));

        // copyEntries reads what the server kept, so these checks do not depend on the client
        // screen's state.
        List<EconomyEntry> saved = EconomySavedData.get(game.server()).copyEntries();
        assertTrue(saved.get(0).stack().m_150930_(Items.f_151052_));
        assertEquals(10, saved.get(0).amountToNext());
        assertEquals("c", saved.get(0).symbol());
        assertTrue(saved.get(1).stack().m_150930_(Items.f_42416_));
        // With 10 lower units per step, 12 base units split into 1 of tier 2 and 2 of tier 1,
        // giving 1s2c.
        assertEquals("1s2c", EconomyMath.formatBase(saved, 12));
        // The player without permission must have been sent the ladder exactly twice, which
        // catches both a missing and a repeated sync.
        assertEquals(2, game.host().client(bob).received().stream().filter(m -> m instanceof SyncEconomyPacket).count());

        // restart reloads the world from disk, so a player joining afterwards can only see the
        // ladder if it was saved and synced again.
        game = game.restart();
        ClientEconomyCache.setEntries(List.of()); // the cache is static in this one JVM
        game.join("Cem", false);
        assertEquals("1s2c", ClientEconomyCache.formatBase(12));
        game.stop();
    }

    @Test
    void aPlayerWithoutPermissionGetsNoScreenAndHisPacketChangesNothing() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer bob = game.join("Bob", false);
        game.hold(bob, new ItemStack(ExampleMod.FIYAT_ASASI.get()));
        // A player joined without permission gets no screen from the wand, and the empty
        // SyncEconomyPacket he sends directly must leave the ladder from JobTestSupport.ladder as
        // it was, still starting with Items.f_151052_.
        game.useInAir(bob);
        assertNull(game.screen(bob));
        JobTestSupport.send(game, bob, new SyncEconomyPacket(List.of()));
        assertTrue(EconomySavedData.get(game.server()).copyEntries().get(0).stack().m_150930_(Items.f_151052_));
        game.stop();
    }

    @Test
    void pricesAreShownByTierSymbolsOrAsAPlainNumber() {
        Game game = Game.start(world);
        // Each tier is worth 10 of the one below, so the base values are 1, 10 and 100. For 123
        // the named top tier takes 1 (100), the unnamed middle tier is passed over, and the
        // remaining 23 all falls to the bottom tier instead of being split as 2 and 3.
        List<EconomyEntry> ladder = List.of(
                new EconomyEntry(new ItemStack(Items.f_151052_), 10, "c"),
                new EconomyEntry(new ItemStack(Items.f_42416_), 10, ""),
                new EconomyEntry(new ItemStack(Items.f_42417_), 10, "g"));
        assertEquals("1g23c", EconomyMath.formatBase(ladder, 123));                  // the unnamed tier is skipped
        // Zero is written as 0, not as an empty string.
        assertEquals("0", EconomyMath.formatBase(ladder, 0));
        // format first turns 30 of the middle tier into 300 base units, which the top tier shows
        // as 3g.
        assertEquals("3g", EconomyMath.format(ladder, new ItemStack(Items.f_42416_), 30));
        // When the tier symbols are numbers, the expected text is just the base amount, 123, with
        // no symbols attached.
        List<EconomyEntry> numeric = List.of(new EconomyEntry(new ItemStack(Items.f_151052_), 10, "1"),
                new EconomyEntry(new ItemStack(Items.f_42416_), 10, "10"));
        assertEquals("123", EconomyMath.formatBase(numeric, 123));
        assertEquals(0L, EconomyMath.baseValue(ladder, new ItemStack(Items.f_42415_), 5));  // no currency
        // A stack is matched with its tags, so the top tier's item with an extra tag counts as a
        // different item and is worth 0.
        ItemStack named = new ItemStack(Items.f_42417_);
        named.m_41784_().m_128359_("Mark", "x");
        assertEquals(0L, EconomyMath.baseValue(ladder, named, 1));                 // other tags, other item
        // Each step is Integer.MAX_VALUE, so 64 of the top tier is about 64 times (2^31 - 1)^2,
        // roughly 2^68 and beyond a long; the test expects the value to stop at Long.MAX_VALUE
        // rather than wrap to a negative number.
        List<EconomyEntry> steep = List.of(new EconomyEntry(new ItemStack(Items.f_151052_), Integer.MAX_VALUE, "c"),
                new EconomyEntry(new ItemStack(Items.f_42416_), Integer.MAX_VALUE, "s"),
                new EconomyEntry(new ItemStack(Items.f_42417_), Integer.MAX_VALUE, "g"));
        assertEquals(Long.MAX_VALUE, EconomyMath.baseValue(steep, new ItemStack(Items.f_42417_), 64));
        game.stop();
    }

    @Test
    void changeIsGreedyInFullStacksUpToTheSlotsGivenAndTheRestIsDropped() {
        Game game = Game.start(world);
        List<EconomyEntry> ladder = List.of(
                new EconomyEntry(new ItemStack(Items.f_151052_), 10, "c"),
                new EconomyEntry(new ItemStack(Items.f_42416_), 10, "s"),
                new EconomyEntry(new ItemStack(Items.f_42417_), 10, "g"));
        // 6523 base units at tier values 1, 10 and 100 are 65 top, 2 middle and 3 bottom items.
        // Greedy change takes the largest tier first, and 65 top items become a full stack of 64
        // plus 1, so four stacks fit in the 10 slots.
        List<ItemStack> change = EconomyMath.makeChange(ladder, 6523, 10);
        assertEquals(List.of("64 gold_ingot", "1 gold_ingot", "2 iron_ingot", "3 copper_ingot"),
                change.stream().map(ItemStack::toString).toList());
        // With only 2 slots the first two stacks are returned, and the remaining 23 base units are
        // not paid out.
        assertEquals(List.of("64 gold_ingot", "1 gold_ingot"),
                EconomyMath.makeChange(ladder, 6523, 2).stream().map(ItemStack::toString).toList());
        // Zero owed gives no stacks at all.
        assertTrue(EconomyMath.makeChange(ladder, 0, 10).isEmpty());
        game.stop();
    }

    // ---- shelves and the cash register ----

    @Test
    void aShelfFillsTwoBlocksOwnedByItsPlacerAndBreaksAsOneAndTheRegisterFacesThePlayer() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        BlockPos shelfPos = placeShelf(game, alex);
        // placeShelf puts the lower half at (0, 64, 3). The state at its m_7494_ position must be
        // the UPPER half on the server and the shelf block on the client too, so the second half
        // reaches clients.
        assertEquals(DoubleBlockHalf.UPPER, game.level().m_8055_(shelfPos.m_7494_()).m_61143_(MarketShelvesBlock.HALF));
        assertTrue(game.clientLevel(alex).m_8055_(shelfPos.m_7494_()).m_60713_(ExampleMod.MARKET_RAFLARI_BLOCK.get()));
        MarketShelfBlockEntity shelf = (MarketShelfBlockEntity) game.level().m_7702_(shelfPos);
        // canManage is true for the player who placed the shelf and false for another player with
        // no whitelist entry.
        assertTrue(shelf.canManage(alex));
        assertTrue(!shelf.canManage(game.join("Bob", false)));
        // Breaking the upper half must clear the lower one as well, on both the server and the
        // client.
        game.breakBlock(alex, shelfPos.m_7494_());
        assertTrue(game.level().m_8055_(shelfPos).m_60795_());
        assertTrue(game.clientLevel(alex).m_8055_(shelfPos).m_60795_());

        game.hold(alex, new ItemStack(ExampleMod.KASA.get()));
        // The register is placed on top of (2, 63, 3), so it stands at (2, 64, 3).
        game.placeBlock(alex, new BlockPos(2, 63, 3), Direction.UP);
        BlockState kasa = game.level().m_8055_(new BlockPos(2, 64, 3));
        assertTrue(kasa.m_60713_(ExampleMod.KASA_BLOCK.get()));
        assertEquals(Direction.NORTH, kasa.m_61143_(MarketFurnitureBlock.f_54117_)); // Alex looks south, at it
        game.stop();
    }

    // ---- shelf offers ----

    @Test
    void anOperatorSetsShelfOffersWithThePriceWandAndTheShelfShowsThem() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        BlockPos shelfPos = placeShelf(game, alex);
        game.hold(alex, new ItemStack(ExampleMod.FIYAT_ASASI.get()));
        game.give(alex, new ItemStack(Items.f_42416_));
        game.give(alex, new ItemStack(Items.f_42415_));
        // Using the wand on the shelf's upper half from the north opens the offer editor instead
        // of the ladder screen.
        game.useOnBlock(alex, shelfPos.m_7494_(), Direction.NORTH);
        Screen screen = game.screen(alex);
        assertInstanceOf(ShelfEditScreen.class, screen);
        // The edit panel is 230 high and centred vertically, but its x positions are absolute.
        // Offer 1's cost slot is at x 28, its result slot 70 further right, and both are 46 below
        // the panel top.
        int top = (screen.f_96544_ - 230) / 2;
        game.clickItem(alex, Items.f_42416_, 0);
        game.clickAt(alex, 28 + 9, top + 46 + 9, 0);        // offer 1: cost
        game.clickItem(alex, Items.f_42415_, 0);
        game.clickAt(alex, 28 + 70 + 9, top + 46 + 9, 0);   // offer 1: result
        // Field 0 is the cost count and field 1 the result count, as the costCount 2 and
        // resultCount 3 checks show.
        game.type(alex, 0, "2");
        game.type(alex, 1, "3");
        game.clickButton(alex, "Save");
        assertNull(game.screen(alex));

        ShelfTradeOffer offer = ((MarketShelfBlockEntity) game.level().m_7702_(shelfPos)).getOffer(0);
        assertTrue(offer.cost().m_150930_(Items.f_42416_) && offer.result().m_150930_(Items.f_42415_));
        assertEquals(2, offer.costCount());
        assertEquals(3, offer.resultCount());
        // The client copy of the block entity must already carry the new offer, so saving also
        // syncs to the player.
        assertEquals(3, clientShelf(game, alex, shelfPos).getOffer(0).resultCount());
        List<String> drawn = game.render(alex);
        // The shelf's rendering shows the result's name and the cost in ladder symbols, here 2 of
        // the middle tier as 2s.
        assertTrue(drawn.contains("Diamond") && drawn.contains("2s"), drawn.toString());
        game = game.restart();
        // After the restart the offer comes back from disk with the same counts.
        assertEquals(3, ((MarketShelfBlockEntity) game.level().m_7702_(shelfPos)).getOffer(0).resultCount());
        game.stop();
    }

    @Test
    void theServerKeepsOnlyCurrencyCostsAndOnlyAnOperatorsEdits() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        BlockPos shelfPos = placeShelf(game, alex);
        ServerPlayer bob = game.join("Bob", false);
        // Offer 0 costs Items.f_42415_, which is no ladder tier, while offer 1 costs
        // Items.f_42416_, which is one.
        List<ShelfTradeOffer> offers = List.of(
                new ShelfTradeOffer(new ItemStack(Items.f_42415_), new ItemStack(Items.f_42616_), 1, 1),
                new ShelfTradeOffer(new ItemStack(Items.f_42416_), new ItemStack(Items.f_42616_), 1, 1));
        JobTestSupport.send(game, bob, new SyncShelfOffersPacket(shelfPos, offers)); // no operator
        MarketShelfBlockEntity shelf = (MarketShelfBlockEntity) game.level().m_7702_(shelfPos);
        // Nothing from the refused packet reached the shelf: offer 1 still has no result.
        assertTrue(shelf.getOffer(1).result().m_41619_());
        JobTestSupport.send(game, alex, new SyncShelfOffersPacket(shelfPos, offers));
        // From an operator the packet is taken, but offer 0's non-currency cost is emptied while
        // its result is kept, and offer 1 is stored whole.
        assertTrue(shelf.getOffer(0).cost().m_41619_() && shelf.getOffer(0).result().m_150930_(Items.f_42616_));
        assertTrue(shelf.getOffer(1).isConfigured());
        game.stop();
    }

    // ---- the cart ----

    @Test
    void aPriceTagGoesIntoTheCartAnEmptyTagSaysSoAndTheBKeyShowsAndClearsIt() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", false);
        BlockPos shelfPos = stockedShelf(game, alex);
        ShoppingCart.clear(); // the cart is static in this one JVM
        // tag aims at slot 0's price tag. Using it twice adds two cart lines, so the cart does not
        // merge repeats.
        game.useOnBlock(alex, tag(shelfPos, 0));
        game.useOnBlock(alex, tag(shelfPos, 0));
        assertEquals(2, ShoppingCart.entries().size());
        List<String> hud = game.render(alex);
        // Each line is 3 of the result for 2s, so the cart shown on screen totals 4s.
        assertTrue(hud.contains("Diamond x3") && hud.contains("4s"), hud.toString());
        // Slot 1 holds no offer, so the player only gets a message and the cart keeps its two
        // lines.
        game.useOnBlock(alex, tag(shelfPos, 1));
        assertEquals(List.of("This slot is empty."), game.actionBar(alex));
        assertEquals(2, ShoppingCart.entries().size());

        // 66 is the GLFW key code of B.
        game.pressKey(alex, 66);
        assertInstanceOf(CartScreen.class, game.screen(alex));
        game.clickButton(alex, "Clear Cart");
        assertTrue(game.render(alex).contains("Your cart is empty."));
        assertTrue(ShoppingCart.entries().isEmpty());
        game.closeScreen(alex);
        game.pressKey(alex, 66);
        assertNull(game.screen(alex)); // an empty cart opens nothing
        game.stop();
    }

    // ---- checkout ----

    @Test
    void theCashierTakesThePaymentAndGivesTheGoodsAndTheChange() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC cashier = cashier(game, alex);
        BlockPos shelfPos = stockedShelf(game, alex);
        ShoppingCart.clear();
        game.useOnBlock(alex, tag(shelfPos, 0));
        // One top-tier item is worth 100 base units, against a cart total of 2 middle-tier items,
        // or 20 units.
        game.give(alex, new ItemStack(Items.f_42417_));
        game.useOnEntity(alex, cashier);
        Screen screen = game.screen(alex);
        assertInstanceOf(CashierCheckoutScreen.class, screen);
        // The checkout panel is 214 high and centred vertically; payment slot 1 is at x 18 + 15
        // and 72 below the panel top.
        int top = (screen.f_96544_ - 214) / 2;
        game.clickItem(alex, Items.f_42417_, 0);
        game.clickAt(alex, 18 + 15 + 9, top + 72 + 9, 0);   // payment slot 1
        // 100 paid minus 20 owed leaves 80, which is 8 of the middle tier, shown as 8s.
        assertTrue(game.render(alex).contains("Change: 8s"));
        game.clickButton(alex, "Pay");
        assertNull(game.screen(alex));
        // After Pay the payment item is gone, the 3 result items and 8 change items are in the
        // inventory, and the cart is emptied.
        assertEquals(0, count(alex, Items.f_42417_));
        assertEquals(3, count(alex, Items.f_42415_));
        assertEquals(8, count(alex, Items.f_42416_));
        assertTrue(ShoppingCart.entries().isEmpty());
        game.stop();
    }

    @Test
    void withTooLittlePaymentPayDoesNothing() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC cashier = cashier(game, alex);
        ShoppingCart.clear();
        // The line goes into the cart directly at BlockPos.f_121853_ and costs 2 of
        // Items.f_42416_, but only one is paid.
        ShoppingCart.add(BlockPos.f_121853_, new ShelfTradeOffer(new ItemStack(Items.f_42416_), new ItemStack(Items.f_42415_), 2, 3));
        game.give(alex, new ItemStack(Items.f_42416_));
        game.useOnEntity(alex, cashier);
        Screen screen = game.screen(alex);
        game.clickItem(alex, Items.f_42416_, 0);
        game.clickAt(alex, 18 + 15 + 9, (screen.f_96544_ - 214) / 2 + 72 + 9, 0);
        game.clickButton(alex, "Pay");
        // The screen stays open and nothing changes hands: the single payment item is still held,
        // no result item arrived, and the cart line remains.
        assertInstanceOf(CashierCheckoutScreen.class, game.screen(alex));
        assertEquals(1, count(alex, Items.f_42416_));
        assertEquals(0, count(alex, Items.f_42415_));
        assertEquals(1, ShoppingCart.entries().size());
        game.stop();
    }

    @Test
    void aCartLineIsSoldOnlyWhileItsShelfStillOffersItAtThatPrice() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC cashier = cashier(game, alex);
        BlockPos shelfPos = stockedShelf(game, alex);
        ShoppingCart.clear();
        game.useOnBlock(alex, tag(shelfPos, 0));
        // the owner raises the price of the 3 diamonds from 2 iron to 2 gold after they went into the cart
        ((MarketShelfBlockEntity) game.level().m_7702_(shelfPos)).setOffers(List.of(
                new ShelfTradeOffer(new ItemStack(Items.f_42417_), new ItemStack(Items.f_42415_), 2, 3)));
        // The cart line still asks for 2 of Items.f_42416_, or 20 base units, so one top-tier item
        // covers it at the cart's price; the sale can only be refused because the shelf now asks
        // for something else.
        game.give(alex, new ItemStack(Items.f_42417_));
        game.useOnEntity(alex, cashier);
        game.clickItem(alex, Items.f_42417_, 0);
        game.clickAt(alex, 18 + 15 + 9, (game.screen(alex).f_96544_ - 214) / 2 + 72 + 9, 0);
        game.clickButton(alex, "Pay");
        // The payment item is kept and no result item is handed out.
        assertEquals(1, count(alex, Items.f_42417_));
        assertEquals(0, count(alex, Items.f_42415_));
        game.stop();
    }

    @Test
    void aMarketWorkerAwayFromARegisterOnlyTalks() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC worker = JobTestSupport.spawnNpc(game, alex, 0, 3);
        JobTestSupport.setNpcClass(game, alex, worker, "Market Worker");
        game.hold(alex, new ItemStack(ExampleMod.KASA.get()));
        game.placeBlock(alex, new BlockPos(5, 63, 3), Direction.UP); // 5 blocks away
        game.hold(alex, ItemStack.f_41583_);
        game.useOnEntity(alex, worker);
        // With an empty hand the worker only opens its talk screen, because the register is too
        // far away for checkout.
        assertInstanceOf(NPCTalkScreen.class, game.screen(alex));
        game.stop();
    }

    @Test
    void theServerRefusesACheckoutThatDoesNotAddUp() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", false);
        BlockPos shelfPos = stockedShelf(game, alex);
        // The player owns exactly one top-tier item. The line claims 3 result items for 2 of
        // Items.f_42416_ from the stocked shelf.
        game.give(alex, new ItemStack(Items.f_42417_));
        List<CheckoutCartPacket.Line> lines = List.of(new CheckoutCartPacket.Line(
                new ItemStack(Items.f_42415_), 3, new ItemStack(Items.f_42416_), 2, shelfPos));
        // a client that sends what its screen would not: one gold paid twice, then no currency
        JobTestSupport.send(game, alex, new CheckoutCartPacket(lines, List.of(new ItemStack(Items.f_42417_), new ItemStack(Items.f_42417_))));
        JobTestSupport.send(game, alex, new CheckoutCartPacket(lines, List.of(new ItemStack(Items.f_42415_, 64))));
        // Both packets were refused: the single top-tier item is still there and none of the 3
        // result items was given.
        assertEquals(1, count(alex, Items.f_42417_));
        assertEquals(0, count(alex, Items.f_42415_));
        game.stop();
    }

    // ---- the shelf's own screen ----

    @Test
    void aClickBesideThePriceTagsOpensTheShelfScreenWhereTheOwnerSetsTheWhitelist() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", false);
        BlockPos shelfPos = stockedShelf(game, alex);
        ServerPlayer bob = game.join("Bob", false);
        // Using the lower half from the east misses the price tags on the north face, so the
        // shelf's trade screen opens.
        game.useOnBlock(alex, shelfPos, Direction.EAST);
        assertInstanceOf(ShelfTradeScreen.class, game.screen(alex));
        ShoppingCart.clear();
        game.clickButton(alex, "Add to Cart");
        assertEquals(1, ShoppingCart.entries().size());
        // The * button opens the settings screen, offered here because this player placed the
        // shelf.
        game.clickButton(alex, "*");
        game.clickButton(alex, "Whitelist");
        game.type(alex, 0, "Bob");
        // The typed name is added with + and the list is saved, and the screen stays on the
        // settings page.
        game.clickButton(alex, "+");
        game.clickButton(alex, "Save");
        assertInstanceOf(ShelfSettingsScreen.class, game.screen(alex));
        MarketShelfBlockEntity shelf = (MarketShelfBlockEntity) game.level().m_7702_(shelfPos);
        assertEquals(List.of("Bob"), shelf.getWhitelist());
        // Being on the whitelist gives the second player canManage, and with it the settings
        // button on his own trade screen.
        assertTrue(shelf.canManage(bob));

        game.useOnBlock(bob, shelfPos, Direction.EAST);
        game.clickButton(bob, "*");
        assertInstanceOf(ShelfSettingsScreen.class, game.screen(bob));
        game.stop();
    }

    @Test
    void aStrangerSeesNoSettingsButtonAndHisWhitelistPacketIsRefused() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", false);
        BlockPos shelfPos = placeShelf(game, alex);
        ServerPlayer bob = game.join("Bob", false);
        game.useOnBlock(bob, shelfPos, Direction.EAST);
        assertInstanceOf(ShelfTradeScreen.class, game.screen(bob));
        // The test relies on clickButton throwing when no button carries that label, which proves
        // the stranger has no settings button.
        assertThrows(IllegalArgumentException.class, () -> game.clickButton(bob, "*"));
        // A whitelist packet sent directly by the stranger must leave the list empty.
        JobTestSupport.send(game, bob, new SyncShelfWhitelistPacket(shelfPos, List.of("Bob")));
        assertTrue(((MarketShelfBlockEntity) game.level().m_7702_(shelfPos)).getWhitelist().isEmpty());
        game.stop();
    }

    // ---- helpers ----


    /** The player places a shelf at (0, 64, 3), in front of him; its lower half. */
    private static BlockPos placeShelf(Game game, ServerPlayer player) {
        // The shelf goes on top of (0, 63, 3), so it stands at (0, 64, 3). The hand is emptied
        // afterwards so that later uses of the shelf do not act with the shelf item.
        game.hold(player, new ItemStack(ExampleMod.MARKET_RAFLARI.get()));
        game.placeBlock(player, new BlockPos(0, 63, 3), Direction.UP);
        game.hold(player, ItemStack.f_41583_);
        BlockPos pos = new BlockPos(0, 64, 3);
        assertTrue(game.level().m_8055_(pos).m_60713_(ExampleMod.MARKET_RAFLARI_BLOCK.get()));
        return pos;
    }

    /** A shelf whose first offer is 3 diamonds for 2 iron (set on the server, as the edit screen saves it). */
    private static BlockPos stockedShelf(Game game, ServerPlayer player) {
        BlockPos pos = placeShelf(game, player);
        ((MarketShelfBlockEntity) game.level().m_7702_(pos)).setOffers(List.of(
                new ShelfTradeOffer(new ItemStack(Items.f_42416_), new ItemStack(Items.f_42415_), 2, 3)));
        // pump lets the server deliver the changed offers, so the client side sees them before the
        // test goes on.
        game.pump();
        return pos;
    }

    /** The point of the shelf's front (north) face on the price tag of this slot (2 columns, 3 rows). */
    private static BlockHitResult tag(BlockPos shelfPos, int slot) {
        // Even slots sit at x 0.75 and odd ones at 0.25 across the north face, and slot / 2 picks
        // the row: slot 0 is at (0.75, 0.3), slot 1 at (0.25, 0.3), and slot 5 at (0.25, 1.5).
        double x = slot % 2 == 0 ? 0.75D : 0.25D;
        double y = new double[] {0.3D, 0.9D, 1.5D}[slot / 2];
        // z is the block's own z with no fraction, which puts the point on its north face.
        Vec3 point = new Vec3(shelfPos.m_123341_() + x, shelfPos.m_123342_() + y, shelfPos.m_123343_());
        // Rows below 1.0 lie in the lower block; the top row at 1.5 lies in the upper half, so the
        // hit names that block.
        return new BlockHitResult(point, Direction.NORTH, y < 1.0D ? shelfPos : shelfPos.m_7494_(), false);
    }

    /** A market worker NPC with a cash register beside it, behind the player (the shelf stands in front of him). */
    private static SteveNPC cashier(Game game, ServerPlayer player) {
        // Offsets 0 and -3 put the worker on the far side of the player from the shelf at z 3.
        SteveNPC npc = JobTestSupport.spawnNpc(game, player, 0, -3);
        JobTestSupport.setNpcClass(game, player, npc, "Market Worker");
        game.hold(player, new ItemStack(ExampleMod.KASA.get()));
        // The register stands two blocks along x from the worker, which the checkout tests treat
        // as close enough to serve.
        game.placeBlock(player, new BlockPos(2, 63, -3), Direction.UP);
        game.hold(player, ItemStack.f_41583_);
        return npc;
    }

    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Counts are summed over every stack of the item in the inventory list, so an item spread
        // over several slots is counted in full.
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(item)) n += stack.m_41613_();
        return n;
    }

    private static MarketShelfBlockEntity clientShelf(Game game, ServerPlayer player, BlockPos pos) {
        // Reads the block entity from the player's client world, to check what was synced rather
        // than what the server holds.
        return (MarketShelfBlockEntity) game.clientLevel(player).m_7702_(pos);
    }
}
