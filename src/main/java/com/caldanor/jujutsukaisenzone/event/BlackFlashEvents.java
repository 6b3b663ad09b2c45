/*
 * Server-side Forge handlers that turn Epic Fight basic attacks by battle-mode players into Black
 * Flash rolls, and run the Zone buff that can follow. onLivingHurt counts combo hits and decides
 * whether to trigger. onLivingDeath and the dodge listener added in onPlayerTick stamp kill time
 * and dodge tick, and the bonuses and windows for both are passed to
 * PlayerBlackFlashData.calculateChance. triggerBlackFlash rewrites the hurt amount, grants
 * rewards, spawns effect entities and may enter or raise the Zone. onPlayerTick later drops an
 * expired Zone together with its attack modifier, and logout resets the stored state.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.RushIntoTheZoneClimaxEffect;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.behavior.BlackFlashFxBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.BlackFlashShockwaveBehavior;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerBlackFlashData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData;
import com.caldanor.jujutsukaisenzone.player.PlayerShrineBlackFlashMilestoneData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageBoosts;
import com.caldanor.jujutsukaisenzone.technique.crit.CritRules;
import com.caldanor.jujutsukaisenzone.technique.crit.HitCritState;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.entity.eventlistener.DodgeSuccessEvent;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlackFlashEvents {

    /**
     * Fixed id under which onPlayerTick adds the dodge listener to the player's Epic Fight event
     * listener.
     */
    private static final UUID DODGE_EVENT_UUID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
    /**
     * One fixed modifier id lets applyZoneAttackBonus replace the Zone modifier and lets
     * removeZoneAttackBonus find it again; adding a second modifier with an id already present on
     * the attribute throws.
     */
    private static final UUID ZONE_ATTACK_MODIFIER_UUID = UUID.fromString("b2c3d4e5-f6a7-8901-bcde-f12345678901");

    private BlackFlashEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Only the server handles hits. The raw-damage call below runs ahead of every early
        // return, so it happens on each server hurt event whether or not a Black Flash follows.
        if (target.level().isClientSide) return;

        // Raw damage before power scaling, used for the Black Flash recomputation.
        float rawBeforePower = SkillDamageResolver.consumeRawBeforePower(event.getAmount());

        // A player in battle mode hit by an Epic Fight basic attack loses their combo.
        if (target instanceof ServerPlayer victim && EpicFightCompat.isBattleMode(victim)) {
            // The victim's own combo is lost to any Epic Fight basic attack, whoever dealt it; the
            // attacker is not checked here.
            if (event.getSource() instanceof EpicFightDamageSource efVictimSource
                    && efVictimSource.isBasicAttack()) {
                PlayerBlackFlashData.resetCombo(victim);
            }
        }

        // A roll needs all of these: a server player attacker, in battle mode, dealing an Epic
        // Fight basic attack.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (!EpicFightCompat.isBattleMode(attacker)) return;
        if (!(event.getSource() instanceof EpicFightDamageSource efSource)) return;
        if (!efSource.isBasicAttack()) return;

        // Cursed energy >= 100 gate
        if (PlayerCursedEnergyData.getCurrent(attacker) < 100) return;

        // Combo tracking
        int comboWindow = Config.blackFlashComboWindowTicks;
        // A hit inside the combo window after the previous hit extends the chain; otherwise the
        // count restarts at 1, so the first hit of a chain counts as one.
        if (PlayerBlackFlashData.isInComboWindow(attacker, comboWindow)) {
            PlayerBlackFlashData.incrementCombo(attacker);
        } else {
            PlayerBlackFlashData.setComboCount(attacker, 1);
        }
        // The tick is stored after the window check, so each hit is measured against the one
        // before it; it uses the player's own tickCount, while kill time uses level game time.
        PlayerBlackFlashData.setLastHitTick(attacker, attacker.tickCount);

        // Guaranteed BF from RiTZ climax → skip crit requirement, skip trigger-cooldown check.
        if (PlayerBlackFlashData.hasGuaranteedBlackFlash(attacker)) {
            // The guarantee is consumed before triggerBlackFlash runs, and triggerBlackFlash still
            // stamps the trigger tick, so the cooldown starts for later rolled hits.
            RushIntoTheZoneClimaxEffect.consumeGuaranteedBlackFlash(attacker);
            triggerBlackFlash(attacker, target, event, rawBeforePower);
            return;
        }

        // Martial critical hit required for Black Flash roll
        if (!HitCritState.wasCrit() || HitCritState.critType() != SkillDamageType.MARTIAL) return;

        // Chance roll, with an extra bonus against low-HP targets.
        if (PlayerBlackFlashData.isInTriggerCooldown(attacker, Config.blackFlashTriggerCooldownTicks)) return;
        // The cooldown check above has already returned if the last trigger is too recent; this
        // bonus stays 0.0 unless the target qualifies.
        double targetLowHpBonus = 0.0;
        // The maxHealth > 0 guard keeps the division defined. Example with a threshold of 0.3: a
        // target at 5 of 20 health has ratio 0.25, which is at or below 0.3, so the configured
        // bonus is added.
        if (target.getMaxHealth() > 0
                && (target.getHealth() / target.getMaxHealth()) <= Config.blackFlashTargetLowHpThreshold) {
            targetLowHpBonus = Config.blackFlashTargetLowHpBonus;
        }
        // Every bonus and window here comes from Config; targetLowHpBonus is the only input that
        // depends on the target.
        double chance = PlayerBlackFlashData.calculateChance(
                attacker,
                Config.blackFlashBaseChance,
                Config.blackFlashComboBonusPerHit,
                Config.blackFlashKillBonus,
                Config.blackFlashLowHpThreshold,
                Config.blackFlashLowHpBonus,
                Config.blackFlashDodgeBonus,
                Config.blackFlashComboWindowTicks,
                Config.blackFlashKillWindowTicks,
                Config.blackFlashDodgeWindowTicks,
                Config.blackFlashZoneBonusI,
                Config.blackFlashZoneBonusII,
                Config.blackFlashZoneBonusIII,
                targetLowHpBonus);
        // nextDouble returns a value in [0, 1), so a chance of 0 never triggers and a chance of 1
        // or more always does.
        if (attacker.getRandom().nextDouble() < chance) {
            triggerBlackFlash(attacker, target, event, rawBeforePower);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            if (!EpicFightCompat.isBattleMode(attacker)) return;
            // Only kills by a battle-mode player are stamped, in level game time rather than the
            // tickCount used for hits, dodges and triggers.
            PlayerBlackFlashData.setLastKillTime(attacker, attacker.level().getGameTime());
        }
    }

    /**
     * Per-player tick: clear an expired zone and register dodge listener.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at END, and only on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.level().isClientSide) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Clear zone on expiry
        int zoneLevel = PlayerBlackFlashData.getZoneLevel(player);
        // A level above 0 while the Zone is no longer active means it has expired; the modifier,
        // the effect and the stored Zone data are dropped together so they stay in step.
        if (zoneLevel > 0 && !PlayerBlackFlashData.isZoneActive(player)) {
            removeZoneAttackBonus(player);
            player.removeEffect(ModEffects.ZONE.get());
            PlayerBlackFlashData.clearZone(player);
        }

        // Register dodge listener if not already
        if (PlayerBlackFlashData.isDodgeListenerRegistered(player)) return;
        // Until the player is in battle mode and has a ServerPlayerPatch, registration is retried
        // every tick; once the flag is set, the early return above skips all of this.
        if (!EpicFightCompat.isBattleMode(player)) return;

        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) return;

        PlayerEventListener listener = patch.getEventListener();
        // The lambda captures this ServerPlayer instance. The flag set next stops a second
        // listener from being added on later ticks.
        listener.addEventListener(
                PlayerEventListener.EventType.DODGE_SUCCESS_EVENT,
                DODGE_EVENT_UUID,
                (DodgeSuccessEvent dodgeEvent) -> onDodgeSuccess(player, dodgeEvent));
        PlayerBlackFlashData.setDodgeListenerRegistered(player, true);
    }

    private static void onDodgeSuccess(ServerPlayer player, DodgeSuccessEvent event) {
        // Only dodging an Epic Fight basic attack stamps the dodge tick; the dodge bonus and its
        // window are passed to calculateChance.
        if (!(event.getDamageSource() instanceof EpicFightDamageSource efSource)) return;
        if (!efSource.isBasicAttack()) return;
        PlayerBlackFlashData.setLastDodgeTick(player, player.tickCount);
    }

    /**
     * When the RiTZ climax effect is added to a player: apply Zone and arm a guaranteed Black Flash.
     * Server-side only.
     */
    @SubscribeEvent
    public static void onRushIntoTheZoneClimaxAdded(MobEffectEvent.Added event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Compares the effect itself, so only adding the climax effect arms the guarantee.
        if (event.getEffectInstance().getEffect() != ModEffects.RUSH_INTO_THE_ZONE_CLIMAX.get()) return;
        RushIntoTheZoneClimaxEffect.applyZoneAndGuaranteedBlackFlash(player);
    }

    /**
     * Cleanup on player logout.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerBlackFlashData.resetAll(player);
            TechniqueDamageBoosts.clear(player);
            CritRules.clearForced(player);
        }
    }

    // ===== Internal helpers =====

    private static void triggerBlackFlash(ServerPlayer attacker, LivingEntity target,
                                          LivingHurtEvent event, float rawBeforePower) {
        // The crit state of this hit is marked as a Black Flash before the damage is changed.
        HitCritState.markBlackFlash();

        // Raise the raw amount to the configured power, then reapply the ratio between
        // the event's current amount and the raw amount.
        float scaledAmount = event.getAmount();
        // Example with a multiplier of 2.5: raw 4 gives 4^2.5 = 32, and an event amount of 6
        // (ratio 1.5 from earlier scaling) makes it 48. A raw value below 1 shrinks rather than
        // grows under a power above 1.
        float powered = (float) Math.pow(rawBeforePower, Config.blackFlashDamageMultiplier);
        // At or below 0.0001 the ratio is skipped, which avoids dividing by near zero and leaves
        // just the powered raw value.
        if (rawBeforePower > 0.0001f) {
            powered *= (scaledAmount / rawBeforePower);
        }
        event.setAmount(powered);

        attacker.level().playSound(null, target.getX(), target.getY(), target.getZ(), ModSounds.BLACK_FLASH.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        ModNetwork.sendBlackFlashScreenShakeSync(attacker, 40, 14.0F);

        // Rewards
        PlayerDomainGaugeData.addChargeFromBlackFlash(attacker);
        // Adds 500 cursed energy; this method applies no cap of its own.
        PlayerCursedEnergyData.setCurrent(attacker, PlayerCursedEnergyData.getCurrent(attacker) + 500);
        PlayerCursedGradeData.addExperience(attacker, 20);

        // Spawn visual effect on the target
        if (attacker.level() instanceof ServerLevel serverLevel) {
            SpecialEffectEntity fx = ModEntities.SPECIAL_EFFECT_ENTITY.get().create(serverLevel);
            if (fx != null) {
                // The effect sits at the target's mid-height and faces the attacker. Yaw is
                // atan2(-dx, dz): an attacker due south (+z) gives yaw 0. Pitch is negated, so
                // eyes above that point give a negative, upward pitch.
                Vec3 pos = target.position().add(0, target.getBbHeight() * 0.5, 0);
                double dx = attacker.getX() - pos.x;
                double dz = attacker.getZ() - pos.z;
                double horizontalDist = Math.sqrt(dx * dx + dz * dz);
                float yawToAttacker = (float) Math.toDegrees(Math.atan2(-dx, dz));
                float pitchToAttacker = (float) -Math.toDegrees(Math.atan2(attacker.getEyeY() - pos.y, horizontalDist));
                fx.moveTo(pos.x, pos.y, pos.z, yawToAttacker, pitchToAttacker);
                BlackFlashFxBehavior blackFlashFx = new BlackFlashFxBehavior();
                blackFlashFx.configure(attacker);
                fx.attach(blackFlashFx);
                serverLevel.addFreshEntity(fx);
            }
        }

        // The shockwave spawns at the attacker's feet with no rotation, in the attacker's own
        // level, apart from the effect on the target.
        SpecialEffectEntity shockwave = ModEntities.SPECIAL_EFFECT_ENTITY.get().create(attacker.serverLevel());
        if (shockwave != null) {
            shockwave.moveTo(attacker.getX(), attacker.getY(), attacker.getZ(), 0.0F, 0.0F);
            BlackFlashShockwaveBehavior shockwaveBehavior = new BlackFlashShockwaveBehavior();
            shockwaveBehavior.configure(attacker);
            shockwave.attach(shockwaveBehavior);
            attacker.serverLevel().addFreshEntity(shockwave);
        }

        // Zone logic
        int comboBeforeReset = PlayerBlackFlashData.getComboCount(attacker);
        if (comboBeforeReset >= Config.blackFlashZoneMinCombo) {
            int zoneLevel = PlayerBlackFlashData.getZoneLevel(attacker);
            // Level 3 is the top. At 3 a Black Flash changes nothing here, not even the Zone
            // duration.
            if (zoneLevel < 3) {
                if (PlayerBlackFlashData.isZoneActive(attacker)) {
                    // Zone active → extend duration using refreshed base duration
                    int newExpire = attacker.tickCount + Config.blackFlashZoneDurationTicks;
                    // Each trigger in an active Zone restarts the full duration from now rather
                    // than adding it to the time left. The effect amplifier is level minus 1.
                    PlayerBlackFlashData.incrementZoneTriggerCount(attacker);
                    PlayerBlackFlashData.setZoneExpireTick(attacker, newExpire);
                    attacker.addEffect(new MobEffectInstance(ModEffects.ZONE.get(),
                            Config.blackFlashZoneDurationTicks, zoneLevel - 1, false, false, true));

                    // 2 triggers → level up
                    if (PlayerBlackFlashData.getZoneTriggerCount(attacker) >= 2) {
                        // Trigger count example: entering sets 1, the next trigger in the Zone
                        // makes 2 and levels up, then the count goes back to 0. Level II therefore
                        // needs two Black Flashes in total and level III four.
                        PlayerBlackFlashData.levelUpZone(attacker, newExpire);
                        PlayerBlackFlashData.setZoneTriggerCount(attacker, 0);
                        int newLevel = PlayerBlackFlashData.getZoneLevel(attacker);
                        attacker.addEffect(new MobEffectInstance(ModEffects.ZONE.get(),
                                Config.blackFlashZoneDurationTicks, newLevel - 1, false, false, true));
                    }
                } else {
                    // Zone not active → enter Zone level I with a full fresh duration
                    int newExpire = attacker.tickCount + Config.blackFlashZoneDurationTicks;
                    // The count starts at 1 so this Black Flash counts toward the next level. The
                    // attack modifier is applied only on entry; level-ups keep the same modifier.
                    PlayerBlackFlashData.enterZone(attacker, newExpire);
                    PlayerBlackFlashData.setZoneTriggerCount(attacker, 1);
                    applyZoneAttackBonus(attacker);
                    attacker.addEffect(new MobEffectInstance(ModEffects.ZONE.get(), Config.blackFlashZoneDurationTicks, 0,
                            false, false, true));
                }
            }
        }

        // Reset combo, set trigger cooldown
        PlayerBlackFlashData.resetCombo(attacker);
        // The cooldown runs from this tick on both the guaranteed and the rolled path.
        PlayerBlackFlashData.setLastTriggerTick(attacker, attacker.tickCount);
        incrementShrineBlackFlashMilestoneIfEligible(attacker);
    }

    private static void incrementShrineBlackFlashMilestoneIfEligible(ServerPlayer player) {
        String innateTechnique = PlayerTechniqueData.getInnateTechnique(player);
        // The constant-first equals also handles a null technique. Only shrine users who have
        // unlocked shrine_kai_flyobj advance the milestone; a missing skill definition skips it as
        // well.
        if (!"shrine".equals(innateTechnique)) {
            return;
        }

        Optional<TechniqueSkill> skillRef = SkillUnlockLogic.findSkillDefinition("shrine", "shrine_kai_flyobj");
        if (skillRef.isEmpty()) {
            return;
        }
        if (!SkillUnlockLogic.isSkillUnlocked(player, "shrine", "shrine_kai_flyobj", skillRef.get())) {
            return;
        }

        PlayerShrineBlackFlashMilestoneData.increment(player);
    }

    /**
     * Activates a Zone level: applies MobEffect + attack damage bonus.
     *
     * @param durationTicks duration of the zone and its effect, in ticks
     */
    public static void applyZoneState(ServerPlayer player, int level, int durationTicks) {
        // Unlike the combat path, this sets the given level directly and always reapplies the
        // attack modifier. Amplifier is level minus 1, so level 1 maps to amplifier 0.
        int newExpire = player.tickCount + durationTicks;
        PlayerBlackFlashData.forceEnterZoneLevel(player, level, newExpire);
        applyZoneAttackBonus(player);
        player.addEffect(new MobEffectInstance(ModEffects.ZONE.get(), durationTicks, level - 1,
                false, false, true));
    }

    private static void applyZoneAttackBonus(ServerPlayer player) {
        var attr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr == null) return;
        // Removing first leaves exactly one Zone modifier. With MULTIPLY_BASE a bonus of 0.5 adds
        // half the base attack damage (base 4 gives +2), and a transient modifier is not saved
        // with the player.
        attr.removeModifier(ZONE_ATTACK_MODIFIER_UUID);
        attr.addTransientModifier(new AttributeModifier(
                ZONE_ATTACK_MODIFIER_UUID,
                "Black Flash Zone attack bonus",
                Config.blackFlashZoneAttackBonus,
                AttributeModifier.Operation.MULTIPLY_BASE));
    }

    private static void removeZoneAttackBonus(ServerPlayer player) {
        var attr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attr != null) {
            attr.removeModifier(ZONE_ATTACK_MODIFIER_UUID);
        }
    }
}
