// Part of the host stand-in (Minecraft 1.20.1 with Forge): what an item is used on: level, player, hand, stack and the block hit.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    private static final Direction[] BY_YAW = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), hitResult);
    }

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
        this.level = level;
        this.itemStack = itemStack;
    }

    /** getHitResult */
    protected final BlockHitResult m_43718_() {
        return this.hitResult;
    }

    /** getClickedPos */
    public BlockPos m_8083_() {
        return this.hitResult.m_82425_();
    }

    /** getClickedFace */
    public Direction m_43719_() {
        return this.hitResult.m_82434_();
    }

    /** getClickLocation */
    public Vec3 m_43720_() {
        return this.hitResult.m_82450_();
    }

    /** getItemInHand */
    public ItemStack m_43722_() {
        return this.itemStack;
    }

    /** getPlayer */
    public Player m_43723_() {
        return this.player;
    }

    /** getHand */
    public InteractionHand m_43724_() {
        return this.hand;
    }

    /** getLevel */
    public Level m_43725_() {
        return this.level;
    }

    /** getHorizontalDirection: the way the player faces (north without a player). */
    public Direction m_8125_() {
        if (this.player == null) return Direction.NORTH;
        return BY_YAW[(int) Math.floor(this.player.m_146908_() / 90.0D + 0.5D) & 3];
    }
}
