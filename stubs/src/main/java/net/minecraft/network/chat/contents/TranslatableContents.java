// Part of the host stand-in (Minecraft 1.20.1 with Forge): a translation key with its arguments, resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** getKey */
    public String m_237508_() {
        return this.key;
    }

    /** The text shown when the key has no translation (null: the key itself). */
    public String fallback() {
        return this.fallback;
    }

    /** getArgs */
    public Object[] m_237523_() {
        return this.args;
    }

    @Override
    public String resolveText() {
        Language language = Language.m_128107_();
        String format = this.fallback != null ? language.m_118919_(this.key, this.fallback) : language.m_6834_(this.key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT_PATTERN.matcher(format);
        int pos = 0;
        int next = 0;
        while (m.find(pos)) {
            out.append(format, pos, m.start());
            pos = m.end();
            String conv = m.group(2);
            if ("%".equals(conv) && m.group(0).equals("%%")) {
                out.append('%');
            } else if ("s".equals(conv)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                out.append(argText(index));
            } else {
                return format; // unsupported format: shown as it stands, like the game does
            }
        }
        out.append(format.substring(pos));
        return out.toString();
    }

    private String argText(int index) {
        // An index past the arguments gives an empty string in this stub. The game raises a format
        // error instead, and the whole translated text is then shown unformatted.
        if (index < 0 || index >= this.args.length) return "";
        Object arg = this.args[index];
        // Component arguments are flattened to their plain string here, dropping their style. The
        // game inserts them as styled parts.
        if (arg instanceof FormattedText t) return t.getString();
        return String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(this.key)
                && Objects.equals(t.fallback, this.fallback) && Arrays.equals(t.args, this.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.key, this.fallback, Arrays.hashCode(this.args));
    }

    @Override
    public String toString() {
        return "translation{key='" + this.key + "', args=" + Arrays.toString(this.args) + "}";
    }
}
