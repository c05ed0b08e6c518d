// Part of the host stand-in (Minecraft 1.20.1 with Forge): a block state property whose values are enum constants.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.google.common.collect.ImmutableList;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final ImmutableList<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        this.values = ImmutableList.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants()));
    }

    @Override
    public Collection<T> m_6908_() {
        return values;
    }

    @Override
    public String m_6940_(T value) {
        // Lower-cases the constant's name, where vanilla uses the value's serialized name.
        return value.name().toLowerCase(Locale.ROOT);
    }
}
