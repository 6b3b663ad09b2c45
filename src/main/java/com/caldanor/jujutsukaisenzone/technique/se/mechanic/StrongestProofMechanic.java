/*
 * Switches off the near-caster exemption through LimitlessNearCasterExemptSeMechanic. It has no
 * numeric parameters.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.LimitlessNearCasterExemptSeMechanic;

import net.minecraft.network.chat.Component;

/** 最强的证明：移除无下限的近施术者豁免 */
public final class StrongestProofMechanic implements LimitlessNearCasterExemptSeMechanic {

    public static final String SE_ID = "strongest_proof";

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public boolean removesNearCasterExempt() {
        return true;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
