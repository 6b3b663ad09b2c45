// Stand-in for Minecraft's MutableComponent: only the members this mod calls.
// Holds literal text or a translation key with arguments, a style and appended siblings;
// translation keys resolve from the mod's en_us.json on the classpath when it is there, else stay
// as the key.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

/**
 * Resolves text only when getString is called; unlike vanilla, which merges the language files of
 * every loaded namespace and reloads them with resource packs, keys from other namespaces or from
 * vanilla itself stay as the raw key here.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literalText(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatableText(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(Component sibling) {
        return m_7220_(sibling);
    }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent setStyle(Style style) {
        return m_6270_(style);
    }

    /** withStyle(Style): the given style's set parts over this one's */
    public MutableComponent m_130948_(Style added) {
        return m_6270_(added.m_131146_(style));
    }

    public MutableComponent withStyle(Style added) {
        return m_130948_(added);
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) {
        return m_6270_(style.m_131157_(format));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return m_130940_(format);
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : Lang.format(key, args));
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text, whereas vanilla's toString gives a debug form naming the contents,
        // style and siblings.
        return getString();
    }

    /** The mod's en_us.json, read once. */
    private static final class Lang {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%d])");
        private static final Map<String, String> ENTRIES = load();

        private static Map<String, String> load() {
            try (InputStream in = MutableComponent.class.getClassLoader()
                    .getResourceAsStream("assets/jujutsukaisenzone/lang/en_us.json")) {
                if (in != null) {
                    Map<String, String> map = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType());
                    if (map != null) {
                        return map;
                    }
                }
            } catch (Exception e) {
                System.err.println("[lang] could not read en_us.json: " + e);
            }
            return new HashMap<>();
        }

        static String format(String key, Object[] args) {
            String pattern = ENTRIES.get(key);
            if (pattern == null) {
                return key;
            }
            Matcher m = ARG.matcher(pattern);
            StringBuilder sb = new StringBuilder();
            int next = 0;
            while (m.find()) {
                String replacement;
                if (m.group(2).equals("%")) {
                    replacement = "%";
                } else {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    // An index past the arguments becomes "" here; vanilla instead shows the whole
                    // pattern text unformatted.
                    Object arg = index >= 0 && index < args.length ? args[index] : "";
                    replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(sb);
            return sb.toString();
        }
    }
}
