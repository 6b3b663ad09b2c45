/*
 * A cut-mark cap bonus through CutMarkCapBonusSeMechanic, with 0.15 extra cap per point of max
 * health and a soft cap limit of 80. Its numbers match VitalCutMarkCapMechanic, but it implements
 * a different interface and has a different id.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.CutMarkCapBonusSeMechanic;

import net.minecraft.network.chat.Component;

/** 铅制的腰带甲：每点最大生命值额外 0.15 印记上限，软上限最多 80 */
public final class LeadWaistGuardMechanic implements CutMarkCapBonusSeMechanic {

    public static final String SE_ID = "cut_mark_vital_cap";
    /**
     * For example, 20 max health × 0.15 gives 3.0 extra cap.
     */
    public static final float EXTRA_CAP_PER_MAX_HEALTH = 0.15f;
    /**
     * Exposed as the upper bound for the soft cap through softCapMax.
     */
    public static final int SOFT_CAP_MAX = 80;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public float extraCapPerMaxHealth() {
        return EXTRA_CAP_PER_MAX_HEALTH;
    }

    @Override
    public int softCapMax() {
        return SOFT_CAP_MAX;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
