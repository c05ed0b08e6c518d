// Part of the host stand-in (Minecraft 1.20.1 with Forge): Brigadier, a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Unlike Brigadier's, carries no input or cursor.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
