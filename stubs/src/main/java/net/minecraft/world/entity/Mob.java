// Part of the host stand-in (Minecraft 1.20.1 with Forge): a living entity with AI: goal selectors, navigation, look control, target, hand and armour slots.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> f_21340_ =
            SynchedEntityData.m_135353_(Mob.class, EntityDataSerializers.f_135027_);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;
    /** Beyond this distance from every player a mob that may despawn is removed. */
    private static final double DESPAWN_DISTANCE = 128.0D;

    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected LookControl f_21365_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    private final NonNullList<ItemStack> handItems = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.m_122780_(4, ItemStack.f_41583_);
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21365_ = new LookControl(this);
        this.f_21344_ = this.m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.m_5776_()) {
            this.m_8099_();
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(f_21340_, (byte) 0);
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() { }

    protected PathNavigation m_6037_(Level level) { return new PathNavigation(this, level); }

    public LookControl m_21563_() { return f_21365_; }
    public PathNavigation m_21573_() { return f_21344_; }
    public Sensing m_21574_() { return sensing; }

    // --- AI ---

    @Override
    public boolean m_21515_() { return super.m_21515_() && !this.m_21525_(); }

    /** One AI step: sensing, target goals, goals, navigation, look control. */
    @Override
    protected void m_6140_() {
        this.f_20891_++;
        this.sensing.m_26789_();
        // Both selectors run a full tick on every step here; Minecraft does so only on alternate
        // ticks and otherwise ticks just the running goals, and it also ticks move and jump
        // controls.
        this.f_21346_.m_25373_();
        this.f_21345_.m_25373_();
        this.f_21344_.m_7638_();
        this.m_8024_();
        this.f_21365_.m_8128_();
    }

    protected void m_8024_() { }

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }

    public boolean m_7327_(Entity target) {
        // Only the attack-damage attribute is applied here; Minecraft also adds enchantment
        // damage, knockback and fire aspect.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hurt) this.m_21335_(target);
        return hurt;
    }

    // --- flags ---

    private boolean mobFlag(int mask) { return (this.f_19804_.m_135370_(f_21340_) & mask) != 0; }

    private void setMobFlag(int mask, boolean value) {
        byte flags = this.f_19804_.m_135370_(f_21340_);
        this.f_19804_.m_135381_(f_21340_, (byte) (value ? flags | mask : flags & ~mask));
    }

    public void m_21557_(boolean noAi) { setMobFlag(MOB_FLAG_NO_AI, noAi); }
    public boolean m_21525_() { return mobFlag(MOB_FLAG_NO_AI); }
    public void m_21559_(boolean leftHanded) { setMobFlag(MOB_FLAG_LEFTHANDED, leftHanded); }
    public boolean m_21526_() { return mobFlag(MOB_FLAG_LEFTHANDED); }
    public void m_21561_(boolean aggressive) { setMobFlag(MOB_FLAG_AGGRESSIVE, aggressive); }
    public boolean m_5912_() { return mobFlag(MOB_FLAG_AGGRESSIVE); }

    // --- persistence and despawning ---

    public void m_21530_() { this.persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }
    /**
     * Always false in this stub; in Minecraft a mob that is a passenger requires custom
     * persistence, so riding mobs are not despawned there.
     */
    public boolean m_8023_() { return false; }
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }

    /** Called by the level each tick: a mob that may despawn and is far from every player is discarded. */
    public void m_6043_() {
        if (this.persistenceRequired || this.m_8023_()) {
            this.f_20891_ = 0;
            return;
        }
        // The stub removes a mob only past a fixed 128 blocks; Minecraft takes that distance from
        // the mob category, discards mobs that despawn on peaceful difficulty, and may randomly
        // remove idle mobs beyond the category's no-despawn distance.
        Player nearest = this.m_9236_().m_45930_(this, -1.0D);
        if (nearest != null) {
            double distance = nearest.m_20280_(this);
            if (distance > DESPAWN_DISTANCE * DESPAWN_DISTANCE && this.m_6785_(distance)) this.m_146870_();
        }
    }

    public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }
    public float m_21439_(BlockPathTypes type) { return pathfindingMalus.getOrDefault(type, type.m_77124_()); }

    // --- interaction ---

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!this.m_6084_()) return InteractionResult.PASS;
        // The leash and name-tag handling that Minecraft does before this step is absent in the
        // stub.
        return this.m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // --- equipment ---

    public static EquipmentSlot m_147233_(ItemStack stack) {
        if (stack.m_41720_() instanceof Equipable equipable) return equipable.m_40402_();
        return EquipmentSlot.MAINHAND;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems.get(slot.m_20749_()) : armorItems.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) {
            handItems.set(slot.m_20749_(), stack);
        } else {
            armorItems.set(slot.m_20749_(), stack);
        }
    }

    // --- save / load ---

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", this.persistenceRequired);
        tag.m_128365_("HandItems", saveItems(handItems));
        tag.m_128365_("ArmorItems", saveItems(armorItems));
        tag.m_128379_("NoAI", this.m_21525_());
        tag.m_128379_("LeftHanded", this.m_21526_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        loadItems(tag.m_128437_("HandItems", 10), handItems);
        loadItems(tag.m_128437_("ArmorItems", 10), armorItems);
        this.m_21557_(tag.m_128471_("NoAI"));
        this.m_21559_(tag.m_128471_("LeftHanded"));
    }

    private static ListTag saveItems(NonNullList<ItemStack> items) {
        ListTag list = new ListTag();
        for (ItemStack stack : items) list.add(stack.m_41739_(new CompoundTag()));
        return list;
    }

    private static void loadItems(ListTag list, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size() && i < list.size(); i++) {
            items.set(i, ItemStack.m_41712_(list.m_128728_(i)));
        }
    }
}
