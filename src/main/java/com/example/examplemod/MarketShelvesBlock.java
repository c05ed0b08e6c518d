/*
 * A two-block-tall shelf whose lower half holds the MarketShelfBlockEntity while the upper half
 * forwards clicks to it. Placement needs the space above to accept the context. m_6402_ then sets
 * the upper half and, on the server, records a player placer as owner. Use first resolves the
 * lower-half position. Holding FIYAT_ASASI opens the edit screen client-side for players passing
 * m_20310_(2). Otherwise client clicks are turned by slotFromHit into a slot whose offer goes into
 * ShoppingCart, while the server side only claims unowned shelves. Breaking one half removes the
 * matching other half.
 */
package com.example.examplemod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class MarketShelvesBlock extends MarketFurnitureBlock implements EntityBlock {
    /**
     * The constructor defaults this to LOWER.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    /**
     * A full 0 to 16 cube, returned only by m_5940_; m_7952_ and m_5909_ return Shapes.m_83040_().
     */
    private static final VoxelShape BLOCK_SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    public MarketShelvesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    /**
     * The upper half returns null, so each shelf has one entity. States without HALF still get
     * one.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the lower half carries the shelf data
        if (state.m_61138_(HALF) && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            return null;
        }
        return new MarketShelfBlockEntity(pos, state);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BLOCK_SHAPE;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_6104_(BlockState state, BlockState adjacentState, Direction direction) {
        return false;
    }

    /**
     * Returns null, refusing placement, when the block above fails m_60629_ for this context.
     * Otherwise the parent's state is forced to LOWER.
     */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos above = context.m_8083_().m_7494_();
        if (!context.m_43725_().m_8055_(above).m_60629_(context)) {
            return null;
        }
        return super.m_5573_(context).m_61124_(HALF, DoubleBlockHalf.LOWER);
    }

    /**
     * Runs only when m_5776_ is false. It sets the position above to the same state with HALF
     * UPPER using flag 3. Non-player placers leave the shelf unowned until its first use.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!level.m_5776_()) {
            level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
            if (placer instanceof Player player
                    && level.m_7702_(pos) instanceof MarketShelfBlockEntity shelf) {
                shelf.setOwner(player.m_20148_(), player.m_36316_().getName());
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls pass, so each click is handled once, for the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        // Clicks on the upper half are redirected to the block below, where the entity lives.
        BlockPos shelfPos = state.m_61138_(HALF) && state.m_61143_(HALF) == DoubleBlockHalf.UPPER
                ? pos.m_7495_()
                : pos;
        BlockState shelfState = level.m_8055_(shelfPos);
        // The tool check comes first. Both sides return m_19078_(level.m_5776_()) whether or not
        // the screen opened.
        if (player.m_21120_(hand).m_150930_(ExampleMod.FIYAT_ASASI.get())) {
            if (level.m_5776_() && player.m_20310_(2)) {
                ClientScreenOpener.openShelfEditScreen(shelfPos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        }

        if (level.m_5776_()) {
            // Browsing happens on the client: a hit slot adds its offer to the local cart, and
            // empty slots give an action-bar message; a click beside the price tags opens the
            // shelf's own screen.
            if (level.m_7702_(shelfPos) instanceof MarketShelfBlockEntity shelf) {
                int slot = slotFromHit(shelfState, shelfPos, hit);
                if (slot < 0) {
                    ClientScreenOpener.openShelfTradeScreen(shelfPos);
                    return InteractionResult.SUCCESS;
                }
                ShelfTradeOffer offer = shelf.getOffer(slot);
                if (offer.isConfigured()) {
                    ShoppingCart.add(shelfPos, offer);
                } else {
                    player.m_5661_(Component.m_237115_("gui.examplemod.shelf.empty_slot"), true);
                }
            }
            return InteractionResult.SUCCESS;
        }

        // The server side only claims an unowned shelf for whoever uses it first.
        if (level.m_7702_(shelfPos) instanceof MarketShelfBlockEntity shelf && !shelf.hasOwner()) {
            shelf.setOwner(player.m_20148_(), player.m_36316_().getName());
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            BlockPos otherPos = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos.m_7494_();
            BlockState other = level.m_8055_(otherPos);
            if (other.m_60734_() == this && other.m_61143_(HALF) != state.m_61143_(HALF)) {
                level.m_46953_(otherPos, false, player);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    /**
     * Local y runs up to about 2 because upper-half clicks arrive with the lower position. For
     * example, facing EAST with local x 0.9, z 0.2 and y 1.0 gives modelX 0.2 and modelZ 0.1,
     * passing the edge check. Column 1 and row 1 then make slot 3.
     */
    private static int slotFromHit(BlockState state, BlockPos pos, BlockHitResult hit) {
        Vec3 local = hit.m_82450_().m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        double x = local.f_82479_;
        double z = local.f_82481_;
        Direction facing = state.m_61138_(f_54117_) ? state.m_61143_(f_54117_) : Direction.NORTH;
        // Map the hit position into the model's north-facing coordinates
        double modelX = switch (facing) {
            case SOUTH -> 1.0D - x;
            case EAST -> z;
            case WEST -> 1.0D - z;
            default -> x;
        };
        double modelZ = switch (facing) {
            case SOUTH -> 1.0D - z;
            case EAST -> 1.0D - x;
            case WEST -> x;
            default -> z;
        };

        // Only hits within 0.30 of the front or back model edge and between y 0 and 1.95 pick a
        // slot; other hits return -1.
        boolean onPriceTagEdge = modelZ <= 0.30D || modelZ >= 0.70D;
        if (!onPriceTagEdge || local.f_82480_ < 0.0D || local.f_82480_ > 1.95D) {
            return -1;
        }
        // modelX below 0.5 maps to column 1 and at or above 0.5 to column 0.
        int col = modelX < 0.5D ? 1 : 0;

        int row;
        // The bounds 0.55 and 1.22 lie between the rendered row heights 0.29, 0.98 and 1.61.
        if (local.f_82480_ < 0.55D) {
            row = 0;
        } else if (local.f_82480_ < 1.22D) {
            row = 1;
        } else {
            row = 2;
        }
        // The result is clamped to the range 0 to SLOT_COUNT - 1.
        return Math.max(0, Math.min(MarketShelfBlockEntity.SLOT_COUNT - 1, (row * 2) + col));
    }

    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) {
        super.m_8133_(state, level, pos, id, param);
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity != null && blockEntity.m_7531_(id, param);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, HALF);
    }
}
