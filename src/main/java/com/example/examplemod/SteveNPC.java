/*
 * Defines a configurable NPC mob whose behaviour is chosen by a class id string, several small
 * integer modes and a set of quest states. Nearly all of this is written to NBT in m_7380_ and
 * read back in m_7378_ with defaults and bounds. Server fields are copied into the synced DATA_
 * accessors, so client code (the render getters and the client branch of m_6071_) sees the same
 * restraint, owner, id, schedule and respawn state. Each m_8119_ call first secures the NPC id,
 * then applies the time schedule and returns early while hidden; otherwise it runs the respawn
 * countdown or the quest, restraint, regeneration, class and behaviour-mode steps. Movement comes
 * from the goals registered in m_8099_, which read the same route and mode fields that the setters
 * and the quest start and finish methods write; the finish methods restore the settings their
 * start methods saved.
 */
package com.example.examplemod;

import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Rotations;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class SteveNPC extends PathfinderMob {
    /**
     * NBT string key stamped on items this NPC creates for a class, such as the rod in
     * ensureFisherRod. isClassItem compares its value with a class id, so removeFisherRod clears
     * only those stacks and leaves items given by players in place.
     */
    private static final String CLASS_ITEM_TAG = "MattupolisNpcClassItem";
    /**
     * Class id that switches on FisherFindWaterGoal, the rod handling in ensureFisherRod and
     * m_8119_, and the rule in performThiefTrade and m_6071_ that trading needs large water
     * nearby. applyClassSettings strips the rod when the class changes away from this id.
     */
    private static final String FISHER_CLASS_ID = "balikci";
    /**
     * isLargeFishingWater counts water in an 11 by 11 by 3 box around a water block (363 positions
     * with radius 5 and dy -1..1) and succeeds once this many are found. A pond with fewer than 36
     * water blocks in that box never qualifies.
     */
    private static final int FISHER_WATER_COUNT_THRESHOLD = 36;
    private static final int FISHER_WATER_SCAN_RADIUS = 5;
    /**
     * isNearLargeFishingWater tests every position within 6 blocks horizontally (13 by 13 columns)
     * over dy -2..1, so up to 676 candidates, and each candidate that is water can start a count
     * of up to 363 positions in isLargeFishingWater.
     */
    private static final int FISHER_TRADE_RADIUS = 6;
    /**
     * Each synced accessor holds a copy of a server field so that client-side code can read it.
     * Getters such as isHandcuffed, getMattupolisNpcId, getNextQuestSerial and
     * isTimeScheduleHidden read these copies, not the plain fields, so every server-side change
     * has to be pushed with m_135381_ on f_19804_ to reach clients.
     */
    private static final EntityDataAccessor<Boolean> DATA_RESPAWN_PENDING =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_TIME_SCHEDULE_HIDDEN =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135035_);
    /**
     * Optional, because an NPC may have no owner. canManageTrades falls back to this copy when the
     * plain ownerUuid field is null, so the client-side check in m_6071_ can still find the owner.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135041_);
    /**
     * Water block the fishing NPC looks at. FisherFindWaterGoal writes it each call while a spot
     * is valid and clears it with null when the spot is lost; getFishingTargetForRender exposes
     * it.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_FISHING_TARGET =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_MATTUPOLIS_NPC_ID =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135028_);
    /**
     * Mirror of nextQuestSerial. getNextQuestSerial reads this copy, so either side sees the value
     * last pushed by setNextQuestSerial or by the loader.
     */
    private static final EntityDataAccessor<Integer> DATA_NEXT_QUEST_SERIAL =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_HANDCUFFED =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_GAGGED =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135035_);
    /**
     * Set by markKidnapAutoGuard and read by isKidnapAutoGuardForRender. Neither this flag nor the
     * plain kidnapAutoGuard field is written to NBT, so both start false after a reload.
     */
    private static final EntityDataAccessor<Boolean> DATA_KIDNAP_AUTO_GUARD =
            SynchedEntityData.m_135353_(SteveNPC.class, EntityDataSerializers.f_135035_);
    /**
     * Bounds applied by setConfiguredAttackDamage. The default is what getConfiguredAttackDamage
     * returns when its attribute instance is missing. Example: a requested 250 is stored as 100,
     * and -4 is stored as 0.
     */
    private static final float MIN_ATTACK_DAMAGE = 0.0F;
    private static final float MAX_ATTACK_DAMAGE = 100.0F;
    private static final float DEFAULT_ATTACK_DAMAGE = 3.0F;

    /**
     * Route state shared with FollowRouteGoal and the quest follow code. currentWaypoint indexes
     * currentRoute, routeLoop decides whether the index wraps to 0 after the last point, and
     * isMovementActive lets the goal start. startMovingOnRoute resets the index to 0 for every new
     * route.
     */
    public List<BlockPos> currentRoute = new ArrayList<>();
    public int currentWaypoint = 0;
    public double routeSpeed = 1.0;
    public boolean routeLoop = false;
    public boolean isMovementActive = false;

    private String npcName = "Steve";
    /**
     * Id taken from NpcIdSavedData and mirrored in DATA_MATTUPOLIS_NPC_ID; 0 means no id. The
     * registered flag records that this instance has already allocated or claimed its id in the
     * saved data, so ensureMattupolisNpcId does this once per load instead of on every call.
     */
    private int mattupolisNpcId = 0;
    private boolean mattupolisNpcIdRegistered = false;
    private String dialogueData = "";
    /**
     * Quest list stored as JSON text. setQuestData parses it with Gson into NpcQuest objects only
     * to keep nextQuestSerial above the highest quest id.
     */
    private String questData = "";
    /**
     * Never below 1. updateNextQuestSerialFromData raises it to the highest quest id + 1 when the
     * data holds an id at or above it, and it never lowers the value.
     */
    private int nextQuestSerial = 1;
    private boolean dialogueRepeatEnabled = true;
    /**
     * Kept in the form returned by NpcClassRegistry.sanitize. Comparisons with literals such as
     * "hirsiz", "mafya", "madenci", "bankaci" and FISHER_CLASS_ID select behaviour in m_8119_,
     * m_6071_, the trade code and the goals.
     */
    private String npcClassId = "";
    private boolean showClassTag = true;
    /**
     * setClassTagColor keeps only the low 24 bits. The loader takes the saved int as it is.
     */
    private int classTagColor = 0xC8D8FF;
    private UUID ownerUuid;
    private String ownerName = "";
    /**
     * Player names allowed to manage trades. setTradeWhitelist and the loader store each name
     * trimmed and drop empty ones, and canManageTrades matches them without regard to case.
     */
    private final List<String> tradeWhitelist = new ArrayList<>();
    /**
     * Players already robbed in the current day index. tickPickpocket clears the list whenever the
     * day time divided by 24000 differs from lastPickpocketNight, and the starting value -1 makes
     * the first call reset it. Neither field is saved.
     */
    private final List<UUID> pickpocketedPlayersTonight = new ArrayList<>();
    private long lastPickpocketNight = -1L;
    /**
     * Trade pages, each a list of offers. ensureThiefMarketExists keeps at least one page, so the
     * floorMod in getActiveThiefMarketIndex never divides by a size of zero. lastThiefTradeDay is
     * the day index on which the daily counters were last reset.
     */
    private final List<List<ThiefTradeOffer>> thiefMarkets = new ArrayList<>();
    private long lastThiefTradeDay = -1L;
    /**
     * Per-player purchase counts keyed by playerTradeUseKey as "day|uuid|market|offer".
     * resetThiefNightLimitsIfNeeded clears the map when the day index changes, and counts are
     * saved with a floor of 0.
     */
    private final Map<String, Integer> playerDailyTradeUses = new HashMap<>();
    /**
     * Page used instead of the daily rotation for the "madenci" class. The setter and the loader
     * keep it at 0 or 1, and getMinerActiveTradePage also limits it to the last existing page.
     */
    private int minerActiveTradePage = 0;
    private String mafiaPhrase = "Bu sokaktan gecmenin bedeli var.";
    /**
     * Ten tribute templates; an empty slot means no tribute. setMafiaSettings stores each
     * non-empty entry with count 1, and a payment removes one matching item from the player.
     */
    private final NonNullList<ItemStack> mafiaTributes = NonNullList.m_122780_(10, ItemStack.f_41583_);
    /**
     * Day time at which each player last had a racket opened; see canOpenMafiaRacketFor. Not
     * saved.
     */
    private final Map<UUID, Long> mafiaRacketDayTimes = new HashMap<>();
    /**
     * Number of consecutive mode-2 calls in which the target was unseen or out of range. Reaching
     * 1200 drops the target.
     */
    private int targetOutOfSightTicks = 0;
    private String skinValue = "";
    private int skinMode = 0;
    /**
     * Behaviour mode 0..3, read by the goals and by m_8119_. Mode 1 lets the panic goal start;
     * modes 2 and 3 let the melee and hurt-by-target goals start; mode 3 also picks the nearest
     * player as target; mode 2 forgets a target after a long loss of sight. Modes 0 and 1 clear
     * any target on every call, and mode 0 also stops navigation.
     */
    private int behaviorMode = 1;
    private boolean showName = true;
    private boolean showHealthBar = true;
    /**
     * When set, m_8119_ heals 1 point on each call where f_19797_ is a multiple of 20, as long as
     * health is below the maximum.
     */
    private boolean regenEnabled = false;
    private boolean respawnEnabled = false;
    /**
     * Mode 0 brings the NPC back at the stored respawn point (respawnX..Z); mode 1 brings it back
     * where it went down. respawnDelaySeconds is 0..100 and becomes respawnTicksRemaining at 20
     * per second.
     */
    private int respawnLocationMode = 0;
    private int respawnDelaySeconds = 0;
    private boolean hasRespawnPoint = false;
    private double respawnX;
    private double respawnY;
    private double respawnZ;
    /**
     * While respawnPending is true the NPC waits in a pending state instead of being removed.
     * respawnDeathEffectTicksRemaining (at most 60) plays the lying-down visual;
     * respawnCorpseHidden then records that m_6842_(true) was applied; the pending coordinates are
     * where completePendingRespawn places the NPC.
     */
    private boolean respawnPending = false;
    private int respawnTicksRemaining = 0;
    private int respawnDeathEffectTicksRemaining = 0;
    private boolean respawnCorpseHidden = false;
    private double pendingRespawnX;
    private double pendingRespawnY;
    private double pendingRespawnZ;
    /**
     * When set, a hit accepted by the superclass makes an NPC outside mode 0 swap in the strongest
     * weapon or armour from npcInventory before it targets the attacker.
     */
    private boolean autoWeaponOnHurt = false;
    private boolean autoArmorOnHurt = false;
    /**
     * Drops the equipment and all 36 inventory slots. This happens on a real death in m_6667_ and
     * also on the faked death in m_6469_ when respawn takes over.
     */
    private boolean dropInventoryOnDeath = false;
    private int movementStyle = 0;
    private int wanderRangeMode = 0;
    /**
     * timeScheduleMask has one bit per quarter of the day time: 0b0001 for 0..5999, 0b0010 for
     * 6000..11999, 0b0100 for 12000..17999 and 0b1000 for 18000..23999. With the schedule enabled,
     * the NPC is hidden in any quarter whose bit is clear, unless a quest role keeps it visible.
     */
    private boolean timeScheduleEnabled = false;
    private int timeScheduleMask = 0b1111;
    /**
     * Server copy of the hidden state. DATA_TIME_SCHEDULE_HIDDEN mirrors it and is what the
     * overridden collision, push and interaction checks read through isTimeScheduleHidden.
     */
    private boolean timeScheduleHidden = false;
    private boolean visibleOnlyWhenQuestActive = false;
    /**
     * resolveFollowTargetPlayer tries followTargetUuid first and then followTargetName, matched
     * without regard to case against online players. followDistance is kept within 1..10.
     */
    private boolean followSelf = true;
    private UUID followTargetUuid;
    private String followTargetName = "";
    private int followDistance = 6;
    private boolean followPaused = false;
    /**
     * Player a handcuffed NPC trails in tickRestrainedFollow. setHandcuffed(false) and
     * clearRestraints set it back to null.
     */
    private UUID restrainedOwnerUuid = null;
    /**
     * Kidnap quest state, set by setKidnapTargetActive, setKidnapTargetBound, finishKidnapTarget
     * and markKidnapAutoGuard. None of these fields is saved, so a reload ends the kidnap state.
     */
    private boolean kidnapTargetActive = false;
    private UUID kidnapTargetPlayerUuid = null;
    private String kidnapQuestKey = "";
    private boolean kidnapAutoGuard = false;
    /**
     * Quest follow-route state. The route is copied into currentRoute, movement starts once the
     * player is within 3 blocks, and on finish the NPC may be placed back at the home from
     * questFollowHomeX..Z. Not saved.
     */
    private boolean questFollowActive = false;
    private boolean questFollowStarted = false;
    private boolean questFollowReachedEnd = false;
    private UUID questFollowPlayerUuid;
    private int questFollowOwnerEntityId = 0;
    private int questFollowQuestId = 0;
    private String questFollowKey = "";
    private double questFollowOriginX;
    private double questFollowOriginY;
    private double questFollowOriginZ;
    private final List<BlockPos> questFollowRoute = new ArrayList<>();
    /**
     * Rescue escort state. The home is fixed when prepareQuestRescue runs, and
     * finishQuestRescue(true) returns the NPC there. Not saved.
     */
    private boolean questRescueActive = false;
    private boolean questRescueEscorting = false;
    private UUID questRescuePlayerUuid;
    private String questRescueKey = "";
    private double questRescueHomeX;
    private double questRescueHomeY;
    private double questRescueHomeZ;
    /**
     * Rescue-guard state. While active, m_8119_ hunts questRescueGuardTargetUuid. The Previous*
     * fields hold the behaviour and respawn settings overwritten by startQuestRescueGuard until
     * restoreQuestRescueGuardSettings puts them back. The Saved and Previous fields and
     * DeadUntilRestart are saved; the active flag, target, key and home are not.
     */
    private boolean questRescueGuardActive = false;
    private UUID questRescueGuardTargetUuid;
    private String questRescueGuardKey = "";
    private boolean questRescueGuardHasHome = false;
    private double questRescueGuardHomeX;
    private double questRescueGuardHomeY;
    private double questRescueGuardHomeZ;
    private boolean questRescueGuardSavedSettings = false;
    private int questRescueGuardPreviousBehaviorMode = 0;
    private boolean questRescueGuardPreviousRespawnEnabled = false;
    private int questRescueGuardPreviousRespawnLocationMode = 0;
    private int questRescueGuardPreviousRespawnDelaySeconds = 5;
    private boolean questRescueGuardPreviousHasRespawnPoint = false;
    private double questRescueGuardPreviousRespawnX;
    private double questRescueGuardPreviousRespawnY;
    private double questRescueGuardPreviousRespawnZ;
    /**
     * Set when an active rescue guard takes its faked death. applyTimeScheduleVisibility hides the
     * NPC while this is true, even during quests, until startQuestRescueGuard clears it.
     */
    private boolean questRescueGuardDeadUntilRestart = false;
    /**
     * Threat-target state. The home and the saved movement settings are persisted, but the active
     * flag is not, so after a reload the NPC is no longer forced visible by this role.
     */
    private boolean questThreatTargetActive = false;
    private boolean questThreatTargetHasHome = false;
    private double questThreatTargetHomeX;
    private double questThreatTargetHomeY;
    private double questThreatTargetHomeZ;
    private boolean questThreatTargetSavedSettings = false;
    private int questThreatTargetPreviousMovementStyle = 0;
    private int questThreatTargetPreviousWanderRangeMode = 0;
    private boolean questThreatTargetPreviousFollowPaused = false;
    /**
     * Position captured when the schedule first hides the NPC. keepHiddenSchedulePosition pins the
     * NPC there on every call, and unhiding places it back there and clears the flag.
     * questVisibleHomeX..Z also use this position as the home while it is held.
     */
    private boolean hasScheduleHiddenPosition = false;
    private double scheduleHiddenX;
    private double scheduleHiddenY;
    private double scheduleHiddenZ;
    /**
     * Centre for WanderWithinRangeGoal. It is captured from the current position the first time a
     * wander setting needs it, and it is persisted so the centre survives reloads.
     */
    private boolean hasWanderCenter = false;
    private double wanderCenterX;
    private double wanderCenterY;
    private double wanderCenterZ;
    /**
     * Stand block and water block chosen by findFisherSpot. FisherFindWaterGoal and the quest
     * threat methods clear them, and they are not saved.
     */
    private BlockPos fisherTargetPos;
    private BlockPos fisherWaterLookPos;
    /**
     * Twenty rotations. The constructor fills them with zeros, setPoseAngles replaces the whole
     * array when given a non-null one, and the save writes all 20 entries.
     */
    private Rotations[] poseAngles = new Rotations[20];
    /**
     * 36-slot container. It is saved through ContainerHelper, filled by the pickpocket code, and
     * searched by auto-equip and the fishing rod swap.
     */
    private final SimpleContainer npcInventory = new SimpleContainer(36);
    /**
     * One account per player UUID, created on first access by getBankAccount with the given day as
     * its start.
     */
    private final Map<UUID, BankAccount> bankAccounts = new HashMap<>();
    private boolean bankUsesPriceWandEconomy = true;
    /**
     * Rent settings. The unit price is bankRentCurrency × count, valued through EconomyMath when
     * bankUsesPriceWandEconomy is true and otherwise equal to the count. Units are ceil(days /
     * daySpan) × ceil(slots / slotStep). The grace seconds (1..30) give a rent-free window after a
     * reset.
     */
    private int bankRentDaySpan = 1;
    private int bankRentSlotStep = 5;
    private ItemStack bankRentCurrency = ItemStack.f_41583_;
    private int bankRentCurrencyCount = 10;
    private String bankRentCurrencySymbol = "";
    private int bankRentGraceSeconds = 30;
    private boolean minerRepairUsesPriceWandEconomy = true;
    private String minerRepairName = "";
    /**
     * Repair price tiers per tool profile. ensureMinerRepairProfiles keeps exactly 6 profiles of 5
     * tiers each.
     */
    private final List<List<MinerRepairSnapshot.RepairTier>> minerRepairProfiles = new ArrayList<>();

    /**
     * The pose array is filled with zero rotations, so m_7380_ and readers of getPoseAngles never
     * meet a null entry. The two m_21441_ calls give values to the WATER and WATER_BORDER path
     * types.
     */
    public SteveNPC(EntityType<? extends SteveNPC> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_21441_(BlockPathTypes.WATER, 16.0F);
        this.m_21441_(BlockPathTypes.WATER_BORDER, 8.0F);
        for (int i = 0; i < poseAngles.length; i++) poseAngles[i] = new Rotations(0F, 0F, 0F);
    }

    /**
     * Registers each synced accessor with a starting value that matches the field initialisers: id
     * 0, next serial 1, every flag false and both optionals empty. A new NPC therefore reads the
     * same on both sides before any setter runs.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_RESPAWN_PENDING, false);
        this.f_19804_.m_135372_(DATA_TIME_SCHEDULE_HIDDEN, false);
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_FISHING_TARGET, Optional.empty());
        this.f_19804_.m_135372_(DATA_MATTUPOLIS_NPC_ID, 0);
        this.f_19804_.m_135372_(DATA_NEXT_QUEST_SERIAL, 1);
        this.f_19804_.m_135372_(DATA_HANDCUFFED, false);
        this.f_19804_.m_135372_(DATA_GAGGED, false);
        this.f_19804_.m_135372_(DATA_KIDNAP_AUTO_GUARD, false);
    }

    /**
     * Writes the persistent state under fixed keys that m_7378_ reads back. The runtime quest
     * flags (kidnap, follow route, rescue, active rescue guard and active threat target), the
     * pickpocket and racket memory, the hidden-schedule position and the fisher spot are not
     * written, so they all start cleared after a reload.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("NpcName", this.npcName);
        tag.m_128405_("MattupolisNpcId", this.mattupolisNpcId);
        tag.m_128359_("DialogueData", this.dialogueData);
        tag.m_128359_("QuestData", this.questData);
        tag.m_128405_("NextQuestSerial", this.nextQuestSerial);
        // The restraint flags are read from the synced copies, which are the only place they are
        // stored.
        tag.m_128379_("Handcuffed", this.isHandcuffed());
        tag.m_128379_("Gagged", this.isGagged());
        if (this.restrainedOwnerUuid != null) {
            tag.m_128362_("RestrainedOwnerUuid", this.restrainedOwnerUuid);
        }
        tag.m_128379_("DialogueRepeatEnabled", dialogueRepeatEnabled);
        tag.m_128359_("NpcClass", npcClassId);
        tag.m_128379_("ShowClassTag", showClassTag);
        tag.m_128405_("ClassTagColor", classTagColor);
        if (ownerUuid != null) tag.m_128362_("OwnerUuid", ownerUuid);
        tag.m_128359_("OwnerName", ownerName);
        ListTag whitelistTag = new ListTag();
        for (String name : tradeWhitelist) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Name", name);
            whitelistTag.add(entry);
        }
        tag.m_128365_("TradeWhitelist", whitelistTag);
        tag.m_128356_("LastThiefTradeDay", lastThiefTradeDay);
        ListTag playerTradeUsesTag = new ListTag();
        for (Map.Entry<String, Integer> entry : playerDailyTradeUses.entrySet()) {
            CompoundTag useTag = new CompoundTag();
            useTag.m_128359_("Key", entry.getKey());
            // Counts below zero are saved as 0.
            useTag.m_128405_("Count", Math.max(0, entry.getValue()));
            playerTradeUsesTag.add(useTag);
        }
        tag.m_128365_("PlayerDailyTradeUses", playerTradeUsesTag);
        ListTag marketsTag = new ListTag();
        for (List<ThiefTradeOffer> market : thiefMarkets) {
            CompoundTag marketTag = new CompoundTag();
            ListTag offersTag = new ListTag();
            for (ThiefTradeOffer offer : market) offersTag.add(offer.save());
            marketTag.m_128365_("Offers", offersTag);
            marketsTag.add(marketTag);
        }
        tag.m_128365_("ThiefMarkets", marketsTag);
        tag.m_128405_("MinerActiveTradePage", minerActiveTradePage);
        tag.m_128359_("MafiaPhrase", mafiaPhrase);
        ListTag tributeTag = new ListTag();
        // All ten tribute slots are written, including empty ones, so each index lines up again on
        // load.
        for (ItemStack stack : mafiaTributes) tributeTag.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("MafiaTributes", tributeTag);
        tag.m_128359_("SkinValue", this.skinValue);
        tag.m_128405_("SkinMode", this.skinMode);
        tag.m_128405_("BehaviorMode", this.behaviorMode);
        tag.m_128379_("ShowName", this.showName);
        tag.m_128379_("ShowHealthBar", this.showHealthBar);
        tag.m_128379_("RegenEnabled", this.regenEnabled);
        tag.m_128379_("RespawnEnabled", this.respawnEnabled);
        tag.m_128405_("RespawnLocationMode", this.respawnLocationMode);
        tag.m_128405_("RespawnDelaySeconds", this.respawnDelaySeconds);
        tag.m_128379_("HasRespawnPoint", this.hasRespawnPoint);
        tag.m_128347_("RespawnX", this.respawnX);
        tag.m_128347_("RespawnY", this.respawnY);
        tag.m_128347_("RespawnZ", this.respawnZ);
        tag.m_128379_("QuestRescueGuardDeadUntilRestart", this.questRescueGuardDeadUntilRestart);
        tag.m_128379_("QuestRescueGuardSavedSettings", this.questRescueGuardSavedSettings);
        tag.m_128405_("QuestRescueGuardPreviousBehaviorMode", this.questRescueGuardPreviousBehaviorMode);
        tag.m_128379_("QuestRescueGuardPreviousRespawnEnabled", this.questRescueGuardPreviousRespawnEnabled);
        tag.m_128405_("QuestRescueGuardPreviousRespawnLocationMode", this.questRescueGuardPreviousRespawnLocationMode);
        tag.m_128405_("QuestRescueGuardPreviousRespawnDelaySeconds", this.questRescueGuardPreviousRespawnDelaySeconds);
        tag.m_128379_("QuestRescueGuardPreviousHasRespawnPoint", this.questRescueGuardPreviousHasRespawnPoint);
        tag.m_128347_("QuestRescueGuardPreviousRespawnX", this.questRescueGuardPreviousRespawnX);
        tag.m_128347_("QuestRescueGuardPreviousRespawnY", this.questRescueGuardPreviousRespawnY);
        tag.m_128347_("QuestRescueGuardPreviousRespawnZ", this.questRescueGuardPreviousRespawnZ);
        tag.m_128379_("RespawnPending", this.respawnPending);
        tag.m_128405_("RespawnTicksRemaining", this.respawnTicksRemaining);
        tag.m_128405_("RespawnDeathEffectTicksRemaining", this.respawnDeathEffectTicksRemaining);
        tag.m_128379_("RespawnCorpseHidden", this.respawnCorpseHidden);
        tag.m_128347_("PendingRespawnX", this.pendingRespawnX);
        tag.m_128347_("PendingRespawnY", this.pendingRespawnY);
        tag.m_128347_("PendingRespawnZ", this.pendingRespawnZ);
        tag.m_128379_("AutoWeaponOnHurt", this.autoWeaponOnHurt);
        tag.m_128379_("AutoArmorOnHurt", this.autoArmorOnHurt);
        tag.m_128379_("DropInventoryOnDeath", this.dropInventoryOnDeath);
        tag.m_128405_("MovementStyle", this.movementStyle);
        tag.m_128405_("WanderRangeMode", this.wanderRangeMode);
        tag.m_128379_("TimeScheduleEnabled", this.timeScheduleEnabled);
        tag.m_128405_("TimeScheduleMask", this.timeScheduleMask);
        tag.m_128379_("VisibleOnlyWhenQuestActive", this.visibleOnlyWhenQuestActive);
        tag.m_128379_("QuestThreatTargetHasHome", this.questThreatTargetHasHome);
        tag.m_128347_("QuestThreatTargetHomeX", this.questThreatTargetHomeX);
        tag.m_128347_("QuestThreatTargetHomeY", this.questThreatTargetHomeY);
        tag.m_128347_("QuestThreatTargetHomeZ", this.questThreatTargetHomeZ);
        tag.m_128379_("QuestThreatTargetSavedSettings", this.questThreatTargetSavedSettings);
        tag.m_128405_("QuestThreatTargetPreviousMovementStyle", this.questThreatTargetPreviousMovementStyle);
        tag.m_128405_("QuestThreatTargetPreviousWanderRangeMode", this.questThreatTargetPreviousWanderRangeMode);
        tag.m_128379_("QuestThreatTargetPreviousFollowPaused", this.questThreatTargetPreviousFollowPaused);
        tag.m_128379_("FollowSelf", this.followSelf);
        if (this.followTargetUuid != null) tag.m_128362_("FollowTargetUuid", this.followTargetUuid);
        tag.m_128359_("FollowTargetName", this.followTargetName);
        tag.m_128405_("FollowDistance", this.followDistance);
        tag.m_128379_("FollowPaused", this.followPaused);
        tag.m_128379_("HasWanderCenter", this.hasWanderCenter);
        tag.m_128347_("WanderCenterX", this.wanderCenterX);
        tag.m_128347_("WanderCenterY", this.wanderCenterY);
        tag.m_128347_("WanderCenterZ", this.wanderCenterZ);
        // Taken from the live attribute through getConfiguredAttackDamage, so the default of 3 is
        // written when the attribute is missing.
        tag.m_128350_("AttackDamage", this.getConfiguredAttackDamage());
        tag.m_128379_("IsMovementActive", this.isMovementActive);
        tag.m_128347_("RouteSpeed", this.routeSpeed);
        tag.m_128379_("RouteLoop", this.routeLoop);
        tag.m_128405_("CurrentWaypoint", this.currentWaypoint);
        ListTag routeTag = new ListTag();
        for (BlockPos pos : this.currentRoute) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("X", pos.m_123341_()); posTag.m_128405_("Y", pos.m_123342_()); posTag.m_128405_("Z", pos.m_123343_());
            routeTag.add(posTag);
        }
        tag.m_128365_("CurrentRoute", routeTag);
        ListTag poseTag = new ListTag();
        for (Rotations rot : this.poseAngles) {
            CompoundTag rotTag = new CompoundTag();
            rotTag.m_128350_("X", rot.m_123156_()); rotTag.m_128350_("Y", rot.m_123157_()); rotTag.m_128350_("Z", rot.m_123158_());
            poseTag.add(rotTag);
        }
        tag.m_128365_("PoseAngles", poseTag);
        // The container is copied slot by slot into a NonNullList of the same size because
        // ContainerHelper works on that list type; m_7378_ reverses the copy.
        NonNullList<ItemStack> inv = NonNullList.m_122780_(this.npcInventory.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < this.npcInventory.m_6643_(); i++) inv.set(i, this.npcInventory.m_8020_(i));
        ContainerHelper.m_18976_(tag, inv, true);
        tag.m_128379_("BankUsesPriceWandEconomy", bankUsesPriceWandEconomy);
        tag.m_128405_("BankRentDaySpan", bankRentDaySpan);
        tag.m_128405_("BankRentSlotStep", bankRentSlotStep);
        tag.m_128365_("BankRentCurrency", bankRentCurrency.m_41739_(new CompoundTag()));
        tag.m_128405_("BankRentCurrencyCount", bankRentCurrencyCount);
        tag.m_128359_("BankRentCurrencySymbol", bankRentCurrencySymbol);
        tag.m_128405_("BankRentGraceSeconds", bankRentGraceSeconds);
        // Each account's own tag gets a "Player" UUID entry; the loader skips entries without one.
        ListTag bankTag = new ListTag();
        for (Map.Entry<UUID, BankAccount> entry : bankAccounts.entrySet()) {
            CompoundTag accountTag = entry.getValue().save();
            accountTag.m_128362_("Player", entry.getKey());
            bankTag.add(accountTag);
        }
        tag.m_128365_("BankAccounts", bankTag);
        tag.m_128379_("MinerRepairUsesPriceWandEconomy", minerRepairUsesPriceWandEconomy);
        tag.m_128359_("MinerRepairName", minerRepairName);
        ListTag repairProfilesTag = new ListTag();
        // Read through getMinerRepairSnapshot so the profiles are padded or cut to 6 profiles of 5
        // tiers before writing.
        for (List<MinerRepairSnapshot.RepairTier> profile : getMinerRepairSnapshot().profiles()) {
            CompoundTag profileTag = new CompoundTag();
            ListTag repairTiersTag = new ListTag();
            for (MinerRepairSnapshot.RepairTier tier : profile) {
                CompoundTag tierTag = new CompoundTag();
                tierTag.m_128365_("Currency", tier.currency().m_41739_(new CompoundTag()));
                tierTag.m_128405_("Amount", tier.amount());
                tierTag.m_128359_("Symbol", tier.symbol());
                repairTiersTag.add(tierTag);
            }
            profileTag.m_128365_("Tiers", repairTiersTag);
            repairProfilesTag.add(profileTag);
        }
        tag.m_128365_("MinerRepairProfiles", repairProfilesTag);
    }

    /**
     * Reads back what m_7380_ wrote. Keys checked for presence fall back to defaults (true for the
     * boolean switches, 6 for follow distance, 30 grace seconds, all four mask bits), and values
     * with ranges are bounded as they are read, so a tag from an older save still yields a
     * consistent NPC.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.npcName = tag.m_128461_("NpcName");
        this.mattupolisNpcId = tag.m_128425_("MattupolisNpcId", 3) ? tag.m_128451_("MattupolisNpcId") : 0;
        this.f_19804_.m_135381_(DATA_MATTUPOLIS_NPC_ID, this.mattupolisNpcId);
        // Cleared so that the first m_8119_ after loading claims this id in NpcIdSavedData through
        // ensureMattupolisNpcId, rather than trusting that it is still reserved.
        this.mattupolisNpcIdRegistered = false;
        this.dialogueData = tag.m_128461_("DialogueData");
        this.questData = tag.m_128461_("QuestData");
        // A missing, zero or negative serial becomes 1.
        this.nextQuestSerial = Math.max(1, tag.m_128425_("NextQuestSerial", 3) ? tag.m_128451_("NextQuestSerial") : 1);
        this.f_19804_.m_135381_(DATA_NEXT_QUEST_SERIAL, this.nextQuestSerial);
        // Restraints are restored through the setters, which also update the synced flags. Because
        // setHandcuffed(false) clears restrainedOwnerUuid, the owner is read only after this step.
        this.setHandcuffed(tag.m_128471_("Handcuffed"));
        this.setGagged(tag.m_128471_("Gagged"));
        this.restrainedOwnerUuid = tag.m_128403_("RestrainedOwnerUuid") ? tag.m_128342_("RestrainedOwnerUuid") : null;
        // Defaults to true when the key is absent.
        this.dialogueRepeatEnabled = !tag.m_128425_("DialogueRepeatEnabled", 1) || tag.m_128471_("DialogueRepeatEnabled");
        this.npcClassId = NpcClassRegistry.sanitize(tag.m_128461_("NpcClass"));
        this.showClassTag = !tag.m_128425_("ShowClassTag", 1) || tag.m_128471_("ShowClassTag");
        this.classTagColor = tag.m_128425_("ClassTagColor", 3) ? tag.m_128451_("ClassTagColor") : 0xC8D8FF;
        this.ownerUuid = tag.m_128403_("OwnerUuid") ? tag.m_128342_("OwnerUuid") : null;
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.ofNullable(this.ownerUuid));
        this.ownerName = tag.m_128461_("OwnerName");
        // The whitelist is rebuilt from scratch; names are trimmed and empty ones dropped, the
        // same rule setTradeWhitelist applies.
        this.tradeWhitelist.clear();
        if (tag.m_128425_("TradeWhitelist", 9)) {
            ListTag whitelistTag = tag.m_128437_("TradeWhitelist", 10);
            for (int i = 0; i < whitelistTag.size(); i++) {
                String name = whitelistTag.m_128728_(i).m_128461_("Name").trim();
                if (!name.isEmpty()) this.tradeWhitelist.add(name);
            }
        }
        this.lastThiefTradeDay = tag.m_128454_("LastThiefTradeDay");
        this.playerDailyTradeUses.clear();
        // Counts are reloaded as saved. Each key carries its day index, so keys from an earlier
        // day never match, and the map is cleared once resetThiefNightLimitsIfNeeded sees a new
        // day.
        ListTag playerTradeUsesTag = tag.m_128437_("PlayerDailyTradeUses", 10);
        for (int i = 0; i < playerTradeUsesTag.size(); i++) {
            CompoundTag useTag = playerTradeUsesTag.m_128728_(i);
            this.playerDailyTradeUses.put(useTag.m_128461_("Key"), useTag.m_128451_("Count"));
        }
        this.thiefMarkets.clear();
        if (tag.m_128425_("ThiefMarkets", 9)) {
            ListTag marketsTag = tag.m_128437_("ThiefMarkets", 10);
            for (int i = 0; i < marketsTag.size(); i++) {
                List<ThiefTradeOffer> market = new ArrayList<>();
                ListTag offersTag = marketsTag.m_128728_(i).m_128437_("Offers", 10);
                for (int j = 0; j < offersTag.size(); j++) market.add(ThiefTradeOffer.load(offersTag.m_128728_(j)));
                this.thiefMarkets.add(market);
            }
        }
        // Guarantees at least one page even when the tag had none or an empty list.
        ensureThiefMarketExists();
        // Limited to 0 or 1; getMinerActiveTradePage limits it again to the pages that actually
        // exist.
        this.minerActiveTradePage = Mth.m_14045_(tag.m_128425_("MinerActiveTradePage", 3) ? tag.m_128451_("MinerActiveTradePage") : 0, 0, 1);
        this.mafiaPhrase = tag.m_128461_("MafiaPhrase");
        if (this.mafiaPhrase == null || this.mafiaPhrase.isBlank()) this.mafiaPhrase = "Bu sokaktan gecmenin bedeli var.";
        // Replaces slots only up to the length of the saved list; slots past it keep their current
        // contents.
        if (tag.m_128425_("MafiaTributes", 9)) {
            ListTag tributeTag = tag.m_128437_("MafiaTributes", 10);
            for (int i = 0; i < tributeTag.size() && i < mafiaTributes.size(); i++) {
                mafiaTributes.set(i, ItemStack.m_41712_(tributeTag.m_128728_(i)));
            }
        }
        this.skinValue = tag.m_128461_("SkinValue");
        this.skinMode = tag.m_128451_("SkinMode");
        // Bounded to the four behaviour modes 0..3.
        this.behaviorMode = Mth.m_14045_(tag.m_128451_("BehaviorMode"), 0, 3);
        this.showName = tag.m_128471_("ShowName");
        this.showHealthBar = tag.m_128471_("ShowHealthBar");
        this.regenEnabled = tag.m_128471_("RegenEnabled");
        this.respawnEnabled = tag.m_128471_("RespawnEnabled");
        // Location mode is limited to 0..1 and the delay to 0..100 seconds, the same bounds as
        // their setters.
        this.respawnLocationMode = Mth.m_14045_(tag.m_128451_("RespawnLocationMode"), 0, 1);
        this.respawnDelaySeconds = Mth.m_14045_(tag.m_128451_("RespawnDelaySeconds"), 0, 100);
        this.hasRespawnPoint = tag.m_128471_("HasRespawnPoint");
        this.respawnX = tag.m_128459_("RespawnX");
        this.respawnY = tag.m_128459_("RespawnY");
        this.respawnZ = tag.m_128459_("RespawnZ");
        this.questRescueGuardDeadUntilRestart = tag.m_128471_("QuestRescueGuardDeadUntilRestart");
        this.questRescueGuardSavedSettings = tag.m_128471_("QuestRescueGuardSavedSettings");
        this.questRescueGuardPreviousBehaviorMode = tag.m_128451_("QuestRescueGuardPreviousBehaviorMode");
        this.questRescueGuardPreviousRespawnEnabled = tag.m_128471_("QuestRescueGuardPreviousRespawnEnabled");
        this.questRescueGuardPreviousRespawnLocationMode = tag.m_128451_("QuestRescueGuardPreviousRespawnLocationMode");
        this.questRescueGuardPreviousRespawnDelaySeconds = tag.m_128451_("QuestRescueGuardPreviousRespawnDelaySeconds");
        this.questRescueGuardPreviousHasRespawnPoint = tag.m_128471_("QuestRescueGuardPreviousHasRespawnPoint");
        this.questRescueGuardPreviousRespawnX = tag.m_128459_("QuestRescueGuardPreviousRespawnX");
        this.questRescueGuardPreviousRespawnY = tag.m_128459_("QuestRescueGuardPreviousRespawnY");
        this.questRescueGuardPreviousRespawnZ = tag.m_128459_("QuestRescueGuardPreviousRespawnZ");
        // The pending flag is pushed to the synced copy at once, so isInRespawnPendingState agrees
        // on both sides after loading.
        this.respawnPending = tag.m_128471_("RespawnPending");
        this.f_19804_.m_135381_(DATA_RESPAWN_PENDING, this.respawnPending);
        this.respawnTicksRemaining = Math.max(tag.m_128451_("RespawnTicksRemaining"), 0);
        this.respawnDeathEffectTicksRemaining = Math.max(tag.m_128451_("RespawnDeathEffectTicksRemaining"), 0);
        this.respawnCorpseHidden = tag.m_128471_("RespawnCorpseHidden");
        this.pendingRespawnX = tag.m_128459_("PendingRespawnX");
        this.pendingRespawnY = tag.m_128459_("PendingRespawnY");
        this.pendingRespawnZ = tag.m_128459_("PendingRespawnZ");
        // Re-applies the corpse-hidden state saved during a pending respawn.
        this.m_6842_(this.respawnCorpseHidden);
        // The max-health value is bounded to 1..400 and written back, and current health is
        // lowered if it exceeds the new maximum. Example: a saved maximum of 500 becomes 400, and
        // health 450 drops to 400.
        AttributeInstance maxHealthAttr = this.m_21051_(Attributes.f_22276_);
        if (maxHealthAttr != null) {
            double clamped = Mth.m_14008_(maxHealthAttr.m_22115_(), 1.0, 400.0);
            maxHealthAttr.m_22100_(clamped);
            if (this.m_21223_() > clamped) this.m_21153_((float) clamped);
        }
        // If the key is absent, the current attribute value is kept. setConfiguredAttackDamage
        // then bounds it to 0..100.
        float attackDamage = tag.m_128425_("AttackDamage", 5)
                ? tag.m_128457_("AttackDamage") : getConfiguredAttackDamage();
        setConfiguredAttackDamage(attackDamage);
        this.autoWeaponOnHurt = tag.m_128471_("AutoWeaponOnHurt");
        this.autoArmorOnHurt = tag.m_128471_("AutoArmorOnHurt");
        this.dropInventoryOnDeath = tag.m_128471_("DropInventoryOnDeath");
        // Set directly rather than through setMovementStyle and setWanderRangeMode, so no wander
        // centre is captured and navigation is not touched; the saved HasWanderCenter fields
        // supply the centre.
        this.movementStyle = Mth.m_14045_(tag.m_128451_("MovementStyle"), 0, 2);
        this.wanderRangeMode = Mth.m_14045_(tag.m_128451_("WanderRangeMode"), 0, 2);
        this.timeScheduleEnabled = tag.m_128471_("TimeScheduleEnabled");
        // Only the low four bits are kept. Example: a saved 0b10110 becomes 0b0110, which shows
        // the NPC only in the second and third quarters.
        this.timeScheduleMask = (tag.m_128425_("TimeScheduleMask", 3) ? tag.m_128451_("TimeScheduleMask") : 0b1111) & 0b1111;
        this.visibleOnlyWhenQuestActive = tag.m_128471_("VisibleOnlyWhenQuestActive");
        this.questThreatTargetHasHome = tag.m_128471_("QuestThreatTargetHasHome");
        this.questThreatTargetHomeX = tag.m_128459_("QuestThreatTargetHomeX");
        this.questThreatTargetHomeY = tag.m_128459_("QuestThreatTargetHomeY");
        this.questThreatTargetHomeZ = tag.m_128459_("QuestThreatTargetHomeZ");
        this.questThreatTargetSavedSettings = tag.m_128471_("QuestThreatTargetSavedSettings");
        this.questThreatTargetPreviousMovementStyle = tag.m_128451_("QuestThreatTargetPreviousMovementStyle");
        this.questThreatTargetPreviousWanderRangeMode = tag.m_128451_("QuestThreatTargetPreviousWanderRangeMode");
        this.questThreatTargetPreviousFollowPaused = tag.m_128471_("QuestThreatTargetPreviousFollowPaused");
        this.followSelf = !tag.m_128425_("FollowSelf", 1) || tag.m_128471_("FollowSelf");
        this.followTargetUuid = tag.m_128403_("FollowTargetUuid") ? tag.m_128342_("FollowTargetUuid") : null;
        this.followTargetName = tag.m_128461_("FollowTargetName");
        // Defaults to 6 when absent and is bounded to 1..10.
        this.followDistance = Mth.m_14045_(tag.m_128425_("FollowDistance", 3) ? tag.m_128451_("FollowDistance") : 6, 1, 10);
        this.followPaused = tag.m_128471_("FollowPaused");
        this.hasWanderCenter = tag.m_128471_("HasWanderCenter");
        this.wanderCenterX = tag.m_128459_("WanderCenterX");
        this.wanderCenterY = tag.m_128459_("WanderCenterY");
        this.wanderCenterZ = tag.m_128459_("WanderCenterZ");
        // Runs after the schedule fields are restored. With every runtime quest flag false after a
        // load, visibility here depends only on the schedule mask and
        // questRescueGuardDeadUntilRestart.
        applyTimeScheduleVisibility(true);
        this.isMovementActive = tag.m_128471_("IsMovementActive");
        this.routeSpeed = tag.m_128459_("RouteSpeed");
        this.routeLoop = tag.m_128471_("RouteLoop");
        this.currentWaypoint = tag.m_128451_("CurrentWaypoint");
        // The route is replaced only when the tag has one; otherwise the current list stays.
        if (tag.m_128425_("CurrentRoute", 9)) {
            ListTag routeTag = tag.m_128437_("CurrentRoute", 10);
            this.currentRoute.clear();
            for (int i = 0; i < routeTag.size(); i++) {
                CompoundTag posTag = routeTag.m_128728_(i);
                this.currentRoute.add(new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z")));
            }
        }
        // Only as many angles as were saved are replaced, at most 20; missing ones keep their zero
        // default.
        if (tag.m_128425_("PoseAngles", 9)) {
            ListTag poseTag = tag.m_128437_("PoseAngles", 10);
            for (int i = 0; i < poseTag.size() && i < poseAngles.length; i++) {
                CompoundTag rotTag = poseTag.m_128728_(i);
                poseAngles[i] = new Rotations(rotTag.m_128457_("X"), rotTag.m_128457_("Y"), rotTag.m_128457_("Z"));
            }
        }
        // Slots missing from the tag come back as empty stacks, because the list starts filled
        // with ItemStack.f_41583_ and every slot is copied into the container.
        NonNullList<ItemStack> inv = NonNullList.m_122780_(this.npcInventory.m_6643_(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, inv);
        for (int i = 0; i < inv.size(); i++) this.npcInventory.m_6836_(i, inv.get(i));
        // The economy switch defaults to true. Span, step and count have a minimum of 1 and
        // default to 1, 5 and 10 when absent.
        this.bankUsesPriceWandEconomy = !tag.m_128425_("BankUsesPriceWandEconomy", 1) || tag.m_128471_("BankUsesPriceWandEconomy");
        this.bankRentDaySpan = Math.max(1, tag.m_128425_("BankRentDaySpan", 3) ? tag.m_128451_("BankRentDaySpan") : 1);
        this.bankRentSlotStep = Math.max(1, tag.m_128425_("BankRentSlotStep", 3) ? tag.m_128451_("BankRentSlotStep") : 5);
        this.bankRentCurrency = tag.m_128425_("BankRentCurrency", 10) ? ItemStack.m_41712_(tag.m_128469_("BankRentCurrency")) : ItemStack.f_41583_;
        this.bankRentCurrencyCount = Math.max(1, tag.m_128425_("BankRentCurrencyCount", 3) ? tag.m_128451_("BankRentCurrencyCount") : 10);
        this.bankRentCurrencySymbol = tag.m_128461_("BankRentCurrencySymbol");
        // Grace seconds default to 30 and are bounded to 1..30; for example, a saved 45 becomes 30
        // and a saved 0 becomes 1.
        this.bankRentGraceSeconds = Mth.m_14045_(tag.m_128425_("BankRentGraceSeconds", 3) ? tag.m_128451_("BankRentGraceSeconds") : 30, 1, 30);
        this.bankAccounts.clear();
        if (tag.m_128425_("BankAccounts", 9)) {
            ListTag bankTag = tag.m_128437_("BankAccounts", 10);
            for (int i = 0; i < bankTag.size(); i++) {
                CompoundTag accountTag = bankTag.m_128728_(i);
                // Accounts without a player UUID cannot be keyed and are skipped.
                if (!accountTag.m_128403_("Player")) continue;
                // The day passed here is a placeholder; load then overwrites the account's stored
                // state from the tag.
                BankAccount account = new BankAccount(0L);
                account.load(accountTag);
                bankAccounts.put(accountTag.m_128342_("Player"), account);
            }
        }
        this.minerRepairUsesPriceWandEconomy = !tag.m_128425_("MinerRepairUsesPriceWandEconomy", 1)
                || tag.m_128471_("MinerRepairUsesPriceWandEconomy");
        this.minerRepairName = tag.m_128461_("MinerRepairName");
        this.minerRepairProfiles.clear();
        // Each saved profile becomes one list of tiers. A missing currency compound becomes an
        // empty stack, which the cost methods treat as free.
        if (tag.m_128425_("MinerRepairProfiles", 9)) {
            ListTag profilesTag = tag.m_128437_("MinerRepairProfiles", 10);
            for (int p = 0; p < profilesTag.size(); p++) {
                List<MinerRepairSnapshot.RepairTier> profile = new ArrayList<>();
                ListTag tiersTag = profilesTag.m_128728_(p).m_128437_("Tiers", 10);
                for (int i = 0; i < tiersTag.size(); i++) {
                    CompoundTag tierTag = tiersTag.m_128728_(i);
                    ItemStack currency = tierTag.m_128425_("Currency", 10)
                            ? ItemStack.m_41712_(tierTag.m_128469_("Currency")) : ItemStack.f_41583_;
                    profile.add(new MinerRepairSnapshot.RepairTier(
                            currency, tierTag.m_128451_("Amount"), tierTag.m_128461_("Symbol")));
                }
                this.minerRepairProfiles.add(profile);
            }
        } else if (tag.m_128425_("MinerRepairTiers", 9)) {
            // Eski tek listeli tamir kademelerini tek profil olarak yukle.
            List<MinerRepairSnapshot.RepairTier> legacyProfile = new ArrayList<>();
            ListTag tiersTag = tag.m_128437_("MinerRepairTiers", 10);
            for (int i = 0; i < tiersTag.size(); i++) {
                CompoundTag tierTag = tiersTag.m_128728_(i);
                ItemStack currency = tierTag.m_128425_("Currency", 10)
                        ? ItemStack.m_41712_(tierTag.m_128469_("Currency")) : ItemStack.f_41583_;
                legacyProfile.add(new MinerRepairSnapshot.RepairTier(
                        currency, tierTag.m_128451_("Amount"), tierTag.m_128461_("Symbol")));
            }
            this.minerRepairProfiles.add(legacyProfile);
        }
        // Pads or cuts the loaded data to 6 profiles of 5 tiers. Example: an old single list of 3
        // tiers becomes profile 0 with 2 EMPTY tiers appended, followed by 5 profiles of 5 EMPTY
        // tiers.
        this.ensureMinerRepairProfiles();
    }

    public boolean isHandcuffed() {
        return this.f_19804_.m_135370_(DATA_HANDCUFFED);
    }

    /**
     * Writes the synced flag and forgets the restraint owner when the cuffs come off. On the
     * server side it also clears the target and stops navigation, and when cuffing it resets
     * f_20911_ and calls m_21561_(false). On the client side only the flag changes.
     */
    public void setHandcuffed(boolean handcuffed) {
        this.f_19804_.m_135381_(DATA_HANDCUFFED, handcuffed);
        if (!handcuffed) {
            this.restrainedOwnerUuid = null;
        }
        if (!this.m_9236_().m_5776_()) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            if (handcuffed) {
                this.f_20911_ = false;
                this.m_21561_(false);
            }
        }
    }

    public boolean isGagged() {
        return this.f_19804_.m_135370_(DATA_GAGGED);
    }

    public void setGagged(boolean gagged) {
        this.f_19804_.m_135381_(DATA_GAGGED, gagged);
    }

    public void setRestrainedOwner(UUID ownerUuid) {
        this.restrainedOwnerUuid = ownerUuid;
    }

    public UUID getRestrainedOwner() {
        return this.restrainedOwnerUuid;
    }

    public boolean isKidnapAutoGuardForRender() {
        return this.f_19804_.m_135370_(DATA_KIDNAP_AUTO_GUARD);
    }

    /**
     * Releases both restraints; finishKidnapTarget uses it to free the NPC completely.
     */
    public void clearRestraints() {
        this.setHandcuffed(false);
        this.setGagged(false);
        this.restrainedOwnerUuid = null;
    }

    /**
     * Puts the NPC into the free kidnap-target state for one player and quest key. Restraints,
     * target and navigation are cleared, health is restored, any pending respawn or
     * hidden-schedule state is cancelled, and m_6842_, m_20331_, m_21557_ and m_20242_ are reset
     * to false. Server side only.
     */
    public void setKidnapTargetActive(ServerPlayer player, String questKey) {
        if (this.m_9236_().m_5776_()) return;
        this.kidnapTargetActive = true;
        this.kidnapAutoGuard = false;
        this.f_19804_.m_135381_(DATA_KIDNAP_AUTO_GUARD, false);
        this.kidnapTargetPlayerUuid = player == null ? null : player.m_20148_();
        this.kidnapQuestKey = questKey == null ? "" : questKey;
        // kidnapTargetActive is already true here, so the visibility pass inside this setter
        // unhides the NPC. If the schedule had hidden it, that pass also places it back at the
        // saved hidden position.
        this.setVisibleOnlyWhenQuestActive(true);
        this.setHandcuffed(false);
        this.setGagged(false);
        this.restrainedOwnerUuid = null;
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_21573_().m_26573_();
        this.m_21153_(this.m_21233_());
        this.respawnCorpseHidden = false;
        this.setRespawnPendingState(false);
        this.respawnTicksRemaining = 0;
        this.respawnDeathEffectTicksRemaining = 0;
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        this.f_20917_ = 0;
        this.hasScheduleHiddenPosition = false;
        this.timeScheduleHidden = false;
        this.f_19804_.m_135381_(DATA_TIME_SCHEDULE_HIDDEN, false);
        this.f_19850_ = true;
        this.m_6842_(false);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        this.m_20124_(Pose.STANDING);
        this.applyTimeScheduleVisibility(true);
    }

    /**
     * Same quest binding as setKidnapTargetActive, but the NPC stays handcuffed to the given
     * player. Health, respawn state and kidnapAutoGuard are left unchanged. setHandcuffed(true)
     * does not clear the owner, so the owner set just after it persists.
     */
    public void setKidnapTargetBound(ServerPlayer player, String questKey) {
        if (this.m_9236_().m_5776_()) return;
        this.kidnapTargetActive = true;
        this.kidnapTargetPlayerUuid = player == null ? null : player.m_20148_();
        this.kidnapQuestKey = questKey == null ? "" : questKey;
        this.setVisibleOnlyWhenQuestActive(true);
        this.setHandcuffed(true);
        if (player != null) this.setRestrainedOwner(player.m_20148_());
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_21561_(false);
        this.m_21557_(false);
        this.m_6842_(false);
        this.m_20331_(false);
        this.applyTimeScheduleVisibility(true);
    }

    /**
     * Ends the kidnap state: clears the quest fields and both restraints, places the NPC at the
     * given coordinates with zero velocity, restores full health and cancels any pending respawn
     * or death visual.
     */
    public void finishKidnapTarget(boolean completed, double originalX, double originalY, double originalZ) {
        if (this.m_9236_().m_5776_()) return;
        this.kidnapTargetActive = false;
        this.kidnapTargetPlayerUuid = null;
        this.kidnapQuestKey = "";
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_21561_(false);
        this.m_21573_().m_26573_();
        this.clearRestraints();
        this.m_6021_(originalX, originalY, originalZ);
        this.m_20334_(0.0, 0.0, 0.0);
        this.m_21153_(this.m_21233_());
        this.m_20124_(Pose.STANDING);
        this.respawnCorpseHidden = false;
        this.setRespawnPendingState(false);
        this.respawnTicksRemaining = 0;
        this.respawnDeathEffectTicksRemaining = 0;
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        this.f_20917_ = 0;
        this.m_6842_(false);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        // kidnapTargetActive is false by now, so this pass lets the time schedule hide the NPC
        // again if the current quarter is masked out.
        this.setVisibleOnlyWhenQuestActive(true);
        this.applyTimeScheduleVisibility(true);
    }

    /**
     * Turns this NPC into a hostile guard for the kidnap quest. It is renamed "Guard" in red, max
     * health and attack damage are set to 20 and 5, respawn and inventory drops are switched off,
     * and it goes to behaviour mode 3 with the player as target and a chase at speed 1.25.
     */
    public void markKidnapAutoGuard(ServerPlayer player, String questKey) {
        if (this.m_9236_().m_5776_()) return;
        this.kidnapAutoGuard = true;
        this.kidnapTargetActive = false;
        this.kidnapTargetPlayerUuid = player == null ? null : player.m_20148_();
        this.kidnapQuestKey = questKey == null ? "" : questKey;
        this.f_19804_.m_135381_(DATA_KIDNAP_AUTO_GUARD, true);
        // The id is zeroed without calling NpcIdSavedData.release. Setting the registered flag
        // keeps ensureMattupolisNpcId from allocating a new one, and releaseMattupolisNpcId also
        // skips the release while kidnapAutoGuard is set.
        this.mattupolisNpcId = 0;
        this.f_19804_.m_135381_(DATA_MATTUPOLIS_NPC_ID, 0);
        this.mattupolisNpcIdRegistered = true;
        this.setNpcName("Guard");
        this.m_6593_(Component.m_237113_(this.getNpcName()).m_130940_(ChatFormatting.RED));
        this.m_20340_(true);
        this.setVisibleOnlyWhenQuestActive(false);
        // Health is first capped, then the maximum is set to 20, then health is set to 20, so the
        // guard always starts at exactly 20.
        this.m_21153_(Math.min(this.m_21233_(), 20.0F));
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(20.0D);
        }
        this.m_21153_(20.0F);
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(5.0D);
        }
        this.respawnEnabled = false;
        this.dropInventoryOnDeath = false;
        this.m_6842_(false);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        this.setBehaviorMode(3);
        if (player != null) {
            this.m_6710_(player);
            this.m_6703_(player);
            this.m_21573_().m_5624_(player, 1.25D);
        }
        this.applyTimeScheduleVisibility(true);
    }

    public boolean isKidnapTargetActiveForRender() {
        return this.kidnapTargetActive;
    }

    public void setNpcName(String name) { this.npcName = name; }
    public String getNpcName() { return this.npcName; }

    public int getMattupolisNpcId() {
        return this.f_19804_.m_135370_(DATA_MATTUPOLIS_NPC_ID);
    }

    /**
     * Allocates a new id from NpcIdSavedData only on the server, only when none is held, and only
     * when a server instance exists. It then pushes the id to clients and marks it registered.
     */
    public void assignMattupolisNpcId() {
        if (this.m_9236_().m_5776_() || this.mattupolisNpcId > 0 || this.m_9236_().m_7654_() == null) return;
        NpcIdSavedData idData = NpcIdSavedData.get(this.m_9236_().m_7654_());
        this.mattupolisNpcId = idData.allocate();
        this.f_19804_.m_135381_(DATA_MATTUPOLIS_NPC_ID, this.mattupolisNpcId);
        this.mattupolisNpcIdRegistered = true;
    }

    /**
     * Uses the synced id when the plain field is 0. An auto guard only zeroes its id and never
     * calls release. Otherwise, on the server and for a positive id, the id goes back to
     * NpcIdSavedData and both copies are set to 0.
     */
    public void releaseMattupolisNpcId() {
        int id = this.mattupolisNpcId > 0 ? this.mattupolisNpcId : this.f_19804_.m_135370_(DATA_MATTUPOLIS_NPC_ID);
        if (this.kidnapAutoGuard) {
            this.mattupolisNpcId = 0;
            this.f_19804_.m_135381_(DATA_MATTUPOLIS_NPC_ID, 0);
            return;
        }
        if (this.m_9236_().m_5776_() || id <= 0 || this.m_9236_().m_7654_() == null) return;
        NpcIdSavedData.get(this.m_9236_().m_7654_()).release(id);
        this.mattupolisNpcId = 0;
        this.f_19804_.m_135381_(DATA_MATTUPOLIS_NPC_ID, 0);
        this.mattupolisNpcIdRegistered = false;
    }

    /**
     * Releasing before the removal call leaves both the field and the synced id at 0, so any later
     * releaseMattupolisNpcId call, such as the one in m_142687_, returns early without a second
     * release.
     */
    public void discardAndReleaseNpcId() {
        if (!this.m_9236_().m_5776_()) this.releaseMattupolisNpcId();
        this.m_146870_();
    }

    /**
     * On the server, the id is released for the KILLED and DISCARDED removal reasons unless a
     * respawn is pending. For other reasons the id stays allocated.
     */
    @Override
    public void m_142687_(RemovalReason reason) {
        if (!this.m_9236_().m_5776_() && !this.respawnPending
                && (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED)) {
            this.releaseMattupolisNpcId();
        }
        super.m_142687_(reason);
    }

    public void setDialogueData(String data) { this.dialogueData = data; }
    public String getDialogueData() { return this.dialogueData; }

    /**
     * A null argument is stored as an empty string, and the serial is raised to stay above every
     * quest id in the new data.
     */
    public void setQuestData(String data) {
        this.questData = data == null ? "" : data;
        this.updateNextQuestSerialFromData();
    }

    public String getQuestData() { return this.questData; }
    public int getNextQuestSerial() { return this.f_19804_.m_135370_(DATA_NEXT_QUEST_SERIAL); }

    public void setNextQuestSerial(int nextQuestSerial) {
        this.nextQuestSerial = Math.max(1, nextQuestSerial);
        this.f_19804_.m_135381_(DATA_NEXT_QUEST_SERIAL, this.nextQuestSerial);
    }

    /**
     * Parses questData with Gson as a list of NpcQuest and takes the largest id; any parse failure
     * is swallowed and leaves the maximum at 0. The serial only moves up: with ids 3, 7 and 5 and
     * a serial of 4 it becomes 8, while a serial of 10 stays 10.
     */
    private void updateNextQuestSerialFromData() {
        int max = 0;
        try {
            List<NpcQuest> quests = new Gson()
                    .fromJson(this.questData, new TypeToken<ArrayList<NpcQuest>>(){}.getType());
            if (quests != null) {
                for (NpcQuest quest : quests) max = Math.max(max, quest.id);
            }
        } catch (Exception ignored) {
        }
        if (max >= this.nextQuestSerial) this.setNextQuestSerial(max + 1);
    }
    public boolean isDialogueRepeatEnabled() { return this.dialogueRepeatEnabled; }
    public void setDialogueRepeatEnabled(boolean dialogueRepeatEnabled) { this.dialogueRepeatEnabled = dialogueRepeatEnabled; }
    public void setNpcClassId(String npcClassId) { this.npcClassId = NpcClassRegistry.sanitize(npcClassId); }
    public String getNpcClassId() { return this.npcClassId; }
    public boolean shouldShowClassTag() { return this.showClassTag; }
    public void setShowClassTag(boolean showClassTag) { this.showClassTag = showClassTag; }
    public int getClassTagColor() { return this.classTagColor; }
    /**
     * Example: 0xFF123456 is stored as 0x123456.
     */
    public void setClassTagColor(int classTagColor) { this.classTagColor = classTagColor & 0x00FFFFFF; }

    public void applyClassSettings(String npcClassId, boolean showClassTag, int classTagColor) {
        this.setNpcClassId(npcClassId);
        this.setShowClassTag(showClassTag);
        this.setClassTagColor(classTagColor);
    }

    /**
     * Applies the plain settings first. Leaving FISHER_CLASS_ID strips the class rod and clears
     * the fishing positions. With applyDefaults, "hirsiz" and "mafya" get their presets. The
     * fisher preset is applied whenever the new class is FISHER_CLASS_ID, even when applyDefaults
     * is false.
     */
    public void applyClassSettings(String npcClassId, boolean showClassTag, int classTagColor, boolean applyDefaults) {
        String previousClassId = this.npcClassId;
        this.applyClassSettings(npcClassId, showClassTag, classTagColor);
        if (FISHER_CLASS_ID.equals(previousClassId) && !FISHER_CLASS_ID.equals(this.npcClassId)) {
            removeFisherRod();
            fisherTargetPos = null;
            fisherWaterLookPos = null;
            setFishingTargetForRender(null);
        }
        if (applyDefaults && "hirsiz".equals(this.npcClassId)) {
            applyThiefDefaults();
        } else if (applyDefaults && "mafya".equals(this.npcClassId)) {
            applyMafiaDefaults();
        } else if (FISHER_CLASS_ID.equals(this.npcClassId)) {
            applyFisherDefaults();
        }
    }

    /**
     * Hides the class tag and enables the schedule with mask 0b1100, so the NPC is visible only
     * for day times 12000..23999. It caps max health at 15 and lowers current health if above it,
     * then re-runs visibility.
     */
    private void applyThiefDefaults() {
        this.showClassTag = false;
        this.timeScheduleEnabled = true;
        this.timeScheduleMask = 0b1100;
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(15.0D);
            if (this.m_21223_() > 15.0F) this.m_21153_(15.0F);
        }
        this.applyTimeScheduleVisibility(true);
    }

    /**
     * Sets mode 2, max health 30 and attack damage 7. Both health branches end at 30: above 30 it
     * is cut to 30, and otherwise Math.max raises it to 30.
     */
    private void applyMafiaDefaults() {
        this.behaviorMode = 2;
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(30.0D);
            if (this.m_21223_() > 30.0F) this.m_21153_(30.0F);
            else this.m_21153_(Math.max(this.m_21223_(), 30.0F));
        }
        this.setConfiguredAttackDamage(7.0F);
    }

    private void applyFisherDefaults() {
        ensureFisherRod();
        movementStyle = 0;
        isMovementActive = false;
        this.m_21573_().m_26573_();
    }

    public void setOwner(UUID ownerUuid, String ownerName) {
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName == null ? "" : ownerName;
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    public boolean hasOwner() {
        return this.ownerUuid != null;
    }

    /**
     * A player passing m_20310_(2) is always allowed. Otherwise an owner is required (the field
     * first, the synced copy second), and the player must be that owner or match a whitelist name
     * without regard to case. With no owner, even whitelisted names are refused.
     */
    public boolean canManageTrades(Player player) {
        if (player == null) return false;
        if (player.m_20310_(2)) return true;
        UUID currentOwner = this.ownerUuid;
        if (currentOwner == null) {
            currentOwner = this.f_19804_.m_135370_(DATA_OWNER_UUID).orElse(null);
        }
        if (currentOwner == null) return false;
        if (currentOwner.equals(player.m_20148_())) return true;
        String playerName = player.m_36316_().getName();
        for (String name : tradeWhitelist) {
            if (name.equalsIgnoreCase(playerName)) return true;
        }
        return false;
    }

    public List<String> getTradeWhitelist() {
        return new ArrayList<>(tradeWhitelist);
    }

    public void setTradeWhitelist(List<String> names) {
        tradeWhitelist.clear();
        for (String name : names) {
            String clean = name == null ? "" : name.trim();
            if (!clean.isEmpty()) tradeWhitelist.add(clean);
        }
    }

    /**
     * Deep copy: each offer is copied, so callers can edit the result without changing the stored
     * offers or their sale counts.
     */
    public List<List<ThiefTradeOffer>> copyThiefMarkets() {
        ensureThiefMarketExists();
        List<List<ThiefTradeOffer>> copy = new ArrayList<>();
        for (List<ThiefTradeOffer> market : thiefMarkets) {
            List<ThiefTradeOffer> marketCopy = new ArrayList<>();
            for (ThiefTradeOffer offer : market) marketCopy.add(offer.copy());
            copy.add(marketCopy);
        }
        return copy;
    }

    /**
     * Stores copies of the given pages and drops null offers and any whose cost or result stack is
     * empty. A page is kept even if it ends up empty, and an empty input still leaves one page.
     */
    public void setThiefMarkets(List<List<ThiefTradeOffer>> markets) {
        thiefMarkets.clear();
        for (List<ThiefTradeOffer> market : markets) {
            List<ThiefTradeOffer> cleanMarket = new ArrayList<>();
            for (ThiefTradeOffer offer : market) {
                if (offer != null && !offer.cost().m_41619_() && !offer.result().m_41619_()) {
                    cleanMarket.add(offer.copy());
                }
            }
            thiefMarkets.add(cleanMarket);
        }
        ensureThiefMarketExists();
    }

    /**
     * Limited to the last existing page: with one page it returns 0 even if 1 is stored; with two
     * pages a stored 1 returns 1.
     */
    public int getMinerActiveTradePage() {
        return Mth.m_14045_(minerActiveTradePage, 0, Math.max(0, thiefMarkets.size() - 1));
    }

    public void setMinerActiveTradePage(int page) {
        minerActiveTradePage = Mth.m_14045_(page, 0, 1);
    }

    public String getMafiaPhrase() {
        return mafiaPhrase;
    }

    public NonNullList<ItemStack> copyMafiaTributes() {
        NonNullList<ItemStack> copy = NonNullList.m_122780_(10, ItemStack.f_41583_);
        for (int i = 0; i < copy.size(); i++) copy.set(i, mafiaTributes.get(i).m_41777_());
        return copy;
    }

    /**
     * A null or blank phrase falls back to the default text. Slots past the given list become
     * empty, entries past ten are ignored, and each kept stack is a copy with count 1.
     */
    public void setMafiaSettings(String phrase, List<ItemStack> tributes) {
        mafiaPhrase = phrase == null || phrase.isBlank() ? "Bu sokaktan gecmenin bedeli var." : phrase;
        for (int i = 0; i < mafiaTributes.size(); i++) {
            ItemStack stack = i < tributes.size() ? tributes.get(i).m_41777_() : ItemStack.f_41583_;
            if (!stack.m_41619_()) stack.m_41764_(1);
            mafiaTributes.set(i, stack);
        }
    }

    /**
     * The "madenci" class returns its chosen page; every other class rotates pages by day index.
     * Example: with three pages, day 7 selects page 1 (7 mod 3). floorMod keeps the index
     * non-negative.
     */
    public int getActiveThiefMarketIndex() {
        ensureThiefMarketExists();
        long day = this.m_9236_().m_46468_() / 24000L;
        if ("madenci".equals(npcClassId)) return getMinerActiveTradePage();
        return Math.floorMod(day, thiefMarkets.size());
    }

    /**
     * Resets the daily counters first, so the offers reflect the current day, and returns copies
     * taken from copyThiefMarkets.
     */
    public List<ThiefTradeOffer> getActiveThiefOffers() {
        resetThiefNightLimitsIfNeeded();
        return copyThiefMarkets().get(getActiveThiefMarketIndex());
    }

    /**
     * Purchase path, which runs only for a ServerPlayer. It checks for fishing water, resets daily
     * counters, validates both indices and applies the per-player day limit. It then counts
     * matching cost items and removes exactly the cost count. The result stack is copied with its
     * count, the player receives it, and the use is recorded only after the exchange succeeds.
     */
    public boolean performThiefTrade(Player player, int offerIndex) {
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        if (FISHER_CLASS_ID.equals(npcClassId) && !isNearLargeFishingWater()) return false;
        resetThiefNightLimitsIfNeeded();
        int marketIndex = getActiveThiefMarketIndex();
        if (offerIndex < 0 || marketIndex >= thiefMarkets.size() || offerIndex >= thiefMarkets.get(marketIndex).size()) return false;
        ThiefTradeOffer offer = thiefMarkets.get(marketIndex).get(offerIndex);
        if (!canPlayerBuyTrade(serverPlayer, marketIndex, offerIndex, offer)) return false;

        ItemStack cost = offer.cost();
        // At least one item is always charged. Example: a cost count of 3 with 5 matching items
        // removes 3 and leaves 2; with only 2 matching items the trade is refused and nothing is
        // removed.
        int needed = Math.max(1, offer.costCount());
        int found = countMatching(serverPlayer, cost);
        if (found < needed) return false;

        removeMatching(serverPlayer, cost, needed);
        ItemStack result = offer.result().m_41777_();
        result.m_41764_(Math.max(1, offer.resultCount()));
        // If m_36054_ reports false, the result is handed to m_36176_ instead of being discarded.
        if (!serverPlayer.m_150109_().m_36054_(result)) {
            serverPlayer.m_36176_(result, false);
        }
        // Recorded per player, page and offer under the current day key. The offer's own
        // soldTonight counter is not changed on this path.
        recordPlayerTradeUse(serverPlayer, marketIndex, offerIndex);
        return true;
    }

    public void setSkinValue(String value) { this.skinValue = value; }
    public String getSkinValue() { return this.skinValue; }
    public void setSkinMode(int mode) { this.skinMode = mode; }
    public int getSkinMode() { return this.skinMode; }
    public void setBehaviorMode(int mode) { this.behaviorMode = mode; }
    public int getBehaviorMode() { return this.behaviorMode; }

    public float getConfiguredAttackDamage() {
        if (this.m_21051_(Attributes.f_22281_) == null) return DEFAULT_ATTACK_DAMAGE;
        return (float) this.m_21051_(Attributes.f_22281_).m_22115_();
    }

    /**
     * Without the attribute instance nothing is stored; otherwise the value is bounded to 0..100.
     */
    public void setConfiguredAttackDamage(float damage) {
        if (this.m_21051_(Attributes.f_22281_) == null) {
            return;
        }
        float clamped = Mth.m_14036_(damage, MIN_ATTACK_DAMAGE, MAX_ATTACK_DAMAGE);
        this.m_21051_(Attributes.f_22281_).m_22100_(clamped);
    }

    public void setShowName(boolean show) { this.showName = show; }
    @Override public boolean m_6052_() { return this.showName; }
    public void setShowHealthBar(boolean show) { this.showHealthBar = show; }
    public boolean shouldShowHealthBar() { return this.showHealthBar; }
    public void setRegenEnabled(boolean enabled) { this.regenEnabled = enabled; }
    public boolean isRegenEnabled() { return this.regenEnabled; }
    public boolean isRespawnEnabled() { return this.respawnEnabled; }
    /**
     * Turning respawn on captures the current position as the respawn point, but only on an
     * off-to-on change. Turning it off cancels any pending respawn, resets the related flags and
     * leaves the NPC where it is.
     */
    public void setRespawnEnabled(boolean enabled) {
        if (enabled && !this.respawnEnabled) {
            this.setRespawnPointToCurrentPosition();
        }
        this.respawnEnabled = enabled;
        if (!enabled) {
            this.setRespawnPendingState(false);
            this.respawnTicksRemaining = 0;
            this.respawnDeathEffectTicksRemaining = 0;
            this.respawnCorpseHidden = false;
            this.m_20331_(false);
            this.m_21557_(false);
            this.m_6842_(false);
            this.m_20124_(Pose.STANDING);
        }
    }

    public int getRespawnLocationMode() { return this.respawnLocationMode; }
    public void setRespawnLocationMode(int respawnLocationMode) { this.respawnLocationMode = Mth.m_14045_(respawnLocationMode, 0, 1); }
    public int getRespawnDelaySeconds() { return this.respawnDelaySeconds; }
    public void setRespawnDelaySeconds(int respawnDelaySeconds) { this.respawnDelaySeconds = Mth.m_14045_(respawnDelaySeconds, 0, 100); }
    /**
     * Server side only. Sets mode 0 with a 5-second delay and moves the respawn point to the
     * current position; the rescue quest setup calls it so a defeated NPC returns to this spot 100
     * calls later.
     */
    public void applyQuestRespawnDefaults() {
        if (this.m_9236_().m_5776_()) return;
        this.respawnEnabled = true;
        this.respawnLocationMode = 0;
        this.respawnDelaySeconds = 5;
        this.setRespawnPointToCurrentPosition();
    }

    /**
     * True if either the field or the synced flag says so; on the client only the synced flag is
     * ever set.
     */
    public boolean isInRespawnPendingState() { return this.respawnPending || this.f_19804_.m_135370_(DATA_RESPAWN_PENDING); }
    public boolean isTimeScheduleHidden() { return this.f_19804_.m_135370_(DATA_TIME_SCHEDULE_HIDDEN); }

    public boolean isAutoWeaponOnHurt() { return this.autoWeaponOnHurt; }
    public void setAutoWeaponOnHurt(boolean enabled) { this.autoWeaponOnHurt = enabled; }
    public boolean isAutoArmorOnHurt() { return this.autoArmorOnHurt; }
    public void setAutoArmorOnHurt(boolean enabled) { this.autoArmorOnHurt = enabled; }
    public boolean isDropInventoryOnDeath() { return this.dropInventoryOnDeath; }
    public void setDropInventoryOnDeath(boolean enabled) { this.dropInventoryOnDeath = enabled; }
    public int getMovementStyle() { return this.movementStyle; }

    /**
     * Bounded to 0..2. Entering wander mode (1) captures a wander centre if none exists, any other
     * mode stops navigation, and leaving follow mode (2) clears the pause.
     */
    public void setMovementStyle(int movementStyle) {
        this.movementStyle = Mth.m_14045_(movementStyle, 0, 2);
        if (this.movementStyle == 1 && !this.hasWanderCenter) this.setWanderCenterToCurrentPosition();
        if (this.movementStyle != 1) this.m_21573_().m_26573_();
        if (this.movementStyle != 2) this.followPaused = false;
    }

    public int getWanderRangeMode() { return this.wanderRangeMode; }

    /**
     * Ensures a wander centre exists whenever the range changes, even if the style is not wander.
     */
    public void setWanderRangeMode(int wanderRangeMode) {
        this.wanderRangeMode = Mth.m_14045_(wanderRangeMode, 0, 2);
        if (!this.hasWanderCenter) this.setWanderCenterToCurrentPosition();
    }

    public boolean isTimeScheduleEnabled() { return this.timeScheduleEnabled; }

    public void setTimeScheduleEnabled(boolean enabled) {
        this.timeScheduleEnabled = enabled;
        this.applyTimeScheduleVisibility(true);
    }

    public int getTimeScheduleMask() { return this.timeScheduleMask & 0b1111; }

    public void setTimeScheduleMask(int mask) {
        this.timeScheduleMask = mask & 0b1111;
        this.applyTimeScheduleVisibility(true);
    }

    public boolean isVisibleOnlyWhenQuestActive() { return this.visibleOnlyWhenQuestActive; }

    /**
     * Only the server re-evaluates visibility; on the client only the field changes.
     */
    public void setVisibleOnlyWhenQuestActive(boolean visibleOnlyWhenQuestActive) {
        this.visibleOnlyWhenQuestActive = visibleOnlyWhenQuestActive;
        if (!this.m_9236_().m_5776_()) this.applyTimeScheduleVisibility(true);
    }

    /**
     * While the schedule holds a hidden position, that position counts as the home; otherwise the
     * current position does. The threat-home getters use these as their fallback.
     */
    public double questVisibleHomeX() {
        return this.hasScheduleHiddenPosition ? this.scheduleHiddenX : this.m_20185_();
    }

    public double questVisibleHomeY() {
        return this.hasScheduleHiddenPosition ? this.scheduleHiddenY : this.m_20186_();
    }

    public double questVisibleHomeZ() {
        return this.hasScheduleHiddenPosition ? this.scheduleHiddenZ : this.m_20189_();
    }

    public boolean isFollowSelf() { return this.followSelf; }
    public UUID getFollowTargetUuid() { return this.followTargetUuid; }
    public String getFollowTargetName() { return this.followTargetName == null ? "" : this.followTargetName; }
    public int getFollowDistance() { return Mth.m_14045_(this.followDistance, 1, 10); }
    public boolean isFollowPaused() { return this.followPaused; }

    public void setFollowPaused(boolean paused) {
        this.followPaused = paused;
        if (paused) this.m_21573_().m_26573_();
    }

    /**
     * Only acts in follow mode. The player gets a translated status message for the new paused
     * state.
     */
    public void toggleFollowPaused(Player player) {
        if (this.movementStyle != 2) return;
        this.setFollowPaused(!this.followPaused);
        if (player != null) {
            player.m_5661_(Component.m_237115_(this.followPaused ? "message.examplemod.follow.paused"
                    : "message.examplemod.follow.resumed"), true);
        }
    }

    /**
     * The shorter overloads pass the current quest-visibility and follow fields back in, so only
     * the given settings change.
     */
    public void applyExtraSettings(int movementStyle, int wanderRangeMode, boolean timeScheduleEnabled, int timeScheduleMask) {
        this.applyExtraSettings(movementStyle, wanderRangeMode, timeScheduleEnabled, timeScheduleMask,
                this.visibleOnlyWhenQuestActive);
    }

    public void applyExtraSettings(int movementStyle, int wanderRangeMode, boolean timeScheduleEnabled, int timeScheduleMask,
            boolean visibleOnlyWhenQuestActive) {
        this.applyExtraSettings(movementStyle, wanderRangeMode, timeScheduleEnabled, timeScheduleMask,
                visibleOnlyWhenQuestActive, this.followSelf, this.followTargetUuid, this.followTargetName,
                this.followDistance, this.followPaused);
    }

    /**
     * Movement settings go through their setters, so the wander centre and navigation rules apply
     * as they do there. The schedule fields are stored directly, and visibility is re-run only on
     * the server at the end.
     */
    public void applyExtraSettings(int movementStyle, int wanderRangeMode, boolean timeScheduleEnabled, int timeScheduleMask,
            boolean visibleOnlyWhenQuestActive, boolean followSelf, UUID followTargetUuid, String followTargetName,
            int followDistance, boolean followPaused) {
        this.setMovementStyle(movementStyle);
        this.setWanderRangeMode(wanderRangeMode);
        this.timeScheduleEnabled = timeScheduleEnabled;
        this.timeScheduleMask = timeScheduleMask & 0b1111;
        this.visibleOnlyWhenQuestActive = visibleOnlyWhenQuestActive;
        // A change of followSelf, of UUID, or of the trimmed name compared without regard to case
        // counts as a new follow target.
        boolean targetChanged = this.followSelf != followSelf
                || (this.followTargetUuid == null ? followTargetUuid != null : !this.followTargetUuid.equals(followTargetUuid))
                || !this.getFollowTargetName().equalsIgnoreCase(followTargetName == null ? "" : followTargetName.trim());
        this.followSelf = followSelf;
        this.followTargetUuid = followTargetUuid;
        this.followTargetName = followTargetName == null ? "" : followTargetName.trim();
        this.followDistance = Mth.m_14045_(followDistance, 1, 10);
        this.followPaused = followPaused;
        // Navigation is stopped on a target change, outside follow mode, or when paused, so
        // FollowConfiguredPlayerGoal has to start again with a fresh path.
        if (targetChanged || movementStyle != 2 || followPaused) this.m_21573_().m_26573_();
        if (!this.m_9236_().m_5776_()) this.applyTimeScheduleVisibility(true);
    }

    public SimpleContainer getNpcInventory() { return this.npcInventory; }

    /**
     * Creates the account on first access; every rent method goes through here, so querying rent
     * for a new player also creates an account.
     */
    public BankAccount getBankAccount(UUID playerId, long currentDay) {
        return bankAccounts.computeIfAbsent(playerId, id -> new BankAccount(currentDay));
    }

    public BankRentSnapshot getBankRentSnapshot() {
        return new BankRentSnapshot(bankUsesPriceWandEconomy, bankRentDaySpan, bankRentSlotStep, bankRentCurrency,
                bankRentCurrencyCount, bankRentCurrencySymbol, bankRentGraceSeconds);
    }

    /**
     * Minimums of 1 apply to span, step and count, and grace seconds are bounded to 1..30. The
     * currency stack is copied so later edits to the snapshot do not reach this NPC.
     */
    public void setBankRentSnapshot(BankRentSnapshot snapshot) {
        bankUsesPriceWandEconomy = snapshot.priceWandEconomy();
        bankRentDaySpan = Math.max(1, snapshot.daySpan());
        bankRentSlotStep = Math.max(1, snapshot.slotStep());
        bankRentCurrency = snapshot.currency().m_41777_();
        bankRentCurrencyCount = Math.max(1, snapshot.currencyCount());
        bankRentCurrencySymbol = snapshot.symbol();
        bankRentGraceSeconds = Mth.m_14045_(snapshot.graceSeconds(), 1, 30);
    }

    /**
     * Passes Long.MAX_VALUE as the game time to the full overload's grace check.
     */
    public long calculateBankRentBase(UUID playerId, long currentDay, EconomySavedData economy) {
        return calculateBankRentBase(playerId, currentDay, Long.MAX_VALUE, economy);
    }

    /**
     * Rent owed so far, in base units. An account with no used slots has its start moved to today
     * and owes 0, and an account in its grace window owes 0. Otherwise the start day itself counts
     * as a day. Example: start 10, today 14, span 2, 7 slots, step 5, unit price 30 gives 5 days,
     * 3 day units, 2 slot units and 3×2×30 = 180. Products stop at Long.MAX_VALUE.
     */
    public long calculateBankRentBase(UUID playerId, long currentDay, long gameTime, EconomySavedData economy) {
        BankAccount account = getBankAccount(playerId, currentDay);
        int usedSlots = account.usedSlots();
        if (usedSlots <= 0) {
            account.resetRentStart(currentDay);
            return 0L;
        }
        if (account.isInGracePeriod(gameTime)) return 0L;
        long elapsedDays = Math.max(0L, currentDay - account.rentStartDay()) + 1L;
        long dayUnits = divideCeil(elapsedDays, Math.max(1, bankRentDaySpan));
        long slotUnits = divideCeil(usedSlots, Math.max(1, bankRentSlotStep));
        long unitPrice = bankRentUnitPrice(economy);
        return saturatingMultiply(saturatingMultiply(dayUnits, slotUnits), unitPrice);
    }

    public String formatBankRent(long baseValue, EconomySavedData economy) {
        if (bankUsesPriceWandEconomy) {
            return EconomyMath.formatBase(economy.copyEntries(), baseValue);
        }
        String symbol = bankRentCurrencySymbol != null && !bankRentCurrencySymbol.isBlank() ? bankRentCurrencySymbol : "";
        return baseValue + symbol;
    }

    /**
     * Price of one rent unit of days at the current usage. At least one slot is assumed, so an
     * empty account shows the price of one slot unit. Example: 12 slots with step 5 gives 3 units
     * × the unit price.
     */
    public String formatBankDailyRent(BankAccount account, EconomySavedData economy) {
        int usedSlots = Math.max(1, account.usedSlots());
        long slotUnits = divideCeil(usedSlots, Math.max(1, bankRentSlotStep));
        long unitPrice = bankRentUnitPrice(economy);
        return formatBankRent(saturatingMultiply(slotUnits, unitPrice), economy);
    }

    /**
     * No currency item means free rent. In economy mode, the currency stack times its count is
     * valued by EconomyMath; otherwise the count itself, at least 1, is the unit price.
     */
    private long bankRentUnitPrice(EconomySavedData economy) {
        if (bankRentCurrency.m_41619_()) return 0L;
        if (bankUsesPriceWandEconomy) {
            return EconomyMath.baseValue(economy.copyEntries(), bankRentCurrency, bankRentCurrencyCount);
        }
        return Math.max(1, bankRentCurrencyCount);
    }

    public void resetBankRent(UUID playerId, long currentDay) {
        getBankAccount(playerId, currentDay).resetRentStart(currentDay);
    }

    public void resetBankRent(UUID playerId, long currentDay, long gameTime) {
        getBankAccount(playerId, currentDay).resetRentStart(currentDay, gameTime, bankRentGraceTicks());
    }

    /**
     * Only accounts using slots are reset. Empty accounts keep their old start and are reset when
     * calculateBankRentBase next sees them.
     */
    public void resetAllBankRentStarts(long currentDay) {
        for (BankAccount account : bankAccounts.values()) {
            if (account.usedSlots() > 0) account.resetRentStart(currentDay);
        }
    }

    public void resetAllBankRentStarts(long currentDay, long gameTime) {
        for (BankAccount account : bankAccounts.values()) {
            if (account.usedSlots() > 0) account.resetRentStart(currentDay, gameTime, bankRentGraceTicks());
        }
    }

    public MinerRepairSnapshot getMinerRepairSnapshot() {
        ensureMinerRepairProfiles();
        return new MinerRepairSnapshot(minerRepairUsesPriceWandEconomy, minerRepairName, minerRepairProfiles);
    }

    /**
     * A null snapshot falls back to the defaults. Every tier is copied and the result is
     * normalised to 6 profiles of 5 tiers.
     */
    public void setMinerRepairSnapshot(MinerRepairSnapshot snapshot) {
        MinerRepairSnapshot clean = snapshot == null ? MinerRepairSnapshot.defaults() : snapshot;
        minerRepairUsesPriceWandEconomy = clean.priceWandEconomy();
        minerRepairName = clean.name();
        minerRepairProfiles.clear();
        for (List<MinerRepairSnapshot.RepairTier> profile : clean.profiles()) {
            List<MinerRepairSnapshot.RepairTier> copy = new ArrayList<>();
            for (MinerRepairSnapshot.RepairTier tier : profile) copy.add(tier.copy());
            minerRepairProfiles.add(copy);
        }
        ensureMinerRepairProfiles();
    }

    /**
     * Empty stacks, stacks failing m_41763_ and stacks whose m_41773_ value is not positive cost
     * 0. The tool selects a profile and the damage percent selects a tier; an empty tier currency
     * means free. Economy mode values the currency times the amount, and otherwise the amount
     * itself, at least 1, is the price.
     */
    public long calculateMinerRepairCostBase(ItemStack stack, EconomySavedData economy) {
        if (stack.m_41619_() || !stack.m_41763_() || stack.m_41773_() <= 0) return 0L;
        int profile = MinerRepairSnapshot.profileForTool(stack);
        MinerRepairSnapshot.RepairTier tier = getMinerRepairSnapshot().tierForDamagePercent(profile, minerDamagePercent(stack));
        if (tier.currency().m_41619_()) return 0L;
        if (minerRepairUsesPriceWandEconomy) {
            return EconomyMath.baseValue(economy.copyEntries(), tier.currency(), tier.amount());
        }
        return Math.max(1, tier.amount());
    }

    /**
     * Shows "-" for a free tier. Outside economy mode the tier symbol is used, falling back to
     * minerRepairName and then to no suffix. The same tier lookup is used as in
     * calculateMinerRepairCostBase.
     */
    public String formatMinerRepairCost(ItemStack stack, EconomySavedData economy) {
        int profile = MinerRepairSnapshot.profileForTool(stack);
        MinerRepairSnapshot.RepairTier tier = getMinerRepairSnapshot().tierForDamagePercent(profile, minerDamagePercent(stack));
        if (tier.currency().m_41619_()) return "-";
        if (minerRepairUsesPriceWandEconomy) {
            return EconomyMath.format(economy.copyEntries(), tier.currency(), tier.amount());
        }
        String symbol = tier.symbol() != null && !tier.symbol().isBlank() ? tier.symbol() : minerRepairName;
        symbol = symbol != null && !symbol.isBlank() ? symbol : "";
        return tier.amount() + symbol;
    }

    /**
     * Rounds up, so any damage shows at least 1 percent. Example: 1 out of 250 gives ceil(0.4) =
     * 1, and 125 out of 250 gives 50. The result is 0..100, and 0 when the maximum is not
     * positive.
     */
    private int minerDamagePercent(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_() || stack.m_41776_() <= 0) return 0;
        return Mth.m_14045_((int) Math.ceil(stack.m_41773_() * 100.0 / stack.m_41776_()), 0, 100);
    }

    /**
     * Pads with EMPTY tiers or trims from the end so there are exactly 6 profiles, each with
     * exactly 5 tiers; tierForDamagePercent and the save rely on this shape.
     */
    private void ensureMinerRepairProfiles() {
        while (minerRepairProfiles.size() < 6) {
            List<MinerRepairSnapshot.RepairTier> profile = new ArrayList<>();
            for (int i = 0; i < 5; i++) profile.add(MinerRepairSnapshot.RepairTier.EMPTY);
            minerRepairProfiles.add(profile);
        }
        while (minerRepairProfiles.size() > 6) minerRepairProfiles.remove(minerRepairProfiles.size() - 1);
        for (List<MinerRepairSnapshot.RepairTier> profile : minerRepairProfiles) {
            while (profile.size() < 5) profile.add(MinerRepairSnapshot.RepairTier.EMPTY);
            while (profile.size() > 5) profile.remove(profile.size() - 1);
        }
    }

    /**
     * Grace seconds bounded to 1..30 and converted at 20 per second, giving 20..600.
     */
    private int bankRentGraceTicks() {
        return Mth.m_14045_(bankRentGraceSeconds, 1, 30) * 20;
    }

    /**
     * Ceiling division for positive values; non-positive values give 0. Example: 7 and 5 give (7 +
     * 4) / 5 = 2. Callers pass a divisor of at least 1 through Math.max.
     */
    private static long divideCeil(long value, long divisor) {
        if (value <= 0L) return 0L;
        return (value + divisor - 1L) / divisor;
    }

    /**
     * Any non-positive factor gives 0. If left is greater than Long.MAX_VALUE / right, the true
     * product would overflow, so Long.MAX_VALUE is returned instead.
     */
    private static long saturatingMultiply(long left, long right) {
        if (left <= 0L || right <= 0L) return 0L;
        if (left > Long.MAX_VALUE / right) return Long.MAX_VALUE;
        return left * right;
    }

    public Rotations[] getPoseAngles() { return this.poseAngles; }

    public void setPoseAngles(Rotations[] angles) {
        if (angles != null) this.poseAngles = angles;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Called at the start of each m_8119_. The first server call after a spawn or load allocates a
     * new id when none is held, or claims the loaded one in NpcIdSavedData, then marks it
     * registered so later calls do nothing. An auto guard skips registration and is forced back to
     * id 0 on every call.
     */
    private void ensureMattupolisNpcId() {
        if (!this.m_9236_().m_5776_() && this.m_9236_().m_7654_() != null && !this.mattupolisNpcIdRegistered && !this.kidnapAutoGuard) {
            NpcIdSavedData idData = NpcIdSavedData.get(this.m_9236_().m_7654_());
            if (this.mattupolisNpcId <= 0) {
                this.mattupolisNpcId = idData.allocate();
            } else {
                idData.claimExisting(this.mattupolisNpcId);
            }
            this.f_19804_.m_135381_(DATA_MATTUPOLIS_NPC_ID, this.mattupolisNpcId);
            this.mattupolisNpcIdRegistered = true;
            return;
        }
        if (this.kidnapAutoGuard) {
            this.mattupolisNpcId = 0;
            this.f_19804_.m_135381_(DATA_MATTUPOLIS_NPC_ID, 0);
        }
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    public void m_6043_() {
    }

    /**
     * This group of overrides reads the synced hidden flag, so client and server both treat a
     * schedule-hidden NPC as absent: each boolean check answers false and each push or collision
     * method returns without acting.
     */
    @Override
    public boolean m_6087_() {
        return !this.isTimeScheduleHidden() && super.m_6087_();
    }

    @Override
    public boolean m_6097_() {
        return !this.isTimeScheduleHidden() && super.m_6097_();
    }

    @Override
    public boolean m_5829_() {
        return !this.isTimeScheduleHidden() && super.m_5829_();
    }

    @Override
    public boolean m_7337_(Entity entity) {
        return !this.isTimeScheduleHidden() && super.m_7337_(entity);
    }

    @Override
    public boolean m_20039_(BlockPos pos, BlockState state) {
        return !this.isTimeScheduleHidden() && super.m_20039_(pos, state);
    }

    @Override
    public boolean m_6094_() {
        return !this.isTimeScheduleHidden() && super.m_6094_();
    }

    @Override
    public void m_7334_(Entity entity) {
        if (this.isTimeScheduleHidden()) return;
        super.m_7334_(entity);
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        if (this.isTimeScheduleHidden()) return;
        super.m_5997_(x, y, z);
    }

    @Override
    public boolean m_6063_() {
        return !this.isTimeScheduleHidden() && super.m_6063_();
    }

    @Override
    protected void m_6138_() {
        if (this.isTimeScheduleHidden()) return;
        super.m_6138_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        if (this.isTimeScheduleHidden()) return;
        super.m_7324_(entity);
    }

    /**
     * With a "hirsiz" NPC on the server, this path also tries to pickpocket the player before the
     * superclass handling runs.
     */
    @Override
    public void m_6123_(Player player) {
        if (this.isTimeScheduleHidden()) return;
        if (!this.m_9236_().m_5776_() && "hirsiz".equals(this.npcClassId) && player instanceof ServerPlayer serverPlayer) {
            tryPickpocket(serverPlayer);
        }
        super.m_6123_(player);
    }

    /**
     * Unlike the checks above, this one answers true while the NPC is hidden, without asking the
     * superclass.
     */
    @Override
    public boolean m_7313_(Entity entity) {
        return this.isTimeScheduleHidden() || super.m_7313_(entity);
    }

    /**
     * Handles a player's use of the NPC in a fixed order. Handcuffs or gag in the main hand come
     * first; then sneaking with an empty hand in follow mode toggles the pause; then tool items
     * fall through to default handling; finally the client side picks a quest action or a screen
     * by class id. On the server the last branches only reach the superclass.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        if (hand == InteractionHand.MAIN_HAND && (itemstack.m_150930_(ExampleMod.HANDCUFFS.get()) || itemstack.m_150930_(ExampleMod.MOUTH_GAG.get()))) {
            if (!this.m_9236_().m_5776_()) {
                // Sneaking (m_6144_) means remove, and otherwise apply. A removal drops the
                // restraint item only if the NPC was actually wearing it, but the removal message
                // is sent in either case.
                boolean removing = player.m_6144_();
                if (itemstack.m_150930_(ExampleMod.HANDCUFFS.get())) {
                    if (removing) {
                        if (this.isHandcuffed()) {
                            this.setHandcuffed(false);
                            this.dropRemovedRestraint(new ItemStack(ExampleMod.HANDCUFFS.get()));
                        }
                        player.m_5661_(Component.m_237115_("message.easynpcs.handcuffs.removed"), true);
                    } else if (this.isHandcuffed()) {
                        player.m_5661_(Component.m_237115_("message.easynpcs.handcuffs.already"), true);
                    } else {
                        this.setHandcuffed(true);
                        if (player instanceof ServerPlayer serverPlayer) {
                            this.setRestrainedOwner(serverPlayer.m_20148_());
                            QuestKidnapManager.onNpcHandcuffed(this, serverPlayer);
                        }
                        player.m_5661_(Component.m_237115_("message.easynpcs.handcuffs.applied"), true);
                    }
                } else if (itemstack.m_150930_(ExampleMod.MOUTH_GAG.get())) {
                    if (removing) {
                        if (this.isGagged()) {
                            this.setGagged(false);
                            this.dropRemovedRestraint(new ItemStack(ExampleMod.MOUTH_GAG.get()));
                        }
                        player.m_5661_(Component.m_237115_("message.easynpcs.mouth_gag.removed"), true);
                    } else if (this.isGagged()) {
                        player.m_5661_(Component.m_237115_("message.easynpcs.mouth_gag.already"), true);
                    } else if (QuestKidnapManager.requiresHandcuffBeforeGag(this)) {
                        player.m_5661_(Component.m_237115_("message.easynpcs.mouth_gag.need_handcuffs"), true);
                    } else {
                        this.setGagged(true);
                        if (player instanceof ServerPlayer serverPlayer) QuestKidnapManager.onNpcGagged(this, serverPlayer);
                        player.m_5661_(Component.m_237115_("message.easynpcs.mouth_gag.applied"), true);
                    }
                }
            }
            // Both sides return here, so the restraint items never reach the screen branches
            // below.
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (hand == InteractionHand.MAIN_HAND && player.m_6144_() && itemstack.m_41619_() && this.movementStyle == 2) {
            if (!this.m_9236_().m_5776_()) {
                this.toggleFollowPaused(player);
                // The new pause state is sent to clients tracking this entity, so their copy of
                // the follow settings matches the server.
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> this),
                        SyncNpcExtraSettingsPacket.fromNpc(this));
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        // Araç eşyalarıyla NPC menüsü açılmaz; etkileşim varsayılana bırakılır.
        if (itemstack.m_41720_() instanceof AsaItem || itemstack.m_41720_() instanceof MovementToolItem || itemstack.m_41720_() instanceof ClassWandItem || itemstack.m_41720_() instanceof PoliceBadgeItem) {
            return super.m_6071_(player, hand);
        }

        // Client-side choice of action. Each quest tracker attempt can consume the click first, in
        // order: bring back, deliver items, talk to, and start rescue. Only if none applies is a
        // screen chosen by class id, with plain talk as the last fallback.
        if (this.m_9236_().m_5776_() && hand == InteractionHand.MAIN_HAND) {
            if (ClientQuestTracker.tryBringBackWith(this)) return InteractionResult.SUCCESS;
            if (ClientQuestTracker.tryDeliverItemsTo(this)) return InteractionResult.SUCCESS;
            if (ClientQuestTracker.tryCompleteTalkToWith(this)) return InteractionResult.SUCCESS;
            if (ClientQuestTracker.tryStartRescueWith(this)) return InteractionResult.SUCCESS;
            // An NPC without an owner is claimed locally by the player before the settings screen
            // opens; canManageTrades has already passed for that player.
            if ("mafya".equals(this.npcClassId) && this.canManageTrades(player)) {
                if (!this.hasOwner()) this.setOwner(player.m_20148_(), player.m_36316_().getName());
                ClientScreenOpener.openMafiaSettingsScreen(this);
                return InteractionResult.SUCCESS;
            }
            if ("hirsiz".equals(this.npcClassId)) {
                ClientScreenOpener.openThiefTradeScreen(this);
                return InteractionResult.SUCCESS;
            }
            // The fishing class trades only when large water is nearby, the same test
            // performThiefTrade repeats on the server; otherwise it just talks.
            if (FISHER_CLASS_ID.equals(this.npcClassId)) {
                if (this.isNearLargeFishingWater()) {
                    ClientScreenOpener.openThiefTradeScreen(this);
                } else {
                    ClientScreenOpener.openNpcTalkScreen(this);
                }
                return InteractionResult.SUCCESS;
            }
            // The "market_calisani" class opens the cashier screen only near a KASA_BLOCK, found
            // by isNearCashRegister; otherwise it talks.
            if ("market_calisani".equals(this.npcClassId)) {
                if (this.isNearCashRegister()) {
                    ClientScreenOpener.openCashierScreen(this);
                } else {
                    ClientScreenOpener.openNpcTalkScreen(this);
                }
                return InteractionResult.SUCCESS;
            }
            // The banker screen is requested from the server; holding FIYAT_ASASI as a player
            // allowed to manage trades adds the true flag to the request.
            if ("bankaci".equals(this.npcClassId)) {
                if (itemstack.m_150930_(ExampleMod.FIYAT_ASASI.get()) && this.canManageTrades(player)) {
                    PacketHandler.INSTANCE.sendToServer(new OpenBankerPacket(this.m_19879_(), true));
                } else {
                    PacketHandler.INSTANCE.sendToServer(new OpenBankerPacket(this.m_19879_()));
                }
                return InteractionResult.SUCCESS;
            }
            if ("madenci".equals(this.npcClassId) || "farmer".equals(this.npcClassId)) {
                ClientScreenOpener.openMinerMainScreen(this);
                return InteractionResult.SUCCESS;
            }
            ClientScreenOpener.openNpcTalkScreen(this);
            return InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    /**
     * While handcuffed, the target is cleared on every call and the NPC trails its restraint
     * owner. An owner who is missing, fails m_6084_, passes m_5833_ or is in another level makes
     * it stop.
     */
    private void tickRestrainedFollow() {
        if (!this.isHandcuffed()) return;
        this.m_6710_(null);
        this.m_21561_(false);
        if (this.restrainedOwnerUuid == null || this.m_9236_().m_7654_() == null) {
            this.m_21573_().m_26573_();
            return;
        }
        ServerPlayer owner = this.m_9236_().m_7654_().m_6846_().m_11259_(this.restrainedOwnerUuid);
        if (owner == null || !owner.m_6084_() || owner.m_5833_() || owner.m_9236_() != this.m_9236_()) {
            this.m_21573_().m_26573_();
            return;
        }
        double distanceSqr = this.m_20280_(owner);
        // 9 is the squared distance, so the NPC paths at speed 1.05 when farther than 3 blocks and
        // otherwise stops and looks at the owner.
        if (distanceSqr > 9.0D) {
            this.m_21573_().m_5624_(owner, 1.05D);
        } else {
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(owner, 30.0F, 30.0F);
        }
    }

    @Override
    public void m_8119_() {
        this.ensureMattupolisNpcId();
        if (!this.m_9236_().m_5776_() && this.isHandcuffed()) {
            this.m_6710_(null);
            this.m_21561_(false);
        }
        // The schedule is evaluated only while no respawn is pending. When the schedule hides the
        // NPC, the position pin replaces the whole update, including the superclass step, so a
        // hidden NPC does not move or act.
        if (!this.m_9236_().m_5776_() && !this.respawnPending) {
            this.applyTimeScheduleVisibility(false);
            if (this.timeScheduleHidden) {
                this.keepHiddenSchedulePosition();
                return;
            }
        }
        // Runs on both sides. The swimming effect follows it so it sees the movement from this
        // call.
        super.m_8119_();
        this.applySwimmingEffect();
        if (!this.m_9236_().m_5776_()) {
            // Respawn countdown: both counters drop by one per call; the lying visual plays while
            // the effect counter runs, then the NPC is hidden once. At 0 the respawn completes;
            // until then velocity stays zero. Example: a 5-second delay is 100 calls, 60 with the
            // visual and 40 hidden. Quest and behaviour steps are skipped during the wait.
            if (this.respawnPending) {
                if (this.respawnTicksRemaining > 0) {
                    this.respawnTicksRemaining--;
                }
                if (this.respawnDeathEffectTicksRemaining > 0) {
                    this.respawnDeathEffectTicksRemaining--;
                    this.applyRespawnDeathVisualTick();
                } else if (!this.respawnCorpseHidden) {
                    this.respawnCorpseHidden = true;
                    this.m_6842_(true);
                    this.m_20124_(Pose.STANDING);
                }
                if (this.respawnTicksRemaining <= 0) {
                    this.completePendingRespawn();
                } else {
                    this.m_20334_(0.0D, 0.0D, 0.0D);
                }
                return;
            }
            // Quest steps run in this order on every call. tickRestrainedFollow comes last, so for
            // a handcuffed NPC its navigation toward the owner replaces any path set by the
            // earlier steps.
            this.tickQuestFollowRoute();
            this.tickQuestRescueFollow();
            QuestKidnapManager.tickTarget(this);
            this.tickRestrainedFollow();
            // One point per 20 calls, and only while health is below the maximum.
            if (this.regenEnabled && this.f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) {
                this.m_5634_(1.0F);
            }
            if ("hirsiz".equals(this.npcClassId)) {
                this.tickPickpocket();
            }
            if (FISHER_CLASS_ID.equals(this.npcClassId)) {
                ensureFisherRod();
            }
            // Mode 3 keeps a target within max(16, follow range) blocks, where the follow-range
            // attribute is 32 by createAttributes. Distances are compared squared: with 32 the
            // limit is 1024.
            if (this.behaviorMode == 3) {
                LivingEntity currentTarget = this.m_5448_();
                double followRange = this.m_21133_(Attributes.f_22277_);
                double targetRange = Math.max(16.0D, followRange);
                // An invalid quest player (missing, failing m_6084_, in another level, passing
                // m_7500_ or m_5833_, or out of range) makes the guard drop its target and stop. A
                // valid player is retargeted and chased at 1.2 only when not already the target,
                // so the path is not rebuilt every call. The guard never picks another player.
                if (this.questRescueGuardActive && this.questRescueGuardTargetUuid != null
                        && this.m_9236_().m_7654_() != null) {
                    ServerPlayer rescueTarget = this.m_9236_().m_7654_().m_6846_()
                            .m_11259_(this.questRescueGuardTargetUuid);
                    boolean invalidQuestTarget = rescueTarget == null || !rescueTarget.m_6084_()
                            || rescueTarget.m_9236_() != this.m_9236_() || rescueTarget.m_7500_()
                            || rescueTarget.m_5833_()
                            || this.m_20280_(rescueTarget) > targetRange * targetRange;
                    if (invalidQuestTarget) {
                        this.m_6710_(null);
                        this.m_21573_().m_26573_();
                    } else if (currentTarget != rescueTarget) {
                        this.m_6710_(rescueTarget);
                        this.m_6703_(rescueTarget);
                        this.m_21573_().m_5624_(rescueTarget, 1.2D);
                    }
                    return;
                }
                // Any invalid target (missing, failing m_6084_, in another level, out of range, or
                // a player passing m_7500_ or m_5833_) is replaced by the nearest player from
                // m_45930_ that does not pass those two checks.
                boolean invalidTarget = currentTarget == null || !currentTarget.m_6084_()
                        || currentTarget.m_9236_() != this.m_9236_()
                        || this.m_20280_(currentTarget) > targetRange * targetRange
                        || (currentTarget instanceof Player playerTarget
                        && (playerTarget.m_7500_() || playerTarget.m_5833_()));
                if (invalidTarget) {
                    if (currentTarget != null) {
                        this.m_6710_(null);
                    }
                    Player targetPlayer = this.m_9236_().m_45930_(this, targetRange);
                    if (targetPlayer != null && !targetPlayer.m_7500_() && !targetPlayer.m_5833_()) {
                        this.m_6710_(targetPlayer);
                    }
                }
            } else if (this.behaviorMode == 2) {
                // Mode 2 keeps its target until it has been lost for 1200 calls in a row.
                this.tickAggressiveTargetMemory();
            } else if (this.behaviorMode == 1 || this.behaviorMode == 0) {
                // Modes 0 and 1 clear any target on every call; mode 0 also clears m_6703_ and
                // stops navigation, so it stands still apart from the goals that start again.
                if (this.m_5448_() != null) {
                    this.m_6710_(null);
                }
                if (this.behaviorMode == 0) {
                    this.m_6703_(null);
                    this.m_21573_().m_26573_();
                }
            }
        }
    }

    /**
     * Server side only; drops a copy of the given stack at the NPC.
     */
    private void dropRemovedRestraint(ItemStack stack) {
        if (stack == null || stack.m_41619_() || this.m_9236_().m_5776_()) return;
        this.m_5552_(stack.m_41777_(), 0.25F);
    }

    /**
     * A sneaking player's attack removes a restraint instead of dealing damage: the restraint held
     * in hand, or with an empty hand one restraint per hit. When something came off, target,
     * m_6703_, m_21561_ and navigation are reset, and m_6469_ cancels the hit.
     */
    private boolean tryRemoveRestraintWithShiftAttack(DamageSource source) {
        if (this.m_9236_().m_5776_()) return false;
        if (!(source.m_7639_() instanceof ServerPlayer player)) return false;
        if (!player.m_6144_()) return false;
        ItemStack held = player.m_21205_();
        boolean changed = false;
        if (held.m_150930_(ExampleMod.HANDCUFFS.get())) {
            if (this.isHandcuffed()) {
                this.setHandcuffed(false);
                this.dropRemovedRestraint(new ItemStack(ExampleMod.HANDCUFFS.get()));
                player.m_5661_(Component.m_237115_("message.easynpcs.handcuffs.removed"), true);
                changed = true;
            }
        } else if (held.m_150930_(ExampleMod.MOUTH_GAG.get())) {
            if (this.isGagged()) {
                this.setGagged(false);
                this.dropRemovedRestraint(new ItemStack(ExampleMod.MOUTH_GAG.get()));
                player.m_5661_(Component.m_237115_("message.easynpcs.mouth_gag.removed"), true);
                changed = true;
            }
        } else if (held.m_41619_()) {
            // Boş elle shift-sol tık önce ağız bağını, sonra kelepçeyi çıkarır.
            if (this.isGagged()) {
                this.setGagged(false);
                this.dropRemovedRestraint(new ItemStack(ExampleMod.MOUTH_GAG.get()));
                player.m_5661_(Component.m_237115_("message.easynpcs.mouth_gag.removed"), true);
                changed = true;
            } else if (this.isHandcuffed()) {
                this.setHandcuffed(false);
                this.dropRemovedRestraint(new ItemStack(ExampleMod.HANDCUFFS.get()));
                player.m_5661_(Component.m_237115_("message.easynpcs.handcuffs.removed"), true);
                changed = true;
            }
        }

        if (changed) {
            this.m_6710_(null);
            this.m_6703_(null);
            this.m_21561_(false);
            this.m_21573_().m_26573_();
        }
        return changed;
    }

    /**
     * Damage passes server-side checks in order: restraint removal, the kidnap manager, and the
     * quest lock for another player's NPC id; each one can cancel the hit by returning false.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.tryRemoveRestraintWithShiftAttack(source)) {
            return false;
        }
        if (!this.m_9236_().m_5776_()
                && source.m_7639_() instanceof ServerPlayer kidnapAttacker
                && QuestKidnapManager.onKidnapTargetDamaged(this, kidnapAttacker)) {
            return false;
        }
        if (!this.m_9236_().m_5776_() && source.m_7639_() instanceof ServerPlayer attacker) {
            int npcId = this.getMattupolisNpcId();
            if (npcId > 0 && QuestNpcLockManager.isLockedForOther(attacker, npcId)) {
                QuestNpcLockManager.notifyBlockedDamage(attacker, this);
                return false;
            }
        }
        // An amount at least equal to current health, with respawn enabled, turns into a faked
        // death (inventory dropped first if configured) and is reported as taken without ever
        // reaching the superclass.
        if (!this.m_9236_().m_5776_() && this.respawnEnabled && amount >= this.m_21223_()) {
            if (this.dropInventoryOnDeath) this.dropAllInventoryItems();
            this.respawnInsteadOfDying(source);
            return true;
        }
        // Only damage the superclass accepted leads to auto-equip and to targeting a living
        // attacker, and never in mode 0.
        if (!super.m_6469_(source, amount)) return false;
        if (!this.m_9236_().m_5776_() && this.behaviorMode != 0 && (autoWeaponOnHurt || autoArmorOnHurt)) {
            LivingEntity attacker = null;
            if (source.m_7639_() instanceof LivingEntity le) attacker = le;
            if (autoWeaponOnHurt) autoEquipBestWeapon();
            if (autoArmorOnHurt) autoEquipBestArmor();
            if (attacker != null && this.behaviorMode != 0) this.m_6710_(attacker);
        }
        return true;
    }

    /**
     * Scans 9 by 9 blocks from one below to two above the NPC, 324 positions, and returns at the
     * first KASA_BLOCK. m_6071_ calls it on the client side, so it uses the client's view of the
     * world.
     */
    private boolean isNearCashRegister() {
        BlockPos center = this.m_20183_();
        int radius = 4;
        for (BlockPos scan : BlockPos.m_121940_(
                center.m_7918_(-radius, -1, -radius),
                center.m_7918_(radius, 2, radius))) {
            if (this.m_9236_().m_8055_(scan).m_60713_(ExampleMod.KASA_BLOCK.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on every server call for a "hirsiz" NPC. It resets the robbed list on a new day index,
     * then tries each player in the bounding box grown by 2 through m_82400_.
     */
    private void tickPickpocket() {
        long night = this.m_9236_().m_46468_() / 24000L;
        if (night != this.lastPickpocketNight) {
            this.lastPickpocketNight = night;
            this.pickpocketedPlayersTonight.clear();
        }
        List<Player> players = this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(2.0D));
        for (Player player : players) {
            if (player instanceof ServerPlayer serverPlayer) {
                this.tryPickpocket(serverPlayer);
            }
        }
    }

    /**
     * Skips players passing m_7500_ or m_5833_, players already robbed this day index, and anyone
     * more than 2 blocks away (squared distance 4). A player is listed only if something was
     * taken, so an empty inventory is tried again on later calls.
     */
    private void tryPickpocket(ServerPlayer serverPlayer) {
        if (serverPlayer.m_7500_() || serverPlayer.m_5833_()) return;
        if (pickpocketedPlayersTonight.contains(serverPlayer.m_20148_())) return;
        if (this.m_20280_(serverPlayer) > 4.0D) return;
        if (this.stealRandomItem(serverPlayer)) {
            this.pickpocketedPlayersTonight.add(serverPlayer.m_20148_());
        }
    }

    /**
     * Picks a random slot among the non-empty ones in the player's f_35974_ list and splits off
     * one item. The player is told what was taken.
     */
    private boolean stealRandomItem(ServerPlayer player) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            if (!player.m_150109_().f_35974_.get(i).m_41619_()) slots.add(i);
        }
        if (slots.isEmpty()) return false;
        int slot = slots.get(this.f_19796_.m_188503_(slots.size()));
        ItemStack stack = player.m_150109_().f_35974_.get(slot);
        ItemStack stolen = stack.m_41620_(1);
        if (stack.m_41619_()) player.m_150109_().f_35974_.set(slot, ItemStack.f_41583_);
        player.m_150109_().m_6596_();
        player.m_5661_(Component.m_237115_("message.examplemod.thief.stolen").m_7220_(stolen.m_41786_()), true);

        // The stolen item goes into the first NPC slot that is either empty or holds a matching
        // stack with room; if none exists it is dropped at the NPC. It counts as stolen either
        // way.
        for (int i = 0; i < this.npcInventory.m_6643_(); i++) {
            ItemStack current = this.npcInventory.m_8020_(i);
            if (current.m_41619_()) {
                this.npcInventory.m_6836_(i, stolen);
                return true;
            }
            if (ItemStack.m_150942_(current, stolen) && current.m_41613_() < current.m_41741_()) {
                current.m_41769_(stolen.m_41613_());
                this.npcInventory.m_6836_(i, current);
                return true;
            }
        }
        this.m_19983_(stolen);
        return true;
    }

    /**
     * Allowed for a player not yet stored, once 24000 of day time has passed since the last
     * opening, or when the stored time is ahead of the current one. Example: last opening 30000,
     * now 50000 gives 20000, refused; at 54000 it is allowed.
     */
    public boolean canOpenMafiaRacketFor(UUID playerId, long currentDayTime) {
        Long lastDayTime = mafiaRacketDayTimes.get(playerId);
        return lastDayTime == null || currentDayTime < lastDayTime || currentDayTime - lastDayTime >= 24000L;
    }

    public void markMafiaRacketOpened(UUID playerId, long currentDayTime) {
        mafiaRacketDayTimes.put(playerId, currentDayTime);
    }

    /**
     * Returns -1 when no tribute is configured; otherwise a random index among the non-empty
     * slots.
     */
    public int pickRandomMafiaTributeIndex() {
        List<Integer> available = new ArrayList<>();
        for (int i = 0; i < mafiaTributes.size(); i++) {
            if (!mafiaTributes.get(i).m_41619_()) available.add(i);
        }
        if (available.isEmpty()) return -1;
        return available.get(this.f_19796_.m_188503_(available.size()));
    }

    /**
     * Only the "mafya" class takes tributes. It searches from the demanded slot forward for a
     * tribute the player holds and removes one matching item. If none can be paid, the NPC targets
     * the player, chases at speed 1.2 and sends the mocking message.
     */
    public boolean handleMafiaTribute(ServerPlayer player, int demandedIndex) {
        if (!"mafya".equals(this.npcClassId)) return false;
        int selectedSlot = findPayableMafiaTributeSlot(player, demandedIndex);
        if (selectedSlot >= 0) {
            ItemStack template = mafiaTributes.get(selectedSlot);
            removeMatching(player, template, 1);
            return true;
        }
        this.m_6710_(player);
        this.m_6703_(player);
        this.m_21573_().m_5624_(player, 1.2D);
        player.m_5661_(Component.m_237115_("message.examplemod.mafia.mocked"), true);
        return false;
    }

    public void angerAt(ServerPlayer player) {
        if ("mafya".equals(this.npcClassId)) {
            this.setBehaviorMode(2);
            this.m_6710_(player);
            this.m_6703_(player);
            this.m_21573_().m_5624_(player, 1.2D);
        }
    }

    /**
     * A negative index starts at 0. Slots before the demanded one are never checked: with slot 3
     * demanded, an item for slot 1 does not pay.
     */
    private int findPayableMafiaTributeSlot(ServerPlayer player, int demandedIndex) {
        if (demandedIndex < 0) demandedIndex = 0;
        for (int i = demandedIndex; i < mafiaTributes.size(); i++) {
            ItemStack template = mafiaTributes.get(i);
            if (!template.m_41619_() && countMatching(player, template) > 0) return i;
        }
        return -1;
    }

    /**
     * Counts calls in which the target is unseen by m_21574_ or farther than max(16, follow
     * range). Any call with the target both seen and in range resets the count. After 1200 losses
     * in a row, target, m_6703_ and navigation are cleared.
     */
    private void tickAggressiveTargetMemory() {
        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget == null) {
            this.targetOutOfSightTicks = 0;
            return;
        }

        double followRange = Math.max(16.0D, this.m_21133_(Attributes.f_22277_));
        boolean visible = this.m_21574_().m_148306_(currentTarget);
        boolean inRange = this.m_20280_(currentTarget) <= followRange * followRange;
        if (visible && inRange) {
            this.targetOutOfSightTicks = 0;
            return;
        }

        this.targetOutOfSightTicks++;
        if (this.targetOutOfSightTicks >= 1200) {
            this.m_6710_(null);
            this.m_6703_(null);
            this.m_21573_().m_26573_();
            this.targetOutOfSightTicks = 0;
        }
    }

    private void ensureThiefMarketExists() {
        if (thiefMarkets.isEmpty()) thiefMarkets.add(new ArrayList<>());
    }

    /**
     * Returns at the first qualifying water position. Called on the client in m_6071_ and on the
     * server in performThiefTrade, so each side judges from its own world.
     */
    public boolean isNearLargeFishingWater() {
        BlockPos center = this.m_20183_();
        int radius = FISHER_TRADE_RADIUS;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 1; dy++) {
                    BlockPos waterPos = center.m_7918_(dx, dy, dz);
                    if (isLargeFishingWater(waterPos)) return true;
                }
            }
        }
        return false;
    }

    /**
     * True for FISHER_CLASS_ID holding Items.f_42523_ in the main hand, not m_20072_, and with
     * m_20184_().m_165925_() below 0.001.
     */
    public boolean shouldUseFishingPose() {
        return FISHER_CLASS_ID.equals(this.npcClassId)
                && this.m_21205_().m_150930_(Items.f_42523_)
                && !this.m_20072_()
                && this.m_20184_().m_165925_() < 0.001D;
    }

    public Optional<BlockPos> getFishingTargetForRender() {
        return this.f_19804_.m_135370_(DATA_FISHING_TARGET);
    }

    private void setFishingTargetForRender(BlockPos targetPos) {
        this.f_19804_.m_135381_(DATA_FISHING_TARGET, Optional.ofNullable(targetPos));
    }

    /**
     * Does nothing if the main hand already holds a class-tagged rod. Otherwise a new tagged
     * Items.f_42523_ stack goes into the main hand, and any item held before moves to the first
     * empty inventory slot, or is dropped when the inventory is full. m_8119_ calls this on every
     * server call for the class, so a held item is displaced at once.
     */
    private void ensureFisherRod() {
        ItemStack mainHand = this.m_21205_();
        if (isClassItem(mainHand, FISHER_CLASS_ID)) return;

        ItemStack rod = new ItemStack(Items.f_42523_);
        rod.m_41784_().m_128359_(CLASS_ITEM_TAG, FISHER_CLASS_ID);

        if (mainHand.m_41619_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, rod);
            return;
        }

        int emptySlot = firstEmptyInventorySlot();
        if (emptySlot >= 0) {
            this.npcInventory.m_6836_(emptySlot, mainHand.m_41777_());
        } else {
            this.m_19983_(mainHand.m_41777_());
        }
        this.m_8061_(EquipmentSlot.MAINHAND, rod);
    }

    /**
     * Clears the tagged rod from the main hand, the offhand and every inventory slot; untagged
     * stacks of the same item stay.
     */
    private void removeFisherRod() {
        if (isClassItem(this.m_21205_(), FISHER_CLASS_ID)) {
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
        if (isClassItem(this.m_21206_(), FISHER_CLASS_ID)) {
            this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        }
        for (int i = 0; i < this.npcInventory.m_6643_(); i++) {
            if (isClassItem(this.npcInventory.m_8020_(i), FISHER_CLASS_ID)) {
                this.npcInventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Needs a tag whose CLASS_ITEM_TAG string equals classId, so untagged stacks of the same item
     * never match.
     */
    private static boolean isClassItem(ItemStack stack, String classId) {
        return !stack.m_41619_() && stack.m_41782_() && classId.equals(stack.m_41783_().m_128461_(CLASS_ITEM_TAG));
    }

    private int firstEmptyInventorySlot() {
        for (int i = 0; i < this.npcInventory.m_6643_(); i++) {
            if (this.npcInventory.m_8020_(i).m_41619_()) return i;
        }
        return -1;
    }

    private boolean isWater(BlockPos pos) {
        return this.m_9236_().m_6425_(pos).m_205070_(FluidTags.f_13131_);
    }

    /**
     * The start position must itself be water and counts toward the total. The early return at the
     * threshold means open water needs few lookups, while sparse areas check all 363 positions.
     */
    private boolean isLargeFishingWater(BlockPos waterPos) {
        if (!isWater(waterPos)) return false;

        int waterBlocks = 0;
        for (int dx = -FISHER_WATER_SCAN_RADIUS; dx <= FISHER_WATER_SCAN_RADIUS; dx++) {
            for (int dz = -FISHER_WATER_SCAN_RADIUS; dz <= FISHER_WATER_SCAN_RADIUS; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (!isWater(waterPos.m_7918_(dx, dy, dz))) continue;
                    waterBlocks++;
                    if (waterBlocks >= FISHER_WATER_COUNT_THRESHOLD) return true;
                }
            }
        }
        return false;
    }

    /**
     * The block below must pass m_280296_, and the stand block and the one above it must both pass
     * m_46859_.
     */
    private boolean isValidFisherStandPos(BlockPos standPos) {
        return this.m_9236_().m_8055_(standPos.m_7495_()).m_280296_()
                && this.m_9236_().m_46859_(standPos)
                && this.m_9236_().m_46859_(standPos.m_7494_());
    }

    /**
     * Checks the 8 horizontal neighbours at stand level and one block lower, 16 positions in
     * dx-then-dz order, and returns the first large-water block found.
     */
    private BlockPos findAdjacentLargeWater(BlockPos standPos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                for (int dy = -1; dy <= 0; dy++) {
                    BlockPos waterPos = standPos.m_7918_(dx, dy, dz);
                    if (isLargeFishingWater(waterPos)) return waterPos;
                }
            }
        }
        return null;
    }

    /**
     * Walks outward from the adjacent water in the stand-to-water direction, each axis reduced to
     * -1, 0 or 1, for up to 7 more blocks and stops at the first non-water block. Example: stand
     * at x=10 with water at x=11 checks x=12 through x=18 and returns the farthest water reached.
     */
    private BlockPos findFisherCastWater(BlockPos standPos, BlockPos nearestWater) {
        int dirX = Integer.compare(nearestWater.m_123341_() - standPos.m_123341_(), 0);
        int dirZ = Integer.compare(nearestWater.m_123343_() - standPos.m_123343_(), 0);
        BlockPos best = nearestWater;
        for (int step = 2; step <= 8; step++) {
            BlockPos candidate = nearestWater.m_7918_(dirX * (step - 1), 0, dirZ * (step - 1));
            if (!isWater(candidate)) break;
            best = candidate;
        }
        return best;
    }

    /**
     * Exhaustive search of a (2r+1) by (2r+1) by 9 box; with r = 32 that is 65×65×9 = 38025 stand
     * candidates, each possibly running several water counts. The candidate with the smallest
     * m_123331_ value from the origin wins, and ties keep the first found. Both fisher fields
     * become null when nothing qualifies.
     */
    private boolean findFisherSpot(int radius) {
        BlockPos origin = this.m_20183_();
        BlockPos bestStand = null;
        BlockPos bestWater = null;
        double bestDistance = Double.MAX_VALUE;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -4; dy <= 4; dy++) {
                    BlockPos standPos = origin.m_7918_(dx, dy, dz);
                    if (!isValidFisherStandPos(standPos)) continue;

                    BlockPos nearestWater = findAdjacentLargeWater(standPos);
                    if (nearestWater == null) continue;

                    BlockPos waterPos = findFisherCastWater(standPos, nearestWater);
                    double distance = standPos.m_123331_(origin);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestStand = standPos;
                        bestWater = waterPos;
                    }
                }
            }
        }
        fisherTargetPos = bestStand;
        fisherWaterLookPos = bestWater;
        return bestStand != null;
    }

    /**
     * Acts at most once per day index: clears the per-player counts and calls resetSoldTonight on
     * every offer of every page.
     */
    private void resetThiefNightLimitsIfNeeded() {
        long day = this.m_9236_().m_46468_() / 24000L;
        if (day == lastThiefTradeDay) return;
        lastThiefTradeDay = day;
        playerDailyTradeUses.clear();
        for (List<ThiefTradeOffer> market : thiefMarkets) {
            for (ThiefTradeOffer offer : market) offer.resetSoldTonight();
        }
    }

    /**
     * A limit of 0 means unlimited. Otherwise this player's count for the current day, page and
     * offer must be below the limit. Example: limit 2 with 2 uses today is refused until the day
     * index changes.
     */
    private boolean canPlayerBuyTrade(ServerPlayer player, int marketIndex, int offerIndex, ThiefTradeOffer offer) {
        if (player == null || offer == null) return false;
        int limit = offer.nightLimit();
        if (limit <= 0) return true;
        return playerTradeUses(player, marketIndex, offerIndex) < limit;
    }

    private int playerTradeUses(ServerPlayer player, int marketIndex, int offerIndex) {
        return playerDailyTradeUses.getOrDefault(playerTradeUseKey(player, marketIndex, offerIndex), 0);
    }

    private void recordPlayerTradeUse(ServerPlayer player, int marketIndex, int offerIndex) {
        String key = playerTradeUseKey(player, marketIndex, offerIndex);
        playerDailyTradeUses.put(key, playerDailyTradeUses.getOrDefault(key, 0) + 1);
    }

    /**
     * The day prefix keeps counts from different days apart, so a new day starts every player at
     * 0.
     */
    private String playerTradeUseKey(ServerPlayer player, int marketIndex, int offerIndex) {
        long day = this.m_9236_().m_46468_() / 24000L;
        return day + "|" + player.m_20148_() + "|" + marketIndex + "|" + offerIndex;
    }

    /**
     * Sums the stack counts in the player's f_35974_ list that m_150942_ matches with the
     * template; no other part of the inventory is counted.
     */
    private static int countMatching(ServerPlayer player, ItemStack template) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (ItemStack.m_150942_(stack, template)) count += stack.m_41613_();
        }
        return count;
    }

    /**
     * Takes from matching stacks in list order until the amount is gone, or removes whatever
     * exists if there is less. performThiefTrade checks countMatching first, and
     * handleMafiaTribute picks only a slot the player holds.
     */
    private static void removeMatching(ServerPlayer player, ItemStack template, int amount) {
        int remaining = amount;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (remaining <= 0) break;
            if (!ItemStack.m_150942_(stack, template)) continue;
            int removed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(removed);
            remaining -= removed;
        }
        player.m_150109_().m_6596_();
    }

    /**
     * Trade terms plus a mutable nightly sales counter. Stacks are copied on the way in and out,
     * so callers cannot change the stored stacks. Counts are bounded to 1..64, the limit to 0..999
     * where 0 means no limit, and sales to at least 0.
     */
    public static class ThiefTradeOffer {
        private final ItemStack cost;
        private final ItemStack result;
        private final int costCount;
        private final int resultCount;
        private final int nightLimit;
        private int soldTonight;

        public ThiefTradeOffer(ItemStack cost, ItemStack result, int costCount, int resultCount, int nightLimit, int soldTonight) {
            this.cost = cost.m_41777_();
            this.result = result.m_41777_();
            this.costCount = Mth.m_14045_(costCount, 1, 64);
            this.resultCount = Mth.m_14045_(resultCount, 1, 64);
            this.nightLimit = Mth.m_14045_(nightLimit, 0, 999);
            this.soldTonight = Math.max(0, soldTonight);
        }

        public ItemStack cost() { return cost.m_41777_(); }
        public ItemStack result() { return result.m_41777_(); }
        public int costCount() { return costCount; }
        public int resultCount() { return resultCount; }
        public int nightLimit() { return nightLimit; }
        public int soldTonight() { return soldTonight; }
        public boolean canBuy() { return nightLimit <= 0 || soldTonight < nightLimit; }
        public void recordSale() { soldTonight++; }
        public void resetSoldTonight() { soldTonight = 0; }
        /**
         * The copy carries the current soldTonight value as well as the terms.
         */
        public ThiefTradeOffer copy() { return new ThiefTradeOffer(cost, result, costCount, resultCount, nightLimit, soldTonight); }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Cost", cost.m_41739_(new CompoundTag()));
            tag.m_128365_("Result", result.m_41739_(new CompoundTag()));
            tag.m_128405_("CostCount", costCount);
            tag.m_128405_("ResultCount", resultCount);
            tag.m_128405_("NightLimit", nightLimit);
            tag.m_128405_("SoldTonight", soldTonight);
            return tag;
        }

        /**
         * Missing numeric keys read back as 0 and are then bounded by the constructor, so both
         * counts become 1 and the limit becomes 0, meaning unlimited.
         */
        public static ThiefTradeOffer load(CompoundTag tag) {
            return new ThiefTradeOffer(
                    ItemStack.m_41712_(tag.m_128469_("Cost")),
                    ItemStack.m_41712_(tag.m_128469_("Result")),
                    tag.m_128451_("CostCount"),
                    tag.m_128451_("ResultCount"),
                    tag.m_128451_("NightLimit"),
                    tag.m_128451_("SoldTonight")
            );
        }
    }

    /**
     * On the server: tracking clients are told of the defeat, a ServerPlayer killer is reported to
     * the threat and kidnap managers, inventory is dropped if configured, and the NPC id is
     * released only when respawn is off. The superclass handling runs last on both sides.
     */
    @Override
    public void m_6667_(DamageSource cause) {
        if (!this.m_9236_().m_5776_()) {
            this.notifyQuestTrackersNpcDefeated(cause);
            if (cause.m_7639_() instanceof ServerPlayer attacker) {
                QuestThreatManager.onNpcDefeatedByPlayer(this, attacker);
                QuestKidnapManager.onNpcDefeatedByPlayer(this, attacker);
            }
        }
        if (!this.m_9236_().m_5776_() && this.dropInventoryOnDeath) {
            this.dropAllInventoryItems();
        }
        if (!this.m_9236_().m_5776_() && !this.respawnEnabled) {
            this.releaseMattupolisNpcId();
        }
        super.m_6667_(cause);
    }

    /**
     * Only NPCs with a positive id are reported, to clients tracking this entity.
     */
    private void notifyQuestTrackersNpcDefeated(DamageSource source) {
        if (this.m_9236_().m_5776_()) return;
        int npcId = this.getMattupolisNpcId();
        if (npcId <= 0) return;
        PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> this), new NotifyNpcDefeatedPacket(npcId));
    }

    /**
     * Fakes a death. It sends the same quest notifications as m_6667_, chooses where the NPC comes
     * back, heals it, clears its target, freezes it in the pending state with both countdowns set,
     * and plays the death sound.
     */
    private void respawnInsteadOfDying(DamageSource source) {
        this.notifyQuestTrackersNpcDefeated(source);
        if (source.m_7639_() instanceof ServerPlayer attacker) {
            QuestThreatManager.onNpcDefeatedByPlayer(this, attacker);
            QuestKidnapManager.onNpcDefeatedByPlayer(this, attacker);
        }
        double targetX = this.m_20185_();
        double targetY = this.m_20186_();
        double targetZ = this.m_20189_();
        // An active rescue guard comes back at its guard home if it has one and is marked dead
        // until restart, which keeps it hidden. Mode 0 uses the stored respawn point, captured now
        // if missing. Mode 1 keeps the current position.
        if (this.questRescueGuardActive) {
            this.questRescueGuardDeadUntilRestart = true;
            this.questRescueGuardActive = false;
            this.questRescueGuardTargetUuid = null;
            this.questRescueGuardKey = "";
            if (this.questRescueGuardHasHome) {
                targetX = this.questRescueGuardHomeX;
                targetY = this.questRescueGuardHomeY;
                targetZ = this.questRescueGuardHomeZ;
            }
        } else if (this.respawnLocationMode == 0) {
            if (!this.hasRespawnPoint) this.setRespawnPointToCurrentPosition();
            targetX = this.respawnX;
            targetY = this.respawnY;
            targetZ = this.respawnZ;
        }

        // Health becomes the maximum but never below 1, so the NPC is alive during the wait;
        // m_20095_ and f_19789_ are reset before movement is paused.
        this.m_21153_(Math.max(1.0F, this.m_21233_()));
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_20095_();
        this.f_19789_ = 0.0F;
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.pauseMovementForRespawn();
        this.pendingRespawnX = targetX;
        this.pendingRespawnY = targetY;
        this.pendingRespawnZ = targetZ;
        // Examples: a 5-second delay gives 100 countdown calls and 60 visual calls. A 2-second
        // delay gives 40 and 40, so the visual covers the whole wait and the corpse is never
        // hidden before the NPC comes back.
        this.respawnTicksRemaining = this.respawnDelaySeconds * 20;
        this.respawnDeathEffectTicksRemaining = Math.min(this.respawnTicksRemaining, 60);
        this.respawnCorpseHidden = false;
        this.setRespawnPendingState(true);
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        this.f_20917_ = 0;
        this.m_20331_(true);
        this.m_21557_(true);
        this.m_6842_(false);
        this.m_20124_(Pose.STANDING);
        this.playRespawnDeathEffect();
        // With a delay of 0 the respawn completes in this same call.
        if (this.respawnTicksRemaining <= 0) {
            this.completePendingRespawn();
        }
    }

    private void setRespawnPointToCurrentPosition() {
        this.respawnX = this.m_20185_();
        this.respawnY = this.m_20186_();
        this.respawnZ = this.m_20189_();
        this.hasRespawnPoint = true;
    }

    /**
     * Clears the pending state and the related flags, heals fully, drops the target and places the
     * NPC at the pending position. Visibility is re-run because m_8119_ skipped the schedule while
     * the respawn was pending.
     */
    private void completePendingRespawn() {
        this.setRespawnPendingState(false);
        this.respawnTicksRemaining = 0;
        this.respawnDeathEffectTicksRemaining = 0;
        this.respawnCorpseHidden = false;
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_6842_(false);
        this.m_20124_(Pose.STANDING);
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        this.f_20917_ = 0;
        this.m_21153_(this.m_21233_());
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_6021_(this.pendingRespawnX, this.pendingRespawnY, this.pendingRespawnZ);
        this.applyTimeScheduleVisibility(true);
    }

    /**
     * Only isMovementActive is cleared; the route and waypoint stay, but nothing here turns
     * movement back on after the respawn.
     */
    private void pauseMovementForRespawn() {
        this.isMovementActive = false;
        this.m_21573_().m_26573_();
    }

    private void setRespawnPendingState(boolean pending) {
        this.respawnPending = pending;
        this.f_19804_.m_135381_(DATA_RESPAWN_PENDING, pending);
    }

    /**
     * While a respawn is pending the swim state is simply switched off.
     */
    private void applySwimmingEffect() {
        if (this.respawnPending) {
            this.m_20282_(false);
            return;
        }

        boolean inWater = this.m_20072_();
        boolean hasMovementIntent = this.isMovementActive
                || this.m_5448_() != null
                || !this.m_21573_().m_26571_();
        Vec3 velocity = this.m_20184_();
        boolean isMoving = velocity.m_165925_() > 0.0001D;
        // The NPC swims only when in water and either intending to move (active route, a target,
        // or unfinished navigation) or moving horizontally faster than squared speed 0.0001.
        boolean shouldSwim = inWater && (hasMovementIntent || isMoving);

        this.m_20282_(shouldSwim);
        if (shouldSwim) {
            this.m_20124_(Pose.SWIMMING);
            if (!this.m_9236_().m_5776_() && (this.f_19797_ % 6) == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                        ParticleTypes.f_123795_,
                        this.m_20185_(),
                        this.m_20186_() + 0.9D,
                        this.m_20189_(),
                        5,
                        0.25D,
                        0.2D,
                        0.25D,
                        0.01D
                );
            }
        } else if (this.m_20089_() == Pose.SWIMMING) {
            this.m_20124_(Pose.STANDING);
        }

        // A 0.015 upward push while vertical speed is below 0.04 keeps a swimming NPC near the
        // surface; bubbles appear on the server every 6th call.
        if (shouldSwim && velocity.f_82480_ < 0.04D) {
            this.m_20256_(velocity.m_82520_(0.0D, 0.015D, 0.0D));
        }
    }

    private void setWanderCenterToCurrentPosition() {
        this.wanderCenterX = this.m_20185_();
        this.wanderCenterY = this.m_20186_();
        this.wanderCenterZ = this.m_20189_();
        this.hasWanderCenter = true;
    }

    private BlockPos getWanderCenter() {
        if (!this.hasWanderCenter) this.setWanderCenterToCurrentPosition();
        return BlockPos.m_274561_(this.wanderCenterX, this.wanderCenterY, this.wanderCenterZ);
    }

    /**
     * Radius for WanderWithinRangeGoal: range mode 0 gives 5 blocks, 1 gives 15 and 2 gives 30.
     */
    public int getWanderRadius() {
        return switch (this.wanderRangeMode) {
            case 1 -> 15;
            case 2 -> 30;
            default -> 5;
        };
    }

    /**
     * With the schedule off the NPC is always active. Otherwise the quarter bit for the current
     * day time is tested against the mask. Example: day time 30500 leaves 6500 after the modulo,
     * which selects 0b0010; with the "hirsiz" mask 0b1100 the NPC is hidden.
     */
    private boolean isTimeScheduleActiveNow() {
        if (!this.timeScheduleEnabled) return true;
        long dayTime = this.m_9236_().m_46468_() % 24000L;
        int bit;
        if (dayTime >= 0L && dayTime < 6000L) bit = 0b0001;
        else if (dayTime < 12000L) bit = 0b0010;
        else if (dayTime < 18000L) bit = 0b0100;
        else bit = 0b1000;
        return (this.timeScheduleMask & bit) != 0;
    }

    /**
     * Any active quest role keeps the NPC visible whatever the mask says, but DeadUntilRestart
     * hides it in every case. Without force and with no change, only the synced flag is refreshed.
     */
    private void applyTimeScheduleVisibility(boolean force) {
        boolean questForcedVisible = this.questRescueGuardActive || this.questThreatTargetActive || this.questRescueActive
                || this.questFollowActive || this.kidnapTargetActive || this.kidnapAutoGuard;
        boolean hidden = (!questForcedVisible && !this.isTimeScheduleActiveNow()) || this.questRescueGuardDeadUntilRestart;
        if (!force && hidden == this.timeScheduleHidden) {
            this.f_19804_.m_135381_(DATA_TIME_SCHEDULE_HIDDEN, hidden);
            return;
        }
        this.timeScheduleHidden = hidden;
        this.f_19804_.m_135381_(DATA_TIME_SCHEDULE_HIDDEN, hidden);
        this.f_19850_ = !hidden;
        // These flags combine the hidden state with the respawn state, so unhiding does not undo a
        // pending respawn or show a hidden corpse. Hiding captures the position once and freezes
        // the NPC there; unhiding puts it back and forgets the position.
        this.m_6842_(hidden || this.respawnCorpseHidden);
        this.m_20331_(hidden || this.respawnPending);
        this.m_21557_(hidden || this.respawnPending);
        if (hidden) {
            if (!this.hasScheduleHiddenPosition) {
                this.scheduleHiddenX = this.m_20185_();
                this.scheduleHiddenY = this.m_20186_();
                this.scheduleHiddenZ = this.m_20189_();
                this.hasScheduleHiddenPosition = true;
            }
            this.m_20242_(true);
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20334_(0.0D, 0.0D, 0.0D);
            this.keepHiddenSchedulePosition();
        } else {
            this.m_20242_(false);
            if (this.hasScheduleHiddenPosition) {
                this.m_6021_(this.scheduleHiddenX, this.scheduleHiddenY, this.scheduleHiddenZ);
                this.hasScheduleHiddenPosition = false;
            }
        }
    }

    /**
     * Called on every hidden call from m_8119_. It captures the position if needed, then clears
     * target, navigation and velocity and places the NPC back at that spot, so nothing can move a
     * hidden NPC.
     */
    private void keepHiddenSchedulePosition() {
        if (!this.hasScheduleHiddenPosition) {
            this.scheduleHiddenX = this.m_20185_();
            this.scheduleHiddenY = this.m_20186_();
            this.scheduleHiddenZ = this.m_20189_();
            this.hasScheduleHiddenPosition = true;
        }
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.m_6021_(this.scheduleHiddenX, this.scheduleHiddenY, this.scheduleHiddenZ);
    }

    private void playRespawnDeathEffect() {
        if (this.m_5592_() != null) {
            this.m_5496_(this.m_5592_(), 1.0F, 1.0F);
        }
    }

    /**
     * f_20919_ counts up to 20 and then stays; the sleeping pose and the two fields set to 10 are
     * re-applied on each visual call.
     */
    private void applyRespawnDeathVisualTick() {
        if (this.f_20919_ < 20) {
            this.f_20919_++;
        }
        this.m_20124_(Pose.SLEEPING);
        this.f_20917_ = 10;
        this.f_20916_ = 10;
    }

    /**
     * Drops copies of the six equipment slots and then the 36 inventory slots, clearing each slot
     * after its copy is dropped.
     */
    private void dropAllInventoryItems() {
        dropAndClearEquipment(EquipmentSlot.MAINHAND);
        dropAndClearEquipment(EquipmentSlot.OFFHAND);
        dropAndClearEquipment(EquipmentSlot.HEAD);
        dropAndClearEquipment(EquipmentSlot.CHEST);
        dropAndClearEquipment(EquipmentSlot.LEGS);
        dropAndClearEquipment(EquipmentSlot.FEET);
        for (int i = 0; i < this.npcInventory.m_6643_(); i++) {
            ItemStack stack = this.npcInventory.m_8020_(i);
            if (!stack.m_41619_()) {
                this.m_19983_(stack.m_41777_());
                this.npcInventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    private void dropAndClearEquipment(EquipmentSlot slot) {
        ItemStack stack = this.m_6844_(slot);
        if (stack.m_41619_()) return;
        this.m_19983_(stack.m_41777_());
        this.m_8061_(slot, ItemStack.f_41583_);
    }

    /**
     * Scores each item as 1 plus the attack damage modifiers for the main hand. Only a strictly
     * better inventory item replaces the held one, which goes into the freed slot. Example: an
     * empty hand scores 1 and a stack scoring 7 is swapped in; on a tie the held item stays.
     */
    private void autoEquipBestWeapon() {
        ItemStack best = ItemStack.f_41583_;
        int bestSlot = -1;
        double bestDmg = getAttackDamage(this.m_21205_());
        for (int i = 0; i < this.npcInventory.m_6643_(); i++) {
            ItemStack s = this.npcInventory.m_8020_(i);
            if (s.m_41619_()) continue;
            double dmg = getAttackDamage(s);
            if (dmg > bestDmg) {
                bestDmg = dmg;
                best = s;
                bestSlot = i;
            }
        }
        if (bestSlot >= 0) {
            ItemStack prev = this.m_21205_();
            this.m_8061_(EquipmentSlot.MAINHAND, best);
            this.npcInventory.m_6836_(bestSlot, prev);
        }
    }

    private void autoEquipBestArmor() {
        autoEquipBestArmorForSlot(EquipmentSlot.HEAD);
        autoEquipBestArmorForSlot(EquipmentSlot.CHEST);
        autoEquipBestArmorForSlot(EquipmentSlot.LEGS);
        autoEquipBestArmorForSlot(EquipmentSlot.FEET);
    }

    /**
     * Only items whose m_147233_ slot is this slot are considered. A candidate must score above 0
     * and above the worn piece; the worn piece goes back into the candidate's slot.
     */
    private void autoEquipBestArmorForSlot(EquipmentSlot equipmentSlot) {
        ItemStack best = ItemStack.f_41583_;
        int bestSlot = -1;
        double bestScore = getArmorScore(this.m_6844_(equipmentSlot), equipmentSlot);
        for (int i = 0; i < this.npcInventory.m_6643_(); i++) {
            ItemStack s = this.npcInventory.m_8020_(i);
            if (s.m_41619_()) continue;
            if (Mob.m_147233_(s) != equipmentSlot) continue;
            double score = getArmorScore(s, equipmentSlot);
            if (score > 0.0 && score > bestScore) {
                bestScore = score;
                best = s;
                bestSlot = i;
            }
        }
        if (bestSlot >= 0) {
            ItemStack prev = this.m_6844_(equipmentSlot);
            this.m_8061_(equipmentSlot, best);
            this.npcInventory.m_6836_(bestSlot, prev);
        }
    }

    private static double getAttackDamage(ItemStack stack) {
        double dmg = 1.0;
        Multimap<Attribute, AttributeModifier> map = stack.m_41638_(EquipmentSlot.MAINHAND);
        for (AttributeModifier mod : map.get(Attributes.f_22281_)) {
            dmg += mod.m_22218_();
        }
        return dmg;
    }

    /**
     * Score is armor plus one tenth of toughness. Example: armor 6 and toughness 2 give 6.2; an
     * empty stack scores 0.
     */
    private static double getArmorScore(ItemStack stack, EquipmentSlot equipmentSlot) {
        if (stack.m_41619_()) return 0.0;
        double armor = 0.0;
        double toughness = 0.0;
        Multimap<Attribute, AttributeModifier> map = stack.m_41638_(equipmentSlot);
        for (AttributeModifier mod : map.get(Attributes.f_22284_)) {
            armor += mod.m_22218_();
        }
        for (AttributeModifier mod : map.get(Attributes.f_22285_)) {
            toughness += mod.m_22218_();
        }
        return armor + toughness * 0.1;
    }

    /**
     * A null or empty path stops movement and clears the route. Otherwise the list is copied and
     * followed from index 0 at the given speed.
     */
    public void startMovingOnRoute(List<BlockPos> path, float speed, boolean loop) {
        if (path == null || path.isEmpty()) {
            this.stopMovement();
            return;
        }
        this.currentRoute = new ArrayList<>(path);
        this.routeSpeed = speed;
        this.routeLoop = loop;
        this.currentWaypoint = 0;
        this.isMovementActive = true;
    }

    /**
     * Clears the route itself, unlike pauseMovementForRespawn and the quest follow end, which keep
     * it.
     */
    public void stopMovement() {
        this.isMovementActive = false;
        this.currentRoute.clear();
        this.m_21573_().m_26573_();
    }

    public void rememberQuestThreatHome(double homeX, double homeY, double homeZ) {
        this.questThreatTargetHasHome = true;
        this.questThreatTargetHomeX = homeX;
        this.questThreatTargetHomeY = homeY;
        this.questThreatTargetHomeZ = homeZ;
    }

    public boolean hasQuestThreatHome() {
        return this.questThreatTargetHasHome;
    }

    public double questThreatHomeX() {
        // Without a remembered home, the quest-visible home is used: the hidden-schedule position
        // if one is held, otherwise the current position.
        return this.questThreatTargetHasHome ? this.questThreatTargetHomeX : this.questVisibleHomeX();
    }

    public double questThreatHomeY() {
        return this.questThreatTargetHasHome ? this.questThreatTargetHomeY : this.questVisibleHomeY();
    }

    public double questThreatHomeZ() {
        return this.questThreatTargetHasHome ? this.questThreatTargetHomeZ : this.questVisibleHomeZ();
    }

    public void ensureQuestThreatHome() {
        if (!this.questThreatTargetHasHome) {
            this.rememberQuestThreatHome(this.questVisibleHomeX(), this.questVisibleHomeY(), this.questVisibleHomeZ());
        }
    }

    /**
     * Fixes a home first, so the overload below always gets real coordinates.
     */
    public void startQuestThreatTarget() {
        this.ensureQuestThreatHome();
        this.startQuestThreatTarget(this.questThreatTargetHomeX, this.questThreatTargetHomeY, this.questThreatTargetHomeZ);
    }

    /**
     * Server side only. Starts the threat-target role at the given home, stops all movement, turns
     * off fishing, wander and follow (style 0, paused), heals the NPC, and cancels any respawn and
     * hidden-schedule state.
     */
    public void startQuestThreatTarget(double homeX, double homeY, double homeZ) {
        if (this.m_9236_().m_5776_()) return;
        if (!this.questThreatTargetActive && !this.questThreatTargetSavedSettings) {
            this.questThreatTargetPreviousMovementStyle = this.movementStyle;
            this.questThreatTargetPreviousWanderRangeMode = this.wanderRangeMode;
            this.questThreatTargetPreviousFollowPaused = this.followPaused;
            this.questThreatTargetSavedSettings = true;
        }
        // The movement settings above are saved only when the role is neither active nor already
        // saved, so a repeated start does not overwrite the originals with the quest values.
        this.rememberQuestThreatHome(homeX, homeY, homeZ);
        this.questThreatTargetActive = true;
        this.setVisibleOnlyWhenQuestActive(true);
        this.m_6710_(null);
        this.m_6703_(null);
        this.stopMovement();
        this.fisherTargetPos = null;
        this.fisherWaterLookPos = null;
        this.setFishingTargetForRender(null);
        this.movementStyle = 0;
        this.wanderRangeMode = 0;
        this.followPaused = true;
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.m_6021_(homeX, homeY, homeZ);
        this.m_21153_(this.m_21233_());
        this.respawnCorpseHidden = false;
        this.setRespawnPendingState(false);
        this.respawnTicksRemaining = 0;
        this.respawnDeathEffectTicksRemaining = 0;
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        this.f_20917_ = 0;
        this.hasScheduleHiddenPosition = false;
        this.timeScheduleHidden = false;
        this.f_19804_.m_135381_(DATA_TIME_SCHEDULE_HIDDEN, false);
        this.f_19850_ = true;
        this.m_6842_(false);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        this.m_20124_(Pose.STANDING);
        this.applyTimeScheduleVisibility(true);
    }

    /**
     * Server side only. Ends the role at the given home, heals only if asked, and clears all the
     * pending and hidden state the start also cleared.
     */
    public void finishQuestThreatTarget(double homeX, double homeY, double homeZ, boolean heal) {
        if (this.m_9236_().m_5776_()) return;
        this.rememberQuestThreatHome(homeX, homeY, homeZ);
        this.questThreatTargetActive = false;
        this.setVisibleOnlyWhenQuestActive(true);
        this.m_6710_(null);
        this.m_6703_(null);
        this.stopMovement();
        this.fisherTargetPos = null;
        this.fisherWaterLookPos = null;
        this.setFishingTargetForRender(null);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.hasScheduleHiddenPosition = false;
        this.timeScheduleHidden = false;
        this.f_19804_.m_135381_(DATA_TIME_SCHEDULE_HIDDEN, false);
        this.respawnCorpseHidden = false;
        this.setRespawnPendingState(false);
        this.respawnTicksRemaining = 0;
        this.respawnDeathEffectTicksRemaining = 0;
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        this.f_20917_ = 0;
        this.m_6842_(false);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        this.m_20124_(Pose.STANDING);
        this.m_6021_(homeX, homeY, homeZ);
        if (heal) this.m_21153_(this.m_21233_());
        // The saved style, range and pause come back only if they were saved. The final visibility
        // pass can hide the NPC again by schedule, since questThreatTargetActive is now false.
        if (this.questThreatTargetSavedSettings) {
            this.movementStyle = this.questThreatTargetPreviousMovementStyle;
            this.wanderRangeMode = this.questThreatTargetPreviousWanderRangeMode;
            this.followPaused = this.questThreatTargetPreviousFollowPaused;
            this.questThreatTargetSavedSettings = false;
        }
        this.applyTimeScheduleVisibility(true);
    }

    public void healQuestNpcFully() {
        if (!this.m_9236_().m_5776_()) {
            this.m_21153_(this.m_21233_());
        }
    }

    public void startQuestRescueGuard(ServerPlayer player, String questKey) {
        this.startQuestRescueGuard(player, questKey, null);
    }

    /**
     * Server side only, and a null player does nothing.
     */
    public void startQuestRescueGuard(ServerPlayer player, String questKey, BlockPos spawnPos) {
        if (player == null || this.m_9236_().m_5776_()) return;
        // An active guard, leftover saved settings or a pending respawn first runs
        // finishQuestRescueGuard(true), which restores the old settings before they are saved
        // again below.
        if (this.questRescueGuardActive || this.questRescueGuardSavedSettings || this.respawnPending) {
            this.finishQuestRescueGuard(true);
        }
        this.questRescueGuardDeadUntilRestart = false;
        // The home is the current position, taken before the optional move to spawnPos.
        this.saveQuestRescueGuardSettings();
        this.questRescueGuardHasHome = true;
        this.questRescueGuardHomeX = this.m_20185_();
        this.questRescueGuardHomeY = this.m_20186_();
        this.questRescueGuardHomeZ = this.m_20189_();
        this.questRescueGuardActive = true;
        this.questRescueGuardTargetUuid = player.m_20148_();
        this.questRescueGuardKey = questKey == null ? "" : questKey;
        this.setVisibleOnlyWhenQuestActive(true);
        this.m_6593_(Component.m_237113_(this.getNpcName()).m_130940_(ChatFormatting.RED));
        this.m_20340_(true);
        this.cancelPendingQuestRescueGuardRespawn();
        this.m_21153_(this.m_21233_());
        this.applyTimeScheduleVisibility(true);
        this.setBehaviorMode(3);
        this.m_6710_(player);
        this.m_6703_(player);
        this.m_21573_().m_26573_();
        // spawnPos is centred on its block with +0.5 on x and z.
        if (spawnPos != null) {
            this.m_6021_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
        }
        // Enables a 5-second respawn at the final position. While the guard is active, though,
        // respawnInsteadOfDying sends it to the guard home and marks it dead until restart.
        this.applyQuestRespawnDefaults();
        this.m_21573_().m_5624_(player, 1.2D);
    }

    /**
     * Guard fields, target and navigation are cleared on both sides. The server then cancels a
     * pending respawn, returns the NPC home if one was set, optionally heals it, restores the
     * saved behaviour and respawn settings and resets the plain name. DeadUntilRestart is left
     * unchanged, so a guard that died stays hidden.
     */
    public void finishQuestRescueGuard(boolean heal) {
        boolean hadHome = this.questRescueGuardHasHome;
        double homeX = this.questRescueGuardHomeX;
        double homeY = this.questRescueGuardHomeY;
        double homeZ = this.questRescueGuardHomeZ;
        this.questRescueGuardActive = false;
        this.questRescueGuardTargetUuid = null;
        this.questRescueGuardKey = "";
        this.questRescueGuardHasHome = false;
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_21573_().m_26573_();
        if (this.m_9236_().m_5776_()) return;
        this.cancelPendingQuestRescueGuardRespawn();
        if (hadHome) {
            this.m_6021_(homeX, homeY, homeZ);
        }
        if (heal) {
            this.m_21153_(this.m_21233_());
        }
        this.restoreQuestRescueGuardSettings();
        this.m_6593_(Component.m_237113_(this.getNpcName()));
        this.m_20340_(true);
        this.applyTimeScheduleVisibility(true);
    }

    /**
     * Saves only once, so repeated starts keep the first original values.
     */
    private void saveQuestRescueGuardSettings() {
        if (this.questRescueGuardSavedSettings || this.m_9236_().m_5776_()) return;
        this.questRescueGuardSavedSettings = true;
        this.questRescueGuardPreviousBehaviorMode = this.behaviorMode;
        this.questRescueGuardPreviousRespawnEnabled = this.respawnEnabled;
        this.questRescueGuardPreviousRespawnLocationMode = this.respawnLocationMode;
        this.questRescueGuardPreviousRespawnDelaySeconds = this.respawnDelaySeconds;
        this.questRescueGuardPreviousHasRespawnPoint = this.hasRespawnPoint;
        this.questRescueGuardPreviousRespawnX = this.respawnX;
        this.questRescueGuardPreviousRespawnY = this.respawnY;
        this.questRescueGuardPreviousRespawnZ = this.respawnZ;
    }

    private void restoreQuestRescueGuardSettings() {
        if (!this.questRescueGuardSavedSettings || this.m_9236_().m_5776_()) return;
        this.setBehaviorMode(this.questRescueGuardPreviousBehaviorMode);
        this.respawnEnabled = this.questRescueGuardPreviousRespawnEnabled;
        this.respawnLocationMode = this.questRescueGuardPreviousRespawnLocationMode;
        this.respawnDelaySeconds = this.questRescueGuardPreviousRespawnDelaySeconds;
        this.hasRespawnPoint = this.questRescueGuardPreviousHasRespawnPoint;
        this.respawnX = this.questRescueGuardPreviousRespawnX;
        this.respawnY = this.questRescueGuardPreviousRespawnY;
        this.respawnZ = this.questRescueGuardPreviousRespawnZ;
        this.questRescueGuardSavedSettings = false;
    }

    /**
     * Undoes everything respawnInsteadOfDying set up, without placing the NPC anywhere.
     */
    private void cancelPendingQuestRescueGuardRespawn() {
        if (this.m_9236_().m_5776_()) return;
        this.setRespawnPendingState(false);
        this.respawnTicksRemaining = 0;
        this.respawnDeathEffectTicksRemaining = 0;
        this.respawnCorpseHidden = false;
        this.f_20919_ = 0;
        this.f_20916_ = 0;
        this.f_20917_ = 0;
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_6842_(false);
        this.m_20124_(Pose.STANDING);
        this.m_20095_();
        this.f_19789_ = 0.0F;
        this.m_20334_(0.0D, 0.0D, 0.0D);
    }

    /**
     * Server side only. Ends any earlier rescue first, which returns the NPC to the old home if
     * that rescue was active.
     */
    public void prepareQuestRescue(ServerPlayer player, String questKey, BlockPos startPos) {
        if (player == null || this.m_9236_().m_5776_()) return;
        this.finishQuestRescue(true);
        this.questRescueActive = true;
        this.questRescueEscorting = false;
        this.questRescuePlayerUuid = player.m_20148_();
        this.questRescueKey = questKey == null ? "" : questKey;
        // The home is the respawn point if one exists, otherwise the current position.
        // applyQuestRespawnDefaults then moves the respawn point to the current position, and both
        // happen before the optional move to startPos.
        this.questRescueHomeX = this.questRescueHomeX();
        this.questRescueHomeY = this.questRescueHomeY();
        this.questRescueHomeZ = this.questRescueHomeZ();
        this.setVisibleOnlyWhenQuestActive(true);
        this.applyQuestRespawnDefaults();
        this.m_21153_(this.m_21233_());
        this.m_21573_().m_26573_();
        if (startPos != null) {
            this.m_6021_(startPos.m_123341_() + 0.5D, startPos.m_123342_(), startPos.m_123343_() + 0.5D);
        }
    }

    /**
     * Prepares the rescue if it is not already active, then switches to escorting, which
     * tickQuestRescueFollow acts on.
     */
    public void startQuestRescueEscort(ServerPlayer player, String questKey) {
        if (player == null || this.m_9236_().m_5776_()) return;
        if (!this.questRescueActive) {
            this.prepareQuestRescue(player, questKey, null);
        }
        this.questRescuePlayerUuid = player.m_20148_();
        this.questRescueKey = questKey == null ? "" : questKey;
        this.questRescueEscorting = true;
    }

    /**
     * Always heals on the server, but returns home only when asked and when a rescue was actually
     * active.
     */
    public void finishQuestRescue(boolean returnHome) {
        boolean wasActive = this.questRescueActive;
        this.questRescueActive = false;
        this.questRescueEscorting = false;
        this.questRescuePlayerUuid = null;
        this.questRescueKey = "";
        this.m_21573_().m_26573_();
        if (!this.m_9236_().m_5776_()) {
            this.m_21153_(this.m_21233_());
        }
        if (returnHome && wasActive && !this.m_9236_().m_5776_()) {
            this.m_6021_(this.questRescueHomeX, this.questRescueHomeY, this.questRescueHomeZ);
        }
    }

    private double questRescueHomeX() {
        return this.hasRespawnPoint ? this.respawnX : this.m_20185_();
    }

    private double questRescueHomeY() {
        return this.hasRespawnPoint ? this.respawnY : this.m_20186_();
    }

    private double questRescueHomeZ() {
        return this.hasRespawnPoint ? this.respawnZ : this.m_20189_();
    }

    /**
     * The escort follows only within a band: beyond 5 blocks it stops, so the player has to stay
     * close; between 1.8 and 5 it paths at 1.05 and looks at the player; within 1.8 it stops.
     */
    private void tickQuestRescueFollow() {
        if (!this.questRescueActive || !this.questRescueEscorting || this.m_9236_().m_5776_()) return;
        ServerPlayer player = null;
        if (this.questRescuePlayerUuid != null && this.m_9236_().m_7654_() != null) {
            player = this.m_9236_().m_7654_().m_6846_().m_11259_(this.questRescuePlayerUuid);
        }
        if (player == null || !player.m_6084_() || player.m_9236_() != this.m_9236_()) {
            this.m_21573_().m_26573_();
            return;
        }
        double distance = this.m_20270_(player);
        if (distance > 5.0D) {
            this.m_21573_().m_26573_();
            return;
        }
        if (distance > 1.8D) {
            this.m_21563_().m_24960_(player, 30.0F, 30.0F);
            this.m_21573_().m_5624_(player, 1.05D);
        } else {
            this.m_21573_().m_26573_();
        }
    }

    /**
     * A null player or an empty route does nothing. Any active follow is finished and sent home
     * first; then the NPC is placed at its home on the server, and the route is loaded with
     * movement off until the player comes close.
     */
    public void startQuestFollowRoute(ServerPlayer player, int ownerEntityId, int questId, String questKey, List<BlockPos> route) {
        if (player == null || route == null || route.isEmpty()) return;
        if (this.questFollowActive) {
            this.finishQuestFollowRoute(true);
        }
        double originX = this.questFollowHomeX();
        double originY = this.questFollowHomeY();
        double originZ = this.questFollowHomeZ();
        if (!this.m_9236_().m_5776_()) {
            this.m_21573_().m_26573_();
            this.m_6021_(originX, originY, originZ);
        }
        this.questFollowActive = true;
        this.questFollowStarted = false;
        this.questFollowReachedEnd = false;
        this.questFollowPlayerUuid = player.m_20148_();
        this.questFollowOwnerEntityId = ownerEntityId;
        this.questFollowQuestId = questId;
        this.questFollowKey = questKey == null ? "" : questKey;
        this.questFollowOriginX = originX;
        this.questFollowOriginY = originY;
        this.questFollowOriginZ = originZ;
        this.questFollowRoute.clear();
        this.questFollowRoute.addAll(route);
        this.currentRoute = new ArrayList<>(route);
        this.currentWaypoint = 0;
        this.routeSpeed = 1.0D;
        this.routeLoop = false;
        this.isMovementActive = false;
        this.m_21573_().m_26573_();
    }

    /**
     * The home is read before the flags are cleared, so the stored origin still counts when there
     * is no respawn point.
     */
    public void finishQuestFollowRoute(boolean returnHome) {
        boolean wasQuestFollowActive = this.questFollowActive;
        double returnX = this.questFollowHomeX();
        double returnY = this.questFollowHomeY();
        double returnZ = this.questFollowHomeZ();
        this.questFollowActive = false;
        this.questFollowStarted = false;
        this.questFollowReachedEnd = false;
        this.questFollowPlayerUuid = null;
        this.questFollowOwnerEntityId = 0;
        this.questFollowQuestId = 0;
        this.questFollowKey = "";
        this.questFollowRoute.clear();
        this.isMovementActive = false;
        this.currentRoute.clear();
        this.currentWaypoint = 0;
        this.m_21573_().m_26573_();
        if (returnHome && wasQuestFollowActive && !this.m_9236_().m_5776_()) {
            this.m_6021_(returnX, returnY, returnZ);
        }
    }

    public boolean isQuestFollowReachedEnd() { return this.questFollowReachedEnd; }

    /**
     * The respawn point wins; otherwise the stored origin while a follow is active, or the current
     * position.
     */
    private double questFollowHomeX() {
        if (this.hasRespawnPoint) return this.respawnX;
        return this.questFollowActive ? this.questFollowOriginX : this.m_20185_();
    }

    private double questFollowHomeY() {
        if (this.hasRespawnPoint) return this.respawnY;
        return this.questFollowActive ? this.questFollowOriginY : this.m_20186_();
    }

    private double questFollowHomeZ() {
        if (this.hasRespawnPoint) return this.respawnZ;
        return this.questFollowActive ? this.questFollowOriginZ : this.m_20189_();
    }

    public boolean isQuestFollowActiveForRender() { return this.questFollowActive; }
    public UUID getQuestFollowPlayerUuidForRender() { return this.questFollowPlayerUuid; }
    public double getQuestFollowOriginXForRender() { return this.questFollowOriginX; }
    public double getQuestFollowOriginYForRender() { return this.questFollowOriginY; }
    public double getQuestFollowOriginZForRender() { return this.questFollowOriginZ; }

    /**
     * Server side only. If the player is missing, fails m_6084_ or is in another level, movement
     * pauses. Before the start the NPC waits for the player to come within 3 blocks, then loads
     * the route and moves.
     */
    private void tickQuestFollowRoute() {
        if (!this.questFollowActive || this.m_9236_().m_5776_()) return;
        ServerPlayer player = null;
        if (this.questFollowPlayerUuid != null && this.m_9236_().m_7654_() != null) {
            player = this.m_9236_().m_7654_().m_6846_().m_11259_(this.questFollowPlayerUuid);
        }
        if (player == null || !player.m_6084_() || player.m_9236_() != this.m_9236_()) {
            this.isMovementActive = false;
            this.m_21573_().m_26573_();
            return;
        }

        double distance = this.m_20270_(player);
        if (!this.questFollowStarted) {
            if (distance <= 3.0D) {
                this.questFollowStarted = true;
                this.questFollowReachedEnd = false;
                this.currentRoute = new ArrayList<>(this.questFollowRoute);
                this.currentWaypoint = 0;
                this.routeLoop = false;
                this.routeSpeed = 1.0D;
                this.isMovementActive = true;
            }
            return;
        }

        // After the start: beyond 20 blocks the quest follow ends and the NPC returns home;
        // between 10 and 20 it waits and shows a message every 40th call; within 10 it moves on
        // unless the end was reached.
        if (distance > 20.0D) {
            this.finishQuestFollowRoute(true);
            return;
        }
        if (distance > 10.0D) {
            this.isMovementActive = false;
            this.m_21573_().m_26573_();
            if (this.f_19797_ % 40 == 0) {
                player.m_5661_(Component.m_237113_(this.getNpcName() + " seni bekliyor"), true);
            }
            return;
        }
        if (!this.questFollowReachedEnd && !this.currentRoute.isEmpty()) {
            this.isMovementActive = true;
        }
    }

    /**
     * Base values, including max health 20, attack damage 3 to match DEFAULT_ATTACK_DAMAGE, and
     * follow range 32, which modes 2 and 3 compare with 16.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    /**
     * Lower numbers take priority. The anonymous subclasses add behaviour-mode conditions: panic
     * only in mode 1, melee and hurt-by-target only in modes 2 and 3. Route following outranks
     * player following, fishing and wandering, and those three also refuse to start while a route
     * is active.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.5D) {
            @Override public boolean m_8036_() { return super.m_8036_() && SteveNPC.this.behaviorMode == 1; }
        });
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, false) {
            @Override public boolean m_8036_() { return super.m_8036_() && SteveNPC.this.behaviorMode != 1 && SteveNPC.this.behaviorMode != 0; }
        });
        this.f_21345_.m_25352_(3, new FollowRouteGoal(this));
        this.f_21345_.m_25352_(4, new FollowConfiguredPlayerGoal(this));
        this.f_21345_.m_25352_(5, new FisherFindWaterGoal(this));
        this.f_21345_.m_25352_(6, new WanderWithinRangeGoal(this));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override public boolean m_8036_() { return super.m_8036_() && SteveNPC.this.behaviorMode != 1 && SteveNPC.this.behaviorMode != 0; }
        });
    }

    /**
     * Walks the NPC through currentRoute point by point, driven by the public route fields that
     * startMovingOnRoute and the quest follow code set.
     */
    public class FollowRouteGoal extends Goal {
        private final SteveNPC npc;
        private int delay = 0;
        private int stuckTicks = 0;

        public FollowRouteGoal(SteveNPC npc) {
            this.npc = npc;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return npc.isMovementActive && !npc.currentRoute.isEmpty() && npc.m_5448_() == null;
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        /**
         * Arrival means within 1.6 blocks horizontally and 2.5 vertically. The index then
         * advances; past the end it wraps in loop mode or stops the route. A quest follow keeps
         * its route and sets questFollowReachedEnd instead of clearing the list.
         */
        @Override
        public void m_8037_() {
            if (!npc.isMovementActive || npc.currentRoute.isEmpty() || npc.m_5448_() != null) return;
            BlockPos target = npc.currentRoute.get(npc.currentWaypoint);
            // Aims at the block centre one above the stored position; for example, (4, 64, -3)
            // becomes (4.5, 65, -2.5).
            double tx = target.m_123341_() + 0.5, ty = target.m_123342_() + 1.0, tz = target.m_123343_() + 0.5;

            double dx = Math.abs(npc.m_20185_() - tx), dy = Math.abs(npc.m_20186_() - ty), dz = Math.abs(npc.m_20189_() - tz);
            double d2 = dx * dx + dz * dz;
            if (d2 < 1.6 * 1.6 && dy < 2.5) {
                npc.currentWaypoint++;
                stuckTicks = 0;
                if (npc.currentWaypoint >= npc.currentRoute.size()) {
                    if (!npc.routeLoop) {
                        if (npc.questFollowActive) {
                            npc.questFollowReachedEnd = true;
                            npc.isMovementActive = false;
                            npc.m_21573_().m_26573_();
                        } else {
                            npc.stopMovement();
                        }
                        return;
                    }
                    npc.currentWaypoint = 0;
                }
                target = npc.currentRoute.get(npc.currentWaypoint);
                tx = target.m_123341_() + 0.5; ty = target.m_123342_() + 1.0; tz = target.m_123343_() + 0.5;
                delay = 0;
            }

            // m_26571_ reporting true counts as a stall; more than 20 such calls in a row force a
            // new path before the delay runs out.
            boolean shouldRepath = npc.m_21573_().m_26571_();
            if (shouldRepath) stuckTicks++; else stuckTicks = 0;

            // Normally a new path every 11 calls, and in the same call after a waypoint is
            // reached, because delay was reset to 0. If the target y fails, one block lower and
            // then one higher are tried.
            if (delay-- <= 0 || stuckTicks > 20) {
                boolean ok = npc.m_21573_().m_26519_(tx, ty, tz, npc.routeSpeed);
                if (!ok) ok = npc.m_21573_().m_26519_(tx, ty - 1.0, tz, npc.routeSpeed);
                if (!ok) ok = npc.m_21573_().m_26519_(tx, ty + 1.0, tz, npc.routeSpeed);
                delay = 10; stuckTicks = 0;
            }
            npc.m_21563_().m_24946_(tx, ty + 0.5, tz);
        }
    }

    /**
     * Server side only. The UUID is tried with m_46003_ first, then the name is matched against
     * every online player without regard to case.
     */
    private Player resolveFollowTargetPlayer() {
        if (this.m_9236_().m_5776_()) return null;
        if (this.followTargetUuid != null) {
            Player byUuid = this.m_9236_().m_46003_(this.followTargetUuid);
            if (byUuid != null) return byUuid;
        }
        String name = this.getFollowTargetName();
        if (!name.isBlank() && this.m_9236_().m_7654_() != null) {
            for (ServerPlayer player : this.m_9236_().m_7654_().m_6846_().m_11314_()) {
                if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                    return player;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the NPC near a configured player who stays within followDistance; it does not chase a
     * player who walks farther away.
     */
    public class FollowConfiguredPlayerGoal extends Goal {
        private final SteveNPC npc;
        private Player targetPlayer;
        private int repathCooldown;

        public FollowConfiguredPlayerGoal(SteveNPC npc) {
            this.npc = npc;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Starts only in follow mode, unpaused, with no active route, target, hidden schedule or
         * pending respawn, and only when the resolved player passes m_6084_, fails m_5833_ and is
         * within followDistance; beyond that distance navigation is stopped.
         */
        @Override
        public boolean m_8036_() {
            if (npc.movementStyle != 2 || npc.followPaused || npc.isMovementActive || npc.m_5448_() != null) return false;
            if (npc.timeScheduleHidden || npc.respawnPending) return false;
            Player target = npc.resolveFollowTargetPlayer();
            if (target == null || !target.m_6084_() || target.m_5833_()) return false;
            double max = npc.getFollowDistance();
            double distance = npc.m_20270_(target);
            if (distance > max) {
                npc.m_21573_().m_26573_();
                return false;
            }
            targetPlayer = target;
            return true;
        }

        /**
         * Also ends when the player changes level or the configured target now resolves to someone
         * else.
         */
        @Override
        public boolean m_8045_() {
            if (npc.movementStyle != 2 || npc.followPaused || npc.isMovementActive || npc.m_5448_() != null) return false;
            if (npc.timeScheduleHidden || npc.respawnPending) return false;
            if (targetPlayer == null || !targetPlayer.m_6084_() || targetPlayer.m_5833_() || targetPlayer.m_9236_() != npc.m_9236_()) return false;
            Player configuredTarget = npc.resolveFollowTargetPlayer();
            if (configuredTarget == null || configuredTarget != targetPlayer) return false;
            double max = npc.getFollowDistance();
            if (npc.m_20270_(targetPlayer) > max) {
                npc.m_21573_().m_26573_();
                return false;
            }
            return true;
        }

        @Override
        public void m_8041_() {
            targetPlayer = null;
            repathCooldown = 0;
            npc.m_21573_().m_26573_();
        }

        /**
         * Within 1.25 blocks the NPC stops but keeps looking. Otherwise it paths again every 9
         * calls, or sooner when navigation reports done, at speed 1.0.
         */
        @Override
        public void m_8037_() {
            if (targetPlayer == null) return;
            double distance = npc.m_20270_(targetPlayer);
            npc.m_21563_().m_24960_(targetPlayer, 30.0F, 30.0F);
            if (distance <= 1.25D) {
                npc.m_21573_().m_26573_();
                return;
            }

            if (repathCooldown-- <= 0 || npc.m_21573_().m_26571_()) {
                npc.m_21573_().m_5624_(targetPlayer, 1.0D);
                repathCooldown = 8;
            }
        }
    }

    /**
     * Moves a FISHER_CLASS_ID NPC to a stand block beside large water and keeps it there fishing,
     * using the fisher fields chosen by findFisherSpot.
     */
    public class FisherFindWaterGoal extends Goal {
        private final SteveNPC npc;
        private int scanCooldown = 20;
        private int repathCooldown = 0;
        private int fishTicks = 0;

        public FisherFindWaterGoal(SteveNPC npc) {
            this.npc = npc;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * A known spot whose water still qualifies starts the goal at once. Otherwise it rescans
         * after a cooldown, the first after 20 calls and then after 80 plus m_188503_(80),
         * searching radius 32.
         */
        @Override
        public boolean m_8036_() {
            if (!FISHER_CLASS_ID.equals(npc.npcClassId) || npc.movementStyle == 2 || npc.isMovementActive || npc.m_5448_() != null || npc.timeScheduleHidden) return false;
            if (npc.fisherTargetPos != null && npc.findAdjacentLargeWater(npc.fisherTargetPos) != null) return true;
            if (--scanCooldown > 0) return false;
            scanCooldown = 80 + npc.m_217043_().m_188503_(80);
            return npc.findFisherSpot(32);
        }

        @Override
        public boolean m_8045_() {
            return FISHER_CLASS_ID.equals(npc.npcClassId) && npc.movementStyle != 2 && !npc.isMovementActive && npc.m_5448_() == null
                    && !npc.timeScheduleHidden && npc.fisherTargetPos != null && npc.fisherWaterLookPos != null;
        }

        /**
         * The spot is re-checked on every call; losing the adjacent water clears both fields and
         * the render target, so canUse has to rescan.
         */
        @Override
        public void m_8037_() {
            if (npc.fisherTargetPos == null || npc.fisherWaterLookPos == null) return;
            BlockPos nearestWater = npc.findAdjacentLargeWater(npc.fisherTargetPos);
            if (nearestWater == null) {
                npc.fisherTargetPos = null;
                npc.fisherWaterLookPos = null;
                npc.setFishingTargetForRender(null);
                return;
            }
            npc.fisherWaterLookPos = npc.findFisherCastWater(npc.fisherTargetPos, nearestWater);
            npc.setFishingTargetForRender(npc.fisherWaterLookPos);
            // Aims at the block edge facing the water: 0.46 per block of difference, limited to
            // ±0.46. Example: water one block east puts the target at x + 0.5 + 0.46 = x + 0.96,
            // so the NPC stands right at the edge.
            double edgeX = Mth.m_14008_((nearestWater.m_123341_() - npc.fisherTargetPos.m_123341_()) * 0.46D, -0.46D, 0.46D);
            double edgeZ = Mth.m_14008_((nearestWater.m_123343_() - npc.fisherTargetPos.m_123343_()) * 0.46D, -0.46D, 0.46D);
            double tx = npc.fisherTargetPos.m_123341_() + 0.5D + edgeX;
            double ty = npc.fisherTargetPos.m_123342_();
            double tz = npc.fisherTargetPos.m_123343_() + 0.5D + edgeZ;
            double distanceSqr = npc.m_20275_(tx, ty, tz);
            // 0.09 is squared distanceSqr, so arrival is within 0.3 blocks.
            if (distanceSqr > 0.09D) {
                if (repathCooldown-- <= 0 || npc.m_21573_().m_26571_()) {
                    npc.m_21573_().m_26519_(tx, ty, tz, 0.85D);
                    repathCooldown = 20;
                }
                npc.m_21563_().m_24946_(tx, ty + 1.0D, tz);
                fishTicks = 0;
                return;
            }

            // Once in place the NPC stops and looks at the cast point. It swings on the first
            // fishing call and every 220th, and on the server shows particles every 20th and every
            // 80th call.
            npc.m_21573_().m_26573_();
            Vec3 look = Vec3.m_82512_(npc.fisherWaterLookPos);
            npc.m_21563_().m_24946_(look.f_82479_, look.f_82480_, look.f_82481_);
            fishTicks++;
            if (!npc.m_9236_().m_5776_()) {
                if (fishTicks == 1 || fishTicks % 220 == 0) {
                    npc.m_21011_(InteractionHand.MAIN_HAND, true);
                }
                if (npc.m_9236_() instanceof ServerLevel serverLevel) {
                    if (fishTicks % 20 == 0) {
                        serverLevel.m_8767_(ParticleTypes.f_123795_, look.f_82479_, look.f_82480_ + 0.05D, look.f_82481_, 1, 0.08D, 0.01D, 0.08D, 0.0D);
                    }
                    if (fishTicks % 80 == 0) {
                        serverLevel.m_8767_(ParticleTypes.f_123816_, look.f_82479_, look.f_82480_ + 0.10D, look.f_82481_, 4, 0.25D, 0.04D, 0.25D, 0.02D);
                        serverLevel.m_8767_(ParticleTypes.f_123769_, look.f_82479_, look.f_82480_ + 0.10D, look.f_82481_, 2, 0.12D, 0.02D, 0.12D, 0.01D);
                    }
                }
            }
        }
    }

    /**
     * Picks random points near the wander centre and never sets a path beyond getWanderRadius from
     * it.
     */
    public class WanderWithinRangeGoal extends Goal {
        private final SteveNPC npc;
        private int cooldown;

        public WanderWithinRangeGoal(SteveNPC npc) {
            this.npc = npc;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        /**
         * Starts only in wander mode with no route, target or hidden schedule, after a cooldown of
         * 8 plus m_188503_(18) calls, and only when navigation reports done; it continues while
         * navigation is still running.
         */
        @Override
        public boolean m_8036_() {
            if (npc.movementStyle != 1 || npc.isMovementActive || npc.m_5448_() != null || npc.timeScheduleHidden) return false;
            if (--cooldown > 0) return false;
            cooldown = 8 + npc.m_217043_().m_188503_(18);
            return npc.m_21573_().m_26571_();
        }

        @Override
        public boolean m_8045_() {
            return npc.movementStyle == 1 && !npc.isMovementActive && npc.m_5448_() == null && !npc.timeScheduleHidden
                    && !npc.m_21573_().m_26571_();
        }

        /**
         * First tries a point biased toward the centre; if there is none or it lies beyond the
         * radius, a free random point is tried. A point still outside radius squared is discarded:
         * in mode 0, with radius 5, a point 6 blocks from the centre is refused and the NPC stays
         * put until the next try.
         */
        @Override
        public void m_8056_() {
            BlockPos center = npc.getWanderCenter();
            int radius = npc.getWanderRadius();
            Vec3 target = DefaultRandomPos.m_148412_(npc, radius, 7, Vec3.m_82512_(center), Math.PI / 2D);
            if (target == null || target.m_82557_(Vec3.m_82512_(center)) > radius * radius) {
                target = DefaultRandomPos.m_148403_(npc, radius, 7);
            }
            if (target != null && target.m_82557_(Vec3.m_82512_(center)) <= radius * radius) {
                npc.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 0.8D);
            }
        }
    }
}
