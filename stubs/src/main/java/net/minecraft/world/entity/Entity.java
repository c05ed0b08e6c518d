// Part of the host stand-in (Minecraft 1.20.1 with Forge): base of every entity (id, UUID, level, position, rotation, box, synched data, flags, NBT).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's state in plain fields and synched data; unlike the game's Entity, it has no
 * block collision, riding, portals or fluid pushing, and it uses its own NBT keys.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /**
     * One factory serves all entities, while the game takes damage sources from the entity's
     * level.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    protected static final int FLAG_ONFIRE = 0;
    protected static final int FLAG_SHIFT_KEY_DOWN = 1;
    protected static final int FLAG_SPRINTING = 3;
    protected static final int FLAG_SWIMMING = 4;
    protected static final int FLAG_INVISIBLE = 5;
    protected static final int FLAG_GLOWING = 6;
    protected static final EntityDataAccessor<Byte> f_19805_ =
            SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Optional<Component>> f_19833_ =
            SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135032_);
    private static final EntityDataAccessor<Boolean> f_19834_ =
            SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> f_19836_ =
            SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    protected static final EntityDataAccessor<Pose> f_19806_ =
            SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135043_);

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private EntityDimensions dimensions;
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private BlockPos blockPosition = new BlockPos(0, 0, 0);
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private AABB bb;
    private float yRot;
    private float xRot;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19850_ = true;
    public int f_19797_;
    public int f_19802_;
    protected boolean f_19798_;
    private boolean onGround;
    private int remainingFireTicks;
    private boolean invulnerable;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(f_19805_, (byte) 0);
        this.f_19804_.m_135372_(f_19833_, Optional.empty());
        this.f_19804_.m_135372_(f_19834_, false);
        this.f_19804_.m_135372_(f_19836_, false);
        this.f_19804_.m_135372_(f_19806_, Pose.STANDING);
        this.m_8097_();
        this.m_6034_(0.0D, 0.0D, 0.0D);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /** Called by SynchedEntityData whenever a value changes (also on the client twin). */
    public void m_7350_(EntityDataAccessor<?> accessor) { }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void m_284535_(Level level) { this.level = level; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }

    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    public String m_20149_() { return f_19820_.toString(); }

    // --- ticking ---

    public void m_8119_() {
        this.m_6075_();
    }

    /**
     * Old position and tick count advance here, but in the game the level sets them before tick,
     * and the game's baseTick also deals fire damage every 20 ticks.
     */
    public void m_6075_() {
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        // Checks only the fluid at the block position, while the game tests the bounding box.
        this.f_19798_ = this.level != null && this.level.m_6425_(this.blockPosition).m_205070_(FluidTags.f_13131_);
        if (this.f_19798_) this.remainingFireTicks = 0;
        if (this.remainingFireTicks > 0) this.remainingFireTicks--;
        this.m_20115_(FLAG_ONFIRE, this.remainingFireTicks > 0);
        this.f_19797_++;
    }

    // --- position, movement, rotation ---

    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return blockPosition; }
    public double m_20188_() { return position.f_82480_ + this.m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    public Vec3 m_20318_(float partialTicks) {
        double x = f_19854_ + (m_20185_() - f_19854_) * partialTicks;
        double y = f_19855_ + (m_20186_() - f_19855_) * partialTicks;
        double z = f_19856_ + (m_20189_() - f_19856_) * partialTicks;
        return new Vec3(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.m_274561_(x, y, z);
        this.bb = this.dimensions.m_20393_(x, y, z);
    }

    public void m_146884_(Vec3 pos) { this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    public void m_6021_(double x, double y, double z) {
        this.m_7678_(x, y, z, this.yRot, this.xRot);
    }

    /**
     * Does no block collision and no onGround update, unlike the game's move.
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        this.m_6034_(m_20185_() + delta.f_82479_, m_20186_() + delta.f_82480_, m_20189_() + delta.f_82481_);
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    /**
     * Clamped to -90..90 here, while the game's setter keeps any finite value unclamped and
     * discards non-finite ones.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float yHeadRot) { }

    public Vec3 m_20154_() {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    // --- size ---

    public AABB m_20191_() { return bb; }
    public void m_20011_(AABB bb) { this.bb = bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    /**
     * Always 0.85 of the height, while in the game subclasses can set their own eye height.
     */
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }

    // --- distances ---

    public float m_20270_(Entity other) { return (float) Math.sqrt(this.m_20280_(other)); }
    public double m_20280_(Entity other) { return this.m_20238_(other.m_20182_()); }
    public double m_20238_(Vec3 pos) { return this.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- removal ---

    public void m_142687_(RemovalReason reason) { this.m_142467_(reason); }
    public void m_146870_() { this.m_142687_(RemovalReason.DISCARDED); }
    public void m_142467_(RemovalReason reason) {
        if (this.removalReason != null) return;
        this.removalReason = reason;
        if (this.level != null) this.level.entityRemoved(this);
    }
    public void m_146912_() { this.removalReason = null; }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public boolean m_6084_() { return !this.m_213877_(); }

    // --- shared flags ---

    protected boolean m_20291_(int flag) { return (f_19804_.m_135370_(f_19805_) & (1 << flag)) != 0; }

    protected void m_20115_(int flag, boolean value) {
        byte flags = f_19804_.m_135370_(f_19805_);
        byte updated = (byte) (value ? flags | (1 << flag) : flags & ~(1 << flag));
        if (updated != flags) f_19804_.m_135381_(f_19805_, updated);
    }

    public boolean m_20145_() { return m_20291_(FLAG_INVISIBLE); }
    public void m_6842_(boolean invisible) { m_20115_(FLAG_INVISIBLE, invisible); }
    public boolean m_6144_() { return m_20291_(FLAG_SHIFT_KEY_DOWN); }
    public void m_20260_(boolean down) { m_20115_(FLAG_SHIFT_KEY_DOWN, down); }
    public boolean m_20142_() { return m_20291_(FLAG_SPRINTING); }
    public void m_6858_(boolean sprinting) { m_20115_(FLAG_SPRINTING, sprinting); }
    public boolean m_6069_() { return m_20291_(FLAG_SWIMMING); }
    public void m_20282_(boolean swimming) { m_20115_(FLAG_SWIMMING, swimming); }

    public Pose m_20089_() { return f_19804_.m_135370_(f_19806_); }
    public void m_20124_(Pose pose) { f_19804_.m_135381_(f_19806_, pose); }
    public boolean m_20068_() { return f_19804_.m_135370_(f_19836_); }
    public void m_20242_(boolean noGravity) { f_19804_.m_135381_(f_19836_, noGravity); }

    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    /**
     * The game also lets a creative player's damage through and shields fire-immune entities from
     * fire damage.
     */
    public boolean m_6673_(DamageSource source) {
        return this.m_213877_() || this.invulnerable && !source.bypassesInvulnerability();
    }

    // --- fire and water ---

    public void m_20254_(int seconds) { this.remainingFireTicks = Math.max(this.remainingFireTicks, seconds * 20); }
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }
    public void m_20095_() { this.remainingFireTicks = 0; this.m_20115_(FLAG_ONFIRE, false); }
    /**
     * The game reads the flag only on the client and never reports a fire-immune entity as
     * burning.
     */
    public boolean m_6060_() { return remainingFireTicks > 0 || m_20291_(FLAG_ONFIRE); }
    public boolean m_20069_() { return f_19798_; }
    public boolean m_20072_() { return f_19798_; }
    public boolean m_6063_() { return true; }

    // --- names ---

    public void m_6593_(Component name) { f_19804_.m_135381_(f_19833_, Optional.ofNullable(name)); }
    public Component m_7770_() { return f_19804_.m_135370_(f_19833_).orElse(null); }
    public boolean m_8077_() { return f_19804_.m_135370_(f_19833_).isPresent(); }
    public void m_20340_(boolean visible) { f_19804_.m_135381_(f_19834_, visible); }
    public boolean m_20151_() { return f_19804_.m_135370_(f_19834_); }
    public boolean m_6052_() { return this.m_20151_() && this.m_8077_(); }

    public Component m_7755_() {
        Component custom = this.m_7770_();
        return custom != null ? custom : Component.m_237115_(type.m_20675_());
    }

    /**
     * Gives the plain name, while the game adds team formatting, a hover event and insertion text.
     */
    public Component m_5446_() { return this.m_7755_(); }

    public void m_213846_(Component message) { }

    public boolean m_20310_(int level) { return false; }

    public boolean m_5833_() { return false; }

    // --- collisions and interaction ---

    public boolean m_5829_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_(); }
    public boolean m_6094_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_7313_(Entity attacker) { return false; }
    public void m_6123_(Player player) { }

    /**
     * Any non-empty collision shape counts as a full block, while the game intersects the exact
     * shape.
     */
    public boolean m_20039_(BlockPos pos, BlockState state) {
        if (state.m_60812_(this.level, pos).m_83281_()) return false;
        return new AABB(pos).m_82381_(this.bb);
    }

    public void m_7334_(Entity other) {
        if (this.f_19794_ || other.f_19794_) return;
        double dx = other.m_20185_() - this.m_20185_();
        double dz = other.m_20189_() - this.m_20189_();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01D) return;
        double dist = Math.sqrt(max);
        dx /= dist;
        dz /= dist;
        double scale = Math.min(1.0D, 1.0D / dist) * 0.05D;
        dx *= scale;
        dz *= scale;
        if (this.m_6094_()) this.m_5997_(-dx, 0.0D, -dz);
        if (other.m_6094_()) other.m_5997_(dx, 0.0D, dz);
    }

    public void m_5997_(double x, double y, double z) {
        this.deltaMovement = new Vec3(deltaMovement.f_82479_ + x, deltaMovement.f_82480_ + y, deltaMovement.f_82481_ + z);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // --- drops and sounds ---

    public ItemEntity m_19983_(ItemStack stack) { return this.m_5552_(stack, 0.0F); }

    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || this.level.m_5776_()) return null;
        ItemEntity item = new ItemEntity(this.level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        item.m_32060_();
        this.level.m_7967_(item);
        return item;
    }

    /**
     * Does nothing, while the game plays the sound unless the entity is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) { }

    // --- save / load ---

    public boolean m_20223_(CompoundTag tag) {
        if (this.removalReason != null && !this.removalReason.m_146966_()) return false;
        ResourceLocation key = EntityType.m_20613_(type);
        if (key == null) return false;
        tag.m_128359_("id", key.toString());
        this.m_20240_(tag);
        return true;
    }

    /**
     * The game saves "Pos", "Motion" and "Rotation" lists, a short "Fire" and a JSON "CustomName"
     * instead of these keys.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", m_20185_());
        tag.m_128347_("PosY", m_20186_());
        tag.m_128347_("PosZ", m_20189_());
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", f_19820_);
        Component custom = this.m_7770_();
        if (custom != null) tag.m_128359_("CustomName", custom.getString());
        if (this.m_20151_()) tag.m_128379_("CustomNameVisible", true);
        if (this.m_20068_()) tag.m_128379_("NoGravity", true);
        if (this.m_20145_()) tag.m_128379_("Invisible", true);
        this.m_7380_(tag);
        return tag;
    }

    /**
     * The custom name is read as plain text, while the game parses it as JSON.
     */
    public void m_20258_(CompoundTag tag) {
        double x = tag.m_128459_("PosX");
        double y = tag.m_128459_("PosY");
        double z = tag.m_128459_("PosZ");
        this.m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        this.m_7678_(x, y, z, tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) this.f_19820_ = tag.m_128342_("UUID");
        if (tag.m_128425_("CustomName", 8)) this.m_6593_(Component.m_237113_(tag.m_128461_("CustomName")));
        this.m_20340_(tag.m_128471_("CustomNameVisible"));
        this.m_20242_(tag.m_128471_("NoGravity"));
        this.m_6842_(tag.m_128471_("Invisible"));
        this.m_7378_(tag);
    }

    /** Entities of the given class whose boxes meet the given box, this one excluded. */
    protected <T extends Entity> List<T> nearbyEntities(Class<T> cls, AABB box) {
        List<T> found = new ArrayList<>(this.level.m_45976_(cls, box));
        found.removeIf(e -> e == this);
        return found;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Entity entity && entity.id == this.id;
    }

    @Override
    public int hashCode() { return id; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + m_20185_() + ", y=" + m_20186_() + ", z=" + m_20189_() + "]";
    }
}
