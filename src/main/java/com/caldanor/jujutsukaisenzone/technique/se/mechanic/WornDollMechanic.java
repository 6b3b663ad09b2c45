/*
 * Adds 2 base layers to cut marks through CutMarkBaseBonusSeMechanic.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.CutMarkBaseBonusSeMechanic;

import net.minecraft.network.chat.Component;

/** 磨损的人偶：切割印记基础层数 +2 */
public final class WornDollMechanic implements CutMarkBaseBonusSeMechanic {

    public static final String SE_ID = "cut_mark_base_bonus";
    /**
     * Stored as a float to match the float return of bonusBaseMarks.
     */
    public static final float BONUS_BASE_MARKS = 2f;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public float bonusBaseMarks() {
        return BONUS_BASE_MARKS;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
