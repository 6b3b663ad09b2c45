/*
 * Reports a 4-second ignite duration for martial critical hits through MartialCritSeMechanic.
 */
package com.caldanor.jujutsukaisenzone.technique.se.mechanic;

import com.caldanor.jujutsukaisenzone.technique.se.MartialCritSeMechanic;

import net.minecraft.network.chat.Component;

/** 体术暴击时点燃目标 4 秒 */
public final class MartialCritIgniteMechanic implements MartialCritSeMechanic {

    public static final String SE_ID = "martial_crit_ignite";
    private static final int IGNITE_SECONDS = 4;

    @Override
    public String seId() {
        return SE_ID;
    }

    @Override
    public int igniteSeconds() {
        return IGNITE_SECONDS;
    }

    @Override
    public Component effectDescription() {
        // IGNITE_SECONDS is passed as a translation argument, so the shown text uses the same 4
        // that igniteSeconds returns.
        return Component.translatable("gui.jujutsukaisenzone.se.effect." + SE_ID, IGNITE_SECONDS);
    }
}
