// Part of the host stand-in (Minecraft 1.20.1 with Forge): the current translation table (key -> text); a key without text shows as itself.
package net.minecraft.locale;

import java.util.Map;

public class Language {
    /**
     * Starts empty; the game starts with its English table.
     */
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> storage;

    public Language(Map<String, String> storage) {
        this.storage = Map.copyOf(storage);
    }

    /** getInstance */
    public static Language m_128107_() {
        return instance;
    }

    /** inject: replaces the current table (e.g. after loading assets/<modid>/lang/en_us.json). */
    public static void m_128114_(Language language) {
        instance = language;
    }

    /** getOrDefault(key, fallback) */
    public String m_118919_(String key, String fallback) {
        return this.storage.getOrDefault(key, fallback);
    }

    /** getOrDefault(key): the key itself when there is no text. */
    public String m_6834_(String key) {
        return m_118919_(key, key);
    }
}
