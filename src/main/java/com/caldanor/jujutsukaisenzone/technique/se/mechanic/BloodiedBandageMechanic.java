/*
 * A fixed 1.2 multiplier for cut-mark infliction, exposed through CutMarkInflictBonusSeMechanic.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.CutMarkInflictBonusSeMechanic;

import net.minecraft.network.chat.Component;

/** 血腥的缠带：切割印记施加倍率 ×1.2 */
public final class BloodiedBandageMechanic implements CutMarkInflictBonusSeMechanic {

    public static final String SE_ID = "cut_mark_inflict_bonus";
    public static final float INFLICT_MULTIPLIER = 1.2f;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public float inflictMultiplier() {
        return INFLICT_MULTIPLIER;
    }

    @Override
    public Component effectDescription() {
        // The translation key ends in SE_ID, so changing the id also changes which description
        // text is looked up.
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
