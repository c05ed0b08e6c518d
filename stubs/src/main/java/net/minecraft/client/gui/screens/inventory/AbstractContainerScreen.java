// Part of the host stand-in (Minecraft 1.20.1 with Forge): a screen over a container menu, with its slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected Slot f_97734_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public T m_6262_() { return f_97732_; }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Background, widgets, then each active slot's item (count drawn) and the labels; finds the hovered slot. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.f_97734_ = null;
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            int x = f_97735_ + slot.f_40220_;
            int y = f_97736_ + slot.f_40221_;
            ItemStack stack = slot.m_7993_();
            graphics.m_280480_(stack, x, y);
            graphics.m_280370_(f_96547_, stack, x, y);
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                this.f_97734_ = slot;
            }
        }
        m_7027_(graphics, mouseX, mouseY);
    }

    /** Title and inventory label, at their label positions inside the panel. */
    protected void m_7027_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97735_ + f_97728_, f_97736_ + f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97735_ + f_97730_, f_97736_ + f_97731_, 0x404040, false);
    }

    /** The hovered slot's item name, next to the mouse. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Unlike the game, this draws just the name, not the full tooltip, and does so even while
        // an item is carried.
        if (f_97734_ != null && f_97734_.m_6657_()) {
            graphics.m_280614_(f_96547_, f_97734_.m_7993_().m_41786_(), mouseX + 12, mouseY - 12, 0xFFFFFF, true);
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    /** A click the widgets leave goes to the slot under the mouse (left or right button picks up). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Unlike the game, clicks outside the panel drop no carried item, and Shift-click,
        // double-click or drag-splitting never occur; only PICKUP is sent.
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null || (button != 0 && button != 1)) return false;
        m_6597_(slot, slot.f_40219_, button, ClickType.PICKUP);
        return true;
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            int x = f_97735_ + slot.f_40220_;
            int y = f_97736_ + slot.f_40221_;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) return slot;
        }
        return null;
    }

    /** Stand-in entry for the driver: the click the mouse would make on this menu slot (by index). */
    public void clickSlot(int slotId, int button, ClickType type) {
        m_6597_(slotId >= 0 && slotId < f_97732_.f_38839_.size() ? f_97732_.f_38839_.get(slotId) : null, slotId, button, type);
    }

    /** slotClicked: the client's game mode clicks the menu here and tells the server. */
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = slot.f_40219_;
        f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, button, type, f_96541_.f_91074_);
    }

    @Override
    public void m_7379_() {
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }
}
