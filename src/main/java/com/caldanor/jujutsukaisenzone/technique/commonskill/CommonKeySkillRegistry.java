/*
 * Keeps key skills in registration order. At the end of each client tick it reads every skill's
 * key mapping and compares it with last tick's stored state, turning that into press, hold and
 * release callbacks. Only skills already registered when registerKeyMappings runs get their
 * mappings passed to Forge.
 */
package com.caldanor.jujutsukaisenzone.technique.commonskill;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用按键技能注册表：
 * 统一管理按键映射注册与 Client Tick 轮询分发。
 */
public final class CommonKeySkillRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonKeySkillRegistry.class);
    private static final Map<String, ICommonKeySkill> REGISTRY = new LinkedHashMap<>();
    /**
     * Last tick's down state per skill id. It turns the continuous isDown reading into one-shot
     * press and release edges.
     */
    private static final Map<String, Boolean> LAST_KEY_DOWN = new LinkedHashMap<>();

    private CommonKeySkillRegistry() {
    }

    public static void register(ICommonKeySkill skill) {
        // A duplicate id replaces the earlier skill but keeps its stored key state, because
        // putIfAbsent leaves an existing entry alone.
        ICommonKeySkill previous = REGISTRY.put(skill.skillId(), skill);
        LAST_KEY_DOWN.putIfAbsent(skill.skillId(), false);
        if (previous != null) {
            LOGGER.warn("通用按键技能重复注册，已覆盖：{}", skill.skillId());
        }
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        for (ICommonKeySkill skill : REGISTRY.values()) {
            event.register(skill.keyMapping());
        }
    }

    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // With no player, or with f_91080_ set, every state is cleared. A key still held when
        // polling resumes therefore counts as a fresh press.
        if (player == null || minecraft.f_91080_ != null) {
            resetKeyStates();
            return;
        }

        for (ICommonKeySkill skill : REGISTRY.values()) {
            boolean isDown = skill.keyMapping().m_90857_();
            boolean wasDown = LAST_KEY_DOWN.getOrDefault(skill.skillId(), false);

            if (!isDown) {
                // Release fires on the first up tick after a down tick, even if the skill was
                // blocked and never triggered while held.
                if (wasDown) {
                    skill.onKeyReleaseClientTick(minecraft, player);
                }
                LAST_KEY_DOWN.put(skill.skillId(), false);
                continue;
            }

            // A blocked skill still records the key as down. A press-type skill that becomes
            // allowed mid-hold therefore waits for a new press.
            if (!skill.canTriggerClient(player)) {
                LAST_KEY_DOWN.put(skill.skillId(), isDown);
                continue;
            }

            // For a press skill held three ticks, tick 1 sees wasDown false and fires the press,
            // and ticks 2 and 3 fire nothing. Hold skills get a call on every allowed down tick.
            if (skill.triggerOnPress()) {
                if (!wasDown) {
                    skill.onKeyPressClientTick(minecraft, player);
                }
            } else {
                skill.onKeyHoldClientTick(minecraft, player);
            }
            LAST_KEY_DOWN.put(skill.skillId(), isDown);
        }
    }

    private static void resetKeyStates() {
        for (String skillId : LAST_KEY_DOWN.keySet()) {
            LAST_KEY_DOWN.put(skillId, false);
        }
        // Clearing the states skips the release callbacks. beginSent is therefore reset here
        // directly; otherwise it would stay set and block the next begin request.
        EmotionalReleaseCommonKeySkill.INSTANCE.resetBeginSent();
    }
}
