/*
 * Plays client-side visuals and a sound for the local player: it passes a new stack of the
 * executioner's sword item to f_91063_.m_109113_, spawns particles around the player, then plays
 * SoundEvents.f_12513_ on the player at volume and pitch 1. Nothing happens when there is no local
 * player.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * 处刑人之剑激活时的客户端视觉演出。
 */
public final class ExecutionersSwordActivationClientEffects {

    private static final int TOTEM_PARTICLE_COUNT = 40;

    private ExecutionersSwordActivationClientEffects() {
    }

    public static void play() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }

        // 以处刑人之剑播放类似不死图腾的物品激活动画
        ItemStack stack = new ItemStack(ModItems.EXECUTIONERS_SWORD.get());
        mc.f_91063_.m_109113_(stack);

        spawnTotemParticles(player);

        player.m_5496_(SoundEvents.f_12513_, 1.0F, 1.0F);
    }

    private static void spawnTotemParticles(LocalPlayer player) {
        RandomSource random = player.m_217043_();
        // Each of the 40 particles starts 1.0 above m_20187_ of the player. Its velocity is a
        // random value times 0.02 on each axis, with an extra 0.05 added on y.
        for (int i = 0; i < TOTEM_PARTICLE_COUNT; i++) {
            double vx = random.m_188583_() * 0.02;
            double vy = random.m_188583_() * 0.02;
            double vz = random.m_188583_() * 0.02;
            player.m_9236_().m_7106_(ParticleTypes.f_123767_,
                    player.m_20208_(1.0),
                    player.m_20187_() + 1.0,
                    player.m_20262_(1.0),
                    vx, vy + 0.05, vz);
        }
    }
}
