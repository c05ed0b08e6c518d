/*
 * An item that works only from the main hand. Used in the air, it gathers every SteveNPC within
 * 250 blocks and opens an NPC class list; used on a SteveNPC, it opens that NPC's class editor.
 * Screens open only when level.m_5776_() is true, and both handlers pass that flag into their
 * result.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ClassWandItem extends Item {
    public ClassWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Off-hand use is passed over unchanged so only the main hand triggers the wand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        if (level.m_5776_()) {
            // Lists every NPC within 250 blocks of the player.
            List<SteveNPC> npcs = level.m_45976_(SteveNPC.class, player.m_20191_().m_82400_(250));
            ClientScreenOpener.openNpcClassListScreen(npcs);
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Off-hand use passes so the wand acts only from the main hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (target instanceof SteveNPC npc) {
            if (player.m_9236_().m_5776_()) ClientScreenOpener.openClassChoiceScreen(npc);
            return InteractionResult.m_19078_(player.m_9236_().m_5776_());
        }
        // Targets other than a SteveNPC are left to other handlers.
        return InteractionResult.PASS;
    }
}
