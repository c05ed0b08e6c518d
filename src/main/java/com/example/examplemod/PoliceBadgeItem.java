/*
 * Opens an NPC's inventory menu when a player uses this item on a SteveNPC with the main hand. The
 * interaction hook filters on hand and target type, then the private helper builds a MenuProvider
 * and hands it to Forge's NetworkHooks.openScreen. The menu opens only when the player's level
 * fails m_5776_ and the player is a ServerPlayer. Any other target or hand passes the interaction
 * on.
 */
package com.example.examplemod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

public class PoliceBadgeItem extends Item {
    public PoliceBadgeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Only the main hand is handled, so a second call for the off hand passes without opening
        // a second menu.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        if (target instanceof SteveNPC npc) {
            // Both checks must hold before the menu opens, because openScreen needs a
            // ServerPlayer. The result below is still returned either way, so the item counts as
            // used on the NPC.
            if (!player.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
                openNpcInventory(serverPlayer, npc);
            }
            return InteractionResult.m_19078_(player.m_9236_().m_5776_());
        }

        return InteractionResult.PASS;
    }

    private void openNpcInventory(ServerPlayer player, SteveNPC npc) {
        MenuProvider provider = new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237110_("gui.examplemod.inv.title", new Object[]{npc.getNpcName()});
            }

            @Override
            public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player p) {
                return new SteveNPCInventoryMenu(id, inventory, npc);
            }
        };

        // openScreen sends the bytes written by this lambda with the open request: here a single
        // int taken from npc.m_19879_().
        NetworkHooks.openScreen(player, provider, buf -> buf.writeInt(npc.m_19879_()));
    }
}
