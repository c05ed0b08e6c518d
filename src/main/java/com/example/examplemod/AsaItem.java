/*
 * An item that manages SteveNPC entities: using it on a block spawns a SteveNPC owned by the user,
 * using it in the air opens a list or delete screen for SteveNPCs near the player, using it on a
 * SteveNPC opens its edit screen, and hitting one removes it if canManageTrades allows. Spawning
 * and removal run only where m_5776_ is false, screens only where it is true.
 */
package com.example.examplemod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class AsaItem extends Item {
    public AsaItem(Properties properties) {
        super(properties);
    }

    public InteractionResult m_6225_(UseOnContext context) {
        if (!context.m_43725_().m_5776_()) {
            // The cast is made only in this branch, where m_5776_ returned false.
            ServerLevel level = (ServerLevel)context.m_43725_();
            BlockPos pos = context.m_8083_().m_7494_();

            // m_262496_ may return null, so the id and owner are set only on a non-null NPC with a
            // present player.
            SteveNPC npc = ExampleMod.STEVE_NPC.get().m_262496_(level, pos, MobSpawnType.SPAWN_EGG);

            if (npc != null && context.m_43723_() != null) {
                npc.assignMattupolisNpcId();
                npc.setOwner(context.m_43723_().m_20148_(), context.m_43723_().m_36316_().getName());
            }
        }

        return InteractionResult.SUCCESS;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (level.m_5776_()) {
            // Collects SteveNPCs inside the box given by m_82400_(250.0) on the player's m_20191_.
            List<SteveNPC> nearbyNpcs = level.m_45976_(SteveNPC.class, player.m_20191_().m_82400_(250.0));
            // m_6144_ picks the screen: true opens the delete screen, false the list.
            if (player.m_6144_()) {
                ClientScreenOpener.openNpcDeleteScreen(nearbyNpcs);
            } else {
                ClientScreenOpener.openNpcListScreen(nearbyNpcs);
            }
        }

        // Returns the held stack unchanged.
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (target instanceof SteveNPC npc && player.m_9236_().m_5776_()) {
            ClientScreenOpener.openNpcEditScreen(npc);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        if (entity instanceof SteveNPC npc) {
            if (!player.m_9236_().m_5776_() && npc.canManageTrades(player)) {
                npc.discardAndReleaseNpcId();
            }
            // Returns true for any SteveNPC hit, even one not removed; other entities give false.
            return true;
        }
        return false;
    }
}
