// Part of the host stand-in (Minecraft 1.20.1 with Forge): the spawn category of an entity type.
package net.minecraft.world.entity;

/**
 * The game has more categories, such as AMBIENT and WATER_CREATURE.
 */
public enum MobCategory {
    MONSTER("monster"),
    CREATURE("creature"),
    MISC("misc");

    private final String name;

    MobCategory(String name) { this.name = name; }

    public String m_21607_() { return name; }
}
