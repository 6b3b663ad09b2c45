// Stand-in for LWJGL's GLFW (the keyboard and mouse): only the members this mod calls. The host holds keys through press/release.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

public class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_KEY_0 = 48, GLFW_KEY_1 = 49, GLFW_KEY_2 = 50, GLFW_KEY_3 = 51, GLFW_KEY_4 = 52,
            GLFW_KEY_5 = 53, GLFW_KEY_6 = 54, GLFW_KEY_7 = 55, GLFW_KEY_8 = 56, GLFW_KEY_9 = 57;
    public static final int GLFW_KEY_B = 66, GLFW_KEY_G = 71, GLFW_KEY_J = 74, GLFW_KEY_M = 77, GLFW_KEY_O = 79,
            GLFW_KEY_R = 82, GLFW_KEY_V = 86, GLFW_KEY_X = 88, GLFW_KEY_Y = 89, GLFW_KEY_Z = 90, GLFW_KEY_W = 87, GLFW_KEY_A = 65, GLFW_KEY_S = 83, GLFW_KEY_D = 68;
    public static final int GLFW_KEY_I = 73;
    public static final int GLFW_KEY_TAB = 258, GLFW_KEY_ESCAPE = 256, GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_LEFT_SHIFT = 340, GLFW_KEY_LEFT_CONTROL = 341, GLFW_KEY_LEFT_ALT = 342,
            GLFW_KEY_RIGHT_SHIFT = 344, GLFW_KEY_RIGHT_CONTROL = 345, GLFW_KEY_RIGHT_ALT = 346;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0, GLFW_MOUSE_BUTTON_RIGHT = 1, GLFW_MOUSE_BUTTON_MIDDLE = 2,
            GLFW_MOUSE_BUTTON_4 = 3, GLFW_MOUSE_BUTTON_5 = 4;

    private static final Set<Integer> PRESSED_KEYS = new HashSet<>();
    private static final Set<Integer> PRESSED_BUTTONS = new HashSet<>();

    /** Host side: holds or lets go of a keyboard key. */
    public static synchronized void setKey(int key, boolean down) {
        if (down) PRESSED_KEYS.add(key); else PRESSED_KEYS.remove(key);
    }

    /** Host side: holds or lets go of a mouse button. */
    public static synchronized void setMouseButton(int button, boolean down) {
        if (down) PRESSED_BUTTONS.add(button); else PRESSED_BUTTONS.remove(button);
    }

    /** Host side: lets go of every key and button. */
    public static synchronized void releaseAll() {
        PRESSED_KEYS.clear();
        PRESSED_BUTTONS.clear();
    }

    public static synchronized int glfwGetKey(long window, int key) {
        return PRESSED_KEYS.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static synchronized int glfwGetMouseButton(long window, int button) {
        return PRESSED_BUTTONS.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }
}
