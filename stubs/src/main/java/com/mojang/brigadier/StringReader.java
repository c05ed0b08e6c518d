// Part of the host stand-in (Minecraft 1.20.1 with Forge): Brigadier, a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return this.string;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return this.cursor < this.string.length();
    }

    public char peek() {
        return this.string.charAt(this.cursor);
    }

    public void skip() {
        this.cursor++;
    }

    public String getRemaining() {
        return this.string.substring(this.cursor);
    }

    /** The text up to the next space. */
    public String readUnquotedString() {
        // Stops only at a space, unlike Brigadier, which also stops at any character outside
        // letters, digits, '_', '-', '.' and '+'.
        int start = this.cursor;
        while (canRead() && peek() != ' ') skip();
        return this.string.substring(start, this.cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = this.cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '+')) skip();
        String number = this.string.substring(start, this.cursor);
        if (number.isEmpty()) throw new CommandSyntaxException("Expected integer at position " + start + ": " + this.string);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            this.cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
    }
}
