// Part of the host stand-in (Minecraft 1.20.1 with Forge): what clicking a piece of chat text does.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    /** getAction */
    public Action m_130622_() {
        return this.action;
    }

    /** getValue */
    public String m_130623_() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickEvent e && e.action == this.action && Objects.equals(e.value, this.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.action, this.value);
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + this.action + ", value='" + this.value + "'}";
    }

    public enum Action {
        /**
         * Unlike Minecraft's ClickEvent.Action, these constants carry no serialized name or flag
         * for whether a server may send them.
         */
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
    }
}
