/*
 * Drives the worker jobs (miner, farmer, thief, fisher, mafia) end to end through the Game
 * harness: each test starts a world in its own temporary directory, joins an operator (joined with
 * true, who alone sees the "*" settings button) and plain players, spawns NPCs and gives them a
 * class, then acts by clicks, typed text, ticks and sync packets before asserting on inventories,
 * NPC state, drawn strings and open screens. The helpers at the end script the shared steps:
 * repairPrice and markets send the packets the settings screens would, repair, buy, costFor and
 * costShown script a player's visit, and count and find read the server player's stacks. Many
 * tests check both the server NPC and the copy another player's client holds, so settings are
 * proven to reach other clients. Every test ends with game.stop().
 */
package com.example.examplemod;

import static com.example.examplemod.JobTestSupport.copy;
import static com.example.examplemod.JobTestSupport.send;
import static com.example.examplemod.JobTestSupport.setNpcClass;
import static com.example.examplemod.JobTestSupport.spawnNpc;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

/** The miner's and farmer's repair and trades, the thief's and fisher's market, pickpocketing, the mafia. */
class WorkerJobsTest {
    /** The repair menus' slot of the first hotbar item (after their 5 own slots and the 27 of the inventory). */
    private static final int HOTBAR = 32;

    /**
     * JUnit hands each test a fresh directory, which Game.start uses for the world, so no test
     * sees another's saved NPCs or economy entries.
     */
    @TempDir
    Path world;

    @Test
    void anEmptyHandOnAMinerOrFarmerOpensItsHubWithSettingsOnlyForAManager() {
        // The player joined with true gets the "*" button on the hub; the one joined with false
        // does not.
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        // Both workers come from the same operator; only their class and position differ.
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        SteveNPC farmer = worker(game, alex, 3, 3, "Farmer");
        game.useOnEntity(alex, miner);
        assertInstanceOf(MinerMainScreen.class, game.screen(alex));
        // Rendered as the operator, so the "*" that opens the manager pages is expected here.
        assertTrue(game.render(alex).containsAll(List.of("Miner", "Repair", "Trade", "*")));
        game.useOnEntity(bea, farmer);
        List<String> seen = game.render(bea);
        assertTrue(seen.containsAll(List.of("Farmer", "Repair", "Trade")), seen.toString());
        // The same hub for a non-manager drops only the settings button; Repair and Trade stay.
        assertFalse(seen.contains("*"));
        game.stop();
    }

