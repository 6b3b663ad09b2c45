/*
 * Contract that CommonKeySkillRegistry polls each client tick. canTriggerClient gates the press
 * and hold callbacks, triggerOnPress picks one press call or per-tick hold calls, and release
 * follows any down-to-up change.
 */
package com.caldanor.jujutsukaisenzone.technique.commonskill;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * 通用按键技能抽象：
 * 负责按键注册与 Client Tick 轮询触发逻辑，避免逻辑散落在事件方法里。
 */
public interface ICommonKeySkill {
    String skillId();

    KeyMapping keyMapping();

    boolean canTriggerClient(LocalPlayer player);
    default boolean triggerOnPress() {
        return false;
    }

    default void onKeyPressClientTick(Minecraft minecraft, LocalPlayer player) {
    }

    default void onKeyReleaseClientTick(Minecraft minecraft, LocalPlayer player) {
    }

    void onKeyHoldClientTick(Minecraft minecraft, LocalPlayer player);
}
