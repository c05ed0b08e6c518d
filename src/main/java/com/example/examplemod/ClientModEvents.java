/*
 * Client-side wiring for the mod, run on the mod event bus. At setup it binds each menu type to
 * its screen, and registers the entity and block entity renderers, two HUD overlays and three key
 * mappings. Setup also registers the nested ClientRuntimeEvents on the Forge bus. That class
 * handles per-tick key presses and the automatic mafia tribute approach. It also draws quest
 * outline boxes in the world, adds team suffixes to other players' name tags and routes mouse
 * clicks to quest fire blocks or the quest tracker HUD. The mafia approach cooldown is the only
 * state the tick handler keeps between calls.
 */
package com.example.examplemod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "easynpcs", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Ticks left before another mafia tribute screen may open on its own. It is set to 200 when a
     * screen opens and counted down once per finished client tick, so approaches are at least 200
     * ticks apart.
     */
    private static int mafiaApproachCooldown = 0;
    /**
     * Each mapping is a static constant, so the same instance is registered in
     * onRegisterKeyMappings and polled in onClientTick. The second argument is the default key
     * code.
     */
    private static final KeyMapping OPEN_CART = new KeyMapping(
        "key.examplemod.open_cart",
        66,
        "key.categories.examplemod"
    );
    private static final KeyMapping OPEN_ACTIVE_QUESTS = new KeyMapping(
        "key.examplemod.open_active_quests",
        78,
        "key.categories.examplemod"
    );
    private static final KeyMapping OPEN_TEAM = new KeyMapping(
        "key.easynpcs.open_team",
        75,
        "key.categories.examplemod"
    );

    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers these registrations to the main thread instead of running them on the
        // event's own thread.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(ExampleMod.STEVE_NPC_INVENTORY_MENU.get(), SteveNPCInventoryScreen::new);
            MenuScreens.m_96206_(ExampleMod.BANK_INVENTORY_MENU.get(), BankInventoryScreen::new);
            MenuScreens.m_96206_(ExampleMod.BANKER_SETTINGS_MENU.get(), BankerSettingsScreen::new);
            MenuScreens.m_96206_(ExampleMod.MINER_REPAIR_MENU.get(), MinerRepairScreen::new);
            MenuScreens.m_96206_(ExampleMod.MINER_REPAIR_SETTINGS_MENU.get(), MinerRepairSettingsScreen::new);
            MenuScreens.m_96206_(ExampleMod.QUEST_REWARD_MENU.get(), QuestRewardSettingsScreen::new);
            MenuScreens.m_96206_(ExampleMod.QUEST_ITEM_MENU.get(), QuestItemSettingsScreen::new);
            MenuScreens.m_96206_(ExampleMod.DELIVERY_ITEM_MENU.get(), DeliveryItemSettingsScreen::new);
            MenuScreens.m_96206_(ExampleMod.BRING_BACK_ITEM_MENU.get(), BringBackItemSettingsScreen::new);
            MenuScreens.m_96206_(ExampleMod.TEAM_PRICE_MENU.get(), TeamPriceSettingsScreen::new);
            // The runtime handlers go on the Forge bus, not the mod bus, and only after setup, so
            // they cannot fire before the screens are bound.
            MinecraftForge.EVENT_BUS.register(ClientRuntimeEvents.class);
        });
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ExampleMod.STEVE_NPC.get(), SteveRenderer::new);
        event.registerBlockEntityRenderer(ExampleMod.MARKET_SHELF_BLOCK_ENTITY.get(), MarketShelfRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("shopping_cart", (gui, graphics, partialTick, screenWidth, screenHeight) ->
            CartOverlay.render(graphics, screenWidth, screenHeight));
        // The toast and the quest tracker share one overlay, and the tracker is drawn after the
        // toast, so it sits on top.
        event.registerAboveAll("quest_toast", (gui, graphics, partialTick, screenWidth, screenHeight) -> {
            QuestToastOverlay.render(graphics, screenWidth, screenHeight);
            ClientQuestTracker.render(graphics, screenWidth, screenHeight);
        });
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CART);
        event.register(OPEN_ACTIVE_QUESTS);
        event.register(OPEN_TEAM);
    }

    public static final class ClientRuntimeEvents {
        private ClientRuntimeEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase does the work; otherwise every handler below would run twice per
            // tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) {
                return;
            }
            // Each loop runs until m_90859_ returns false, so several queued presses are all
            // drained in one tick. A cart press while the cart is empty is consumed without
            // opening anything.
            while (OPEN_CART.m_90859_()) {
                if (!ShoppingCart.entries().isEmpty()) {
                    mc.m_91152_(new CartScreen());
                }
            }
            while (OPEN_ACTIVE_QUESTS.m_90859_()) {
                mc.m_91152_(new ActiveQuestsScreen());
            }
            while (OPEN_TEAM.m_90859_()) {
                PacketHandler.INSTANCE.sendToServer(new RequestTeamListPacket());
            }
            // The cooldown counts down before the screen and held-item checks, so it keeps running
            // while a menu is open or a tool is held.
            if (mafiaApproachCooldown > 0) {
                mafiaApproachCooldown--;
            }
            QuestToastOverlay.tick();
            ClientQuestTracker.tick();
            // The automatic approach is suppressed while f_91080_ is set or either player check
            // returns true.
            if (mc.f_91080_ != null || mc.f_91074_.m_7500_() || mc.f_91074_.m_5833_()) {
                return;
            }
            ItemStack held = mc.f_91074_.m_21205_();
            // Holding any of these tool items also suppresses the approach.
            if (held.m_41720_() instanceof AsaItem || held.m_41720_() instanceof MovementToolItem
                    || held.m_41720_() instanceof ClassWandItem || held.m_41720_() instanceof QuestWandItem
                    || held.m_41720_() instanceof PoliceBadgeItem) {
                return;
            }
            List<SteveNPC> nearby = mc.f_91073_.m_45976_(SteveNPC.class, mc.f_91074_.m_20191_().m_82400_(3.0D));
            for (SteveNPC npc : nearby) {
                // Only NPCs whose class id is exactly "mafya", that are not hidden by their
                // schedule and whose m_20280_ to the player is at most 9.0 qualify.
                if (!"mafya".equals(npc.getNpcClassId()) || npc.isTimeScheduleHidden() || npc.m_20280_(mc.f_91074_) > 9.0D) {
                    continue;
                }
                long dayTime = mc.f_91073_.m_46468_();
                if (!npc.canOpenMafiaRacketFor(mc.f_91074_.m_20148_(), dayTime) || mafiaApproachCooldown > 0) {
                    continue;
                }
                int tributeIndex = npc.pickRandomMafiaTributeIndex();
                if (tributeIndex < 0) {
                    continue;
                }
                // Setting the cooldown and marking the racket as opened before opening the screen
                // keeps the next tick from triggering again. The break means at most one NPC
                // approaches per tick.
                mafiaApproachCooldown = 200;
                npc.markMafiaRacketOpened(mc.f_91074_.m_20148_(), dayTime);
                ClientScreenOpener.openMafiaTributeScreen(npc, tributeIndex);
                break;
            }
        }

        @SubscribeEvent
        public static void onRenderLevel(RenderLevelStageEvent event) {
            // Outlines are drawn once per frame, at this single stage.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) {
                return;
            }
            PoseStack poseStack = event.getPoseStack();
            Vec3 camera = event.getCamera().m_90583_();
            MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110504_());
            poseStack.m_85836_();
            // Translating by the negated camera position lets the boxes below be built from plain
            // world block coordinates.
            poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            for (BlockPos pos : ClientQuestTracker.activeRobberyBlockPositions()) {
                // Robbery targets get a yellow outline with a 0.015 margin and fire targets an
                // orange-red one with 0.02. The different margins keep two outlines on the same
                // block from overlapping exactly.
                renderBox(poseStack, consumer, new AABB(pos).m_82400_(0.015D), 1.0F, 0.9F, 0.05F, 1.0F);
            }
            for (BlockPos pos : ClientQuestTracker.activeExtinguishFirePositions()) {
                renderBox(poseStack, consumer, new AABB(pos).m_82400_(0.02D), 1.0F, 0.22F, 0.05F, 1.0F);
            }
            renderQuestWandSelectionPreview(mc, poseStack, consumer);
            poseStack.m_85849_();
            // Ending the batch for the line render type pushes the outlines built this frame to
            // the screen.
            buffer.m_109912_(RenderType.m_110504_());
        }

        private static void renderQuestWandSelectionPreview(
            Minecraft mc,
            PoseStack poseStack,
            VertexConsumer consumer
        ) {
            ItemStack held = mc.f_91074_.m_21205_();
            if (!(held.m_41720_() instanceof QuestWandItem) || !QuestWandSelection.hasActive()) {
                return;
            }
            if (QuestWandSelection.isRouteMode() || QuestWandSelection.isPointListMode()) {
                // Route points are drawn light blue and point-list points yellow. Any other mode
                // falls through to the two-corner area preview below.
                float r = QuestWandSelection.isRouteMode() ? 0.25F : 1.0F;
                float g = QuestWandSelection.isRouteMode() ? 0.75F : 0.9F;
                float b = QuestWandSelection.isRouteMode() ? 1.0F : 0.05F;
                for (BlockPos pos : QuestWandSelection.routePoints()) {
                    renderBox(poseStack, consumer, new AABB(pos).m_82400_(0.03D), r, g, b, 1.0F);
                }
                return;
            }
            BlockPos first = QuestWandSelection.firstPos();
            BlockPos second = QuestWandSelection.secondPos();
            if (first != null) {
                renderBox(poseStack, consumer, new AABB(first).m_82400_(0.03D), 0.2F, 1.0F, 0.2F, 1.0F);
            }
            if (second != null) {
                renderBox(poseStack, consumer, new AABB(second).m_82400_(0.03D), 0.2F, 1.0F, 0.2F, 1.0F);
                // The max corner gets +1 so the box covers whole blocks. For example, corners
                // (0,64,0) and (2,65,-1) give x 0..3, y 64..66 and z -1..1, then grow by 0.025 on
                // every side.
                AABB area = new AABB(
                    Math.min(first.m_123341_(), second.m_123341_()),
                    Math.min(first.m_123342_(), second.m_123342_()),
                    Math.min(first.m_123343_(), second.m_123343_()),
                    Math.max(first.m_123341_(), second.m_123341_()) + 1.0D,
                    Math.max(first.m_123342_(), second.m_123342_()) + 1.0D,
                    Math.max(first.m_123343_(), second.m_123343_()) + 1.0D
                ).m_82400_(0.025D);
                renderBox(poseStack, consumer, area, 0.15F, 1.0F, 0.15F, 1.0F);
            }
        }

        private static void renderBox(
            PoseStack poseStack,
            VertexConsumer consumer,
            AABB box,
            float r,
            float g,
            float b,
            float a
        ) {
            LevelRenderer.m_109646_(poseStack, consumer, box, r, g, b, a);
        }

        @SubscribeEvent
        public static void onRenderNameTag(RenderNameTagEvent event) {
            if (!(event.getEntity() instanceof Player player)) {
                return;
            }
            // The local player's own tag is left unchanged, matched by UUID.
            if (Minecraft.m_91087_().f_91074_ != null
                && player.m_20148_().equals(Minecraft.m_91087_().f_91074_.m_20148_())) {
                return;
            }
            ClientTeamCache.TeamTag tag = ClientTeamCache.tagFor(player.m_36316_().getName());
            if (tag == null || tag.teamName() == null || tag.teamName().isBlank()) {
                return;
            }
            MutableComponent content = Component.m_237113_(event.getContent().getString() + " ");
            // The colour is masked to its low 24 bits, so 0xFF33AA55 becomes 0x33AA55. The tag
            // reads as the original text plus " <TeamName>", and only the suffix is coloured.
            content.m_7220_(Component.m_237113_("<" + tag.teamName() + ">")
                .m_130938_(style -> style.m_131148_(TextColor.m_131266_(tag.colorRgb() & 0xFFFFFF))));
            event.setContent(content);
        }

        @SubscribeEvent
        public static void onMouseClick(InputEvent.MouseButton.Pre event) {
            Minecraft mc = Minecraft.m_91087_();
            // Only action 1 with no screen open is handled, and only buttons 0 and 1.
            if (mc.f_91080_ != null || event.getAction() != 1) {
                return;
            }
            if (event.getButton() != 0 && event.getButton() != 1) {
                return;
            }
            // A click on an active quest fire block sends an extinguish request to the server. The
            // event is then cancelled, so the normal block interaction does not also happen.
            if (mc.f_91077_ instanceof BlockHitResult blockHit
                    && blockHit.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos pos = blockHit.m_82425_();
                if (ClientQuestTracker.isActiveFireBlock(pos)) {
                    PacketHandler.INSTANCE.sendToServer(new ExtinguishFireBlockPacket(pos));
                    event.setCanceled(true);
                    return;
                }
            }
            if (event.getButton() == 0) {
                // Raw cursor coordinates are divided by the GUI scale so the tracker gets GUI
                // units; for example, a raw x of 960 at scale 2 becomes 480. A true result from
                // the tracker cancels the click.
                double scale = mc.m_91268_().m_85449_();
                double mouseX = mc.f_91067_.m_91589_() / scale;
                double mouseY = mc.f_91067_.m_91594_() / scale;
                if (ClientQuestTracker.mouseClicked(mouseX, mouseY)) {
                    event.setCanceled(true);
                }
            }
        }
    }
}
