/*
 * Mutable integer coordinates of one quest route point, with public fields and an empty
 * constructor, convertible to and from BlockPos.
 */
package com.example.examplemod;

import net.minecraft.core.BlockPos;

public class QuestRoutePointData {
    public int x;
    public int y;
    public int z;

    public QuestRoutePointData() {
    }

    public QuestRoutePointData(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public QuestRoutePointData(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public BlockPos toBlockPos() {
        return new BlockPos(x, y, z);
    }
}
