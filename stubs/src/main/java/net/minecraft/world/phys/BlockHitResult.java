// Part of the host stand-in (Minecraft 1.20.1 with Forge): a hit on a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return this.blockPos;
    }

    /** getDirection */
    public Direction m_82434_() {
        return this.direction;
    }

    @Override
    public Type m_6662_() {
        return Type.BLOCK;
    }
}
