// Part of the host stand-in (Minecraft 1.20.1 with Forge): general helpers (the platform).
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Util {
    /** getPlatform */
    public static OS m_137581_() {
        return OS.CURRENT;
    }

    /** The host platform; opening files is left to the player, the stand-in keeps the request. */
    public enum OS {
        CURRENT;

        private final List<String> opened = new ArrayList<>();

        /** openFile */
        public void m_137644_(File file) {
            this.opened.add(file.getAbsolutePath());
        }

        /** What was asked to be opened, in order. */
        public List<String> openedPaths() {
            return this.opened;
        }
    }
}
