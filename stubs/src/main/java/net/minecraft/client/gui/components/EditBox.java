// Part of the host stand-in (Minecraft 1.20.1 with Forge): a one-line text field with cursor, filter and max length.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean isEditable = true;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        highlightPos = cursorPos;
        onValueChange(value);
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public void m_94186_(boolean editable) { this.isEditable = editable; }

    public int m_94207_() { return cursorPos; }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    /** Replaces the selection (or inserts at the cursor) as far as max length and filter allow. */
    public void m_94164_(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        // The inserted text is not stripped of disallowed characters here, unlike Minecraft, which
        // filters it to chat-allowed characters before inserting.
        String insert = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        String next = new StringBuilder(value).replace(start, end, insert).toString();
        if (!filter.test(next)) return;
        value = next;
        cursorPos = start + insert.length();
        highlightPos = cursorPos;
        onValueChange(value);
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            m_94164_("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) return;
        String next = new StringBuilder(value).delete(start, end).toString();
        if (!filter.test(next)) return;
        value = next;
        cursorPos = start;
        highlightPos = start;
        onValueChange(value);
    }

    private void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!select) highlightPos = cursorPos;
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && isEditable;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        // Chat-allowed characters only: no control characters, no section sign.
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        m_94164_(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = (modifiers & 1) != 0;
        boolean ctrl = (modifiers & 2) != 0;
        // Ctrl only matters for Select All here: with Backspace, Delete or the arrows it still
        // acts on one character and Ctrl+C, V and X are not handled, while Minecraft works by
        // words and copies, pastes and cuts.
        switch (keyCode) {
            case 65: // Ctrl+A selects all
                if (!ctrl) return false;
                cursorPos = value.length();
                highlightPos = 0;
                return true;
            case 259: deleteChars(-1); return true; // Backspace
            case 261: deleteChars(1); return true;  // Delete
            case 262: moveCursorTo(cursorPos + 1, shift); return true; // Right
            case 263: moveCursorTo(cursorPos - 1, shift); return true; // Left
            case 268: moveCursorTo(0, shift); return true;              // Home
            case 269: moveCursorTo(value.length(), shift); return true; // End
            default: return false;
        }
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // Places the cursor after the characters left of the click (4 px border inset).
        int offset = (int) Math.floor(mouseX) - m_252754_() - 4;
        // Ignores horizontal scroll, unlike Minecraft, which adds the offset of text scrolled out
        // of view.
        moveCursorTo(font.m_92834_(value, offset).length(), false);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int color = isEditable ? 0xE0E0E0 : 0x707070;
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, color, true);
    }
}
