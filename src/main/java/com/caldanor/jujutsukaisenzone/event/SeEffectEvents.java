/*
 * Turns player critical hits on other living targets into side effects on the server. A martial or
 * technique crit feeds PlayerCritPowerStackData. A martial crit that counts for effects ignites
 * the target once for each equipped MartialCritSeMechanic with a positive duration. The tick
 * handler advances the crit stacks at the end of each player tick.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.player.PlayerCritPowerStackData;
import com.caldanor.jujutsukaisenzone.technique.crit.HitCritState;
import com.caldanor.jujutsukaisenzone.technique.se.MartialCritSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeEffectEvents {

	private SeEffectEvents() {
	}

	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onLivingHurt(LivingHurtEvent event) {
		if (event.getEntity().m_9236_().f_46443_) {
			return;
		}
		// Hits with no damage left and self-inflicted hits produce no stacks and no ignition.
		if (event.getAmount() <= 0.0f) {
			return;
		}
		if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
			return;
		}
		LivingEntity target = event.getEntity();
		if (target == attacker) {
			return;
		}

		// HitCritState is read statically, so it must already describe this hit by the time this
		// LOW-priority handler runs.
		SkillDamageType critType = HitCritState.critType();
		if (HitCritState.wasCrit() && (critType == SkillDamageType.MARTIAL || critType == SkillDamageType.TECHNIQUE)) {
			PlayerCritPowerStackData.onCrit(attacker);
		}

		// Stacking and ignition use separate checks: wasCrit gates the stacks and
		// wasCritForEffects gates the fire.
		if (HitCritState.wasCritForEffects() && critType == SkillDamageType.MARTIAL) {
			for (MartialCritSeMechanic mechanic : SeMechanicRegistry.allEquipped(attacker,
					MartialCritSeMechanic.class)) {
				int seconds = mechanic.igniteSeconds();
				if (seconds > 0) {
					target.m_20254_(seconds);
				}
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
			return;
		}
		if (!(event.player instanceof ServerPlayer sp)) {
			return;
		}
		PlayerCritPowerStackData.tick(sp);
	}
}
