/*
 * A marker effect for immunity to dismemberment bleed. It carries no values: its
 * DismembermentBleedImmuneSeMechanic type and its id are what it supplies.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.DismembermentBleedImmuneSeMechanic;

import net.minecraft.network.chat.Component;

/** 烧燃的麻布：完全免疫断肢导致的流血 */
public final class CauterizedCottonMechanic implements DismembermentBleedImmuneSeMechanic {

    public static final String SE_ID = "dismemberment_bleed_immune";

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public Component effectDescription() {
        // The description key is built from SE_ID, like those of the other effects.
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
