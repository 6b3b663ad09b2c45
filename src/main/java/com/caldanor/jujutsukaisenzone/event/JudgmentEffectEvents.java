/*
 * Attaches and detaches the spotlight visual for the death sentence effect and ticks the
 * confiscation particles. When death sentence is added, the entity is tracked under the caster of
 * an active judgment domain that covers it and the spotlight is shown to players inside that
 * domain. If no such domain exists, DeathSentenceEffect mounts the spotlight instead. Removal and
 * expiry repeat the caster lookup to pick the matching removal path. On every living tick, an
 * entity holding confiscation gets ConfiscationEffect.tickParticles with its effect instance.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.ConfiscationEffect;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyTrialSpotlightFx;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainExpansion;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JudgmentEffectEvents {

    private JudgmentEffectEvents() {
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity living = event.getEntity();
        MobEffect effect = event.getEffectInstance().m_19544_();

        if (effect == ModEffects.DEATH_SENTENCE.get()) {
            mountDeathSentenceSpotlight(living);
        }
    }

    /**
     * The branch depends on whether findActiveDomainCasterForEntity returns a caster. The domain
     * path first registers the entity under the caster's UUID with trackTrialSpotlightEntity, then
     * mounts the spotlight for the players inside the domain.
     */
    private static void mountDeathSentenceSpotlight(LivingEntity living) {
        JudgmentDomainExpansion domain = JudgmentDomainExpansion.getInstance();
        ServerPlayer domainCaster = domain.findActiveDomainCasterForEntity(living);
        if (domainCaster != null) {
            domain.trackTrialSpotlightEntity(domainCaster.m_20148_(), living.m_20148_());
            OwnerOnlyTrialSpotlightFx.mount(living, domain.getPlayersInsideActiveDomain(domainCaster));
        } else {
            DeathSentenceEffect.mountSpotlight(living);
        }
    }

    /**
     * Mirrors mountDeathSentenceSpotlight. A fresh caster lookup chooses between removing the
     * domain spotlight for the players inside and DeathSentenceEffect.removeSpotlight.
     */
    private static void removeDeathSentenceSpotlight(LivingEntity living) {
        JudgmentDomainExpansion domain = JudgmentDomainExpansion.getInstance();
        ServerPlayer domainCaster = domain.findActiveDomainCasterForEntity(living);
        if (domainCaster != null) {
            OwnerOnlyTrialSpotlightFx.remove(living, domain.getPlayersInsideActiveDomain(domainCaster));
        } else {
            DeathSentenceEffect.removeSpotlight(living);
        }
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity living = event.getEntity();
        // Remove gives the effect type directly; Expired below gives an instance, which is checked
        // for null first.
        if (event.getEffect() == ModEffects.DEATH_SENTENCE.get()) {
            removeDeathSentenceSpotlight(living);
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        MobEffectInstance instance = event.getEffectInstance();
        if (instance != null && instance.m_19544_() == ModEffects.DEATH_SENTENCE.get()) {
            removeDeathSentenceSpotlight(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity entity = event.getEntity();
        // A null instance means the entity has no confiscation, and nothing is ticked.
        MobEffectInstance confiscation = entity.m_21124_(ModEffects.CONFISCATION.get());
        if (confiscation != null) {
            ConfiscationEffect.tickParticles(entity, confiscation);
        }
    }
}
