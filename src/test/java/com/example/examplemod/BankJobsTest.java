/*
 * Banker tests run a whole game in a temporary world. Alex, joined with the flag true, spawns a
 * banker NPC and gives it rent settings, while other players deposit into their own bank storage.
 * Time moves forward by ticks or by the day clock so rent falls due. Opening the bank shows
 * BankInventoryScreen when nothing is owed and BankPaymentScreen otherwise. The assertions read
 * rendered text, inventory counts, and the banker's rent snapshot on the server and on each
 * client's copy. The helpers map inventory slots to menu slots and sum item counts.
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

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

class BankJobsTest {
    @TempDir
    Path world;

    // ---- open the bank, rent, payment, the personal bank inventory ----

    @Test
    void aPlayerPaysTheRentWithAnyCurrencyGetsTheChangeAndKeepsHisOwnBankAcrossARestart() {
        // The ladder copper→iron→gold, at 10 per step, makes a rent of 2 iron worth 20 copper, so
        // it can be paid in any step of the ladder.
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        // The constructor takes, in order: price-wand economy on, a 1-day span, a step every 5
        // slots, iron as the currency, 2 per unit, an empty symbol and 1 second of grace.
        SteveNPC banker = banker(game, alex, new BankRentSnapshot(true, 1, 5, new ItemStack(Items.f_42416_), 2, "", 1));
        ServerPlayer bob = game.join("Bob", false);
        deposit(game, bob, banker, new ItemStack(Items.f_42616_));
        game.give(bob, new ItemStack(Items.f_151052_, 19));
        game.tick(21); // the one-second grace after saving

        openBank(game, bob, banker);
        assertInstanceOf(BankPaymentScreen.class, game.screen(bob));
        assertTrue(game.render(bob).contains("You owe 2s in rent."));
        // 19 copper is worth less than 20, so payment is refused and all 19 copper stay in the
        // inventory.
        game.clickButton(bob, "Pay");
        assertTrue(game.render(bob).contains("Not Enough Money")); // 19 copper
        assertEquals(19, count(bob, Items.f_151052_));
        game.clickButton(bob, "Exit");
        game.give(bob, new ItemStack(Items.f_42417_));
        openBank(game, bob, banker);
        game.clickButton(bob, "Pay");
        assertInstanceOf(BankInventoryScreen.class, game.screen(bob));
        // Worked example: 19 copper plus 1 gold (100 copper) pays 20 copper of rent and leaves 99
        // copper of value, given back as iron and copper. Only the total is checked, not how it is
        // split.
        assertEquals(19 + 100 - 20, 10 * count(bob, Items.f_42416_) + count(bob, Items.f_151052_)); // and change
        // Slot 0 of the now open bank menu holds the emerald deposited earlier.
        assertTrue(bob.f_36096_.m_38853_(0).m_7993_().m_150930_(Items.f_42616_));
        game.closeScreen(bob);

        // The restart reloads the world from the temp directory, so players and the banker must be
        // looked up again. The banker is the only NPC, hence index 0.
        game = game.restart();
        bob = game.player("Bob");
        banker = JobTestSupport.npcs(game).get(0);
        openBank(game, bob, banker);
        assertTrue(bob.f_36096_.m_38853_(0).m_7993_().m_150930_(Items.f_42616_));
        ServerPlayer alexAgain = game.player("Alex");
        // Alex deposited nothing, so the same banker shows him an empty account, separate from
        // Bob's.
        openBank(game, alexAgain, banker);
        assertInstanceOf(BankInventoryScreen.class, game.screen(alexAgain));
        assertTrue(alexAgain.f_36096_.m_38853_(0).m_7993_().m_41619_()); // his own account
        game.stop();
    }

    @Test
    void inItemModeTheRentIsTheSetItemAndTooFewShowTheNotEnoughScreen() {
        // With price-wand economy off, rent is 3 emeralds shown with the banker's own symbol E.
        // Two emeralds are too few and stay put; with four, exactly three are taken and one is
        // left.
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC banker = banker(game, alex, new BankRentSnapshot(false, 1, 5, new ItemStack(Items.f_42616_), 3, "E", 1));
        ServerPlayer bob = game.join("Bob", false);
        deposit(game, bob, banker, new ItemStack(Items.f_42415_));
        game.give(bob, new ItemStack(Items.f_42616_, 2));
        game.tick(21);

        openBank(game, bob, banker);
        assertTrue(game.render(bob).contains("You owe 3E in rent."));
        game.clickButton(bob, "Pay");
        assertTrue(game.render(bob).contains("Not Enough Money"));
        assertEquals(2, count(bob, Items.f_42616_));
        game.clickButton(bob, "Exit");

        game.give(bob, new ItemStack(Items.f_42616_, 2));
        openBank(game, bob, banker);
        game.clickButton(bob, "Pay");
        assertInstanceOf(BankInventoryScreen.class, game.screen(bob));
        assertEquals(1, count(bob, Items.f_42616_));
        game.stop();
    }

    @Test
    void rentCountsEachStartedDaySpanAndSlotStepAfterTheGrace() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC banker = banker(game, alex, new BankRentSnapshot(true, 2, 5, new ItemStack(Items.f_42416_), 1, "", 1));
        ServerPlayer bob = game.join("Bob", false);
        List<Item> six = List.of(Items.f_42415_, Items.f_42616_, Items.f_42451_, Items.f_42534_, Items.f_42418_, Items.f_42010_);
        // Six different items are used so that each occupies its own bank slot.
        for (Item item : six) game.give(bob, new ItemStack(item));
        openBank(game, bob, banker);
        for (Item item : six) game.clickSlot(bob, menuSlot(bob, item), 0, ClickType.QUICK_MOVE); // 2 steps of 5 slots
        game.clickButton(bob, "Save");
        openBank(game, bob, banker);
        assertInstanceOf(BankInventoryScreen.class, game.screen(bob)); // still in the grace
        game.closeScreen(bob);

        game.level().m_8615_(game.level().m_46468_() + 2 * 24000L); // the third day: 2 spans of 2 days
        game.tick(21);
        openBank(game, bob, banker);
        // Worked example: 6 stored items at 5 slots per step give 2 steps, and the third day lies
        // in the second started 2-day span. Rent is 2 spans × 2 steps × 1 iron = 4s.
        assertTrue(game.render(bob).contains("You owe 4s in rent."));
        game.stop();
    }

    // ---- the banker's settings ----

    @Test
    void aManagerSetsTheRentFromTheBankScreenAndTrackingClientsGetIt() {
        // Alex starts with 5 emeralds so one can be shift-clicked into the settings' price slot
        // and checked afterwards.
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC banker = banker(game, alex, new BankRentSnapshot(true, 1, 5, new ItemStack(Items.f_42416_), 2, "", 1));
        ServerPlayer bob = game.join("Bob", false);
        deposit(game, bob, banker, new ItemStack(Items.f_42415_));
        game.tick(21);
        game.give(alex, new ItemStack(Items.f_42616_, 5));

        openBank(game, alex, banker);
        // The * button on the bank screen opens the banker settings for a player allowed to
        // manage.
        game.clickButton(alex, "*");
        assertInstanceOf(BankerSettingsScreen.class, game.screen(alex));
        // Clicking the button labelled On turns price-wand economy off, which brings up the symbol
        // field.
        game.clickButton(alex, "Price wand economy: On");
        assertTrue(game.render(alex).contains("Symbol"));
        game.clickSlot(alex, 0, 0, ClickType.PICKUP);                    // clears the preset iron
        // settingsSlot turns the emerald's inventory slot into the settings menu slot, so the
        // shift-click lands it in the price slot.
        game.clickSlot(alex, settingsSlot(alex, Items.f_42616_), 0, ClickType.QUICK_MOVE);
        // Text fields 0 to 4 take day span, slot step, currency count, grace seconds and symbol,
        // as the assertion below reads them back.
        game.type(alex, 0, "2");
        game.type(alex, 1, "3");
        game.type(alex, 2, "4");
        game.type(alex, 3, "5");
        game.type(alex, 4, "E");
        game.clickButton(alex, "Save");

        BankRentSnapshot rent = banker.getBankRentSnapshot();
        assertTrue(!rent.priceWandEconomy() && rent.currency().m_150930_(Items.f_42616_));
        assertEquals(List.of(2, 3, 4, 5, "E"), List.of(rent.daySpan(), rent.slotStep(), rent.currencyCount(), rent.graceSeconds(), rent.symbol()));
        // The snapshots are compared through toString, so both clients' copies of the banker must
        // carry exactly what the server stored.
        assertEquals(rent.toString(), JobTestSupport.copy(game, bob, banker).getBankRentSnapshot().toString());
        assertEquals(rent.toString(), JobTestSupport.copy(game, alex, banker).getBankRentSnapshot().toString());
        assertEquals(5, count(alex, Items.f_42616_)); // the price item came back on closing
        openBank(game, bob, banker);
        assertInstanceOf(BankInventoryScreen.class, game.screen(bob)); // his rent starts again, with the new grace
        game.stop();
    }

    @Test
    void theWhitelistFromTheSettingsLetsAnotherPlayerManage() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC banker = banker(game, alex, BankRentSnapshot.defaults());
        ServerPlayer bob = game.join("Bob", false);
        openBank(game, alex, banker);
        game.clickButton(alex, "*");
        game.type(alex, 0, "4"); // the day span, typed before the whitelist: kept on coming back
        game.clickButton(alex, "Whitelist");
        game.type(alex, 0, "Bob");
        game.clickButton(alex, "+");
        game.clickButton(alex, "Save");
        // Saving the whitelist returns to the settings screen instead of closing it. Only the
        // second Save stores the rent, keeping the day span of 4 typed earlier.
        assertInstanceOf(BankerSettingsScreen.class, game.screen(alex));
        assertEquals(List.of("Bob"), banker.getTradeWhitelist());
        game.clickButton(alex, "Save");
        assertEquals(4, banker.getBankRentSnapshot().daySpan());
        openBank(game, bob, banker);
        // Being on the whitelist is enough for Bob to get the * button and open the settings.
        game.clickButton(bob, "*");
        assertInstanceOf(BankerSettingsScreen.class, game.screen(bob));
        game.stop();
    }

    @Test
    void aPlayerWhoMayNotManageGetsNoSettings() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC banker = banker(game, alex, new BankRentSnapshot(true, 1, 5, ItemStack.f_41583_, 2, "", 1));
        ServerPlayer bob = game.join("Bob", false);
        openBank(game, bob, banker);
        // Bob's bank screen has no * button, so clickButton throws.
        assertThrows(IllegalArgumentException.class, () -> game.clickButton(bob, "*"));
        game.closeScreen(bob);
        // The open and sync messages are sent straight from Bob's client, bypassing the screens.
        // No settings screen opens and the stored currency count stays at 2.
        JobTestSupport.send(game, bob, new OpenBankerSettingsPacket(banker.m_19879_()));
        JobTestSupport.send(game, bob, new SyncBankSettingsPacket(banker.m_19879_(), BankRentSnapshot.defaults()));
        assertNull(game.screen(bob));
        assertEquals(2, banker.getBankRentSnapshot().currencyCount());
        game.stop();
    }

    @Test
    void thePresetPriceItemIsShownNotHandedOut() {
        Game game = Game.start(world);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC banker = banker(game, alex, new BankRentSnapshot(false, 1, 5, new ItemStack(Items.f_42415_), 2, "", 1));
        openBank(game, alex, banker);
        game.clickButton(alex, "*");
        // The preset diamond is picked up from price slot 0 and dropped on slot 28, the first
        // hotbar slot. Closing must still leave Alex with no diamond.
        game.clickSlot(alex, 0, 0, ClickType.PICKUP);
        game.clickSlot(alex, 28, 0, ClickType.PICKUP);
        game.closeScreen(alex);
        assertEquals(0, count(alex, Items.f_42415_));

        openBank(game, alex, banker);
        game.clickButton(alex, "*");
        game.clickButton(alex, "Price wand economy: Off"); // a diamond is no currency: it leaves the slot
        game.closeScreen(alex);
        assertEquals(0, count(alex, Items.f_42415_));
        // After closing, the stack read through m_142621_ on his menu is empty, so no preset copy
        // is left behind on the cursor.
        assertTrue(alex.f_36096_.m_142621_().m_41619_());

        openBank(game, alex, banker);
        game.clickButton(alex, "*");
        game.give(alex, new ItemStack(Items.f_42415_));
        game.clickSlot(alex, 28, 0, ClickType.PICKUP); // his own diamond onto the cursor
        game.clickSlot(alex, 28, 0, ClickType.PICKUP_ALL); // a double-click gathers diamonds, but not the preset
        game.clickSlot(alex, 28, 0, ClickType.PICKUP);
        game.closeScreen(alex);
        // Exactly his own diamond remains: the gather did not pull the preset copy into his
        // inventory.
        assertEquals(1, count(alex, Items.f_42415_));
        game.stop();
    }

    // ---- the manager's way in ----

    @Test
    void aManagerWithThePriceWandSkipsTheRentOthersDoNot() {
        Game game = Game.start(world);
        JobTestSupport.ladder(game);
        ServerPlayer alex = game.join("Alex", true);
        SteveNPC banker = banker(game, alex, new BankRentSnapshot(true, 1, 5, new ItemStack(Items.f_42416_), 2, "", 1));
        deposit(game, alex, banker, new ItemStack(Items.f_42415_));
        ServerPlayer bob = game.join("Bob", false);
        deposit(game, bob, banker, new ItemStack(Items.f_42415_));
        game.tick(21);

        // Holding FIYAT_ASASI, Alex opens his bank without paying, yet the same banker still asks
        // him for rent when his hand is empty.
        game.hold(alex, new ItemStack(ExampleMod.FIYAT_ASASI.get()));
        game.useOnEntity(alex, banker);
        assertInstanceOf(BankInventoryScreen.class, game.screen(alex));
        game.closeScreen(alex);
        openBank(game, alex, banker);
        assertInstanceOf(BankPaymentScreen.class, game.screen(alex));

        // Bob is not a manager, so the wand changes nothing for him, and an OpenBankerPacket sent
        // with true still gives him the payment screen.
        game.hold(bob, new ItemStack(ExampleMod.FIYAT_ASASI.get()));
        game.useOnEntity(bob, banker);
        assertInstanceOf(BankPaymentScreen.class, game.screen(bob));
        game.closeScreen(bob);
        JobTestSupport.send(game, bob, new OpenBankerPacket(banker.m_19879_(), true)); // a client that asks anyway
        assertInstanceOf(BankPaymentScreen.class, game.screen(bob));
        game.stop();
    }

    // ---- helpers ----


    /** A banker NPC beside the spawn, its class given with the class wand, with these rent settings on the server. */
    private static SteveNPC banker(Game game, ServerPlayer player, BankRentSnapshot rent) {
        SteveNPC npc = JobTestSupport.spawnNpc(game, player, 0, 2);
        JobTestSupport.setNpcClass(game, player, npc, "Banker");
        // The rent is set directly on the server entity, so these tests start without going
        // through the settings screen.
        npc.setBankRentSnapshot(rent);
        return npc;
    }

    /** Uses the empty hand on the banker. */
    private static void openBank(Game game, ServerPlayer player, SteveNPC banker) {
        // An empty hand makes the use a plain talk with the banker rather than an item use.
        game.hold(player, ItemStack.f_41583_);
        game.useOnEntity(player, banker);
    }

    /** The player opens his bank (nothing due), shift-clicks the stack into it and leaves with Save. */
    private static void deposit(Game game, ServerPlayer player, SteveNPC banker, ItemStack stack) {
        game.give(player, stack);
        openBank(game, player, banker);
        assertInstanceOf(BankInventoryScreen.class, game.screen(player));
        // QUICK_MOVE shift-clicks the stack from its inventory slot into the bank storage. The
        // closing Save must close the screen.
        game.clickSlot(player, menuSlot(player, stack.m_41720_()), 0, ClickType.QUICK_MOVE);
        game.clickButton(player, "Save");
        assertNull(game.screen(player));
    }

    /** The bank menu's slot for the player's inventory slot holding this item (54.. main rows, 81.. hotbar). */
    private static int menuSlot(ServerPlayer player, Item item) {
        for (int i = 0; i < 36; i++) {
            // Worked example: an item in hotbar slot 3 maps to 84, one in main slot 9 to 54, and
            // one in slot 35 to 80. An item that is not found fails the test.
            if (player.m_150109_().m_8020_(i).m_150930_(item)) return i < 9 ? 81 + i : 54 + i - 9;
        }
        throw new AssertionError("no " + item + " in the inventory");
    }

    /** The settings menu's slot for the player's inventory slot holding this item (1.. main rows, 28.. hotbar). */
    private static int settingsSlot(ServerPlayer player, Item item) {
        // Subtracting 53 turns 54 into 1 and 81 into 28. The settings menu keeps slot 0 for the
        // price item ahead of the player's rows.
        return menuSlot(player, item) - 53;
    }

    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Adds up the sizes of every matching stack in the inventory's f_35974_ list, so split
        // stacks count together.
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(item)) n += stack.m_41613_();
        return n;
    }
}
