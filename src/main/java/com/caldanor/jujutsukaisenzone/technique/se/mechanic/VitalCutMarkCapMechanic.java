/*
 * A cut-mark cap effect through CutMarkCapSeMechanic, with 0.15 extra cap per point of max health
 * and a soft cap limit of 80. It shares these values with LeadWaistGuardMechanic.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.CutMarkCapSeMechanic;

import net.minecraft.network.chat.Component;

/** 脆弱的要害标记：每点最大生命值额外 0.15 印记上限，软上限最多 80 */
public final class VitalCutMarkCapMechanic implements CutMarkCapSeMechanic {

    /**
     * This id differs from LeadWaistGuardMechanic's, so the two have separate description keys.
     */
    public static final String SE_ID = "vital_cut_mark_cap";

    /** 每点 max_health 折算成的额外印记层数 */
    public static final float EXTRA_CAP_PER_MAX_HEALTH = 0.15f;

    /** 软上限的最大值 */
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
