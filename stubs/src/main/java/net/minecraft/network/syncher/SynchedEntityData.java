// Part of the host stand-in (Minecraft 1.20.1 with Forge): an entity's synched values, each stored under its accessor id.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private static final int MAX_ID_VALUE = 254;

    private final Entity entity;
    /**
     * This is a plain TreeMap with no lock, while the game guards its id map with a read-write
     * lock.
     */
    private final Map<Integer, DataItem<?>> itemsById = new TreeMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: the next free id for the class, after those of its superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ENTITY_ID_POOL) {
            int id;
            if (ENTITY_ID_POOL.containsKey(clazz)) {
                id = ENTITY_ID_POOL.get(clazz) + 1;
            } else {
                int base = 0;
                Class<?> c = clazz;
                while (c != Entity.class && c != null) {
                    c = c.getSuperclass();
                    if (ENTITY_ID_POOL.containsKey(c)) {
                        base = ENTITY_ID_POOL.get(c) + 1;
                        break;
                    }
                }
                id = base;
            }
            if (id > MAX_ID_VALUE) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            ENTITY_ID_POOL.put(clazz, id);
            return serializer.m_135021_(id);
        }
    }

    /** define: registers the accessor with its default value; each id once. */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        int id = accessor.m_135015_();
        if (id > MAX_ID_VALUE) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
        // The game also rejects an accessor whose serializer was never registered; this stub
        // accepts any serializer.
        if (this.itemsById.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        this.itemsById.put(id, new DataItem<>(accessor, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) this.itemsById.get(accessor.m_135015_());
        if (item == null) {
            throw new IllegalStateException("Entity data " + accessor + " was never defined for " + this.entity.getClass().getName());
        }
        return item;
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    /** set: stores a changed value, marks it dirty and tells the entity. */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        m_276349_(accessor, value, false);
    }

    /** set(accessor, value, force) */
    public <T> void m_276349_(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            this.entity.m_7350_(accessor);
            item.dirty = true;
            this.isDirty = true;
        }
    }

    /** isDirty */
    public boolean m_135352_() {
        return this.isDirty;
    }

    /** packDirty: the changed values since the last pack, or null. */
    public List<DataValue<?>> m_135378_() {
        if (!this.isDirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : this.itemsById.values()) {
            if (item.dirty) {
                item.dirty = false;
                out.add(item.value());
            }
        }
        this.isDirty = false;
        return out;
    }

    /** getNonDefaultValues: what a newly tracking client needs, or null. */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> out = null;
        for (DataItem<?> item : this.itemsById.values()) {
            if (!Objects.equals(item.value, item.initialValue)) {
                if (out == null) out = new ArrayList<>();
                out.add(item.value());
            }
        }
        return out;
    }

    /** Every defined value (copied), e.g. to set up a client twin. */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : this.itemsById.values()) out.add(item.value());
        return out;
    }

    /** assignValues: applies values that came from the other side. */
    public void m_135356_(List<DataValue<?>> values) {
        // After this loop the game also passes the whole list to the entity; this stub only makes
        // the per-accessor calls.
        for (DataValue<?> v : values) {
            DataItem<?> item = this.itemsById.get(v.id());
            if (item != null) {
                assign(item, v);
                this.entity.m_7350_(item.accessor);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void assign(DataItem<T> item, DataValue<?> v) {
        if (!Objects.equals(v.serializer(), item.accessor.m_135016_())) {
            throw new IllegalStateException("Invalid entity data item type for field " + item.accessor.m_135015_());
        }
        item.value = (T) v.value();
    }

    public static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        private final T initialValue;
        private boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        /** value: a copy to hand to the other side. */
        public DataValue<T> value() {
            EntityDataSerializer<T> s = this.accessor.m_135016_();
            return new DataValue<>(this.accessor.m_135015_(), s, s.m_7020_(this.value));
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }
}
