// Part of the host stand-in (Minecraft 1.20.1 with Forge): a block's shape, kept as a list of boxes (block coordinates 0..1).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** isEmpty */
    public boolean m_83281_() {
        return this.boxes.isEmpty();
    }

    /** toAabbs */
    public List<AABB> m_83299_() {
        return this.boxes;
    }

    @Override
    public String toString() {
        return "VoxelShape" + this.boxes;
    }
}
