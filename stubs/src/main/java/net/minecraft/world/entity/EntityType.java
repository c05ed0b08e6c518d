// Part of the host stand-in (Minecraft 1.20.1 with Forge): a kind of entity: its factory, category and size; creates and spawns entities.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> f_20461_ =
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    public static final EntityType<Player> f_20532_ =
            Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");

    /** The vanilla types the stand-in has, by path of their "minecraft:" id, for the runtime to register. */
    public static Map<String, EntityType<?>> vanillaTypes() {
        return Map.of("item", f_20461_, "player", f_20532_);
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String builtId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String builtId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.builtId = builtId;
    }

    /** Registry id once registered; vanilla types that are not in the registry keep "minecraft:<built id>". */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        // Minecraft's entity-type registry is defaulted, so there the lookup never gives null and
        // an unregistered type gets the registry's default key; this stub can return null.
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
        if (key == null && type.builtId != null && !type.builtId.contains(":")) {
            key = new ResourceLocation("minecraft", type.builtId);
        }
        return key;
    }

    /** Creates the entity saved in the tag (its "id" names the type) and loads it. */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        // An id that does not parse gives an empty result here, whereas Minecraft builds the id
        // with the ResourceLocation constructor, which throws on an invalid id.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        if (id == null) return Optional.empty();
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(id);
        if (type == null) return Optional.empty();
        Entity entity = type.m_20615_(level);
        if (entity == null) return Optional.empty();
        entity.m_20258_(tag);
        return Optional.of(entity);
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** Creates the entity at the block (feet at its bottom centre), facing a random way, and adds it to the level. */
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        // Unlike Minecraft, the stub ignores the reason and skips the mob's spawn finalization, so
        // nothing that step would set is applied.
        T entity = this.m_20615_(level);
        if (entity == null) return null;
        float yRot = entity.m_217043_().m_188501_() * 360.0F;
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
        if (entity instanceof Mob mob) {
            mob.m_5616_(yRot);
            mob.f_20883_ = yRot;
        }
        level.m_7967_(entity);
        return entity;
    }

    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }

    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        return "entity." + (key == null ? builtId : key.toString().replace(':', '.'));
    }

    public Component m_20676_() { return Component.m_237115_(this.m_20675_()); }

    @Override
    public String toString() { return "EntityType[" + m_20675_() + "]"; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, id);
        }
    }
}
