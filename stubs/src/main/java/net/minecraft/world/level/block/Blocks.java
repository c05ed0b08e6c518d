// Part of the host stand-in (Minecraft 1.20.1 with Forge): the vanilla blocks the mod names.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/**
 * Only these nine blocks exist here, kept in a local map; the game's Blocks registers every
 * vanilla block into the built-in block registry itself.
 */
public class Blocks {
    private static final Map<String, Block> BY_PATH = new LinkedHashMap<>();

    public static final Block f_50016_ = register("air",
            new AirBlock(BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_().m_60996_()));
    public static final Block f_50705_ = register("oak_planks",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    public static final Block f_50075_ = register("iron_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 6.0F)));
    public static final Block f_50069_ = register("stone",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50440_ = register("grass_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50493_ = register("dirt",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50752_ = register("bedrock",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    /**
     * The game's fire is a FireBlock that spreads, burns out and hurts entities; here it is a
     * plain block.
     */
    public static final Block f_50083_ = register("fire",
            new Block(BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_().m_60978_(0.0F)));
    public static final Block f_49990_ = register("water",
            new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_().m_60978_(100.0F)));

    private static Block register(String path, Block block) {
        BY_PATH.put(path, block);
        return block;
    }

    /** The vanilla blocks by path (ids "minecraft:<path>", air first), for the host to register at start. */
    public static Map<String, Block> vanillaBlocks() {
        return Collections.unmodifiableMap(BY_PATH);
    }
}
