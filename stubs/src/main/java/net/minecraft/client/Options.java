// Stand-in for net.minecraft.client.Options: only the members this mod calls.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    /** keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyPickItem */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", null,
            com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    /** keyHotbarSlots */
    public final KeyMapping[] f_92056_ = new KeyMapping[9];
    /** hideGui */
    public boolean f_92062_;

    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5D);

    /**
     * Unlike the real Options, which is given the game and its options file and loads saved
     * values, this stub only builds the nine hotbar keys and keeps every default.
     */
    public Options() {
        for (int i = 0; i < 9; i++) {
            f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        }
    }

    /** renderDistance */
    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    /** fov */
    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    /** sensitivity */
    public OptionInstance<Double> m_231964_() {
        return sensitivity;
    }
}
