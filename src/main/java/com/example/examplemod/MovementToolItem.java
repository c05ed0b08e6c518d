/*
 * Provides the item that selects an NPC and records a walking route for it, with all state kept in
 * the stack's tag. Clicking a SteveNPC stores its id and name, or stops its movement when
 * sneaking. While RoutingMode is set, left-clicking a block adds a waypoint on the server and
 * right-clicking a block sends the position to the server in a packet. Right-clicking in air then
 * calls finishRouting, which turns the stored X/Y/Z list into block positions and starts the NPC
 * on the route. Outside routing, right-clicking in air clears the target when sneaking and
 * otherwise opens the movement screen.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class MovementToolItem extends Item {
    public MovementToolItem(Properties properties) {
        super(properties);
    }

    /**
     * Only main-hand clicks on a SteveNPC do anything; every other case passes. While routing is
     * active, a plain click passes and leaves the stored target alone, so the route stays bound to
     * the NPC it was started for.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Only interact with the main hand
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        // getOrCreate is used because a plain click writes the target keys into the tag.
        CompoundTag tag = stack.m_41784_();
        if (target instanceof SteveNPC steve) {
            if (player.m_6144_()) {
                // Shift-cancel movement
                if (!player.m_9236_().m_5776_()) {
                    // Movement is stopped only on the server; the client side only shows the
                    // feedback message.
                    steve.stopMovement();
                }
                if (player.m_9236_().m_5776_()) {
                    player.m_5661_(Component.m_237110_("message.examplemod.movement.cancelled", steve.m_5446_().getString()).m_130940_(ChatFormatting.RED), true);
                }
                // The sided result is success on the client and consume on the server.
                return InteractionResult.m_19078_(player.m_9236_().m_5776_());
            } else {
                // Avoid overriding target while in routing mode
                if (tag.m_128471_("RoutingMode")) {
                    return InteractionResult.PASS;
                }
                // Store the selected NPC target
                tag.m_128405_("TargetNpcId", steve.m_19879_());
                tag.m_128359_("TargetNpcName", steve.m_5446_().getString());
                stack.m_41751_(tag);
                // The stack is put back into the hand and the inventory is marked changed, so the
                // edited tag is kept.
                player.m_21008_(hand, stack);

                // Mark the inventory as changed
                player.m_150109_().m_6596_();

                if (player.m_9236_().m_5776_()) {
                    player.m_5661_(Component.m_237110_("message.examplemod.movement.target_selected", steve.m_5446_().getString()).m_130940_(ChatFormatting.GREEN), true);
                }
                return InteractionResult.m_19078_(player.m_9236_().m_5776_());
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * While routing, a left-clicked block is recorded instead of broken. The method returns true
     * on both sides whenever RoutingMode is set, which cancels the break, but the point is
     * appended only on the server. Without the flag it returns false and the block breaks
     * normally.
     */
    @Override
    public boolean onBlockStartBreak(ItemStack itemstack, BlockPos pos, Player player) {
        CompoundTag tag = itemstack.m_41783_();
        if (tag != null && tag.m_128471_("RoutingMode")) {
            if (!player.m_9236_().m_5776_()) {
                // Read current point list
                ListTag routeList = tag.m_128437_("RoutePoints", 10);
                
                // Add the clicked block coordinate as a waypoint
                CompoundTag point = new CompoundTag();
                // These X/Y/Z int keys are the same ones finishRouting reads back.
                point.m_128405_("X", pos.m_123341_());
                point.m_128405_("Y", pos.m_123342_());
                point.m_128405_("Z", pos.m_123343_());
                // After this append, the list size is the new point's 1-based position; the first
                // point reports 1 in the feedback message.
                routeList.add(point);
                
                // getList returns a new empty list when the key is absent, so the list must be
                // stored back or the first point would be lost.
                tag.m_128365_("RoutePoints", routeList);
                itemstack.m_41751_(tag);
                player.m_21008_(InteractionHand.MAIN_HAND, itemstack);

                // Mark the inventory as changed
                player.m_150109_().m_6596_();

                // Success feedback
                player.m_5661_(Component.m_237110_("message.examplemod.routing.point_added_index", routeList.size()).m_130940_(ChatFormatting.AQUA), true);
                
                // Spawn particle burst on server
                ((ServerLevel) player.m_9236_()).m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5, 10, 0.3, 0.3, 0.3, 0.1);
            }
            // Cancel breaking
            return true;
        }
        return false;
    }

    /**
     * Right-clicking a block while routing sends the clicked position to the server in an
     * AddRoutePointPacket and shows a notice on the client. Both sides return CONSUME instead of
     * falling through to the base Item. If there is no player, no tag, or routing is off, the
     * method defers to the base class.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        // A stack that never had a tag written returns null here, which counts as not routing.
        CompoundTag tag = stack.m_41783_();
        
        if (player != null && tag != null && tag.m_128471_("RoutingMode")) {
            if (context.m_43725_().m_5776_()) {
                // Send the clicked block position to the server
                PacketHandler.INSTANCE.sendToServer(new AddRoutePointPacket(context.m_8083_()));
                player.m_5661_(Component.m_237115_("message.examplemod.routing.point_added").m_130940_(ChatFormatting.AQUA), true);
            }
            return InteractionResult.CONSUME;
        }
        return super.m_6225_(context);
    }

    /**
     * Handles right-clicks in air, with the checks in a fixed order. Routing is checked first, so
     * even a sneaking player finishes a route rather than clearing the target. Sneaking then
     * clears the stored target. Otherwise the client opens the movement screen for the stored NPC
     * or asks the player to pick one first.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            // An off-hand use passes and returns the unchanged stack.
            return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        }

        ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41783_();

        // If currently in routing mode, finish routing
        if (tag != null && tag.m_128471_("RoutingMode")) {
            finishRouting(stack, player, level);
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        if (player.m_6144_()) {
            // Shift-right click to deselect / clear target NPC
            if (tag != null && tag.m_128441_("TargetNpcId")) {
                tag.m_128473_("TargetNpcId");
                tag.m_128473_("TargetNpcName");
                stack.m_41751_(tag);
                player.m_21008_(hand, stack);

                // Mark the inventory as changed
                player.m_150109_().m_6596_();

                if (level.m_5776_()) {
                    player.m_5661_(Component.m_237115_("message.examplemod.movement.target_cleared").m_130940_(ChatFormatting.RED), true);
                }
            }
            // Sneaking returns here even when no target is stored, so it never opens the screen.
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        // Regular open interface
        if (level.m_5776_()) {
            // Check if a target NPC is selected
            if (tag != null && tag.m_128441_("TargetNpcId")) {
                int targetId = tag.m_128451_("TargetNpcId");
                String targetName = tag.m_128461_("TargetNpcName");
                // The screen opens only on the client; the server just returns the sided result.
                ClientScreenOpener.openMovementMainScreen(targetId, targetName);
            } else {
                player.m_5661_(Component.m_237115_("message.examplemod.movement.select_npc_first").m_130940_(ChatFormatting.RED), true);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /**
     * RoutingMode is cleared on both sides before anything else, and RoutePoints stay in the tag
     * afterwards. The server then hands the points to the target NPC. For example, three marked
     * blocks give pts = 3, and the NPC walks them in the order they were clicked.
     */
    private void finishRouting(ItemStack stack, Player player, Level level) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_("RoutingMode", false);

        // Count active points
        int pts = 0;
        if (tag.m_128441_("RoutePoints")) {
            pts = tag.m_128437_("RoutePoints", 10).size();
        }

        // Commit updated tags
        stack.m_41751_(tag);
        // The tag is committed and the inventory marked changed; the item then goes on a 20-tick
        // cooldown on both sides.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);

        // Mark the inventory as changed
        player.m_150109_().m_6596_();

        // Usage cooldown
        player.m_36335_().m_41524_(this, 20);

        // Only a server level can resolve the NPC by id and start it moving.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // A missing TargetNpcId reads as 0, and the lookup then uses id 0.
            int npcId = tag.m_128451_("TargetNpcId");
            Entity entity = serverLevel.m_6815_(npcId);
            if (entity instanceof SteveNPC npc) {
                // Read route list
                List<BlockPos> path = new ArrayList<>();
                ListTag list = tag.m_128437_("RoutePoints", 10);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag pt = list.m_128728_(i);
                    // The list order is kept, so the path visits blocks in the order they were
                    // recorded.
                    path.add(new BlockPos(pt.m_128451_("X"), pt.m_128451_("Y"), pt.m_128451_("Z")));
                }

                // Retrieve route configuration
                float speed = tag.m_128457_("RouteSpeed");
                // Missing keys read as speed 0 and loop false.
                boolean loop = tag.m_128471_("RouteLoop");

                // Start the NPC on the route
                npc.startMovingOnRoute(path, speed, loop);

                player.m_5661_(Component.m_237110_("message.examplemod.routing.finished", pts).m_130940_(ChatFormatting.GREEN), false);
            } else {
                // If the id no longer resolves to a SteveNPC, routing still ends and the points
                // remain in the tag.
                player.m_5661_(Component.m_237115_("message.examplemod.movement.npc_not_found").m_130940_(ChatFormatting.RED), false);
            }
        }
    }
}
