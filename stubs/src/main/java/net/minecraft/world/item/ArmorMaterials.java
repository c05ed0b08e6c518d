// Part of the host stand-in (Minecraft 1.20.1 with Forge): the vanilla armour materials (durability, defense, toughness).
package net.minecraft.world.item;

/**
 * Has no turtle material, unlike the game's enum, and no enchantability, equip sound or repair
 * ingredient.
 */
public enum ArmorMaterials {
    LEATHER("leather", 5, new int[]{1, 2, 3, 1}, 0.0F, 0.0F),
    CHAIN("chainmail", 15, new int[]{1, 4, 5, 2}, 0.0F, 0.0F),
    IRON("iron", 15, new int[]{2, 5, 6, 2}, 0.0F, 0.0F),
    GOLD("gold", 7, new int[]{1, 3, 5, 2}, 0.0F, 0.0F),
    DIAMOND("diamond", 33, new int[]{3, 6, 8, 3}, 2.0F, 0.0F),
    NETHERITE("netherite", 37, new int[]{3, 6, 8, 3}, 3.0F, 0.1F);

    /** Base durability per piece, indexed boots, leggings, chestplate, helmet. */
    private static final int[] HEALTH_PER_SLOT = {13, 15, 16, 11};

    private final String name;
    private final int durabilityMultiplier;
    /** Defense per piece, indexed boots, leggings, chestplate, helmet. */
    private final int[] defense;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defense, float toughness, float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    private static int index(ArmorItem.Type type) {
        return type.m_266308_().m_20749_();
    }

    /** getDurabilityForType */
    public int m_266425_(ArmorItem.Type type) {
        return HEALTH_PER_SLOT[index(type)] * this.durabilityMultiplier;
    }

    /** getDefenseForType */
    public int m_7366_(ArmorItem.Type type) {
        return this.defense[index(type)];
    }

    /** getToughness */
    public float m_6651_() {
        return this.toughness;
    }

    /** getKnockbackResistance */
    public float m_6649_() {
        return this.knockbackResistance;
    }

    /** getName */
    public String m_6082_() {
        return this.name;
    }
}
