// Stand-in for net.minecraftforge.event.entity.living.MobEffectEvent: only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** An effect is about to be removed; cancelling keeps it. */
    public static class Remove extends MobEffectEvent {
        private final MobEffect effect;

        public Remove(LivingEntity living, MobEffect effect) {
            super(living, living.m_21124_(effect));
            this.effect = effect;
        }

        public Remove(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
            this.effect = effectInstance.m_19544_();
        }

        @Override
        public boolean isCancelable() {
            return true;
        }

        public MobEffect getEffect() {
            return effect;
        }
    }

    /** An effect has run out on its own (no Remove event is fired for it). */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }

    /** Whether an effect may be added: DENY refuses it, ALLOW forces it, DEFAULT asks the entity. */
    public static class Applicable extends MobEffectEvent {
        public Applicable(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }

        @Override
        public boolean hasResult() {
            return true;
        }
    }

    /** An effect has been added (or an existing one replaced: oldEffectInstance is then non-null). */
    public static class Added extends MobEffectEvent {
        public Added(LivingEntity living, MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, Entity source) {
            super(living, newEffectInstance);
        }
    }
}
