// Part of the host stand-in (Minecraft 1.20.1 with Forge): the six block faces / compass directions.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(1, "down", 0, -1, 0),
    UP(0, "up", 0, 1, 0),
    NORTH(3, "north", 0, 0, -1),
    SOUTH(2, "south", 0, 0, 1),
    WEST(5, "west", -1, 0, 0),
    EAST(4, "east", 1, 0, 0);

    private final int oppositeIndex;
    private final String name;
    private final int stepX, stepY, stepZ;

    Direction(int oppositeIndex, String name, int sx, int sy, int sz) {
        this.oppositeIndex = oppositeIndex;
        this.name = name;
        this.stepX = sx;
        this.stepY = sy;
        this.stepZ = sz;
    }

    /** getOpposite */
    public Direction m_122424_() {
        return values()[this.oppositeIndex];
    }

    /** getStepX */
    public int m_122429_() {
        return this.stepX;
    }

    /** getStepY */
    public int m_122430_() {
        return this.stepY;
    }

    /** getStepZ */
    public int m_122431_() {
        return this.stepZ;
    }

    @Override
    public String m_7912_() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
