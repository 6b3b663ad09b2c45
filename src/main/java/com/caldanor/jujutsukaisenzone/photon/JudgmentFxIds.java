package com.caldanor.jujutsukaisenzone.photon;

import net.minecraft.resources.ResourceLocation;

/**
 * Photon effect ids used by the judgment visual effects.
 */
public final class JudgmentFxIds {
    /**
     * Id of the spotlight effect mounted by the trial spotlight helpers.
     */
    public static final ResourceLocation SPOTLIGHT = ResourceLocation.fromNamespaceAndPath("photon", "spotlight");

    private JudgmentFxIds() {
    }
}
