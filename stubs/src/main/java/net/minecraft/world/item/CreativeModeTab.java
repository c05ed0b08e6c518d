// Part of the host stand-in (Minecraft 1.20.1 with Forge): a creative inventory tab with a title, an icon and its listed items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();
    private ItemStack iconItemStack;

    /**
     * Takes no row, column or tab type, unlike the game's tab.
     */
    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** getDisplayName */
    public Component m_40786_() {
        return this.displayName;
    }

    /** getIconItem */
    public ItemStack m_40787_() {
        if (this.iconItemStack == null) this.iconItemStack = this.iconGenerator.get();
        return this.iconItemStack;
    }

    /** buildContents: asks the generator for the tab's items. */
    public void m_269498_(ItemDisplayParameters parameters) {
        this.displayItems.clear();
        // Each stack goes straight into the list with no checks, unlike the game, which throws
        // when a stack's count is not exactly 1 or the same stack is added twice.
        this.displayItemsGenerator.m_257865_(parameters, this.displayItems::add);
    }

    /** getDisplayItems */
    public List<ItemStack> m_260957_() {
        return Collections.unmodifiableList(this.displayItems);
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        /** title */
        public Builder m_257941_(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this.displayName, this.iconGenerator, this.displayItemsGenerator);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        /** accept */
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    /** What the tab is built for (whether the player has operator permissions). */
    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface Output {
        /** accept(ItemStack) */
        void m_246342_(ItemStack stack);

        /** accept(ItemLike) */
        default void m_246326_(ItemLike item) {
            this.m_246342_(new ItemStack(item));
        }
    }
}
