/*
 * Supplies an outward impulse through ZenoWallSeMechanic, with pushing of the owner turned off.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.ZenoWallSeMechanic;

import net.minecraft.network.chat.Component;

/** 星形耳饰 SE：外推冲量 0.02，不推动自身 */
public final class StarEarringZenoPushMechanic implements ZenoWallSeMechanic {

    public static final String SE_ID = "star_zeno_push";
    /**
     * Returned as-is by outwardImpulse.
     */
    public static final double OUTWARD_IMPULSE = 0.02;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public double outwardImpulse() {
        return OUTWARD_IMPULSE;
    }

    @Override
    public boolean pushesOwner() {
        return false;
    }

    @Override
    public Component effectDescription() {
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID);
    }
}
