/*
 * Registers the mod's content through deferred registers that the constructor binds to the mod
 * event bus: items, two blocks, a shelf block entity, the SteveNPC entity type, menus and a
 * creative tab. The constructor also adds listeners for common setup and entity attributes, and
 * registers this instance on the game bus. Common setup registers the network packets, and the two
 * game-bus handlers then use them. The login handler pushes an economy snapshot to the player. The
 * start-tracking handler pushes an NPC's full state to each new viewer, so client copies match the
 * server.
 */
package com.example.examplemod;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(ExampleMod.MODID)
public class ExampleMod {
    public static final String MODID = "easynpcs";

    /**
     * The register calls below only record suppliers; entries are created once the constructor
     * binds each register to the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    /**
     * Each item supplier runs during registry handling, not at class load, so these Supplier
     * fields may only be read with get() after registration.
     */
    public static final Supplier<Item> ASA = ITEMS.register("asa",
            () -> new AsaItem(new Item.Properties().m_41487_(1)));

    public static final Supplier<Item> MOVEMENT_TOOL = ITEMS.register("movement_tool",
            () -> new MovementToolItem(new Item.Properties().m_41487_(1)));

    public static final Supplier<Item> CLASS_WAND = ITEMS.register("class_wand",
            () -> new ClassWandItem(new Item.Properties().m_41487_(1)));

    public static final Supplier<Item> QUEST_WAND = ITEMS.register("quest_wand",
            () -> new QuestWandItem(new Item.Properties().m_41487_(1)));

    public static final Supplier<Item> POLICE_BADGE = ITEMS.register("police_badge",
            () -> new PoliceBadgeItem(new Item.Properties().m_41487_(1)));

    /**
     * Handcuffs and the mouth gag are plain Item instances with no behaviour of their own in this
     * class.
     */
    public static final Supplier<Item> HANDCUFFS = ITEMS.register("handcuffs",
            () -> new Item(new Item.Properties().m_41487_(1)));

    public static final Supplier<Item> MOUTH_GAG = ITEMS.register("mouth_gag",
            () -> new Item(new Item.Properties().m_41487_(1)));

    public static final Supplier<Item> FIYAT_ASASI = ITEMS.register("fiyat_asasi",
            () -> new PriceWandItem(new Item.Properties().m_41487_(1)));

