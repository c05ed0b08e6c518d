/*
 * Mutable block position with a block id for a quest threat block; both the field default and the
 * constructor use minecraft:air when no usable id is given.
 */
package com.example.examplemod;

import net.minecraft.core.BlockPos;

public class QuestThreatBlockData {
    public int x;
    public int y;
    public int z;
    public String blockId = "minecraft:air";

    public QuestThreatBlockData() {
    }

    public QuestThreatBlockData(BlockPos pos, String blockId) {
        this.x = pos.m_123341_();
        this.y = pos.m_123342_();
        this.z = pos.m_123343_();
        this.blockId = blockId == null || blockId.isBlank() ? "minecraft:air" : blockId;
    }

    public BlockPos toBlockPos() {
        return new BlockPos(x, y, z);
    }
}
