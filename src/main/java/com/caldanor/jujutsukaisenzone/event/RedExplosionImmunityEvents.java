/*
 * Gives entities whose persistent data holds a true red-explosion-immune flag full immunity to
 * explosions, and hands red explosions to LimitlessRedBlockLaunch for block launching. Immune
 * entities are dropped from the detonation's entity list. Any explosion-tagged damage that still
 * reaches them is cancelled at both the attack and hurt stages.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.entity.util.LimitlessRedBlockLaunch;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RedExplosionImmunityEvents {

	private static final String TAG_TEMP_RED_EXPLOSION_IMMUNE = "jujutsukaisenzone_red_explosion_immune";

	private RedExplosionImmunityEvents() {
	}

	/** 在爆炸算取实体前直接移除，免受伤害与击退 */
	@SubscribeEvent
	public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
		// Filtering happens before the side check, so it applies even where the launch step below
		// is skipped; removed entities take neither damage nor knockback from this explosion.
		event.getAffectedEntities().removeIf(RedExplosionImmunityEvents::hasTempExplosionImmunity);
		if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		// Only explosions that isRedExplosion accepts launch blocks, taken from the detonation's
		// affected-block list.
		if (LimitlessRedBlockLaunch.isRedExplosion(event.getExplosion())) {
			LimitlessRedBlockLaunch.launchFromExplosion(level, event.getExplosion(), event.getAffectedBlocks());
		}
	}

	@SubscribeEvent
	public static void onLivingAttack(LivingAttackEvent event) {
		LivingEntity target = event.getEntity();
		if (hasTempExplosionImmunity(target)
				&& event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		LivingEntity target = event.getEntity();
		if (hasTempExplosionImmunity(target)
				&& event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
			event.setCanceled(true);
		}
	}

	/**
	 * A missing flag reads as false, so entities without the tag are never immune.
	 */
	private static boolean hasTempExplosionImmunity(Entity entity) {
		return entity.getPersistentData().m_128471_(TAG_TEMP_RED_EXPLOSION_IMMUNE);
	}
}
