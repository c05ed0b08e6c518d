// Part of the host stand-in (Minecraft 1.20.1 with Forge): an item worn in an equipment slot (armour).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    /** getEquipmentSlot */
    EquipmentSlot m_40402_();

    /** get: the stack's item as an Equipable, or null. */
    static Equipable m_269088_(ItemStack stack) {
        return stack.m_41720_() instanceof Equipable equipable ? equipable : null;
    }
}
