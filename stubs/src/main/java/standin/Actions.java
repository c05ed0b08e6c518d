// Part of the host stand-in (Minecraft 1.20.1 with Forge): what a player does: hold and give items, sneak, right- and
// left-click blocks, entities and the air, break blocks, type commands, click chat, read his messages. Each click runs
// as the game runs it: on his client (client current, client copies), then on the server (server objects).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public final class Actions {
    private Actions() {
    }

    // ---- items and stance ----

    /** Puts the stack in the main hand; what was there goes into the inventory (or is dropped when full). */
    public static void hold(Host host, ServerPlayer player, ItemStack stack) {
        Inventory inventory = player.m_150109_();
        ItemStack old = inventory.f_35974_.get(inventory.f_35977_);
        inventory.f_35974_.set(inventory.f_35977_, stack.m_41777_());
        inventory.m_6596_();
        if (old.m_41619_()) return;
        // An emptied hand stays empty: what it held goes to another free slot, not back into the selected one.
        for (int i = 0; stack.m_41619_() && i < inventory.f_35974_.size(); i++) {
            if (i != inventory.f_35977_ && inventory.f_35974_.get(i).m_41619_()) {
                inventory.f_35974_.set(i, old);
                return;
            }
        }
        if (stack.m_41619_()) player.m_36176_(old, false);
        else addOrDrop(player, old);
    }

    public static void give(Host host, ServerPlayer player, ItemStack stack) {
        addOrDrop(player, stack.m_41777_());
    }

    private static void addOrDrop(ServerPlayer player, ItemStack stack) {
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) player.m_36176_(stack, false);
    }

    /** The shift key: the local player's flag and the server player's (the game sends it with each move). */
    public static void sneak(Host host, ServerPlayer player, boolean sneaking) {
        client(host, player, c -> { c.player().m_20260_(sneaking); return null; });
        player.m_20260_(sneaking);
    }

    // ---- right click ----

    /** Right-click on the centre of a block face. */
    public static void useOnBlock(Host host, ServerPlayer player, BlockPos pos, Direction face) {
        useOnBlock(host, player, centre(pos, face));
    }

    private static BlockHitResult centre(BlockPos pos, Direction face) {
        Vec3 hit = Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5D, face.m_122430_() * 0.5D, face.m_122431_() * 0.5D);
        return new BlockHitResult(hit, face, pos, false);
    }

    /** Right-click on a block at an exact point. For each hand in turn (main, off): the block and the item's useOn;
     *  if that passes, the item's use in the air, as the game's right click does. Client first, then the server. */
    public static void useOnBlock(Host host, ServerPlayer player, BlockHitResult hit) {
        if (ClientUi.mouseButton(host, player, 1, hit)) return;
        for (InteractionHand hand : InteractionHand.values()) {
            boolean hasItem = !client(host, player, c -> c.player().m_21120_(hand)).m_41619_();
            InteractionResult result = client(host, player, c -> useItemOn(c.player(), c.level(), hand, hit));
            host.pump();
            useItemOn(player, player.m_9236_(), hand, hit);
            if (result.m_19077_() || result == InteractionResult.FAIL) return;
            if (hasItem && useItem(host, player, hand).m_19077_()) return;
        }
    }

    /** Right-click on an entity (the server one; its copy in the player's client is used there). */
    public static void useOnEntity(Host host, ServerPlayer player, Entity target) {
        if (clickEntity(host, player, 1, target)) return;
        for (InteractionHand hand : InteractionHand.values()) {
            boolean hasItem = !client(host, player, c -> c.player().m_21120_(hand)).m_41619_();
            // The game sends the interaction before the client runs it, so the server takes it first.
            InteractionResult result = client(host, player, c -> {
                Entity copy = copyOf(c, target);
                return copy == null ? InteractionResult.PASS : c.player().m_36157_(copy, hand);
            });
            // Only interact is run here: the game first tries interactAt at the hit point and
            // calls interact only when that does not consume the click.
            if (!player.m_5833_() && !target.m_213877_()) player.m_36157_(target, hand);
            if (result.m_19077_()) return;
            if (hasItem && useItem(host, player, hand).m_19077_()) return;
        }
    }

    /** Right-click in the air: the held item's use, main hand first, then the off hand. */
    public static void useInAir(Host host, ServerPlayer player) {
        if (ClientUi.mouseButton(host, player, 1, miss(host, player))) return;
        for (InteractionHand hand : InteractionHand.values()) {
            boolean hasItem = !client(host, player, c -> c.player().m_21120_(hand)).m_41619_();
            if (hasItem && useItem(host, player, hand).m_19077_()) return;
        }
    }

    /** One side of a right click on a block: Forge's RightClickBlock event (cancelling ends it), the block's use
     *  (skipped when sneaking with an item in hand), then the held item's useOn. */
    private static InteractionResult useItemOn(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (player.m_5833_()) return InteractionResult.PASS;
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit.m_82434_());
        // Only cancellation is read here. Forge also checks the event's useBlock and useItem
        // results and the item's doesSneakBypassUse, which this ignores.
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = player.m_21120_(hand);
        boolean anyItem = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        if (!(player.m_6144_() && anyItem)) {
            BlockState state = level.m_8055_(pos);
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResult result = stack.m_41720_().m_6225_(new UseOnContext(player, hand, hit));
        if (player.m_7500_()) stack.m_41764_(count);
        return result;
    }

    /** The held item's use in the air, on the client, then on the server (after the client's messages). */
    private static InteractionResult useItem(Host host, ServerPlayer player, InteractionHand hand) {
        InteractionResult result = client(host, player, c -> use(c.player(), c.level(), hand));
        host.pump();
        use(player, player.m_9236_(), hand);
        return result;
    }

    /** One side of an item's use: the result stack goes back into the hand. */
    private static InteractionResult use(Player player, Level level, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_5833_() || stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack after = holder.m_19095_();
        if (after != stack || !level.m_5776_()) {
            if (!level.m_5776_() && player.m_7500_() && after == stack) after.m_41764_(count);
            player.m_21008_(hand, after.m_41619_() ? ItemStack.f_41583_ : after);
        }
        return holder.m_19089_();
    }

    // ---- left click ----

    /** Left-click (attack) an entity: the client's copy, then the server's (the held item's onLeftClickEntity may stop it). */
    public static void attack(Host host, ServerPlayer player, Entity target) {
        if (clickEntity(host, player, 0, target)) return;
        client(host, player, c -> {
            Entity copy = copyOf(c, target);
            if (copy != null && !c.player().m_5833_()) c.player().m_5706_(copy);
            return null;
        });
        if (target != player && !target.m_213877_() && !player.m_5833_()) player.m_5706_(target);
    }

    /** Left-click a block: Forge's LeftClickBlock event and, unless cancelled, the held item's break hook; on the
     *  client, then the server. Nothing is broken. */
    public static void leftClickBlock(Host host, ServerPlayer player, BlockPos pos, Direction face) {
        if (ClientUi.mouseButton(host, player, 0, centre(pos, face))) return;
        client(host, player, c -> {
            // The game calls onBlockStartBreak only when the block is broken, and runs the block's
            // attack on the click. Here the click calls the hook and never runs attack.
            if (!leftClick(c.player(), pos, face)) startBreak(c.player(), pos);
            return null;
        });
        host.pump();
        if (!leftClick(player, pos, face)) startBreak(player, pos);
    }

    /** Breaks a block as a player does: the left click first, then the breaking (client prediction, then the server's:
     *  BreakEvent, the item's break hook, the block's playerWillDestroy, removal). A refused break is sent back. */
    public static void breakBlock(Host host, ServerPlayer player, BlockPos pos) {
        Direction face = Direction.UP;
        if (ClientUi.mouseButton(host, player, 0, centre(pos, face))) return;
        client(host, player, c -> {
            if (!leftClick(c.player(), pos, face) && !startBreak(c.player(), pos)) remove(c.level(), c.player(), pos);
            return null;
        });
        host.pump();
        if (leftClick(player, pos, face)) return;
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockState state = level.m_8055_(pos);
        boolean broken = false;
        // No game mode, reach or canAttackBlock check is made here, while the game's server
        // refuses breaks by those checks.
        if (!state.m_60795_() && !player.m_5833_()
                && !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))
                && !startBreak(player, pos)) {
            broken = remove(level, player, pos);
        }
        if (!broken) player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, level.m_8055_(pos)));
    }

    /** Posts LeftClickBlock; true when it was cancelled. */
    private static boolean leftClick(Player player, BlockPos pos, Direction face) {
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face));
    }

    /** Forge's hook on the held item before breaking a block; true: the item stops the breaking. */
    private static boolean startBreak(Player player, BlockPos pos) {
        ItemStack held = player.m_21205_();
        return !held.m_41619_() && held.m_41720_().onBlockStartBreak(held, pos, player);
    }

    /** The block's playerWillDestroy, then air in its place. No drops: blocks drop what their own code drops. */
    private static boolean remove(Level level, Player player, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        state.m_60734_().m_5707_(level, pos, state, player);
        // Air always takes the place here; the game leaves the block's fluid (water from a
        // waterlogged block) and also runs the item's mineBlock.
        return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), level.m_5776_() ? 11 : 3);
    }

    // ---- chat ----

    /** A chat command (with or without "/"), run by the server's dispatcher as the player; failures come back in red. */
    public static void command(Host host, ServerPlayer player, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        CommandSourceStack source = new CommandSourceStack(player::m_213846_, (ServerLevel) player.m_9236_(), player.f_8924_, player);
        player.f_8924_.m_129892_().m_230957_(source, line);
    }

    /** Clicks the newest chat message part whose text holds this text and which runs a command when clicked. */
    public static void clickChat(Host host, ServerPlayer player, String text) {
        List<Player.Message> messages = messages(host, player);
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).actionBar()) continue;
            ClickEvent click = findClick(messages.get(i).text(), null, text);
            if (click != null) {
                command(host, player, click.m_130623_());
                return;
            }
        }
        throw new IllegalStateException("no chat message part with \"" + text + "\" runs a command when clicked");
    }

    /** The part (this component or one of its siblings, depth first) that holds the text and has a RUN_COMMAND click,
     *  its own or inherited from its parent. */
    private static ClickEvent findClick(Component part, ClickEvent inherited, String text) {
        ClickEvent click = part.m_7383_().m_131182_() != null ? part.m_7383_().m_131182_() : inherited;
        if (part.m_214077_().resolveText().contains(text)
                && click != null && click.m_130622_() == ClickEvent.Action.RUN_COMMAND) {
            return click;
        }
        for (Component sibling : part.m_7360_()) {
            ClickEvent found = findClick(sibling, click, text);
            if (found != null) return found;
        }
        if (part.getString().contains(text) && click != null && click.m_130622_() == ClickEvent.Action.RUN_COMMAND) return click;
        return null;
    }

    public static List<String> chat(Host host, ServerPlayer player) {
        return texts(host, player, false);
    }

    public static List<String> actionBar(Host host, ServerPlayer player) {
        return texts(host, player, true);
    }

    private static List<String> texts(Host host, ServerPlayer player, boolean actionBar) {
        List<String> out = new ArrayList<>();
        for (Player.Message m : messages(host, player)) {
            if (m.actionBar() == actionBar) out.add(m.text().getString());
        }
        return out;
    }

    /** What the player saw, in order: what the server sent him and what his own client showed him. */
    private static List<Player.Message> messages(Host host, ServerPlayer player) {
        List<Player.Message> all = new ArrayList<>(player.getReceivedMessages());
        all.addAll(host.client(player).player().getReceivedMessages());
        all.sort(Comparator.comparingLong(Player.Message::seq));
        return all;
    }

    // ---- the mouse click that starts each of these (InputEvent.MouseButton.Pre; true: cancelled) ----

    /** Also true when the crosshair can't pick the entity (its client copy is not pickable): the click does nothing. */
    private static boolean clickEntity(Host host, ServerPlayer player, int button, Entity target) {
        Entity copy = client(host, player, c -> copyOf(c, target));
        if (copy != null && !copy.m_6087_()) return true;
        return ClientUi.mouseButton(host, player, button, new EntityHitResult(copy != null ? copy : target));
    }

    /** The crosshair on nothing: a miss in front of the client player's eyes. */
    private static HitResult miss(Host host, ServerPlayer player) {
        Player local = client(host, player, ClientSide::player);
        Vec3 eye = local.m_146892_();
        return BlockHitResult.m_82426_(eye, Direction.UP, BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_));
    }

    // ---- sides ----

    /** Runs the work on the player's client (his Minecraft current), then makes the previous one current again. */
    private static <T> T client(Host host, ServerPlayer player, Function<ClientSide, T> work) {
        ClientSide client = host.client(player);
        Minecraft previous = Minecraft.m_91087_();
        Minecraft.setCurrent(client.minecraft());
        try {
            return work.apply(client);
        } finally {
            Minecraft.setCurrent(previous);
        }
    }

    private static Entity copyOf(ClientSide client, Entity serverEntity) {
        return client.level().m_6815_(serverEntity.m_19879_());
    }
}
