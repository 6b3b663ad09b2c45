/*
 * Lets a jade dog start eating after it kills something: on each death the killer dog is resolved
 * and tryStartEatingAfterKill is called with the victim.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 祖狗击杀后进食。
 * <p>
 * 击杀判定使用 {@link LivingDeathEvent}：目标死亡时若伤害来源或其最后攻击者是祖狗实体，则让该祖狗尝试开始进食。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JadeDogEvents {

    private JadeDogEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) {
            return;
        }
        JadeDogEntity dog = resolveKillerDog(event.getSource().m_7639_(), victim);
        if (dog == null) {
            return;
        }
        dog.tryStartEatingAfterKill(victim);
    }

    /**
     * The damage source's m_7639_ entity is checked first. If it is not a jade dog, the victim's
     * m_21188_ entity is tried, which covers a dog credited for the kill without striking the
     * final blow. Returns null when neither is a jade dog.
     */
    private static JadeDogEntity resolveKillerDog(Entity source, LivingEntity victim) {
        if (source instanceof JadeDogEntity direct) {
            return direct;
        }
        LivingEntity last = victim.m_21188_();
        if (last instanceof JadeDogEntity fromLast) {
            return fromLast;
        }
        return null;
    }
}
