// Part of the host stand-in (Minecraft 1.20.1 with Forge): the vanilla items the mod names, kept by their "minecraft:" path for registration.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class Items {
    private static final Map<String, Item> BY_PATH = new LinkedHashMap<>();

    public static final Item f_41852_ = plain("air");
    /**
     * These ore and ancient debris entries are plain items here, unlike the game, where each is a
     * block item that places its block.
     */
    public static final Item f_41833_ = plain("gold_ore");
    public static final Item f_41834_ = plain("iron_ore");
    public static final Item f_41853_ = plain("lapis_ore");
    public static final Item f_41977_ = plain("redstone_ore");
    public static final Item f_42010_ = plain("diamond_ore");
    public static final Item f_42107_ = plain("emerald_ore");
    public static final Item f_42792_ = plain("ancient_debris");
    public static final Item f_150965_ = plain("copper_ore");
    public static final Item f_42415_ = plain("diamond");
    public static final Item f_42416_ = plain("iron_ingot");
    public static final Item f_42417_ = plain("gold_ingot");
    public static final Item f_42418_ = plain("netherite_ingot");
    public static final Item f_151052_ = plain("copper_ingot");
    public static final Item f_42451_ = plain("redstone");
    public static final Item f_42534_ = plain("lapis_lazuli");
    public static final Item f_42616_ = plain("emerald");
    public static final Item f_42422_ = pickaxe("wooden_pickaxe", 59, 1);
    public static final Item f_42427_ = pickaxe("stone_pickaxe", 131, 2);
    public static final Item f_42385_ = pickaxe("iron_pickaxe", 250, 3);
    public static final Item f_42432_ = pickaxe("golden_pickaxe", 32, 1);
    public static final Item f_42390_ = pickaxe("diamond_pickaxe", 1561, 4);
    public static final Item f_42395_ = pickaxe("netherite_pickaxe", 2031, 5);
    /**
     * Hoes and the fishing rod are plain damageable items here: they till nothing, cast nothing
     * and give no attribute modifiers, unlike the game's hoes and fishing rod.
     */
    public static final Item f_42424_ = damageable("wooden_hoe", 59);
    public static final Item f_42429_ = damageable("stone_hoe", 131);
    public static final Item f_42387_ = damageable("iron_hoe", 250);
    public static final Item f_42434_ = damageable("golden_hoe", 32);
    public static final Item f_42392_ = damageable("diamond_hoe", 1561);
    public static final Item f_42397_ = damageable("netherite_hoe", 2031);
    public static final Item f_42523_ = damageable("fishing_rod", 64);
    public static final Item f_42407_ = armor("leather_helmet", ArmorMaterials.LEATHER, ArmorItem.Type.HELMET);
    public static final Item f_42408_ = armor("leather_chestplate", ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42462_ = armor("leather_leggings", ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS);
    public static final Item f_42463_ = armor("leather_boots", ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS);
    public static final Item f_42464_ = armor("chainmail_helmet", ArmorMaterials.CHAIN, ArmorItem.Type.HELMET);
    public static final Item f_42465_ = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42466_ = armor("chainmail_leggings", ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS);
    public static final Item f_42467_ = armor("chainmail_boots", ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS);
    public static final Item f_42468_ = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET);
    public static final Item f_42469_ = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42470_ = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS);
    public static final Item f_42471_ = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS);
    public static final Item f_42472_ = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET);
    public static final Item f_42473_ = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42474_ = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS);
    public static final Item f_42475_ = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS);
    public static final Item f_42476_ = armor("golden_helmet", ArmorMaterials.GOLD, ArmorItem.Type.HELMET);
    public static final Item f_42477_ = armor("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42478_ = armor("golden_leggings", ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS);
    public static final Item f_42479_ = armor("golden_boots", ArmorMaterials.GOLD, ArmorItem.Type.BOOTS);
    public static final Item f_42480_ = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET);
    public static final Item f_42481_ = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42482_ = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS);
    public static final Item f_42483_ = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS);

    static {
        // The item form of each solid vanilla block above: what a player places, or gets for a picked block.
        for (String path : new String[]{"oak_planks", "iron_block", "stone", "grass_block", "dirt", "bedrock"}) {
            register(path, new BlockItem(net.minecraft.world.level.block.Blocks.vanillaBlocks().get(path), new Item.Properties()));
        }
    }

    private static Item register(String path, Item item) {
        BY_PATH.put(path, item);
        return item;
    }

    private static Item plain(String path) {
        return register(path, new Item(new Item.Properties()));
    }

    private static Item damageable(String path, int maxDamage) {
        return register(path, new Item(new Item.Properties().m_41503_(maxDamage)));
    }

    /** A pickaxe: in the main hand it adds its attack damage to the holder's (1 + the tier's bonus, as the game's pickaxes). */
    private static Item pickaxe(String path, int maxDamage, double attackDamage) {
        // Only an attack damage modifier is given, unlike the game's pickaxes, which also add an
        // attack speed modifier in the main hand and carry a tier that sets mining speed and the
        // blocks they can harvest.
        Multimap<Attribute, AttributeModifier> modifiers = ImmutableMultimap.of(Attributes.f_22281_, new AttributeModifier(
                UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF"), "Tool modifier", attackDamage, AttributeModifier.Operation.ADDITION));
        return register(path, new Item(new Item.Properties().m_41503_(maxDamage)) {
            @Override
            public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
                return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
            }
        });
    }

    private static Item armor(String path, ArmorMaterials material, ArmorItem.Type type) {
        return register(path, new ArmorItem(material, type, new Item.Properties().m_41503_(material.m_266425_(type))));
    }

    /** The vanilla items by path (ids "minecraft:<path>", air first), for the host to register at start. */
    public static Map<String, Item> vanillaItems() {
        return Collections.unmodifiableMap(BY_PATH);
    }
}