    public static final Supplier<Block> MARKET_RAFLARI_BLOCK = BLOCKS.register("market_raflari",
            () -> new MarketShelvesBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_60978_(1.5F).m_60955_()));

    public static final Supplier<Block> KASA_BLOCK = BLOCKS.register("kasa",
            () -> new MarketFurnitureBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60978_(2.0F)));

    /**
     * The block item reads MARKET_RAFLARI_BLOCK.get() inside its supplier, which works because
     * blocks register before items; calling get() outside the lambda would run before the block
     * exists.
     */
    public static final Supplier<Item> MARKET_RAFLARI = ITEMS.register("market_raflari",
            () -> new BlockItem(MARKET_RAFLARI_BLOCK.get(), new Item.Properties().m_41487_(16)));

    public static final Supplier<Item> KASA = ITEMS.register("kasa",
            () -> new BlockItem(KASA_BLOCK.get(), new Item.Properties().m_41487_(16)));

    /**
     * The shelf block entity type is tied to the market shelf block alone; the kasa block gets no
     * block entity here.
     */
    public static final RegistryObject<BlockEntityType<MarketShelfBlockEntity>> MARKET_SHELF_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("market_shelf",
                    () -> BlockEntityType.Builder.m_155273_(MarketShelfBlockEntity::new, MARKET_RAFLARI_BLOCK.get())
                            .m_58966_(null));

    /**
     * The attributes this type needs are supplied separately in registerAttributes, keyed by this
     * entry.
     */
    public static final Supplier<EntityType<SteveNPC>> STEVE_NPC = ENTITIES.register("steve_npc",
            () -> EntityType.Builder.<SteveNPC>m_20704_(SteveNPC::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20712_("steve_npc"));

    /**
     * Each menu type is created through IForgeMenuType, whose factory receives a window id, an
     * inventory and a buffer, so a menu's client-side constructor can read extra data that the
     * server sends when it opens the menu.
     */
    public static final RegistryObject<MenuType<SteveNPCInventoryMenu>> STEVE_NPC_INVENTORY_MENU =
            MENUS.register("steve_npc_inventory", () -> IForgeMenuType.create(SteveNPCInventoryMenu::new));

    public static final RegistryObject<MenuType<BankInventoryMenu>> BANK_INVENTORY_MENU =
            MENUS.register("bank_inventory", () -> IForgeMenuType.create(BankInventoryMenu::new));

    public static final RegistryObject<MenuType<BankerSettingsMenu>> BANKER_SETTINGS_MENU =
            MENUS.register("banker_settings", () -> IForgeMenuType.create(BankerSettingsMenu::new));

    public static final RegistryObject<MenuType<MinerRepairMenu>> MINER_REPAIR_MENU =
            MENUS.register("miner_repair", () -> IForgeMenuType.create(MinerRepairMenu::new));

    public static final RegistryObject<MenuType<MinerRepairSettingsMenu>> MINER_REPAIR_SETTINGS_MENU =
            MENUS.register("miner_repair_settings", () -> IForgeMenuType.create(MinerRepairSettingsMenu::new));

    public static final RegistryObject<MenuType<QuestRewardMenu>> QUEST_REWARD_MENU =
            MENUS.register("quest_reward", () -> IForgeMenuType.create(QuestRewardMenu::new));

    public static final RegistryObject<MenuType<QuestItemMenu>> QUEST_ITEM_MENU =
            MENUS.register("quest_item", () -> IForgeMenuType.create(QuestItemMenu::new));

    public static final RegistryObject<MenuType<DeliveryItemMenu>> DELIVERY_ITEM_MENU =
            MENUS.register("delivery_item", () -> IForgeMenuType.create(DeliveryItemMenu::new));

    public static final RegistryObject<MenuType<BringBackItemMenu>> BRING_BACK_ITEM_MENU =
            MENUS.register("bring_back_item", () -> IForgeMenuType.create(BringBackItemMenu::new));

    /**
     * This factory ignores the buffer, so the client builds TeamPriceMenu from the id and
     * inventory alone and reads no extra opening data.
     */
    public static final RegistryObject<MenuType<TeamPriceMenu>> TEAM_PRICE_MENU =
            MENUS.register("team_price", () -> IForgeMenuType.create((id, inv, buf) -> new TeamPriceMenu(id, inv)));

    /**
     * The tab lists its contents explicitly: the ten items appear in the order of the output calls
     * below, and a new item shows in the tab only if it is added to that list.
     */
    public static final RegistryObject<CreativeModeTab> EASY_NPCS_TAB = CREATIVE_TABS.register("easynpcs",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.easynpcs"))
                    .m_257737_(() -> new ItemStack(POLICE_BADGE.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(ASA.get());
                        output.m_246326_(FIYAT_ASASI.get());
                        output.m_246326_(CLASS_WAND.get());
                        output.m_246326_(QUEST_WAND.get());
                        output.m_246326_(MOVEMENT_TOOL.get());
                        output.m_246326_(POLICE_BADGE.get());
                        output.m_246326_(HANDCUFFS.get());
                        output.m_246326_(MOUTH_GAG.get());
                        output.m_246326_(MARKET_RAFLARI.get());
                        output.m_246326_(KASA.get());
                    })
                    .m_257652_());

    public ExampleMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerAttributes);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Packet registration is queued with enqueueWork so it runs on the main thread after the
        // parallel setup phase; the sends in this class depend on PacketHandler.INSTANCE being set
        // up here.
        event.enqueueWork(PacketHandler::register);
    }

    private void registerAttributes(EntityAttributeCreationEvent event) {
        // Pairs the STEVE_NPC type with the attribute set built from SteveNPC.createAttributes().
        event.put(STEVE_NPC.get(), SteveNPC.createAttributes().m_22265_());
    }

    /**
     * Sends each player who logs in a copy of the economy entries, so the client starts with the
     * server's values.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances are handled; any other entity in the event is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncEconomyPacket(EconomySavedData.get(player.f_8924_).copyEntries())
        );
    }

    /**
     * Runs when a player begins tracking an entity. For a SteveNPC it sends thirteen packets to
     * that player alone, covering data, dialogue, quests, pose and the various settings, so the
     * newly visible NPC matches the server.
     */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Tracked entities that are not SteveNPC need no sync and are skipped.
        if (!(event.getTarget() instanceof SteveNPC npc)) {
            return;
        }
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                SyncNPCDataPacket.fromNpc(npc)
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncNPCDialoguePacket(npc.m_19879_(), npc.getDialogueData(), npc.isDialogueRepeatEnabled())
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                SyncNPCQuestsPacket.fromNpc(npc)
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                SyncNPCPosePacket.fromNpc(npc)
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                SyncNpcCombatSettingsPacket.fromNpc(npc)
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                SyncNpcRespawnSettingsPacket.fromNpc(npc)
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                SyncNpcExtraSettingsPacket.fromNpc(npc)
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                SyncNpcClassSettingsPacket.fromNpc(npc)
        );
        // Some packets are built from npc.m_19879_() plus a snapshot, while others use the fromNpc
        // factories; both forms describe the same NPC.
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncThiefWhitelistPacket(npc.m_19879_(), npc.getTradeWhitelist())
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncThiefMarketsPacket(npc.m_19879_(), npc.copyThiefMarkets(), npc.getMinerActiveTradePage())
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                SyncMafiaSettingsPacket.fromNpc(npc)
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncBankSettingsPacket(npc.m_19879_(), npc.getBankRentSnapshot())
        );
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncMinerRepairSettingsPacket(npc.m_19879_(), npc.getMinerRepairSnapshot())
        );
    }
}
