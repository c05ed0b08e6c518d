/*
 * A held item whose hand hook opens the economy screen on the side where level.m_5776_() is true.
 * It returns the held stack unchanged on both sides and ignores off-hand use entirely.
 */
package com.example.examplemod;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PriceWandItem extends Item {
    public PriceWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // An off-hand use returns the stack through m_19098_ without opening anything, so only a
        // main-hand use can reach the screen.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        // The screen checks the permission level itself.
        if (level.m_5776_()) ClientScreenOpener.openEconomyScreen();
        // Both sides return the held stack through m_19092_, passing the same side flag that gated
        // the screen call.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }
}
