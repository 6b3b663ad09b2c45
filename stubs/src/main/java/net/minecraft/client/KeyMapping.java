// Stand-in for net.minecraft.client.KeyMapping: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final KeyConflictContext keyConflictContext;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    /**
     * Leaves the conflict context null, where Forge defaults to the universal one.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this(name, null, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, type, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyConflictContext = keyConflictContext;
        this.key = type.m_84895_(keyCode);
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** Every key mapping made so far, by name (the host finds them here). */
    public static Collection<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableCollection(new java.util.ArrayList<>(ALL.values()));
        }
    }

    /** click: one more press of every mapping bound to that key. */
    public static void m_90835_(InputConstants.Key key) {
        // Every mapping on this key gets the press, where Minecraft counts it on one mapping only.
        for (KeyMapping mapping : all()) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    /** set: every mapping bound to that key goes down or up. */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : all()) {
            if (mapping.key == key) {
                mapping.m_7249_(down);
            }
        }
    }

    /** getName */
    public String m_90860_() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** isDown */
    public boolean m_90857_() {
        return isDown;
    }

    public boolean isDown() {
        return m_90857_();
    }

    /** setDown */
    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** matches(keyCode, scanCode) */
    public boolean m_90832_(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.m_84873_()) {
            return key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode;
        }
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    /**
     * Ignores the context and modifier, which Forge's check also needs active.
     */
    public boolean isActiveAndMatches(InputConstants.Key keyCode) {
        return keyCode != InputConstants.UNKNOWN && keyCode.equals(key);
    }

    /** getTranslatedKeyMessage */
    public Component m_90863_() {
        return key.m_84875_();
    }
}
