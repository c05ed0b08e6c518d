/*
 * Turns the wand's clicks into calls on ClientScreenOpener, acting only when the level reports
 * m_5776_() as true. With no active selection, any right-click opens the wand screen. With an
 * active selection, a right-click confirms and a sneaking right-click removes a position.
 * Left-clicking a block or an entity passes that position to questWandLeftClick.
 */
package com.example.examplemod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 任务系统设定工具。
 * 一根法杖同时支持区域、路线、盗窃点位配置。
 */
public class QuestWandItem extends Item {
    public QuestWandItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            if (ClientScreenOpener.questWandHasActiveSelection()) {
                if (player.m_6144_()) {
                    // A sneaking right-click in the air has no target, so null is passed as the
                    // position to remove.
                    ClientScreenOpener.questWandShiftRightClickRemove(null);
                } else {
                    ClientScreenOpener.questWandRightClickConfirm();
                }
            } else {
                ClientScreenOpener.openQuestWandScreen();
            }
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (context.m_43725_().m_5776_()) {
            if (ClientScreenOpener.questWandHasActiveSelection()) {
                // The context's player may be null, and that case counts as not sneaking, so it
                // confirms.
                if (context.m_43723_() != null && context.m_43723_().m_6144_()) {
                    ClientScreenOpener.questWandShiftRightClickRemove(context.m_8083_());
                } else {
                    ClientScreenOpener.questWandRightClickConfirm();
                }
            } else {
                ClientScreenOpener.openQuestWandScreen();
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // This only acts while sneaking with an active selection; otherwise PASS lets the normal
        // entity interaction go ahead.
        if (player.m_9236_().m_5776_() && player.m_6144_() && ClientScreenOpener.questWandHasActiveSelection()) {
            // An entity is identified by the block position it stands in, the same position a
            // left-click on it would record.
            ClientScreenOpener.questWandShiftRightClickRemove(target.m_20183_());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        if (player.m_9236_().m_5776_() && ClientScreenOpener.questWandHasActiveSelection()) {
            ClientScreenOpener.questWandLeftClick(pos);
        }
        // Returning true on both sides, even without a selection, stops the wand from breaking
        // blocks in Forge's hook.
        return true;
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        if (player.m_9236_().m_5776_() && ClientScreenOpener.questWandHasActiveSelection()) {
            ClientScreenOpener.questWandLeftClick(entity.m_20183_());
        }
        // Returning true cancels the rest of the attack in Forge's hook, so the wand never damages
        // entities.
        return true;
    }
}
