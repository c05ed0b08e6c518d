// Part of the host stand-in (Minecraft 1.20.1 with Forge): an entity with health, attributes, equipment, damage and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Imitates a living entity of the game: health is kept in synced data, along with attributes,
 * equipment modifiers, a hurt cooldown, an arm swing and a death countdown, but much of the game's
 * behaviour is left out.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> f_20961_ =
            SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    /** Ground friction applied to motion each tick (block friction 0.6 times air drag 0.91). */
    private static final double GROUND_FRICTION = 0.546D;
    private static final double WATER_FRICTION = 0.8D;

    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    public int f_20913_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    protected boolean f_20890_;
    protected float f_20898_;
    protected int f_20891_;
    protected Player f_20888_;
    protected int f_20889_;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Entity lastHurtMob;
    private int lastHurtMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.m_21153_(this.m_21233_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(f_20961_, 1.0F);
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    // --- health and attributes ---

    public float m_21223_() { return this.f_19804_.m_135370_(f_20961_); }

    public void m_21153_(float health) {
        this.f_19804_.m_135381_(f_20961_, Math.max(0.0F, Math.min(health, this.m_21233_())));
    }

    public float m_21233_() { return (float) this.m_21133_(Attributes.f_22276_); }

    public void m_5634_(float amount) {
        float health = this.m_21223_();
        if (health > 0.0F) this.m_21153_(health + amount);
    }

    /** The stand-in plays no sounds, so living entities have no death sound unless a subclass names one. */
    protected SoundEvent m_5592_() { return null; }

    public boolean m_21224_() { return this.m_21223_() <= 0.0F; }

    @Override
    public boolean m_6084_() { return !this.m_213877_() && this.m_21223_() > 0.0F; }

    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }
    public double m_21172_(Attribute attribute) { return attributes.m_22185_(attribute); }
    public int m_21230_() { return (int) Math.floor(this.m_21133_(Attributes.f_22284_)); }

    // --- equipment ---

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public ItemStack m_21120_(InteractionHand hand) {
        return this.m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() { return this.m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return this.m_6844_(EquipmentSlot.OFFHAND); }
    public boolean m_21055_(Item item) { return this.m_21205_().m_150930_(item) || this.m_21206_().m_150930_(item); }
    public boolean m_21033_(EquipmentSlot slot) { return !this.m_6844_(slot).m_41619_(); }

    /** Moves the attribute modifiers of changed equipment (armour, weapons) onto this entity's attributes. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = this.m_6844_(slot);
            boolean same = before.m_41619_() ? now.m_41619_()
                    : ItemStack.m_150942_(before, now) && before.m_41613_() == now.m_41613_();
            if (same) continue;
            if (!before.m_41619_()) {
                Multimap<Attribute, AttributeModifier> old = before.m_41638_(slot);
                for (Map.Entry<Attribute, AttributeModifier> e : old.entries()) {
                    AttributeInstance instance = this.m_21051_(e.getKey());
                    if (instance != null) instance.m_22120_(e.getValue().m_22209_());
                }
            }
            if (!now.m_41619_()) {
                Multimap<Attribute, AttributeModifier> added = now.m_41638_(slot);
                for (Map.Entry<Attribute, AttributeModifier> e : added.entries()) {
                    AttributeInstance instance = this.m_21051_(e.getKey());
                    UUID id = e.getValue().m_22209_();
                    if (instance != null && instance.m_22111_(id) == null) instance.m_22118_(e.getValue());
                }
            }
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    // --- arm swing ---

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // The swing threshold is fixed at 3 ticks here and no swing is sent to other players, so
        // the second argument is ignored. In the game, the threshold is half the swing duration
        // and the server broadcasts an animation packet whose recipients depend on that argument.
        if (!this.f_20911_ || this.f_20913_ >= 3 || this.f_20913_ < 0) {
            this.f_20913_ = -1;
            this.f_20911_ = true;
            this.f_20912_ = hand;
        }
    }

    public void m_6674_(InteractionHand hand) { this.m_21011_(hand, false); }

    protected void m_21203_() {
        if (this.f_20911_) {
            this.f_20913_++;
            // The swing always lasts 6 ticks here, while the game derives its length from effects
            // such as haste and mining fatigue.
            if (this.f_20913_ >= 6) {
                this.f_20913_ = 0;
                this.f_20911_ = false;
            }
        } else {
            this.f_20913_ = 0;
        }
    }

    // --- rotation ---

    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    // --- combat memory ---

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void m_6703_(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }

    public Entity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }

    public void m_21335_(Entity target) {
        this.lastHurtMob = target;
        this.lastHurtMobTimestamp = this.f_19797_;
    }

    public boolean m_142066_() { return !this.m_20147_() && this.m_6084_() && !this.m_5833_(); }

    public boolean m_6779_(LivingEntity target) { return target.m_142066_(); }

    // --- damage and death ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hurting here covers only the cooldown, the attacker memory and death. Unlike the game,
        // this stub posts no LivingAttackEvent and applies no shield blocking or knockback.
        if (this.m_6673_(source)) return false;
        if (this.m_9236_().m_5776_()) return false;
        if (this.m_21224_()) return false;
        this.f_20891_ = 0;
        if (this.f_19802_ > 10) {
            if (amount <= this.f_20898_) return false;
            this.m_6475_(source, amount - this.f_20898_);
            this.f_20898_ = amount;
        } else {
            this.f_20898_ = amount;
            this.f_19802_ = 20;
            this.m_6475_(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = this.f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) this.m_6703_(living);
        if (attacker instanceof Player player) {
            this.f_20888_ = player;
            this.f_20889_ = 100;
        }
        if (this.m_21224_()) this.m_6667_(source);
        return true;
    }

    /** Applies damage after Forge's LivingHurtEvent (which may cancel or change it) and armour. */
    protected void m_6475_(DamageSource source, float amount) {
        if (this.m_6673_(source)) return;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount <= 0.0F) return;
        // Only armour reduces the damage here. The game also applies resistance and protection
        // enchantments, uses up absorption and posts LivingDamageEvent before lowering health.
        if (!source.bypassesArmor()) {
            amount = CombatRules.m_19272_(amount, (float) this.m_21230_(), (float) this.m_21133_(Attributes.f_22285_));
        }
        if (amount != 0.0F) this.m_21153_(this.m_21223_() - amount);
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (this.m_213877_() || this.f_20890_) return;
        // Death here only sets the dead flag and the dying pose, while the game also drops loot
        // and credits the killer.
        this.f_20890_ = true;
        this.m_20124_(Pose.DYING);
    }

    /** Counts the death animation and removes the entity after 20 ticks (server side). */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    // --- ticking ---

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) this.detectEquipmentUpdates();
        this.m_8107_();
        this.f_20883_ = this.m_146908_();
    }

    @Override
    public void m_6075_() {
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        super.m_6075_();
        if (this.f_20916_ > 0) this.f_20916_--;
        if (this.f_19802_ > 0) this.f_19802_--;
        if (this.m_21224_()) this.m_6153_();
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.m_6084_() || this.f_19797_ - this.lastHurtByMobTimestamp > 100)) {
            this.m_6703_(null);
        }
        if (this.f_20889_ > 0) {
            this.f_20889_--;
        } else {
            this.f_20888_ = null;
        }
    }

    /** Server-side AI decides (serverAiStep), then the motion is applied (travel) and neighbours pushed. */
    public void m_8107_() {
        this.m_21203_();
        if (this.m_21515_()) {
            if (!this.m_21224_()) this.m_6140_();
            this.m_7023_(this.m_20184_());
            this.m_6138_();
        }
    }

    public boolean m_21515_() { return !this.m_9236_().m_5776_(); }

    protected void m_6140_() { }

    /** Moves by the current motion (no gravity or block collisions in the stand-in), then applies friction. */
    public void m_7023_(Vec3 motion) {
        if (motion.f_82479_ != 0.0D || motion.f_82480_ != 0.0D || motion.f_82481_ != 0.0D) {
            this.m_6478_(MoverType.SELF, motion);
        }
        double friction = this.m_20069_() ? WATER_FRICTION : GROUND_FRICTION;
        this.m_20334_(damp(motion.f_82479_ * friction), damp(motion.f_82480_ * friction), damp(motion.f_82481_ * friction));
    }

    private static double damp(double value) { return Math.abs(value) < 0.003D ? 0.0D : value; }

    protected void m_6138_() {
        for (Entity other : this.nearbyEntities(Entity.class, this.m_20191_())) {
            if (other.m_6094_() && !other.m_5833_()) this.m_7324_(other);
        }
    }

    protected void m_7324_(Entity other) { other.m_7334_(this); }

    @Override
    public boolean m_6094_() { return this.m_6084_() && !this.m_5833_(); }

    @Override
    public boolean m_6087_() { return !this.m_213877_(); }

    // --- save / load ---

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only these four keys are written, far fewer than the game saves, which include
        // absorption and active effects.
        tag.m_128350_("Health", this.m_21223_());
        tag.m_128405_("HurtTime", this.f_20916_);
        tag.m_128405_("DeathTime", this.f_20919_);
        tag.m_128365_("Attributes", this.attributes.m_22180_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Attributes", 9)) this.attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128425_("Health", 5)) this.m_21153_(tag.m_128457_("Health"));
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.f_20919_ = tag.m_128451_("DeathTime");
    }
}