    @Test
    void aDamagedToolAndItsPriceComeBackRepaired() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        // Profile 2 is the iron pickaxe profile and tier 0 its first damage band: one f_42416_
        // sample priced at 2.
        repairPrice(game, alex, miner, false, 2, 0, new ItemStack(Items.f_42416_), 2);
        game.give(bea, damaged(Items.f_42385_, 30));
        game.give(bea, new ItemStack(Items.f_42416_, 3));
        game.useOnEntity(bea, miner);
        game.clickButton(bea, "Repair");
        // The tool was given first, so it sits in the first hotbar slot and the shift-click moves
        // it into the repair input.
        game.clickSlot(bea, HOTBAR, 0, ClickType.QUICK_MOVE);
        // The three currency items go in after the tool, which is what lets the screen work out
        // and show the cost.
        game.clickSlot(bea, HOTBAR + 1, 0, ClickType.QUICK_MOVE);
        assertTrue(game.render(bea).contains("Cost: 2"));
        // Slot 1 is the output: shift-clicking it takes the repaired tool and pays the price.
        game.clickSlot(bea, 1, 0, ClickType.QUICK_MOVE);
        game.closeScreen(bea);
        assertEquals(0, find(bea, Items.f_42385_).m_41773_());
        // Three went in and two were paid, so the one left over is back in the inventory by the
        // time the screen is closed.
        assertEquals(1, count(bea, Items.f_42416_));
        game.stop();
    }

    @Test
    void aManagerSetsARepairPriceUnderALongRepairerName() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        game.give(alex, new ItemStack(Items.f_42416_));
        game.useOnEntity(alex, miner);
        // "*" opens the manager page, from which "Repair Settings" is reached.
        game.clickButton(alex, "*");
        game.clickButton(alex, "Repair Settings");
        assertInstanceOf(MinerRepairSettingsScreen.class, game.screen(alex));
        // The button label shows the current state, so clicking "On" turns economy prices off; the
        // later assertion on priceWandEconomy expects false.
        game.clickButton(alex, "Price wand economy: On");
        game.clickItem(alex, Items.f_42385_, 0); // the iron pickaxe profile
        // The single currency item goes into the first band of the selected profile as its price
        // sample.
        game.clickSlot(alex, HOTBAR, 0, ClickType.QUICK_MOVE);
        game.type(alex, 0, "Blacksmith Bob");
        game.type(alex, 1, "4"); // the first damage band's amount
        game.clickButton(alex, "Save");
        // Checked both on the server NPC and on the copy the second player's client holds, so the
        // name, mode and price must all travel with the sync.
        for (SteveNPC seen : List.of(miner, copy(game, bea, miner))) {
            MinerRepairSnapshot.RepairTier tier = seen.getMinerRepairSnapshot().profile(2).get(0);
            assertEquals("Blacksmith Bob", seen.getMinerRepairSnapshot().name());
            assertFalse(seen.getMinerRepairSnapshot().priceWandEconomy());
            assertTrue(tier.currency().m_150930_(Items.f_42416_));
            assertEquals(4, tier.amount());
        }
        // The saved band keeps only a sample: the item shift-clicked in is back in the operator's
        // inventory after Save.
        assertEquals(1, count(alex, Items.f_42416_));
        game.stop();
    }

    @Test
    void theRepairSettingsShowTheirPriceSamplesWithoutHandingThemOutAndOneShiftClickFillsOneBand() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        // Two bands of profile 0 are priced, so the screen opens showing two samples that belong
        // to the NPC, not the player.
        repairPrice(game, alex, miner, false, 0, 0, new ItemStack(Items.f_42417_), 2);
        repairPrice(game, alex, miner, false, 0, 1, new ItemStack(Items.f_42451_), 3);
        game.give(alex, new ItemStack(Items.f_42417_, 5));
        game.give(alex, new ItemStack(Items.f_42451_, 7));
        game.useOnEntity(alex, miner);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Repair Settings");
        game.clickSlot(alex, HOTBAR, 0, ClickType.PICKUP); // his 5 gold onto the cursor
        // A double-click gathers matching stacks onto the cursor; the gold sample in band 0 must
        // stay out of that gathering.
        game.clickSlot(alex, HOTBAR, 0, ClickType.PICKUP_ALL); // a double-click gathers gold, but not the samples
        game.clickSlot(alex, HOTBAR, 0, ClickType.PICKUP);
        // Clicking the sample slot with an empty cursor must not hand the sample out.
        game.clickSlot(alex, 0, 0, ClickType.PICKUP); // the gold sample
        game.closeScreen(alex);
        // After closing, the player still holds exactly the 5 and 7 he was given, and band 0 still
        // shows gold.
        assertEquals(List.of(5, 7), List.of(count(alex, Items.f_42417_), count(alex, Items.f_42451_)));
        assertTrue(miner.getMinerRepairSnapshot().profile(0).get(0).currency().m_150930_(Items.f_42417_));

        game.useOnEntity(alex, miner);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Repair Settings");
        // Bands 0 and 1 are taken, so the first free band is 2; only one item of the five leaves
        // the hotbar stack as a sample.
        game.clickSlot(alex, HOTBAR, 0, ClickType.QUICK_MOVE); // 5 gold: one goes into the first free band
        game.clickButton(alex, "Save");
        List<MinerRepairSnapshot.RepairTier> tiers = miner.getMinerRepairSnapshot().profile(0);
        assertTrue(tiers.get(2).currency().m_150930_(Items.f_42417_));
        // The rest of the stack does not spill into bands 3 and 4.
        assertTrue(tiers.get(3).currency().m_41619_() && tiers.get(4).currency().m_41619_());
        // Saving hands the sample back, so the counts are unchanged from before.
        assertEquals(List.of(5, 7), List.of(count(alex, Items.f_42417_), count(alex, Items.f_42451_)));
        game.stop();
    }

    @Test
    void aProfileSwitchInTheRepairSettingsKeepsTheTypedNameAndHandsBackOnlyThePlayersPriceItem() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        // Profile 4 is the diamond pickaxe profile; its gold sample is what must never reach the
        // player.
        repairPrice(game, alex, miner, false, 4, 0, new ItemStack(Items.f_42417_), 2); // gold for the diamond pickaxe
        game.give(alex, new ItemStack(Items.f_42415_));
        // Run once closing the screen and once saving, so both ways out are checked for the same
        // hand-back rule.
        for (boolean save : List.of(false, true)) {
            game.useOnEntity(alex, miner);
            game.clickButton(alex, "*");
            game.clickButton(alex, "Repair Settings");
            // Typed before two profile switches, so the name field must survive them.
            game.type(alex, 0, "Smith Ilse");
            game.clickItem(alex, Items.f_42385_, 0); // the iron pickaxe profile
            game.clickSlot(alex, HOTBAR, 0, ClickType.QUICK_MOVE); // the diamond into its first band
            // Switching profiles leaves the iron pickaxe's diamond band pending and shows profile
            // 4's gold sample instead.
            game.clickItem(alex, Items.f_42390_, 0); // the diamond pickaxe profile, its gold sample shown
            if (save) game.clickButton(alex, "Save");
            else game.closeScreen(alex);
            // In both passes the one diamond comes back and no gold appears, so only the player's
            // own price item is returned.
            assertEquals(List.of(1, 0), List.of(count(alex, Items.f_42415_), count(alex, Items.f_42417_)));
        }
        // These values come from the saving pass: the name typed before the switches and the
        // diamond band on profile 2, with profile 4 untouched.
        MinerRepairSnapshot snapshot = miner.getMinerRepairSnapshot();
        assertEquals("Smith Ilse", snapshot.name());
        assertTrue(snapshot.profile(2).get(0).currency().m_150930_(Items.f_42415_));
        assertTrue(snapshot.profile(4).get(0).currency().m_150930_(Items.f_42417_));
        game.stop();
    }

    @Test
    void aPlayerBuysFromTheThiefUpToHisDailyLimit() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC thief = worker(game, alex, 0, 6, "Thief");
        // One market with one offer: 2 of f_42616_ for 1 diamond, limited to 1 per player and day.
        markets(game, alex, thief, List.of(offer(Items.f_42616_, 2, Items.f_42415_, 1, 1)));
        // Thieves are hidden by day, so the market is only reachable at night.
        night(game, 0);
        game.give(bea, new ItemStack(Items.f_42616_, 4));
        game.useOnEntity(bea, thief);
        assertInstanceOf(ThiefTradeScreen.class, game.screen(bea));
        assertTrue(game.render(bea).containsAll(List.of("Thief Market", "Limit: 1/player/day")));
        game.clickButton(bea, "Buy");
        // The second Buy is refused by the limit: 4 cost items minus one purchase of 2 leaves 2,
        // and only one diamond is received.
        game.clickButton(bea, "Buy");
        assertEquals(1, count(bea, Items.f_42415_));
        assertEquals(2, count(bea, Items.f_42616_));
        game.stop();
    }

    @Test
    void aManagerEditsTheThiefsTrades() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC thief = worker(game, alex, 0, 6, "Thief");
        // The operator needs the real items to drop them into the editor's cost and result slots.
        game.give(alex, new ItemStack(Items.f_42616_));
        game.give(alex, new ItemStack(Items.f_42415_));
        night(game, 0);
        game.useOnEntity(alex, thief);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Edit Trades");
        assertInstanceOf(ThiefTradeEditScreen.class, game.screen(alex));
        // The editor draws two "+" labels; index 1 is the one that adds an offer, index 0 adds a
        // market.
        clickDrawn(game, alex, "+", 1, 0, 0); // the second "+" adds an offer (the first a market)
        game.clickItem(alex, Items.f_42616_, 0);
        // An offset of (-31, 4) from the arrow's top left corner lands on the cost slot; +39 later
        // lands on the result slot.
        clickDrawn(game, alex, "->", 0, -31, 4); // the cost slot, left of the offer's arrow
        game.clickItem(alex, Items.f_42415_, 0);
        clickDrawn(game, alex, "->", 0, 39, 4); // the result slot, right of it
        // Box 0 is the limit and box 1 the cost count, as the assertions below confirm with 3 and
        // 5.
        game.type(alex, 0, "3"); // the limit
        game.type(alex, 1, "5"); // the cost count
        // Adding a market and returning to market "1" rebuilds the screen, which must not lose the
        // unsaved typed values.
        game.clickButton(alex, "+"); // a new market, then back to the first: the typed values stay
        game.clickButton(alex, "1");
        game.clickButton(alex, "Save");
        for (SteveNPC seen : List.of(thief, copy(game, bea, thief))) {
            // Reads market 0, offer 0 from both the server NPC and the other client's copy.
            SteveNPC.ThiefTradeOffer offer = seen.copyThiefMarkets().get(0).get(0);
            assertTrue(offer.cost().m_150930_(Items.f_42616_));
            assertTrue(offer.result().m_150930_(Items.f_42415_));
            assertEquals(5, offer.costCount());
            assertEquals(3, offer.nightLimit());
        }
        game.stop();
    }

    @Test
    void aManagerEditsTheMinersFixedTradesAndAPlayerBuysThem() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        game.useOnEntity(alex, miner);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Miner Trade Settings");
        assertInstanceOf(MinerTradeEditScreen.class, game.screen(alex));
        // Each row has three boxes, so box 3 is the first box of the second row, that row's cost
        // count.
        game.type(alex, 3, "4"); // the second fixed trade's cost count (each row has cost, result and limit boxes)
        // Removing the first row shifts the second one to the top, which is why page.get(0) below
        // has cost count 4.
        game.clickButton(alex, "x"); // the first one off: the screen rebuilds and keeps what was typed
        game.clickButton(alex, "Save");
        List<SteveNPC.ThiefTradeOffer> page = miner.copyThiefMarkets().get(0);
        // Seven left after one removal means the miner starts with eight fixed trades on its first
        // page.
        assertEquals(7, page.size());
        assertEquals(4, page.get(0).costCount());
        // The buyer gets exactly the cost count of the top offer, so one Buy is just affordable.
        game.give(bea, new ItemStack(page.get(0).cost().m_41720_(), 4));
        game.useOnEntity(bea, miner);
        // The miner's trades are reached through the hub's Trade button rather than opening
        // directly.
        game.clickButton(bea, "Trade");
        assertTrue(game.render(bea).contains("Miner Trades"));
        game.clickButton(bea, "Buy");
        assertEquals(1, count(bea, page.get(0).result().m_41720_()));

        game.useOnEntity(alex, miner);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Miner Trade Settings");
        // Four removals on the visible rows, then three scrolls down with "v" to reach the last
        // three, which are removed too: 4 + 3 = 7.
        for (int i = 0; i < 4; i++) game.clickButton(alex, "x"); // the other fixed trades off, the last three below the fold
        for (int i = 0; i < 3; i++) game.clickButton(alex, "v");
        for (int i = 0; i < 3; i++) game.clickButton(alex, "x");
        game.clickButton(alex, "Save");
        game.useOnEntity(alex, miner);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Miner Trade Settings");
        // Opening and saving again without changes must keep the page empty rather than bringing
        // trades back.
        game.clickButton(alex, "Save");
        assertEquals(0, miner.copyThiefMarkets().get(0).size());
        game.stop();
    }

    @Test
    void aWhitelistedPlayerMayManageTheThiefsTrades() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        ServerPlayer cid = game.join("Cid", false);
        SteveNPC thief = worker(game, alex, 0, 6, "Thief");
        night(game, 0);
        game.useOnEntity(alex, thief);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Whitelist");
        // The name is typed in lower case and stored exactly as typed.
        game.type(alex, 0, "bea");
        game.clickButton(alex, "+");
        game.clickButton(alex, "Save");
        assertEquals(List.of("bea"), thief.getTradeWhitelist());
        // The whitelist also reaches the other client's copy of the NPC.
        assertEquals(List.of("bea"), copy(game, bea, thief).getTradeWhitelist());
        game.useOnEntity(bea, thief);
        // A whitelisted player now gets the manager's "*"; a player not on the list still does
        // not.
        assertTrue(game.render(bea).contains("*"));
        game.useOnEntity(cid, thief);
        assertFalse(game.render(cid).contains("*"));
        game.stop();
    }

    @Test
    void aThiefHiddenByItsScheduleCannotBeOpenedByDayButCanAtNight() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC thief = worker(game, alex, 0, 6, "Thief");
        markets(game, alex, thief, List.of(offer(Items.f_42616_, 2, Items.f_42415_, 1, 1)));
        // Without night the thief is hidden, so using it opens no screen at all.
        game.useOnEntity(bea, thief);
        assertNull(game.screen(bea));
        night(game, 0);
        game.useOnEntity(bea, thief);
        assertInstanceOf(ThiefTradeScreen.class, game.screen(bea));
        game.stop();
    }

    @Test
    void aThiefAtNightPicksOneItemFromAPlayerBesideIt() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC thief = worker(game, alex, 0, 6, "Thief");
        // Tick 14000 of day 0 is night, when the thief may rob.
        game.level().setDayTime(14000);
        game.give(bea, new ItemStack(Items.f_42415_, 3));
        // Z 5.0 puts the player close to the thief spawned at z 6, inside its reach.
        moveTo(game, bea, 0.5, 5.0);
        game.tick(5);
        // One of the three diamonds goes, and it lands in the thief's first inventory slot.
        assertEquals(2, count(bea, Items.f_42415_));
        assertTrue(thief.getNpcInventory().m_8020_(0).m_150930_(Items.f_42415_));
        assertEquals(List.of("Stolen: Diamond"), game.actionBar(bea));
        game.stop();
    }

    @Test
    void theMafiasOwnerSetsItsPhraseAndTributes() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        // The mafia's owner opens its settings directly on use, with no hub in between.
        SteveNPC mafia = worker(game, alex, 0, 6, "Mafia");
        game.give(alex, new ItemStack(Items.f_42417_));
        game.useOnEntity(alex, mafia);
        assertInstanceOf(MafiaSettingsScreen.class, game.screen(alex));
        game.type(alex, 0, "Pay up.");
        game.clickItem(alex, Items.f_42417_, 0);
        // (9, 23) from the "Tribute items" label's top left corner is its first tribute slot.
        clickDrawn(game, alex, "Tribute items", 0, 9, 23); // the first tribute slot, under its label
        game.clickButton(alex, "Save");
        for (SteveNPC seen : List.of(mafia, copy(game, bea, mafia))) {
            assertEquals("Pay up.", seen.getMafiaPhrase());
            // Phrase and first tribute are checked on the server NPC and on the other client's
            // copy.
            assertTrue(seen.copyMafiaTributes().get(0).m_150930_(Items.f_42417_));
        }
        game.stop();
    }

    @Test
    void aPlayerWalkingPastTheMafiaPaysItsTributeAndAnotherWhoRefusesIsAttacked() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        ServerPlayer cid = game.join("Cid", false);
        SteveNPC mafia = worker(game, alex, 0, 8, "Mafia");
        // The settings are sent straight as the packet the settings screen would send, skipping
        // that screen.
        send(game, alex, new SyncMafiaSettingsPacket(mafia.m_19879_(), "Pay up.", List.of(new ItemStack(Items.f_42417_))));
        game.give(bea, new ItemStack(Items.f_42417_, 2));
        // The mafia stands at z 8, so z 6.5 is near enough for it to open the tribute screen.
        approach(game, bea, 0.5, 6.5);
        assertInstanceOf(MafiaTributeScreen.class, game.screen(bea));
        assertTrue(game.render(bea).containsAll(List.of("Pay up.", "Pay this item")));
        game.clickButton(bea, "Pay");
        // Paying takes one of the two tributes, leaving one.
        assertEquals(1, count(bea, Items.f_42417_));
        // The first player walks away so only the refusing player is near when the mafia next
        // demands.
        moveTo(game, bea, 20, 20);
        approach(game, cid, 0.5, 6.5);
        game.clickButton(cid, "Refuse");
        // After a refusal, the mafia's m_5448_ returns the refusing player.
        assertEquals(cid, mafia.m_5448_());
        game.stop();
    }

    // ---- the rules the jobs rest on ----

    @Test
    void theRepairPriceFollowsTheToolKindAndItsDamageBand() {
        // Costs come from the tool's profile and the damage band its damage falls in, checked one
        // tool at a time through costFor.
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        repairPrice(game, alex, miner, false, 2, 0, new ItemStack(Items.f_42416_), 2);
        repairPrice(game, alex, miner, false, 2, 1, new ItemStack(Items.f_42416_), 3);
        // Profile 1 is priced in gold at 7, so tools of that profile show 7 while profile 2 tools
        // show the iron prices.
        repairPrice(game, alex, miner, false, 1, 0, new ItemStack(Items.f_42417_), 7);
        game.useOnEntity(bea, miner);
        game.clickButton(bea, "Repair");
        // Damage 50 still falls in band 0 (cost 2) while damage 51 moves to band 1 (cost 3), so
        // the band boundary lies between them for this tool.
        assertEquals("Cost: 2", costFor(game, bea, damaged(Items.f_42385_, 50)));
        assertEquals("Cost: 3", costFor(game, bea, damaged(Items.f_42385_, 51)));
        // f_42387_ shares profile 2 with the iron pickaxe, so it shows band 0's price.
        assertEquals("Cost: 2", costFor(game, bea, damaged(Items.f_42387_, 1)));
        assertEquals("Cost: 7", costFor(game, bea, damaged(Items.f_42427_, 5)));
        // Profile 4 has no price set, so the screen shows "-" instead of a number.
        assertEquals("Cost: -", costFor(game, bea, damaged(Items.f_42390_, 5)));
        game.stop();
    }

    @Test
    void tooLittleOrTheWrongCurrencyPaysNothingAndRepairsNothing() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        // Price: two f_42416_ for band 0 of profile 2, with economy prices off.
        repairPrice(game, alex, miner, false, 2, 0, new ItemStack(Items.f_42416_), 2);
        game.give(bea, damaged(Items.f_42385_, 30));
        game.give(bea, new ItemStack(Items.f_42416_));
        game.give(bea, new ItemStack(Items.f_42417_, 5));
        // Three stacks go in: the tool, one f_42416_ (one short of 2), and the gold, which is not
        // the set currency.
        repair(game, bea, miner, 3);
        // Damage stays at 30 and every stack is returned, so a failed payment takes nothing.
        assertEquals(30, find(bea, Items.f_42385_).m_41773_());
        assertEquals(1, count(bea, Items.f_42416_));
        assertEquals(5, count(bea, Items.f_42417_));
        game.stop();
    }

    @Test
    void economyPricesSumEveryCurrencyAndEachSlotPaysInWholeItems() {
        Game game = Game.start(world);
        // Two economy entries worth 9 each, so the price below is counted in that value rather
        // than in items.
        EconomySavedData.get(game.server()).setEntries(List.of(
                new EconomyEntry(new ItemStack(Items.f_42416_), 9, "I"), new EconomyEntry(new ItemStack(Items.f_42417_), 9, "G")));
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        // With economy prices on, band 0 of profile 2 costs 10.
        repairPrice(game, alex, miner, true, 2, 0, new ItemStack(Items.f_42416_), 10);
        game.give(bea, damaged(Items.f_42385_, 30));
        game.give(bea, new ItemStack(Items.f_42417_, 2));
        game.give(bea, new ItemStack(Items.f_42416_, 5));
        // The inputs are the tool, 2 gold and 5 iron, in that hotbar order.
        repair(game, bea, miner, 3);
        assertEquals(0, find(bea, Items.f_42385_).m_41773_());
        // One gold at 9 falls short of 10 and a slot pays only whole items, so both gold go (18)
        // and all 5 iron are kept.
        assertEquals(0, count(bea, Items.f_42417_));
        assertEquals(5, count(bea, Items.f_42416_));
        game.stop();
    }

    @Test
    void turningEconomyPricesOnHandsBackPriceItemsThatAreNoCurrency() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC miner = worker(game, alex, 0, 3, "Miner");
        game.give(alex, new ItemStack(Items.f_42416_));
        game.useOnEntity(alex, miner);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Repair Settings");
        // Turning economy prices off first lets a plain item be set as a price sample.
        game.clickButton(alex, "Price wand economy: On");
        game.clickSlot(alex, HOTBAR, 0, ClickType.QUICK_MOVE);
        // The item has left the inventory to sit in a band while economy prices are off.
        assertEquals(0, count(alex, Items.f_42416_));
        game.clickButton(alex, "Price wand economy: Off");
        // Turning economy prices back on returns that item, since it is no currency in the economy
        // entries, which this test leaves unset.
        assertEquals(1, count(alex, Items.f_42416_));
        game.stop();
    }

    @Test
    void theDailyLimitCountsEachPlayerAndDayAndHoldsOverARestart() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        ServerPlayer cid = game.join("Cid", false);
        SteveNPC thief = worker(game, alex, 0, 6, "Thief");
        // One market with one offer: one cost item for one diamond, limit 1 per player and day.
        markets(game, alex, thief, List.of(offer(Items.f_42616_, 1, Items.f_42415_, 1, 1)));
        game.give(bea, new ItemStack(Items.f_42616_, 5));
        game.give(cid, new ItemStack(Items.f_42616_, 5));
        night(game, 0);
        assertEquals(1, buy(game, bea, thief));
        // The second buy on the same night is refused, so the diamond count stays at 1.
        assertEquals(1, buy(game, bea, thief));
        // Another player has his own count and can still buy once.
        assertEquals(1, buy(game, cid, thief));
        // The restart replaces the Game, so the players and the NPC must be looked up again from
        // it.
        game = game.restart();
        bea = game.player("Bea");
        // Only one NPC was spawned, so index 0 is the thief.
        thief = JobTestSupport.npcs(game).get(0);
        // The count survives the restart: still refused on the same day.
        assertEquals(1, buy(game, bea, thief));
        night(game, 1);
        // The next night resets the count and a second diamond is bought.
        assertEquals(2, buy(game, bea, thief));
        game.stop();
    }

    @Test
    void theMarketChangesWithTheDayButTheMinerKeepsItsChosenPage() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC thief = worker(game, alex, 0, 6, "Thief");
        SteveNPC miner = worker(game, alex, 4, 6, "Miner");
        List<SteveNPC.ThiefTradeOffer> first = List.of(offer(Items.f_42616_, 7, Items.f_42415_, 1, 0));
        List<SteveNPC.ThiefTradeOffer> second = List.of(offer(Items.f_42616_, 9, Items.f_42415_, 1, 0));
        // The thief gets two markets whose only difference is the cost count, 7 and 9.
        markets(game, alex, thief, first, second);
        // The miner gets the same markets with page 1 chosen, the extra packet argument.
        send(game, alex, new SyncThiefMarketsPacket(miner.m_19879_(), List.of(first, second), 1));
        night(game, 0);
        // On night 0 the thief shows its first market (7) while the miner shows its chosen page
        // (9).
        assertEquals(List.of("7", "9"), List.of(costShown(game, bea, thief), costShown(game, bea, miner)));
        night(game, 1);
        // On night 1 the thief moves to its second market (9); the miner stays on page 1.
        assertEquals(List.of("9", "9"), List.of(costShown(game, bea, thief), costShown(game, bea, miner)));
        game.stop();
    }

    @Test
    void theFisherTradesOnlyBesideLargeWater() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC fisher = worker(game, alex, 0, 6, "Fisher");
        markets(game, alex, fisher, List.of(offer(Items.f_42616_, 1, Items.f_42415_, 1, 0)));
        game.give(bea, new ItemStack(Items.f_42616_, 2));
        game.useOnEntity(bea, fisher);
        // Without water nearby the fisher opens only its talk screen, not its trades.
        assertInstanceOf(NPCTalkScreen.class, game.screen(bea));
        game.closeScreen(bea);
        for (int x = 2; x < 8; x++) {
            // Fills a 6 by 6 patch (x 2 to 7, z 4 to 9, 36 blocks) at y 63 with f_49990_, just
            // beside the fisher at x 0, z 6.
            for (int z = 4; z < 10; z++) game.level().m_7731_(new BlockPos(x, 63, z), Blocks.f_49990_.m_49966_(), 3);
        }
        // Lets the clients learn the new blocks before the fisher is used again.
        game.pump();
        game.useOnEntity(bea, fisher);
        assertTrue(game.render(bea).contains("Fisher Trades"));
        game.clickButton(bea, "Buy");
        assertEquals(1, count(bea, Items.f_42415_));
        game.stop();
    }

    @Test
    void aThiefRobsEachPlayerOnceANightOnlyWithinTwoBlocksAndNeverInCreative() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        ServerPlayer cid = game.join("Cid", false);
        SteveNPC thief = worker(game, alex, 0, 6, "Thief");
        game.level().setDayTime(14000);
        game.give(bea, new ItemStack(Items.f_42415_, 3));
        game.give(cid, new ItemStack(Items.f_42415_, 3));
        // A creative player beside the thief must never be robbed.
        cid.m_143403_(GameType.CREATIVE);
        // Z 3.5 is too far from the thief at z 6, while the creative player at z 5.5 is close but
        // exempt.
        moveTo(game, bea, 0.5, 3.5);
        moveTo(game, cid, 1.5, 5.5);
        game.tick(5);
        assertEquals(3, count(bea, Items.f_42415_));
        assertEquals(3, count(cid, Items.f_42415_));
        moveTo(game, bea, 0.5, 5.0);
        // Within the first five ticks at z 5.0 only one diamond goes, so a player is robbed once
        // per night.
        game.tick(5);
        assertEquals(2, count(bea, Items.f_42415_));
        // The next night (day 1 at 14000) allows one more theft from the same player.
        game.level().setDayTime(24000 + 14000);
        game.tick(5);
        assertEquals(1, count(bea, Items.f_42415_));
        // Both stolen diamonds stack in the thief's first slot.
        assertEquals(2, thief.getNpcInventory().m_8020_(0).m_41613_());
        game.stop();
    }

    @Test
    void theMafiaTakesALaterTributeWhenTheDemandedOneIsMissingAndDemandsOnceADay() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC mafia = worker(game, alex, 0, 8, "Mafia");
        // Gold is demanded first and diamonds second; the player has only diamonds.
        send(game, alex, new SyncMafiaSettingsPacket(mafia.m_19879_(), "Pay up.",
                List.of(new ItemStack(Items.f_42417_), new ItemStack(Items.f_42415_))));
        game.give(bea, new ItemStack(Items.f_42415_, 2));
        approach(game, bea, 0.5, 6.5);
        game.clickButton(bea, "Pay");
        // The later tribute is taken instead of the missing one, and the player counts as having
        // paid.
        assertEquals(1, count(bea, Items.f_42415_));
        // Having paid, the player is not attacked.
        assertNull(mafia.m_5448_());
        moveTo(game, bea, 20, 20);
        approach(game, bea, 0.5, 6.5);
        // Walking back within the same day brings no new demand, even after approach waits up to
        // 201 ticks.
        assertNull(game.screen(bea));
        game.stop();
    }

    @Test
    void thePersonWhoCannotPayIsAttackedAndACreativePlayerIsNotAsked() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        ServerPlayer bea = game.join("Bea", false);
        SteveNPC mafia = worker(game, alex, 0, 8, "Mafia");
        send(game, alex, new SyncMafiaSettingsPacket(mafia.m_19879_(), "Pay up.", List.of(new ItemStack(Items.f_42417_))));
        // A creative player is never asked for tribute.
        alex.m_143403_(GameType.CREATIVE);
        approach(game, alex, 0.5, 6.5);
        assertNull(game.screen(alex));
        approach(game, bea, 0.5, 6.5);
        // The player holds no gold, so pressing Pay fails and counts as a refusal.
        game.clickButton(bea, "Pay");
        assertEquals(bea, mafia.m_5448_());
        assertTrue(game.actionBar(bea).contains("You refused to pay. The mafia attacks!"));
        game.stop();
    }

    /** The night of this day (0 the first), when a thief is shown: the clients learn the day time with a tick. */
    static void night(Game game, int day) {
        // Each day is 24000 ticks and night is 14000 into it, so day 1 gives 38000.
        game.level().setDayTime(day * 24000L + 14000L);
        // One tick lets the clients learn the new day time before the screens are used.
        game.tick(1);
    }

    /** An NPC spawned by the operator and given this class with the class wand. */
    static SteveNPC worker(Game game, ServerPlayer op, int x, int z, String className) {
        SteveNPC npc = spawnNpc(game, op, x, z);
        // The class is set with the class wand, as an operator would in game.
        setNpcClass(game, op, npc, className);
        return npc;
    }

    /** The operator saves repair settings, as the settings screen does: one tier's price in one profile. */
    static void repairPrice(Game game, ServerPlayer op, SteveNPC npc, boolean economy, int profile, int tier, ItemStack currency, int amount) {
        // Copies the NPC's current profiles and the chosen profile's tiers, so set replaces only
        // one band and everything else is sent back as it was.
        List<List<MinerRepairSnapshot.RepairTier>> profiles = new ArrayList<>(npc.getMinerRepairSnapshot().profiles());
        List<MinerRepairSnapshot.RepairTier> tiers = new ArrayList<>(profiles.get(profile));
        // Prices one band with the currency sample and amount; the third field is left empty.
        tiers.set(tier, new MinerRepairSnapshot.RepairTier(currency, amount, ""));
        profiles.set(profile, tiers);
        // The repairer name is sent as "", so this helper also clears any name set before it.
        send(game, op, new SyncMinerRepairSettingsPacket(npc.m_19879_(), new MinerRepairSnapshot(economy, "", profiles)));
    }

    /** The operator saves the NPC's markets, as the trade editor does. */
    @SafeVarargs
    static void markets(Game game, ServerPlayer op, SteveNPC npc, List<SteveNPC.ThiefTradeOffer>... markets) {
        // Each argument list is one market, in order, so the first becomes market 0.
        send(game, op, new SyncThiefMarketsPacket(npc.m_19879_(), List.of(markets)));
    }

    /**
     * The stacks hold one item each; the counts go in their own fields, and limit becomes the
     * offer's per-player, per-day limit.
     */
    static SteveNPC.ThiefTradeOffer offer(Item cost, int costCount, Item result, int resultCount, int limit) {
        return new SteveNPC.ThiefTradeOffer(new ItemStack(cost), new ItemStack(result), costCount, resultCount, limit, 0);
    }

    /**
     * Returns a fresh tool with this damage set; later assertions read it back through m_41773_.
     */
    static ItemStack damaged(Item tool, int damage) {
        ItemStack stack = new ItemStack(tool);
        stack.m_41721_(damage);
        return stack;
    }

    /** Walks the player to this point and waits (at most the mafia's 200-tick pause between demands) for a screen. */
    static void approach(Game game, ServerPlayer player, double x, double z) {
        moveTo(game, player, x, z);
        // Stops as soon as any screen opens; the 201st tick covers a full 200-tick pause between
        // demands.
        for (int i = 0; i < 201 && game.screen(player) == null; i++) game.tick(1);
    }

    /** The player opens the miner's repair, shift-clicks his first hotbar stacks in (the tool first), takes the output and closes. */
    static void repair(Game game, ServerPlayer player, SteveNPC miner, int stacks) {
        // Repair is reached from the hub, so the worker must be a miner or farmer.
        game.useOnEntity(player, miner);
        game.clickButton(player, "Repair");
        // Moves the first stacks hotbar slots in order, so the caller must have given the tool
        // first.
        for (int i = 0; i < stacks; i++) game.clickSlot(player, HOTBAR + i, 0, ClickType.QUICK_MOVE);
        // Slot 1 is the output: taking it pays, and closing returns anything left in the inputs.
        game.clickSlot(player, 1, 0, ClickType.QUICK_MOVE);
        game.closeScreen(player);
    }

    /** The cost the repair screen shows for this tool put in (and taken back out). */
    static String costFor(Game game, ServerPlayer player, ItemStack tool) {
        // Gives the tool, then finds exactly that stack among the open menu's slots.
        game.give(player, tool);
        game.clickSlot(player, slotOf(game, player, tool), 0, ClickType.QUICK_MOVE);
        // Reads the first drawn string starting with "Cost: "; orElseThrow fails the test if none
        // is drawn.
        String cost = game.render(player).stream().filter(s -> s.startsWith("Cost: ")).findFirst().orElseThrow();
        // Slot 0 is the tool input: moving the tool back out leaves the screen empty for the next
        // call.
        game.clickSlot(player, 0, 0, ClickType.QUICK_MOVE);
        return cost;
    }

    /** The index of the open menu's slot that holds this very stack. */
    static int slotOf(Game game, ServerPlayer player, ItemStack stack) {
        // Reads the slots of the menu open on the player's client side.
        var slots = game.localPlayer(player).f_36096_.f_38839_;
        // Returns the first slot whose stack ItemStack.m_41728_ matches this one.
        for (int i = 0; i < slots.size(); i++) if (ItemStack.m_41728_(slots.get(i).m_7993_(), stack)) return i;
        throw new AssertionError("no slot holds " + stack);
    }

    /** The player opens the NPC's trades (through the hub for a miner), presses the first Buy and closes: his diamonds after. */
    static int buy(Game game, ServerPlayer player, SteveNPC npc) {
        // A thief opens its trades directly; a miner opens its hub first, so the Trade button is
        // pressed.
        game.useOnEntity(player, npc);
        if (game.screen(player) instanceof MinerMainScreen) game.clickButton(player, "Trade");
        game.clickButton(player, "Buy");
        game.closeScreen(player);
        // Returns the diamond count, which is every test's result item.
        return count(player, Items.f_42415_);
    }

    /** The cost count of the first offer the NPC's trade screen shows this player. */
    static String costShown(Game game, ServerPlayer player, SteveNPC npc) {
        game.useOnEntity(player, npc);
        // Same hub detour as buy, since the miner's trades sit behind Trade.
        if (game.screen(player) instanceof MinerMainScreen) game.clickButton(player, "Trade");
        List<String> drawn = game.render(player);
        game.closeScreen(player);
        // The cost count is drawn just before the first "->"; if no "->" is drawn, indexOf gives
        // -1 and get fails.
        return drawn.get(drawn.indexOf("->") - 1);
    }

    /** Puts the player at this point of the ground, as walking there would. */
    static void moveTo(Game game, ServerPlayer player, double x, double z) {
        // Y 64 stands one above the y 63 layer the fisher test builds on.
        player.m_6021_(x, 64, z);
        // Pumps so that the clients and the NPCs learn the new position.
        game.pump();
    }

    /** Clicks beside the n-th string with this text that the screen drew: this far from its top left corner (0, 0: its centre). */
    static void clickDrawn(Game game, ServerPlayer player, String text, int n, int dx, int dy) {
        // Strings must match this text exactly and are taken in the order the screen drew them.
        List<GuiGraphics.DrawnString> found = game.drawnStrings(player).stream().filter(s -> s.text().equals(text)).toList();
        GuiGraphics.DrawnString s = found.get(n);
        // (0, 0) clicks the centre, so that offset can never reach the top left corner itself.
        if (dx == 0 && dy == 0) game.clickAt(player, s.centerX(), s.centerY(), 0);
        else game.clickAt(player, s.x() + dx, s.y() + dy, 0);
    }

    /**
     * Sums the counts of every matching stack in m_150109_().f_35974_; 0 when the player has none.
     */
    static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(item)) n += stack.m_41613_();
        return n;
    }

    /**
     * Returns the first matching stack and fails the test, listing the stacks, when there is none.
     */
    static ItemStack find(ServerPlayer player, Item item) {
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(item)) return stack;
        throw new AssertionError("no " + item + " in " + player.m_150109_().f_35974_);
    }
}
