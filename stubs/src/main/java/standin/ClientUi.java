// Part of the host stand-in (Minecraft 1.20.1 with Forge): a player's keyboard and mouse on his client: key presses,
// button clicks by label, typing into edit boxes, menu slot clicks, closing the screen, and rendering frames.
package standin;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public final class ClientUi {
    private static final int KEY_ESCAPE = 256;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_A = 65;
    private static final int MOD_CONTROL = 2;

    private ClientUi() {
    }

    /**
     * A key press and release. With no screen open the key mappings bound to it get a click (as in the game, a
     * screen takes the keys while it is open); the client ticks once while the key is down.
     */
    public static void pressKey(Host host, ServerPlayer player, int keyCode) {
        Minecraft mc = current(host, player);
        keyDown(mc, keyCode, 0);
        host.tickClient(player);
        current(host, player);
        KeyMapping.set(keyCode, false);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, 0, 0));
    }

    /** A key press on the open screen (no tick). */
    public static void key(Host host, ServerPlayer player, int keyCode) {
        Minecraft mc = current(host, player);
        keyDown(mc, keyCode, 0);
        KeyMapping.set(keyCode, false);
    }

    private static void keyDown(Minecraft mc, int keyCode, int modifiers) {
        Screen screen = mc.f_91080_;
        // Only InputEvent.Key is posted. The game also posts Forge's ScreenEvent.KeyPressed Pre
        // and Post around the screen's handling, which listeners never get here.
        if (screen != null) {
            screen.m_7933_(keyCode, 0, modifiers);
        } else {
            KeyMapping.set(keyCode, true);
            KeyMapping.click(keyCode);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, 1, modifiers));
    }

    /**
     * Clicks the visible widget whose message reads the label (exact match first, then contains); when no widget
     * has it, the string with that text drawn in a fresh frame (screen or HUD), at its centre.
     */
    public static void clickButton(Host host, ServerPlayer player, String label) {
        Minecraft mc = current(host, player);
        ClientFrame frame = ClientFrame.of(mc);
        frame.render(1.0F);
        AbstractWidget widget = findWidget(mc.f_91080_, label);
        if (widget != null) {
            click(mc, widget.m_252754_() + widget.m_5711_() / 2.0D, widget.m_252907_() + widget.m_93694_() / 2.0D, 0);
            return;
        }
        GuiGraphics.DrawnString text = findText(frame.lastGui, label);
        if (text == null) {
            throw new IllegalArgumentException("No button or text \"" + label + "\" on the screen; it shows: " + labels(mc, frame));
        }
        click(mc, text.centerX(), text.centerY(), 0);
    }

    /** A mouse click (button 0 left, 1 right) at a GUI point of the open screen. */
    public static void clickAt(Host host, ServerPlayer player, double x, double y, int button) {
        click(current(host, player), x, y, button);
    }

    /** Clicks (button 0 left, 1 right) where a fresh frame drew a stack of this item; the last one drawn, which is on top. */
    public static void clickItem(Host host, ServerPlayer player, Item item, int button) {
        Minecraft mc = current(host, player);
        ClientFrame frame = ClientFrame.of(mc);
        frame.render(1.0F);
        for (int i = frame.lastGuiItems.size() - 1; i >= 0; i--) {
            GuiGraphics.DrawnItem drawn = frame.lastGuiItems.get(i);
            if (drawn.stack().m_150930_(item)) {
                click(mc, drawn.centerX(), drawn.centerY(), button);
                return;
            }
        }
        throw new IllegalArgumentException("No " + item + " drawn on the screen " + mc.f_91080_);
    }

    /** The strings a fresh frame drew, where they were drawn (to click at a point beside one). */
    public static List<GuiGraphics.DrawnString> drawnStrings(Host host, ServerPlayer player) {
        ClientFrame frame = ClientFrame.of(current(host, player));
        frame.render(1.0F);
        return frame.lastGui;
    }

    /** Clicks the n-th visible edit box (0 = first), selects all and types the text as keys would. */
    public static void type(Host host, ServerPlayer player, int editBox, String text) {
        Minecraft mc = current(host, player);
        ClientFrame.of(mc).render(1.0F);
        Screen screen = requireScreen(mc);
        List<EditBox> boxes = new ArrayList<>();
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof EditBox box && box.f_93624_) boxes.add(box);
        }
        if (editBox < 0 || editBox >= boxes.size()) {
            throw new IllegalArgumentException("Edit box " + editBox + " not on " + screen.getClass().getSimpleName()
                    + " (it has " + boxes.size() + ")");
        }
        EditBox box = boxes.get(editBox);
        click(mc, box.m_252754_() + box.m_5711_() / 2.0D, box.m_252907_() + box.m_93694_() / 2.0D, 0);
        if (mc.f_91080_ != screen || !box.m_93696_()) {
            throw new IllegalStateException("Edit box " + editBox + " did not take the focus");
        }
        keyDown(mc, KEY_A, MOD_CONTROL);
        if (text.isEmpty()) keyDown(mc, KEY_BACKSPACE, 0);
        for (char c : text.toCharArray()) {
            if (mc.f_91080_ != null) mc.f_91080_.m_5534_(c, 0);
        }
    }

    /** Clicks a slot of the open container screen's menu, as the mouse over it would (client, then the server). */
    public static void clickSlot(Host host, ServerPlayer player, int slot, int button, ClickType type) {
        Minecraft mc = current(host, player);
        if (!(mc.f_91080_ instanceof AbstractContainerScreen<?> screen)) {
            throw new IllegalStateException("No container screen open: " + mc.f_91080_);
        }
        screen.clickSlot(slot, button, type);
    }

    /** Escape on the open screen: it closes (a container screen closes its menu on the server too). */
    public static void closeScreen(Host host, ServerPlayer player) {
        Minecraft mc = current(host, player);
        if (mc.f_91080_ != null) key(host, player, KEY_ESCAPE);
    }

    /** Renders one frame of the player's client and returns the strings it drew. */
    public static List<String> render(Host host, ServerPlayer player) {
        return ClientFrame.of(current(host, player)).render(1.0F);
    }

    /**
     * A mouse button press and release at the cursor, with the crosshair on hit: InputEvent.MouseButton.Pre for
     * each (button 0 left, 1 right). Returns true when the press was cancelled (the game then ignores the click).
     */
    public static boolean mouseButton(Host host, ServerPlayer player, int button, HitResult hit) {
        Minecraft mc = current(host, player);
        mc.f_91077_ = hit;
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 1, 0));
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 0, 0));
        return cancelled;
    }

    /** The mouse moves to the GUI point, the button goes down and up; the open screen gets both unless cancelled. */
    private static void click(Minecraft mc, double x, double y, int button) {
        double scale = mc.m_91268_().m_85449_();
        mc.f_91067_.moveTo(x * scale, y * scale);
        // Only InputEvent.MouseButton.Pre is posted for each press and release. The game also
        // posts InputEvent.MouseButton.Post, and the ScreenEvent mouse button events around the
        // screen's handling, which listeners never get here.
        if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 1, 0)) && mc.f_91080_ != null) {
            mc.f_91080_.m_6375_(x, y, button);
        }
        if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 0, 0)) && mc.f_91080_ != null) {
            mc.f_91080_.m_6348_(x, y, button);
        }
    }

    private static AbstractWidget findWidget(Screen screen, String label) {
        if (screen == null) return null;
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractWidget widget && widget.f_93624_) widgets.add(widget);
        }
        for (AbstractWidget widget : widgets) {
            if (widget.m_6035_().getString().equals(label)) return widget;
        }
        for (AbstractWidget widget : widgets) {
            if (widget.m_6035_().getString().contains(label)) return widget;
        }
        return null;
    }

    private static GuiGraphics.DrawnString findText(List<GuiGraphics.DrawnString> strings, String label) {
        // Drawn last is on top, so the search goes from the end.
        for (int i = strings.size() - 1; i >= 0; i--) {
            if (strings.get(i).text().equals(label)) return strings.get(i);
        }
        for (int i = strings.size() - 1; i >= 0; i--) {
            if (strings.get(i).text().contains(label)) return strings.get(i);
        }
        return null;
    }

    private static List<String> labels(Minecraft mc, ClientFrame frame) {
        List<String> out = new ArrayList<>();
        if (mc.f_91080_ != null) {
            for (GuiEventListener child : mc.f_91080_.m_6702_()) {
                if (child instanceof AbstractWidget widget && widget.f_93624_) out.add("[" + widget.m_6035_().getString() + "]");
            }
        }
        for (GuiGraphics.DrawnString s : frame.lastGui) out.add(s.text());
        return out;
    }

    private static Screen requireScreen(Minecraft mc) {
        if (mc.f_91080_ == null) throw new IllegalStateException("No screen open");
        return mc.f_91080_;
    }

    /** Makes the player's client the current one and returns it. */
    private static Minecraft current(Host host, ServerPlayer player) {
        Minecraft mc = host.client(player).minecraft();
        Minecraft.setCurrent(mc);
        return mc;
    }
}
