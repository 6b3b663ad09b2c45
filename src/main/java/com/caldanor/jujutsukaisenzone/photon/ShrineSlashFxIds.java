/*
 * Six effect ids in the photon namespace, used by the owner-only shrine slash sends.
 */
package com.caldanor.jujutsukaisenzone.photon;

import net.minecraft.resources.ResourceLocation;

/**
 * Photon effect ids for the shrine slash effects.
 */
public final class ShrineSlashFxIds {
    /**
     * SLASH_KAI_1 and SLASH_KAI_2 are the two arrival variants that mountKaiArrival picks between
     * by its horizontal flag. The flyobj, hachi and both shrine ids each pair with a mount helper
     * and a matching remove helper.
     */
    public static final ResourceLocation SLASH_KAI_1 = ResourceLocation.fromNamespaceAndPath("photon", "slash_kai_1");
    public static final ResourceLocation SLASH_KAI_2 = ResourceLocation.fromNamespaceAndPath("photon", "slash_kai_2");
    public static final ResourceLocation SLASH_KAI_FLYOBJ = ResourceLocation.fromNamespaceAndPath("photon", "slash_kai_flyobj");
    public static final ResourceLocation SLASH_HACHI = ResourceLocation.fromNamespaceAndPath("photon", "slash_hachi");
    public static final ResourceLocation SHRINE_SLASH = ResourceLocation.fromNamespaceAndPath("photon", "shrine_slash");
    public static final ResourceLocation SHRINE_SLASH_POWER = ResourceLocation.fromNamespaceAndPath("photon", "shrine_slash_power");

    private ShrineSlashFxIds() {
    }
}
