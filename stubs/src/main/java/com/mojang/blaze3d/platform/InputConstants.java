// Stand-in for com.mojang.blaze3d.platform.InputConstants: only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_1 = GLFW.GLFW_KEY_1, KEY_2 = GLFW.GLFW_KEY_2, KEY_3 = GLFW.GLFW_KEY_3;
    public static final int PRESS = GLFW.GLFW_PRESS;
    public static final Key UNKNOWN = Type.KEYSYM.m_84895_(-1);

    /** isKeyDown: reads the keyboard. */
    public static boolean m_84830_(long window, int key) {
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        /** getOrCreate */
        public synchronized Key m_84895_(int value) {
            return map.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + keyName(v), this, v));
        }

        private String keyName(int v) {
            if (this == MOUSE) {
                return v == 0 ? "left" : v == 1 ? "right" : v == 2 ? "middle" : String.valueOf(v + 1);
            }
            if (this == SCANCODE) {
                return String.valueOf(v);
            }
            if (v >= 48 && v <= 57 || v >= 65 && v <= 90) {
                return String.valueOf((char) Character.toLowerCase(v));
            }
            // Only the keys listed here get names; Minecraft names many more, such as Enter, so in
            // this stub those keys get their number as their name.
            return switch (v) {
                case 32 -> "space";
                case 258 -> "tab";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                default -> v < 0 ? "unknown" : String.valueOf(v);
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** getType */
        public Type m_84868_() {
            return type;
        }

        /** getValue */
        public int m_84873_() {
            return value;
        }

        /** getName */
        public String m_84874_() {
            return name;
        }

        /** getDisplayName: a letter or digit key shows its character, as the keyboard names it; others their translated name. */
        public Component m_84875_() {
            // Minecraft asks GLFW for the keyboard layout's name of a key or scancode; this stub
            // never does, so the shown name does not follow the layout.
            String keyName = name.substring(name.lastIndexOf('.') + 1);
            return type == Type.KEYSYM && keyName.length() == 1 ? Component.m_237113_(keyName.toUpperCase(java.util.Locale.ROOT))
                    : Component.m_237115_(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
