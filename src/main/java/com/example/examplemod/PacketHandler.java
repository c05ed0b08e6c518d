/*
 * Sets up one Forge network channel, named easynpcs:main, and binds each message class the mod
 * uses to its encoder, decoder and handler. The channel object is built when this class is first
 * loaded. The message bindings exist only after register() has run, so it must run before any of
 * these messages is sent or received. Each message's id comes from its position in register(),
 * counting up from 0, so client and server must run the same list in the same order. A peer whose
 * channel version string differs is refused when it connects.
 */
package com.example.examplemod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Keeps no per-instance state; both members are static and shared by all callers.
 */
public class PacketHandler {
    /**
     * Compared on both sides when a connection is made. Raise it whenever a registration is added,
     * removed or reordered, because the ids of later messages shift and a peer still on "1" would
     * decode bytes as the wrong class.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The arguments are the channel name, the version this side reports, then the test the client
     * applies to the server's version and the test the server applies to the client's. Both tests
     * accept only a string equal to "1", so any other version string fails the connection.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("easynpcs", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Binds every message to INSTANCE; run it once during setup, before networking starts. Each
     * call passes the id, the class, a static encoder taking the message and a FriendlyByteBuf, a
     * static decoder building a new message from the buffer, and a static handler taking the
     * message and a supplier of NetworkEvent.Context.
     */
    public static void register() {
        // Local counter, so ids restart at 0 on every call. id++ hands out the current value and
        // then adds one, giving the first message 0 and the last one 94. Forge's indexed codec
        // writes the id as a single byte, so the list has room only up to id 255.
        int id = 0;

        // Id 0; it keeps that id as long as nothing is inserted above it.
        INSTANCE.registerMessage(
                id++,
                SyncNPCDataPacket.class,
                SyncNPCDataPacket::encode,
                SyncNPCDataPacket::decode,
                SyncNPCDataPacket::handle
        );

        // Id 1; each entry below is one more than the entry before it.
        INSTANCE.registerMessage(
                id++,
                SyncNPCDialoguePacket.class,
                SyncNPCDialoguePacket::encode,
                SyncNPCDialoguePacket::decode,
                SyncNPCDialoguePacket::handle
        );

        // Id 2.
        INSTANCE.registerMessage(
                id++,
                SyncNPCQuestsPacket.class,
                SyncNPCQuestsPacket::encode,
                SyncNPCQuestsPacket::decode,
                SyncNPCQuestsPacket::handle
        );

        // Id 3; its class and all three method references must name the same type.
        INSTANCE.registerMessage(
                id++,
                QuestTeleportNpcPacket.class,
                QuestTeleportNpcPacket::encode,
                QuestTeleportNpcPacket::decode,
                QuestTeleportNpcPacket::handle
        );

        // Id 4.
        INSTANCE.registerMessage(
                id++,
                SyncNPCPosePacket.class,
                SyncNPCPosePacket::encode,
                SyncNPCPosePacket::decode,
                SyncNPCPosePacket::handle
        );

        // Id 5.
        INSTANCE.registerMessage(
                id++,
                NotifyNpcDefeatedPacket.class,
                NotifyNpcDefeatedPacket::encode,
                NotifyNpcDefeatedPacket::decode,
                NotifyNpcDefeatedPacket::handle
        );

        // Id 6.
        INSTANCE.registerMessage(
                id++,
                SyncRoutingModePacket.class,
                SyncRoutingModePacket::encode,
                SyncRoutingModePacket::decode,
                SyncRoutingModePacket::handle
        );

        // Id 7.
        INSTANCE.registerMessage(
                id++,
                AddRoutePointPacket.class,
                AddRoutePointPacket::encode,
                AddRoutePointPacket::decode,
                AddRoutePointPacket::handle
        );

        // Id 8.
        INSTANCE.registerMessage(
                id++,
                StopNpcMovementPacket.class,
                StopNpcMovementPacket::encode,
                StopNpcMovementPacket::decode,
                StopNpcMovementPacket::handle
        );

        // Id 9.
        INSTANCE.registerMessage(
                id++,
                DialogueAggroPacket.class,
                DialogueAggroPacket::encode,
                DialogueAggroPacket::decode,
                DialogueAggroPacket::handle
        );

        // Id 10.
        INSTANCE.registerMessage(
                id++,
                OpenNpcInventoryPacket.class,
                OpenNpcInventoryPacket::encode,
                OpenNpcInventoryPacket::decode,
                OpenNpcInventoryPacket::handle
        );

        // Id 11.
        INSTANCE.registerMessage(
                id++,
                SyncNpcCombatSettingsPacket.class,
                SyncNpcCombatSettingsPacket::encode,
                SyncNpcCombatSettingsPacket::decode,
                SyncNpcCombatSettingsPacket::handle
        );

        // Id 12.
        INSTANCE.registerMessage(
                id++,
                SyncNpcRespawnSettingsPacket.class,
                SyncNpcRespawnSettingsPacket::encode,
                SyncNpcRespawnSettingsPacket::decode,
                SyncNpcRespawnSettingsPacket::handle
        );

        // Id 13.
        INSTANCE.registerMessage(
                id++,
                TeleportToNpcPacket.class,
                TeleportToNpcPacket::encode,
                TeleportToNpcPacket::decode,
                TeleportToNpcPacket::handle
        );

        // Id 14.
        INSTANCE.registerMessage(
                id++,
                DeleteNpcByIdPacket.class,
                DeleteNpcByIdPacket::encode,
                DeleteNpcByIdPacket::decode,
                DeleteNpcByIdPacket::handle
        );

        // Id 15.
        INSTANCE.registerMessage(
                id++,
                SyncNpcExtraSettingsPacket.class,
                SyncNpcExtraSettingsPacket::encode,
                SyncNpcExtraSettingsPacket::decode,
                SyncNpcExtraSettingsPacket::handle
        );

        // Id 16.
        INSTANCE.registerMessage(
                id++,
                SyncNpcClassSettingsPacket.class,
                SyncNpcClassSettingsPacket::encode,
                SyncNpcClassSettingsPacket::decode,
                SyncNpcClassSettingsPacket::handle
        );

        // Id 17.
        INSTANCE.registerMessage(
                id++,
                SyncThiefWhitelistPacket.class,
                SyncThiefWhitelistPacket::encode,
                SyncThiefWhitelistPacket::decode,
                SyncThiefWhitelistPacket::handle
        );

        // Id 18.
        INSTANCE.registerMessage(
                id++,
                SyncThiefMarketsPacket.class,
                SyncThiefMarketsPacket::encode,
                SyncThiefMarketsPacket::decode,
                SyncThiefMarketsPacket::handle
        );

        // Id 19.
        INSTANCE.registerMessage(
                id++,
                BuyThiefTradePacket.class,
                BuyThiefTradePacket::encode,
                BuyThiefTradePacket::decode,
                BuyThiefTradePacket::handle
        );

        // Id 20.
        INSTANCE.registerMessage(
                id++,
                SyncMafiaSettingsPacket.class,
                SyncMafiaSettingsPacket::encode,
                SyncMafiaSettingsPacket::decode,
                SyncMafiaSettingsPacket::handle
        );

        // Id 21.
        INSTANCE.registerMessage(
                id++,
                MafiaTributePacket.class,
                MafiaTributePacket::encode,
                MafiaTributePacket::decode,
                MafiaTributePacket::handle
        );
        // Id 22; the missing blank line above does not change the numbering.
        INSTANCE.registerMessage(
                id++,
                BuyShelfOfferPacket.class,
                BuyShelfOfferPacket::encode,
                BuyShelfOfferPacket::decode,
                BuyShelfOfferPacket::handle
        );

        // Id 23.
        INSTANCE.registerMessage(
                id++,
                SyncShelfOffersPacket.class,
                SyncShelfOffersPacket::encode,
                SyncShelfOffersPacket::decode,
                SyncShelfOffersPacket::handle
        );

        // Id 24.
        INSTANCE.registerMessage(
                id++,
                SyncShelfWhitelistPacket.class,
                SyncShelfWhitelistPacket::encode,
                SyncShelfWhitelistPacket::decode,
                SyncShelfWhitelistPacket::handle
        );

        // Id 25.
        INSTANCE.registerMessage(
                id++,
                SyncEconomyPacket.class,
                SyncEconomyPacket::encode,
                SyncEconomyPacket::decode,
                SyncEconomyPacket::handle
        );

        // Id 26.
        INSTANCE.registerMessage(
                id++,
                CheckoutCartPacket.class,
                CheckoutCartPacket::encode,
                CheckoutCartPacket::decode,
                CheckoutCartPacket::handle
        );

        // Id 27.
        INSTANCE.registerMessage(
                id++,
                OpenBankerPacket.class,
                OpenBankerPacket::encode,
                OpenBankerPacket::decode,
                OpenBankerPacket::handle
        );

        // Id 28; PayBankRentPacket's server handler sends this to the paying player when payment
        // fails, built from the npc's entity id, the formatted rent text and true.
        INSTANCE.registerMessage(
                id++,
                OpenBankPaymentPacket.class,
                OpenBankPaymentPacket::encode,
                OpenBankPaymentPacket::decode,
                OpenBankPaymentPacket::handle
        );

        // Id 29; it is decoded into a single int npc id and handled for the player who sent it.
        INSTANCE.registerMessage(
                id++,
                PayBankRentPacket.class,
                PayBankRentPacket::encode,
                PayBankRentPacket::decode,
                PayBankRentPacket::handle
        );

        // Id 30.
        INSTANCE.registerMessage(
                id++,
                ResetBankRentPacket.class,
                ResetBankRentPacket::encode,
                ResetBankRentPacket::decode,
                ResetBankRentPacket::handle
        );

        // Id 31.
        INSTANCE.registerMessage(
                id++,
                SyncBankSettingsPacket.class,
                SyncBankSettingsPacket::encode,
                SyncBankSettingsPacket::decode,
                SyncBankSettingsPacket::handle
        );

        // Id 32.
        INSTANCE.registerMessage(
                id++,
                OpenBankerSettingsPacket.class,
                OpenBankerSettingsPacket::encode,
                OpenBankerSettingsPacket::decode,
                OpenBankerSettingsPacket::handle
        );

        // Id 33.
        INSTANCE.registerMessage(
                id++,
                SetBankerPriceModePacket.class,
                SetBankerPriceModePacket::encode,
                SetBankerPriceModePacket::decode,
                SetBankerPriceModePacket::handle
        );

        // Id 34.
        INSTANCE.registerMessage(
                id++,
                OpenMinerRepairPacket.class,
                OpenMinerRepairPacket::encode,
                OpenMinerRepairPacket::decode,
                OpenMinerRepairPacket::handle
        );

        // Id 35.
        INSTANCE.registerMessage(
                id++,
                OpenMinerRepairSettingsPacket.class,
                OpenMinerRepairSettingsPacket::encode,
                OpenMinerRepairSettingsPacket::decode,
                OpenMinerRepairSettingsPacket::handle
        );

        // Id 36.
        INSTANCE.registerMessage(
                id++,
                SyncMinerRepairSettingsPacket.class,
                SyncMinerRepairSettingsPacket::encode,
                SyncMinerRepairSettingsPacket::decode,
                SyncMinerRepairSettingsPacket::handle
        );

        // Id 37.
        INSTANCE.registerMessage(
                id++,
                SetMinerRepairPriceModePacket.class,
                SetMinerRepairPriceModePacket::encode,
                SetMinerRepairPriceModePacket::decode,
                SetMinerRepairPriceModePacket::handle
        );

        // Id 38.
        INSTANCE.registerMessage(
                id++,
                SetMinerRepairProfilePacket.class,
                SetMinerRepairProfilePacket::encode,
                SetMinerRepairProfilePacket::decode,
                SetMinerRepairProfilePacket::handle
        );

        // Id 39.
        INSTANCE.registerMessage(
                id++,
                OpenQuestRewardSettingsPacket.class,
                OpenQuestRewardSettingsPacket::encode,
                OpenQuestRewardSettingsPacket::decode,
                OpenQuestRewardSettingsPacket::handle
        );

        // Id 40.
        INSTANCE.registerMessage(
                id++,
                OpenQuestItemSettingsPacket.class,
                OpenQuestItemSettingsPacket::encode,
                OpenQuestItemSettingsPacket::decode,
                OpenQuestItemSettingsPacket::handle
        );

        // Id 41.
        INSTANCE.registerMessage(
                id++,
                SetQuestItemsEnabledPacket.class,
                SetQuestItemsEnabledPacket::encode,
                SetQuestItemsEnabledPacket::decode,
                SetQuestItemsEnabledPacket::handle
        );

        // Id 42.
        INSTANCE.registerMessage(
                id++,
                OpenDeliveryItemSettingsPacket.class,
                OpenDeliveryItemSettingsPacket::encode,
                OpenDeliveryItemSettingsPacket::decode,
                OpenDeliveryItemSettingsPacket::handle
        );

        // Id 43.
        INSTANCE.registerMessage(
                id++,
                SetDeliveryProvidedModePacket.class,
                SetDeliveryProvidedModePacket::encode,
                SetDeliveryProvidedModePacket::decode,
                SetDeliveryProvidedModePacket::handle
        );

        // Id 44.
        INSTANCE.registerMessage(
                id++,
                OpenBringBackItemSettingsPacket.class,
                OpenBringBackItemSettingsPacket::encode,
                OpenBringBackItemSettingsPacket::decode,
                OpenBringBackItemSettingsPacket::handle
        );

        // Id 45.
        INSTANCE.registerMessage(
                id++,
                SetBringBackExchangeStatePacket.class,
                SetBringBackExchangeStatePacket::encode,
                SetBringBackExchangeStatePacket::decode,
                SetBringBackExchangeStatePacket::handle
        );

        // Id 46.
        INSTANCE.registerMessage(
                id++,
                SetBringBackItemCountPacket.class,
                SetBringBackItemCountPacket::encode,
                SetBringBackItemCountPacket::decode,
                SetBringBackItemCountPacket::handle
        );

        // Id 47.
        INSTANCE.registerMessage(
                id++,
                SetBringBackGhostStackPacket.class,
                SetBringBackGhostStackPacket::encode,
                SetBringBackGhostStackPacket::decode,
                SetBringBackGhostStackPacket::handle
        );

        // Id 48.
        INSTANCE.registerMessage(
                id++,
                SaveBringBackExchangeConfigPacket.class,
                SaveBringBackExchangeConfigPacket::encode,
                SaveBringBackExchangeConfigPacket::decode,
                SaveBringBackExchangeConfigPacket::handle
        );

        // Id 49.
        INSTANCE.registerMessage(
                id++,
                ClaimQuestItemsPacket.class,
                ClaimQuestItemsPacket::encode,
                ClaimQuestItemsPacket::decode,
                ClaimQuestItemsPacket::handle
        );

        // Id 50.
        INSTANCE.registerMessage(
                id++,
                SetQuestRewardDeliveryPacket.class,
                SetQuestRewardDeliveryPacket::encode,
                SetQuestRewardDeliveryPacket::decode,
                SetQuestRewardDeliveryPacket::handle
        );

        // Id 51.
        INSTANCE.registerMessage(
                id++,
                ClaimQuestRewardPacket.class,
                ClaimQuestRewardPacket::encode,
                ClaimQuestRewardPacket::decode,
                ClaimQuestRewardPacket::handle
        );

        // Id 52.
        INSTANCE.registerMessage(
                id++,
                SetQuestDirectRewardTextPacket.class,
                SetQuestDirectRewardTextPacket::encode,
                SetQuestDirectRewardTextPacket::decode,
                SetQuestDirectRewardTextPacket::handle
        );

        // Id 53.
        INSTANCE.registerMessage(
                id++,
                DeleteQuestPacket.class,
                DeleteQuestPacket::encode,
                DeleteQuestPacket::decode,
                DeleteQuestPacket::handle
        );

        // Id 54.
        INSTANCE.registerMessage(
                id++,
                SaveQuestTrackingAreaPacket.class,
                SaveQuestTrackingAreaPacket::encode,
                SaveQuestTrackingAreaPacket::decode,
                SaveQuestTrackingAreaPacket::handle
        );

        // Id 55.
        INSTANCE.registerMessage(
                id++,
                SaveQuestRobberyBlocksPacket.class,
                SaveQuestRobberyBlocksPacket::encode,
                SaveQuestRobberyBlocksPacket::decode,
                SaveQuestRobberyBlocksPacket::handle
        );

        // Id 56.
        INSTANCE.registerMessage(
                id++,
                StartRobberyQuestPacket.class,
                StartRobberyQuestPacket::encode,
                StartRobberyQuestPacket::decode,
                StartRobberyQuestPacket::handle
        );

        // Id 57.
        INSTANCE.registerMessage(
                id++,
                RobberyBlockCollectedPacket.class,
                RobberyBlockCollectedPacket::encode,
                RobberyBlockCollectedPacket::decode,
                RobberyBlockCollectedPacket::handle
        );

        // Id 58.
        INSTANCE.registerMessage(
                id++,
                CompleteRobberyQuestPacket.class,
                CompleteRobberyQuestPacket::encode,
                CompleteRobberyQuestPacket::decode,
                CompleteRobberyQuestPacket::handle
        );

        // Id 59.
        INSTANCE.registerMessage(
                id++,
                CompleteDeliverItemsQuestPacket.class,
                CompleteDeliverItemsQuestPacket::encode,
                CompleteDeliverItemsQuestPacket::decode,
                CompleteDeliverItemsQuestPacket::handle
        );

        // Id 60.
        INSTANCE.registerMessage(
                id++,
                TakeBringBackItemsPacket.class,
                TakeBringBackItemsPacket::encode,
                TakeBringBackItemsPacket::decode,
                TakeBringBackItemsPacket::handle
        );

        // Id 61.
        INSTANCE.registerMessage(
                id++,
                BringBackItemsTakenPacket.class,
                BringBackItemsTakenPacket::encode,
                BringBackItemsTakenPacket::decode,
                BringBackItemsTakenPacket::handle
        );

        // Id 62.
        INSTANCE.registerMessage(
                id++,
                CompleteBringBackQuestPacket.class,
                CompleteBringBackQuestPacket::encode,
                CompleteBringBackQuestPacket::decode,
                CompleteBringBackQuestPacket::handle
        );

        // Id 63.
        INSTANCE.registerMessage(
                id++,
                CancelRobberyQuestPacket.class,
                CancelRobberyQuestPacket::encode,
                CancelRobberyQuestPacket::decode,
                CancelRobberyQuestPacket::handle
        );

        // Id 64.
        INSTANCE.registerMessage(
                id++,
                ClearQuestTrackingAreaPacket.class,
                ClearQuestTrackingAreaPacket::encode,
                ClearQuestTrackingAreaPacket::decode,
                ClearQuestTrackingAreaPacket::handle
        );

        // Id 65.
        INSTANCE.registerMessage(
                id++,
                SaveQuestRoutePacket.class,
                SaveQuestRoutePacket::encode,
                SaveQuestRoutePacket::decode,
                SaveQuestRoutePacket::handle
        );

        // Id 66.
        INSTANCE.registerMessage(
                id++,
                StartFollowQuestPacket.class,
                StartFollowQuestPacket::encode,
                StartFollowQuestPacket::decode,
                StartFollowQuestPacket::handle
        );

        // Id 67.
        INSTANCE.registerMessage(
                id++,
                FinishFollowQuestPacket.class,
                FinishFollowQuestPacket::encode,
                FinishFollowQuestPacket::decode,
                FinishFollowQuestPacket::handle
        );

        // Id 68.
        INSTANCE.registerMessage(
                id++,
                StartExtinguishFireQuestPacket.class,
                StartExtinguishFireQuestPacket::encode,
                StartExtinguishFireQuestPacket::decode,
                StartExtinguishFireQuestPacket::handle
        );

        // Id 69.
        INSTANCE.registerMessage(
                id++,
                ExtinguishFireBlockPacket.class,
                ExtinguishFireBlockPacket::encode,
                ExtinguishFireBlockPacket::decode,
                ExtinguishFireBlockPacket::handle
        );

        // Id 70.
        INSTANCE.registerMessage(
                id++,
                CancelExtinguishFireQuestPacket.class,
                CancelExtinguishFireQuestPacket::encode,
                CancelExtinguishFireQuestPacket::decode,
                CancelExtinguishFireQuestPacket::handle
        );

        // Id 71.
        INSTANCE.registerMessage(
                id++,
                SyncExtinguishFirePacket.class,
                SyncExtinguishFirePacket::encode,
                SyncExtinguishFirePacket::decode,
                SyncExtinguishFirePacket::handle
        );

        // Id 72.
        INSTANCE.registerMessage(
                id++,
                EnsureQuestNpcSafetyPacket.class,
                EnsureQuestNpcSafetyPacket::encode,
                EnsureQuestNpcSafetyPacket::decode,
                EnsureQuestNpcSafetyPacket::handle
        );

        // Id 73.
        INSTANCE.registerMessage(
                id++,
                CreateTeamPacket.class,
                CreateTeamPacket::encode,
                CreateTeamPacket::decode,
                CreateTeamPacket::handle
        );

        // Id 74.
        INSTANCE.registerMessage(
                id++,
                RequestTeamListPacket.class,
                RequestTeamListPacket::encode,
                RequestTeamListPacket::decode,
                RequestTeamListPacket::handle
        );

        // Id 75.
        INSTANCE.registerMessage(
                id++,
                SyncTeamListPacket.class,
                SyncTeamListPacket::encode,
                SyncTeamListPacket::decode,
                SyncTeamListPacket::handle
        );

        // Id 76.
        INSTANCE.registerMessage(
                id++,
                DeleteTeamPacket.class,
                DeleteTeamPacket::encode,
                DeleteTeamPacket::decode,
                DeleteTeamPacket::handle
        );

        // Id 77.
        INSTANCE.registerMessage(
                id++,
                RequestTeamQuestStartPacket.class,
                RequestTeamQuestStartPacket::encode,
                RequestTeamQuestStartPacket::decode,
                RequestTeamQuestStartPacket::handle
        );

        // Id 78.
        INSTANCE.registerMessage(
                id++,
                StartTeamQuestClientPacket.class,
                StartTeamQuestClientPacket::encode,
                StartTeamQuestClientPacket::decode,
                StartTeamQuestClientPacket::handle
        );

        // Id 79.
        INSTANCE.registerMessage(
                id++,
                TeamQuestObjectiveCompletePacket.class,
                TeamQuestObjectiveCompletePacket::encode,
                TeamQuestObjectiveCompletePacket::decode,
                TeamQuestObjectiveCompletePacket::handle
        );

        // Id 80.
        INSTANCE.registerMessage(
                id++,
                OpenTeamPriceSettingsPacket.class,
                OpenTeamPriceSettingsPacket::encode,
                OpenTeamPriceSettingsPacket::decode,
                OpenTeamPriceSettingsPacket::handle
        );

        // Id 81.
        INSTANCE.registerMessage(
                id++,
                CancelTeamPriceEditPacket.class,
                CancelTeamPriceEditPacket::encode,
                CancelTeamPriceEditPacket::decode,
                CancelTeamPriceEditPacket::handle
        );

        // Id 82.
        INSTANCE.registerMessage(
                id++,
                SyncQuestNpcLocksPacket.class,
                SyncQuestNpcLocksPacket::encode,
                SyncQuestNpcLocksPacket::decode,
                SyncQuestNpcLocksPacket::handle
        );

        // Id 83.
        INSTANCE.registerMessage(
                id++,
                ReleaseQuestNpcLocksPacket.class,
                ReleaseQuestNpcLocksPacket::encode,
                ReleaseQuestNpcLocksPacket::decode,
                ReleaseQuestNpcLocksPacket::handle
        );

        // Id 84.
        INSTANCE.registerMessage(
                id++,
                RequestTeamQuestCancelPacket.class,
                RequestTeamQuestCancelPacket::encode,
                RequestTeamQuestCancelPacket::decode,
                RequestTeamQuestCancelPacket::handle
        );

        // Id 85.
        INSTANCE.registerMessage(
                id++,
                CancelTeamQuestClientPacket.class,
                CancelTeamQuestClientPacket::encode,
                CancelTeamQuestClientPacket::decode,
                CancelTeamQuestClientPacket::handle
        );

        // Id 86.
        INSTANCE.registerMessage(
                id++,
                StartRescueQuestPacket.class,
                StartRescueQuestPacket::encode,
                StartRescueQuestPacket::decode,
                StartRescueQuestPacket::handle
        );

        // Id 87.
        INSTANCE.registerMessage(
                id++,
                StartRescueEscortPacket.class,
                StartRescueEscortPacket::encode,
                StartRescueEscortPacket::decode,
                StartRescueEscortPacket::handle
        );

        // Id 88.
        INSTANCE.registerMessage(
                id++,
                FinishRescueQuestPacket.class,
                FinishRescueQuestPacket::encode,
                FinishRescueQuestPacket::decode,
                FinishRescueQuestPacket::handle
        );

        // Id 89.
        INSTANCE.registerMessage(
                id++,
                StartThreatQuestPacket.class,
                StartThreatQuestPacket::encode,
                StartThreatQuestPacket::decode,
                StartThreatQuestPacket::handle
        );

        // Id 90.
        INSTANCE.registerMessage(
                id++,
                CancelThreatQuestPacket.class,
                CancelThreatQuestPacket::encode,
                CancelThreatQuestPacket::decode,
                CancelThreatQuestPacket::handle
        );
        // Id 91.
        INSTANCE.registerMessage(
                id++,
                SyncThreatQuestPacket.class,
                SyncThreatQuestPacket::encode,
                SyncThreatQuestPacket::decode,
                SyncThreatQuestPacket::handle
        );

        // Id 92.
        INSTANCE.registerMessage(
                id++,
                StartKidnapQuestPacket.class,
                StartKidnapQuestPacket::encode,
                StartKidnapQuestPacket::decode,
                StartKidnapQuestPacket::handle
        );
        // Id 93.
        INSTANCE.registerMessage(
                id++,
                CancelKidnapQuestPacket.class,
                CancelKidnapQuestPacket::encode,
                CancelKidnapQuestPacket::decode,
                CancelKidnapQuestPacket::handle
        );
        // Id 94, the last one; a new message appended after it gets 95 and leaves every earlier id
        // unchanged.
        INSTANCE.registerMessage(
                id++,
                SyncKidnapQuestPacket.class,
                SyncKidnapQuestPacket::encode,
                SyncKidnapQuestPacket::decode,
                SyncKidnapQuestPacket::handle
        );


    }
}
