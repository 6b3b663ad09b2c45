/*
 * Applies the Ratio overtime mechanics on the server. Outgoing player damage is scaled by
 * RatioOvertimeLogic, and while efficiency is active an attack-damage modifier grows with the
 * cursed energy spent. Ratio users get an action-bar notice when the work/overtime schedule flips.
 * The player tick recomputes the efficiency modifier every tick, and logout strips it.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerRatioOvertimeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioOvertimeLogic;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RatioOvertimeEvents {

	/**
	 * A fixed UUID lets the efficiency modifier be found and replaced each tick instead of
	 * stacking copies.
	 */
	private static final UUID EFFICIENCY_ATTACK_UUID = UUID.fromString("a91c6f2e-4b33-4e1a-9f0c-7d2e8b1a4c55");
	private static final String EFFICIENCY_ATTACK_NAME = "jjkz_ratio_efficiency_attack";
	private static final int CE_PER_STEP = 5;
	private static final double ATTACK_PER_STEP = 2.0D;

	private RatioOvertimeEvents() {
	}

	@SubscribeEvent(priority = EventPriority.NORMAL)
	public static void onLivingHurt(LivingHurtEvent event) {
		if (event.getEntity().m_9236_().f_46443_) {
			return;
		}
		if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
			float mult = RatioOvertimeLogic.outgoingDamageMultiplier(attacker);
			// Multipliers within 1e-4 of 1 leave the event untouched; otherwise, for example, 10
			// damage at 1.2 becomes 12.
			if (Math.abs(mult - 1.0f) > 1.0e-4f) {
				event.setAmount(event.getAmount() * mult);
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
		tickEfficiency(sp);
		if (PlayerTechniqueData.isRatio(sp)) {
			maybeAnnounceSchedule(sp);
		}
	}

	private static void tickEfficiency(ServerPlayer player) {
		// While efficiency is inactive, the modifier and stored data are cleared on every tick,
		// not just once.
		if (!PlayerRatioOvertimeData.isEfficiencyActive(player)) {
			clearEfficiencyModifier(player);
			PlayerRatioOvertimeData.clearEfficiency(player);
			return;
		}
		int lastCe = PlayerRatioOvertimeData.getAndUpdateLastCe(player);
		int nowCe = PlayerCursedEnergyData.getCurrent(player);
		// Regained energy makes the difference negative, which clamps to 0, so no bonus is
		// granted.
		int spent = Math.max(0, lastCe - nowCe);
		if (spent >= CE_PER_STEP) {
			// Integer division: 13 spent gives 2 steps and a +4.0 bonus; this method does not
			// count the leftover 3.
			int steps = spent / CE_PER_STEP;
			PlayerRatioOvertimeData.addEfficiencyBonus(player, steps * ATTACK_PER_STEP);
		}
		applyEfficiencyModifier(player, PlayerRatioOvertimeData.getEfficiencyBonus(player));
	}

	private static void applyEfficiencyModifier(ServerPlayer player, double bonus) {
		net.minecraft.world.entity.ai.attributes.AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
		if (attack == null) {
			return;
		}
		// Removing before adding keeps at most one modifier with this UUID; a bonus of 0 or less
		// leaves none.
		attack.m_22120_(EFFICIENCY_ATTACK_UUID);
		if (bonus > 0.0D) {
			attack.m_22118_(new AttributeModifier(EFFICIENCY_ATTACK_UUID, EFFICIENCY_ATTACK_NAME, bonus,
					AttributeModifier.Operation.ADDITION));
		}
	}

	private static void clearEfficiencyModifier(Player player) {
		net.minecraft.world.entity.ai.attributes.AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
		if (attack != null) {
			attack.m_22120_(EFFICIENCY_ATTACK_UUID);
		}
	}

	private static void maybeAnnounceSchedule(ServerPlayer player) {
		if (!RatioOvertimeLogic.isScheduleActive(player)) {
			return;
		}
		// Day time is split into 100-tick buckets, so 12345 gives bucket 123 and the check below
		// runs once per bucket.
		long bucket = player.m_9236_().m_46468_() / 100L;
		String key = "jujutsukaisenzone_ratio_schedule_bucket";
		long last = player.getPersistentData().m_128454_(key);
		if (last == bucket) {
			return;
		}
		boolean work = RatioOvertimeLogic.isWorkHours(player.m_9236_());
		boolean wasWork = player.getPersistentData().m_128471_("jujutsukaisenzone_ratio_was_work");
		// No message is sent on the first check, when the was-work flag has never been stored.
		// After that, only a change between work hours and overtime is announced, in gray for work
		// and gold for overtime.
		if (player.getPersistentData().m_128441_("jujutsukaisenzone_ratio_was_work") && wasWork != work) {
			player.m_5661_(
					Component.m_237113_(work ? "上班时间：输出略降" : "加班时间：输出提升 · 可使用无可谅解")
							.m_130940_(work ? ChatFormatting.GRAY : ChatFormatting.GOLD), true);
		}
		// Both values are written even when no message is sent, so the next bucket compares
		// against this one.
		player.getPersistentData().m_128356_(key, bucket);
		player.getPersistentData().m_128379_("jujutsukaisenzone_ratio_was_work", work);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Only the attribute modifier is removed here; the stored efficiency data is left for
		// tickEfficiency to handle.
		clearEfficiencyModifier(event.getEntity());
	}
}
