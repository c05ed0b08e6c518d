/*
 * Registers four commands when commands are registered: accepting or declining a team vote, and
 * accepting or declining a team invite. Each takes a whole-number argument of at least 1 and
 * passes the command source's player and that number to the matching TeamManager method.
 */
package com.example.examplemod;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * This annotation lets the event bus find the static handler below for mod id "easynpcs" without
 * registering it by hand.
 */
@Mod.EventBusSubscriber(modid = "easynpcs")
public final class TeamCommands {
    private TeamCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("easynpcs_team_accept")
                        .then(Commands.m_82129_("vote", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    TeamManager.acceptVote(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "vote"));
                                    // Returns 1 whatever TeamManager does, so the command counts
                                    // as a success even if the vote number does not exist.
                                    return 1;
                                }))
        );
        event.getDispatcher().register(
                Commands.m_82127_("easynpcs_team_decline")
                        .then(Commands.m_82129_("vote", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    TeamManager.declineVote(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "vote"));
                                    return 1;
                                }))
        );
        event.getDispatcher().register(
                Commands.m_82127_("easynpcs_team_invite_accept")
                        .then(Commands.m_82129_("invite", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    TeamManager.acceptInvite(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "invite"));
                                    return 1;
                                }))
        );
        event.getDispatcher().register(
                Commands.m_82127_("easynpcs_team_invite_decline")
                        .then(Commands.m_82129_("invite", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    TeamManager.declineInvite(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "invite"));
                                    return 1;
                                }))
        );
    }
}
