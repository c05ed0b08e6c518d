// Part of the host stand-in (Minecraft 1.20.1 with Forge): the game's built-in registries, as views of the Forge registries (one truth).
package net.minecraft.core.registries;

import java.util.Iterator;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class BuiltInRegistries {
    /** BLOCK; unknown ids and values answer minecraft:air. */
    public static final Registry<Block> f_256975_ = new View<>(Registries.f_256747_, ForgeRegistries.BLOCKS, "air");
    /** ITEM; unknown ids and values answer minecraft:air. */
    public static final Registry<Item> f_257033_ = new View<>(Registries.f_256913_, ForgeRegistries.ITEMS, "air");
    /** ENTITY_TYPE; unknown ids answer null (the game's default, the pig, does not exist here). */
    public static final Registry<EntityType<?>> f_256780_ = new View<>(Registries.f_256939_, ForgeRegistries.ENTITY_TYPES, null);

    private BuiltInRegistries() {
    }

    private static final class View<T> implements Registry<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final IForgeRegistry<T> store;
        private final ResourceLocation defaultKey;

        View(ResourceKey<? extends Registry<T>> key, IForgeRegistry<T> store, String defaultKey) {
            this.key = key;
            this.store = store;
            this.defaultKey = defaultKey == null ? null : new ResourceLocation(defaultKey);
        }

        @Override
        public ResourceKey<? extends Registry<T>> m_123023_() {
            return this.key;
        }

        @Override
        public ResourceLocation m_7981_(T value) {
            ResourceLocation id = this.store.getKey(value);
            // For ENTITY_TYPE an unregistered value gets null here, where the game answers the
            // pig's id.
            return id == null ? this.defaultKey : id;
        }

        @Override
        public T m_7745_(ResourceLocation id) {
            T value = id == null ? null : this.store.getValue(id);
            return value == null && this.defaultKey != null ? this.store.getValue(this.defaultKey) : value;
        }

        @Override
        public boolean m_7804_(ResourceLocation id) {
            return this.store.containsKey(id);
        }

        @Override
        public Iterator<T> iterator() {
            return this.store.getValues().iterator();
        }

        @Override
        public String toString() {
            return "Registry[" + this.key.m_135782_() + "]";
        }
    }
}
