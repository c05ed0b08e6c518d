// Part of the host stand-in (Minecraft 1.20.1 with Forge): the driver. It plays the game's and the player's part:
// start a world, join players, act as they would, tick, render, save and restart. After each action it pumps
// both sides until no message is waiting.
package standin;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public final class Game {
    final Host host;

    private Game(Host host) {
        this.host = host;
    }

    // ---- the world, players and time (Host) ----

    /** Loads the mod once per JVM, then starts (or loads) the world in this folder. */
    public static Game start(Path worldDir) {
        return new Game(Host.start(worldDir));
    }

    /** Joins a player (an operator or not); his client comes up and becomes the current one. Joining again returns him. */
    public ServerPlayer join(String name, boolean operator) {
        return host.join(name, operator);
    }

    /** The host behind the driver (its clients, the messages each received). */
    public Host host() { return host; }

    public MinecraftServer server() { return host.server(); }

    public ServerLevel level() { return host.level(); }

    public Minecraft client(ServerPlayer player) { return host.client(player).minecraft(); }

    public ClientLevel clientLevel(ServerPlayer player) { return host.client(player).level(); }

    public LocalPlayer localPlayer(ServerPlayer player) { return host.client(player).player(); }

    /** The client copy of a server entity in this player's client, or null. */
    public Entity clientCopy(ServerPlayer player, Entity serverEntity) {
        return host.client(player).level().m_6815_(serverEntity.m_19879_());
    }

    /** Delivers every waiting message and sync, both ways, until nothing is waiting. */
    public void pump() { host.pump(); }

    /** Ticks the server and every client n times, pumping after each tick. */
    public void tick(int n) { host.tick(n); }

    /** Saves the world (entities, players, saved data, blocks) into its folder. */
    public void save() { WorldSave.save(host); }

    /** Saves, stops, and starts again from the same folder; the players join again (find them with player(name)). */
    public Game restart() {
        WorldSave.save(host);
        Path dir = host.worldDir();
        Map<String, Boolean> players = host.joinedPlayers();
        host.stop();
        Game next = start(dir);
        players.forEach(next::join);
        return next;
    }

    /** The player of this name who is on the server, or null. */
    public ServerPlayer player(String name) { return host.server().m_6846_().m_11255_(name); }

    public void stop() { host.stop(); }

    // ---- what a player does (Actions) ----

    /** Puts the stack in the player's main hand (what was there goes into the inventory). */
    public void hold(ServerPlayer player, ItemStack stack) { Actions.hold(host, player, stack); pump(); }

    /** Adds the stack to the player's inventory. */
    public void give(ServerPlayer player, ItemStack stack) { Actions.give(host, player, stack); pump(); }

    public void sneak(ServerPlayer player, boolean sneaking) { Actions.sneak(host, player, sneaking); pump(); }

    /** Right-click on a block face with the held item (client first, then the server). */
    public void useOnBlock(ServerPlayer player, BlockPos pos, Direction face) { Actions.useOnBlock(host, player, pos, face); pump(); }

    /** Right-click on a block at an exact point (client first, then the server). */
    public void useOnBlock(ServerPlayer player, BlockHitResult hit) { Actions.useOnBlock(host, player, hit); pump(); }

    /** Right-click on an entity (the server entity; its client copy is used on the client). */
    public void useOnEntity(ServerPlayer player, Entity target) { Actions.useOnEntity(host, player, target); pump(); }

    /** Right-click in the air with the held item. */
    public void useInAir(ServerPlayer player) { Actions.useInAir(host, player); pump(); }

    /** Left-click (attack) an entity. */
    public void attack(ServerPlayer player, Entity target) { Actions.attack(host, player, target); pump(); }

    /** Left-click a block: starts breaking it (events, the held item's break hook), breaks nothing itself. */
    public void leftClickBlock(ServerPlayer player, BlockPos pos, Direction face) { Actions.leftClickBlock(host, player, pos, face); pump(); }

    /** Breaks a block as a player does, unless something cancels it. */
    public void breakBlock(ServerPlayer player, BlockPos pos) { Actions.breakBlock(host, player, pos); pump(); }

    /** Places the held block item against a block face. */
    public void placeBlock(ServerPlayer player, BlockPos against, Direction face) { Actions.useOnBlock(host, player, against, face); pump(); }

    /** Types a chat command (with or without the leading slash). */
    public void command(ServerPlayer player, String command) { Actions.command(host, player, command); pump(); }

    /** Clicks the newest chat message part that holds this text and runs its click command. */
    public void clickChat(ServerPlayer player, String text) { Actions.clickChat(host, player, text); pump(); }

    /** The chat messages the player was sent, oldest first. */
    public List<String> chat(ServerPlayer player) { return Actions.chat(host, player); }

    /** The action-bar messages the player was sent, oldest first. */
    public List<String> actionBar(ServerPlayer player) { return Actions.actionBar(host, player); }

    // ---- the client's screen, keys and frames (ClientUi) ----

    public Screen screen(ServerPlayer player) { return client(player).f_91080_; }

    /** Presses a key mapping's key (by key code) once, then ticks the client once. */
    public void pressKey(ServerPlayer player, int keyCode) { ClientUi.pressKey(host, player, keyCode); pump(); }

    /** Clicks the screen's button whose label is this text. */
    public void clickButton(ServerPlayer player, String label) { ClientUi.clickButton(host, player, label); pump(); }

    /** Clicks the open screen at a GUI point (button 0 left, 1 right), as the mouse there would. */
    public void clickAt(ServerPlayer player, double x, double y, int button) { ClientUi.clickAt(host, player, x, y, button); pump(); }

    /** Clicks where the screen drew a stack of this item (the last one drawn, on top), as the mouse there would. */
    public void clickItem(ServerPlayer player, Item item, int button) { ClientUi.clickItem(host, player, item, button); pump(); }

    /** Renders one frame and returns the strings it drew with their places (to click beside one with clickAt). */
    public List<GuiGraphics.DrawnString> drawnStrings(ServerPlayer player) { List<GuiGraphics.DrawnString> s = ClientUi.drawnStrings(host, player); pump(); return s; }

    /** Clicks the n-th edit box of the screen (0 = first) and types the text into it, replacing its value. */
    public void type(ServerPlayer player, int editBox, String text) { ClientUi.type(host, player, editBox, text); pump(); }

    /** Presses a key (GLFW key code) on the open screen. */
    public void key(ServerPlayer player, int keyCode) { ClientUi.key(host, player, keyCode); pump(); }

    /** Clicks a slot of the open menu (on the client, then the server, as the game does). */
    public void clickSlot(ServerPlayer player, int slot, int button, ClickType type) { ClientUi.clickSlot(host, player, slot, button, type); pump(); }

    /** Closes the open screen (and its menu on the server). */
    public void closeScreen(ServerPlayer player) { ClientUi.closeScreen(host, player); pump(); }

    /** Renders one frame of this player's client and returns the strings it drew. */
    public List<String> render(ServerPlayer player) { List<String> s = ClientUi.render(host, player); pump(); return s; }
}
