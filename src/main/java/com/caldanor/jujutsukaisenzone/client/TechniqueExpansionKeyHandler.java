/*
 * Holds one in-game key binding, defaulting to X, whose label and category are translation keys.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public final class TechniqueExpansionKeyHandler {

    /**
     * Public and static so client registration and input code can share this single instance.
     */
    public static final KeyMapping KEY_MAPPING = new KeyMapping(
            "key.jujutsukaisenzone.technique_expansion",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            "key.categories.jujutsukaisenzone"
    );

    private TechniqueExpansionKeyHandler() {
    }
}
