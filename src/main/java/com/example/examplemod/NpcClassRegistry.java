/*
 * Maps free-form NPC class ids onto a fixed set of seven known ids and turns them into chat
 * components for display. sanitize is the single gate, so displayName and description both fall
 * back to a "none" key for null or unknown input.
 */
package com.example.examplemod;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class NpcClassRegistry {
    /**
     * Unmodifiable list built by List.of, which classIds hands out as is.
     */
    private static final List<String> CLASS_IDS = List.of(
            "mafya",
            "balikci",
            "hirsiz",
            "madenci",
            "farmer",
            "bankaci",
            "market_calisani"
    );

    private NpcClassRegistry() {
    }

    public static List<String> classIds() {
        return CLASS_IDS;
    }

    public static String sanitize(String id) {
        if (id == null) {
            return "";
        }
        // Locale.ROOT keeps lowercasing stable across system locales; for example " Farmer "
        // becomes "farmer", while "miner" is unknown and becomes "".
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        return CLASS_IDS.contains(normalized) ? normalized : "";
    }

    public static Component displayName(String id) {
        String classId = sanitize(id);
        if (classId.isEmpty()) {
            return Component.m_237115_("gui.examplemod.classes.none");
        }
        return Component.m_237115_("gui.examplemod.classes.class." + classId);
    }

    public static Component description(String id) {
        String classId = sanitize(id);
        if (classId.isEmpty()) {
            return Component.m_237115_("gui.examplemod.classes.desc.none");
        }
        return Component.m_237115_("gui.examplemod.classes.desc." + classId);
    }
}
