/*
 * Position, block id, dropped item id and count for one robbery block of a quest, kept in plain
 * public fields that map directly to JSON.
 */
package com.example.examplemod;

import net.minecraft.core.BlockPos;

/**
 * Один блок кражи для конкретного квеста.
 */
public class QuestRobberyBlockData {
    public int x;
    public int y;
    public int z;
    public String blockId = "minecraft:stone";
    public String itemId = "minecraft:stone";
    public int count = 1;

    public QuestRobberyBlockData() {
    }

    public QuestRobberyBlockData(BlockPos pos, String blockId, String itemId, int count) {
        this.x = pos.m_123341_();
        this.y = pos.m_123342_();
        this.z = pos.m_123343_();
        this.blockId = blockId == null || blockId.isBlank() ? "minecraft:stone" : blockId;
        // A missing item id falls back to the block id after its own default, so blank values for
        // both give stone.
        this.itemId = itemId == null || itemId.isBlank() ? this.blockId : itemId;
        // A zero or negative count becomes 1.
        this.count = Math.max(1, count);
    }

    public BlockPos toBlockPos() {
        return new BlockPos(x, y, z);
    }
}
