// Part of the host stand-in (Minecraft 1.20.1 with Forge): a container menu: its slots, the stack carried on the cursor, clicks and quick moves.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** Slot id of a click outside the menu window (drops the carried stack). */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    /** containerId */
    public final int f_38840_;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack lastCarried = ItemStack.f_41583_;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_() {
        if (this.menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return this.menuType;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = this.f_38839_.size();
        this.f_38839_.add(slot);
        this.lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) {
        return this.f_38839_.get(index);
    }

    /** getItems: a copy of every slot's stack. */
    public NonNullList<ItemStack> m_38927_() {
        NonNullList<ItemStack> items = NonNullList.m_122779_();
        for (Slot slot : this.f_38839_) items.add(slot.m_7993_());
        return items;
    }

    /** setSynchronizer: the server player's link to its client; sends the full state at once. */
    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        this.m_150429_();
    }

    /** broadcastFullState */
    public void m_150429_() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < this.f_38839_.size(); i++) {
            ItemStack copy = this.f_38839_.get(i).m_7993_().m_41777_();
            this.lastSlots.set(i, copy);
            items.add(copy);
        }
        this.lastCarried = this.carried.m_41777_();
        if (this.synchronizer != null) this.synchronizer.m_142589_(this, items, this.lastCarried.m_41777_());
    }

    /** broadcastChanges: hands each slot (and the carried stack) that changed since last time to the synchronizer. */
    public void m_38946_() {
        // Unlike the game's menus, this stub has no data slots, so numeric menu values such as
        // progress bars are never compared or sent here. Only item stacks and the carried stack
        // reach the synchronizer.
        for (int i = 0; i < this.f_38839_.size(); i++) {
            ItemStack current = this.f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(this.lastSlots.get(i), current)) {
                ItemStack copy = current.m_41777_();
                this.lastSlots.set(i, copy);
                if (this.synchronizer != null) this.synchronizer.m_142074_(this, i, copy.m_41777_());
            }
        }
        if (!ItemStack.m_41728_(this.lastCarried, this.carried)) {
            this.lastCarried = this.carried.m_41777_();
            if (this.synchronizer != null) this.synchronizer.m_142529_(this, this.lastCarried.m_41777_());
        }
    }

    /** getCarried */
    public ItemStack m_142621_() {
        return this.carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        this.carried = stack;
    }

    /** quickMoveStack: shift-click on a slot; returns what was moved, empty when nothing more can move. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** removed: the menu closes; on the server the carried stack goes back to the player. */
    public void m_6877_(Player player) {
        if (!player.m_9236_().m_5776_() && !this.carried.m_41619_()) {
            giveBack(player, this.carried);
            this.carried = ItemStack.f_41583_;
        }
    }

    /** clearContainer: on the server, empties the container into the player's inventory (dropping what does not fit). */
    protected void m_150411_(Player player, Container container) {
        if (player.m_9236_().m_5776_()) return;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (!stack.m_41619_()) giveBack(player, stack);
        }
    }

    /**
     * The game also drops the stack when a server player has disconnected. This stub only checks
     * that the player is alive before adding the stack to the inventory. Whatever the add leaves
     * in the stack is then dropped.
     */
    private static void giveBack(Player player, ItemStack stack) {
        if (player.m_6084_()) player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) player.m_36176_(stack, false);
    }

    /** moveItemStackTo: merges the stack into slots [start, end), then fills the first empty one; true if anything moved. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = this.f_38839_.get(i);
                ItemStack present = slot.m_7993_();
                if (!present.m_41619_() && ItemStack.m_150942_(stack, present)) {
                    int total = present.m_41613_() + stack.m_41613_();
                    int max = Math.min(slot.m_6641_(), stack.m_41741_());
                    if (total <= max) {
                        stack.m_41764_(0);
                        present.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (present.m_41613_() < max) {
                        stack.m_41774_(max - present.m_41613_());
                        present.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = this.f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /** canTakeItemForPickAll */
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return true;
    }

    /** canItemQuickReplace: the slot is empty, or holds the same item with room for the stack. */
    public static boolean m_38899_(Slot slot, ItemStack stack, boolean ignoreCount) {
        boolean empty = slot == null || !slot.m_6657_();
        if (!empty && ItemStack.m_150942_(stack, slot.m_7993_())) {
            return slot.m_7993_().m_41613_() + (ignoreCount ? 0 : stack.m_41613_()) <= stack.m_41741_();
        }
        return empty;
    }

    /**
     * clicked: a click on a slot (or outside, -999). Button 0 is left, 1 right; for SWAP it is the hotbar
     * index (or 40, the offhand). Drag-splitting (QUICK_CRAFT) and creative CLONE are not played by the stand-in.
     */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!this.carried.m_41619_()) {
                    if (button == 0) {
                        player.m_36176_(this.carried, true);
                        this.carried = ItemStack.f_41583_;
                    } else {
                        player.m_36176_(this.carried.m_41620_(1), true);
                    }
                }
            } else if (slotId >= 0 && clickType == ClickType.QUICK_MOVE) {
                Slot slot = this.f_38839_.get(slotId);
                if (!slot.m_8010_(player)) return;
                ItemStack moved = this.m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) {
                    moved = this.m_7648_(player, slotId);
                }
            } else if (slotId >= 0) {
                this.pickup(this.f_38839_.get(slotId), button == 0, player);
            }
        } else if (clickType == ClickType.SWAP && slotId >= 0) {
            this.swap(this.f_38839_.get(slotId), button, player);
        } else if (clickType == ClickType.THROW && this.carried.m_41619_() && slotId >= 0) {
            Slot slot = this.f_38839_.get(slotId);
            int count = button == 0 ? 1 : slot.m_7993_().m_41613_();
            ItemStack thrown = slot.m_150647_(count, Integer.MAX_VALUE, player);
            if (!thrown.m_41619_()) player.m_36176_(thrown, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            this.pickupAll(this.f_38839_.get(slotId), button, player);
        }
    }

    /**
     * Unlike the game, no item or Forge hook gets a chance to handle the click itself before the
     * merge and swap logic below runs. Bundles rely on that chance in the game, so here they
     * behave like any other stack.
     */
    private void pickup(Slot slot, boolean primary, Player player) {
        ItemStack inSlot = slot.m_7993_();
        ItemStack held = this.carried;
        if (inSlot.m_41619_()) {
            if (!held.m_41619_()) {
                this.carried = slot.m_150659_(held, primary ? held.m_41613_() : 1);
            }
        } else if (slot.m_8010_(player)) {
            if (held.m_41619_()) {
                int count = primary ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                slot.m_150641_(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    this.carried = taken;
                    slot.m_142406_(player, taken);
                });
            } else if (slot.m_5857_(held)) {
                if (ItemStack.m_150942_(inSlot, held)) {
                    this.carried = slot.m_150659_(held, primary ? held.m_41613_() : 1);
                } else if (held.m_41613_() <= slot.m_5866_(held)) {
                    this.carried = inSlot;
                    slot.m_5852_(held);
                }
            } else if (ItemStack.m_150942_(inSlot, held)) {
                slot.m_150641_(inSlot.m_41613_(), held.m_41741_() - held.m_41613_(), player).ifPresent(taken -> {
                    held.m_41769_(taken.m_41613_());
                    slot.m_142406_(player, taken);
                });
            }
        }
        slot.m_6654_();
    }

    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.m_150109_();
        ItemStack inInventory = inventory.m_8020_(button);
        ItemStack inSlot = slot.m_7993_();
        if (inInventory.m_41619_() && inSlot.m_41619_()) return;
        if (inInventory.m_41619_()) {
            if (slot.m_8010_(player)) {
                inventory.m_6836_(button, inSlot);
                slot.m_5852_(ItemStack.f_41583_);
                slot.m_142406_(player, inSlot);
            }
        } else if (inSlot.m_41619_()) {
            if (slot.m_5857_(inInventory)) {
                int max = slot.m_5866_(inInventory);
                if (inInventory.m_41613_() > max) {
                    slot.m_5852_(inInventory.m_41620_(max));
                } else {
                    inventory.m_6836_(button, ItemStack.f_41583_);
                    slot.m_5852_(inInventory);
                }
            }
        } else if (slot.m_8010_(player) && slot.m_5857_(inInventory)) {
            int max = slot.m_5866_(inInventory);
            if (inInventory.m_41613_() > max) {
                slot.m_5852_(inInventory.m_41620_(max));
                slot.m_142406_(player, inSlot);
                giveBack(player, inSlot);
            } else {
                inventory.m_6836_(button, inSlot);
                slot.m_5852_(inInventory);
                slot.m_142406_(player, inSlot);
            }
        }
    }

    private void pickupAll(Slot clicked, int button, Player player) {
        ItemStack held = this.carried;
        if (held.m_41619_() || (clicked.m_6657_() && clicked.m_8010_(player))) return;
        int start = button == 0 ? 0 : this.f_38839_.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < this.f_38839_.size() && held.m_41613_() < held.m_41741_(); i += step) {
                Slot slot = this.f_38839_.get(i);
                if (slot.m_6657_() && m_38899_(slot, held, true) && slot.m_8010_(player) && this.m_5882_(held, slot)) {
                    ItemStack inSlot = slot.m_7993_();
                    if (pass != 0 || inSlot.m_41613_() != inSlot.m_41741_()) {
                        ItemStack taken = slot.m_150647_(inSlot.m_41613_(), held.m_41741_() - held.m_41613_(), player);
                        held.m_41769_(taken.m_41613_());
                    }
                }
            }
        }
    }
}
