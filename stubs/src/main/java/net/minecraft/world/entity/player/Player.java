// Part of the host stand-in (Minecraft 1.20.1 with Forge): a player (base of ServerPlayer and LocalPlayer): profile, inventory, open menu, messages, interaction and attack.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final GameProfile gameProfile;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Message> receivedMessages = new ArrayList<>();
    // One counter for all players of both sides, so a player's server and client messages can be put in order.
    private static long messageCount;

    /** A message shown to this player: in the chat, or on the action bar; seq orders messages across sides. */
    public record Message(long seq, Component text, boolean actionBar) { }

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        // Without a profile id the entity keeps its own UUID; Minecraft derives an offline UUID
        // from the name.
        if (profile.getId() != null) this.m_20084_(profile.getId());
        this.gameProfile = profile;
        this.f_36095_ = new InventoryMenu(this.inventory, !level.m_5776_(), this);
        this.f_36096_ = this.f_36095_;
        this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1, pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22266_(Attributes.f_22283_)
                .m_22266_(Attributes.f_22286_);
    }

    public abstract boolean m_7500_();

    @Override
    public abstract boolean m_5833_();

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public ItemCooldowns m_36335_() { return cooldowns; }

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    @Override
    public Component m_5446_() { return this.m_7755_(); }

    @Override
    public boolean m_142066_() { return !this.m_7500_() && super.m_142066_(); }

    // --- messages ---

    /** Overlay (action bar) or chat message shown to this player; the stand-in keeps them in order. */
    public void m_5661_(Component message, boolean actionBar) { receivedMessages.add(new Message(++messageCount, message, actionBar)); }

    @Override
    public void m_213846_(Component message) { receivedMessages.add(new Message(++messageCount, message, false)); }

    public List<Message> getReceivedMessages() { return Collections.unmodifiableList(receivedMessages); }

    // --- menus ---

    public void m_6915_() { this.f_36096_ = this.f_36095_; }

    // --- equipment ---

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        return this.m_7197_(stack, false, includeThrowerName);
    }

    /** Throws the stack from the player's eyes into the world (added on the server side). */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // dropAround is ignored and no velocity is set; Minecraft scatters death drops and throws
        // others forward.
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3D, this.m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrowerName) item.m_32052_(this.m_20148_());
        if (!this.m_9236_().m_5776_()) this.m_9236_().m_7967_(item);
        return item;
    }

    // --- interaction and attack ---

    /** Right-click on an entity: the entity's own interaction first, then the held item's interaction with a living entity. */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        if (this.m_5833_()) return InteractionResult.PASS;
        ItemStack stack = this.m_21120_(hand);
        InteractionResult result = entity.m_6096_(this, hand);
        if (consumes(result)) return result;
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            InteractionResult itemResult = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (consumes(itemResult)) {
                if (stack.m_41619_() && !this.m_7500_()) this.m_21008_(hand, ItemStack.f_41583_);
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    private static boolean consumes(InteractionResult result) {
        // Minecraft also counts CONSUME_PARTIAL as consumed; here it is treated like PASS.
        return result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME;
    }

    /** Left-click on an entity (both sides; only the server's hurts): hurts it by the player's attack damage (equipment modifiers included). */
    public void m_5706_(Entity target) {
        // Forge: the held item may take the click itself; true stops the attack.
        ItemStack held = this.m_21205_();
        if (!held.m_41619_() && held.m_41720_().onLeftClickEntity(held, this, target)) return;
        if (!target.m_6097_() || target.m_7313_(this)) return;
        // Unlike Minecraft: no attack-strength scaling, crits, sweep, knockback, enchantment bonus
        // or Forge attack event.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        if (damage <= 0.0F) return;
        if (target.m_6469_(this.m_269291_().m_269075_(this), damage)) this.m_21335_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_7500_() && !source.bypassesInvulnerability()) return false;
        // Mob damage is not scaled by difficulty here, unlike Minecraft.
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Drops even with keepInventory on, unlike Minecraft.
        if (!this.m_9236_().m_5776_() && this.f_20890_) inventory.m_36071_();
    }

    // --- ticking ---

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        if (!this.m_9236_().m_5776_() && this.f_36096_ != this.f_36095_ && !this.f_36096_.m_6875_(this)) {
            this.m_6915_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** After the living step, touches the entities next to the player (item pickup, the mod's playerTouch). */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_21223_() > 0.0F && !this.m_5833_()) {
            for (Entity entity : this.nearbyEntities(Entity.class, this.m_20191_().m_82377_(1.0D, 0.5D, 1.0D))) {
                if (!entity.m_213877_()) entity.m_6123_(this);
            }
        }
    }

    // --- save / load ---

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }
}
