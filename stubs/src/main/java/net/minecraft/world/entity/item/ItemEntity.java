// Part of the host stand-in (Minecraft 1.20.1 with Forge): a dropped item stack lying in the world; players pick it up by touching it.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int DEFAULT_PICKUP_DELAY = 10;

    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.m_146922_(this.f_19796_.m_188501_() * 360.0F);
        this.item = stack;
    }

    @Override
    protected void m_8097_() { }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { this.item = stack; }
    public void m_32010_(int delay) { this.pickupDelay = delay; }
    public void m_32060_() { this.pickupDelay = DEFAULT_PICKUP_DELAY; }
    public boolean m_32063_() { return pickupDelay > 0; }
    public void m_32052_(UUID thrower) { this.thrower = thrower; }
    public int m_32059_() { return age; }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            this.m_146870_();
            return;
        }
        super.m_8119_();
        // In Minecraft a pickup delay of 32767 never counts down, while here any positive delay
        // counts down.
        if (pickupDelay > 0) pickupDelay--;
        age++;
        if (!this.m_9236_().m_5776_() && age >= LIFETIME) this.m_146870_();
    }

    /** Server side: once the pickup delay has passed, moves as much of the stack as fits into the player's inventory. */
    @Override
    public void m_6123_(Player player) {
        if (this.m_9236_().m_5776_() || pickupDelay > 0 || item.m_41619_()) return;
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Minecraft stores Age and PickupDelay as short tags and also saves the item's health,
        // while this stub writes int tags.
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        this.pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128403_("Thrower")) this.thrower = tag.m_128342_("Thrower");
        this.item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) this.m_146870_();
    }
}
