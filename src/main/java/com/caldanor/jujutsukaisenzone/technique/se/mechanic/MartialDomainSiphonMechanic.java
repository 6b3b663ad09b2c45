/*
 * Supplies the ratio at which martial arts charge the domain gauge, through DomainGaugeSeMechanic.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.DomainGaugeSeMechanic;

import net.minecraft.network.chat.Component;

/** 体术按 0.5 比例为领域槽充能 */
public final class MartialDomainSiphonMechanic implements DomainGaugeSeMechanic {

    public static final String SE_ID = "martial_domain_siphon";
    /**
     * A ratio of 0.5 turns an input amount of 10 into 5.
     */
    public static final float MARTIAL_CHARGE_RATIO = 0.5f;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public float martialChargeRatio() {
        return MARTIAL_CHARGE_RATIO;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
