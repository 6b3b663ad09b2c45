/*
 * Runs a poise shield for mobs on the server, on top of Epic Fight's stun shield. On level join an
 * entity's maximum shield is taken from PoiseRules. Player hits wear the shield down by the
 * attacker's break potency, and the hit that empties it starts a 200-tick broken state. A
 * once-a-second tick ends expired breaks, drops map entries for dead entities and refills the
 * shield after 60 ticks without a player hit. The two weak-keyed maps carry state from the hurt
 * handler to the tick handler, and isBroken, isIntact and damageReductionFor expose it to other
 * code.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.entity.combat.MobCombatStats;
import com.caldanor.jujutsukaisenzone.entity.combat.MobCombatStatsRegistry;
import com.caldanor.jujutsukaisenzone.entity.combat.PoiseRules;
import com.caldanor.jujutsukaisenzone.entity.combat.PoiseStats;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.forgeevent.EntityStunEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon.EnderDragonPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * 怪物硬直盾(poise)的服务端逻辑：
 * <ul>
 *   <li>进入世界时按 {@link PoiseRules} 设置 EF 硬直盾上限；</li>
 *   <li>盾未破时取消 {@link StunType#NONE} 类型的硬直事件；</li>
 *   <li>玩家伤害按破盾能力削盾, 盾破即进入 200 tick 的击破态(虚弱 + 双抗下压)；</li>
 *   <li>末次玩家击打 60 tick 后按每秒回复量回盾。</li>
 * </ul>
 * 末影龙({@link EnderDragonPatch})一律跳过。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobPoiseEvents {

    /** 末次受玩家击打的 game time; 弱引用避免实体泄漏。 */
    private static final Map<LivingEntity, Long> LAST_PLAYER_HIT =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** 击破态到期的 game time; 弱引用避免实体泄漏。 */
    private static final Map<LivingEntity, Long> BROKEN_UNTIL =
            Collections.synchronizedMap(new WeakHashMap<>());

    // 击破期间下压两项抗性的修饰符
    private static final UUID BROKEN_PHYSICAL_RESISTANCE_UUID =
            UUID.fromString("6b2c9a01-3005-4000-8000-000000000005");
    private static final UUID BROKEN_TECHNIQUE_RESISTANCE_UUID =
            UUID.fromString("6b2c9a01-3006-4000-8000-000000000006");
    private static final String BROKEN_MODIFIER_NAME = "jjkz_poise_broken";

    private MobPoiseEvents() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        // Every living entity, players included, goes through applyPoise; whether it gets a shield
        // is left to PoiseRules.
        applyPoise(living);
    }

    /** 清除击破态, 并按当前配置设置硬直盾上限; 无配置时清空盾。 */
    public static void applyPoise(LivingEntity living) {
        // Clearing first means a re-applied entity never keeps the weakness or resistance drop
        // from an earlier break.
        clearBroken(living);
        LivingEntityPatch<?> patch = getPatch(living);
        if (patch == null) {
            return;
        }
        PoiseStats poise = PoiseRules.resolve(living);
        // With no rule, clearPoise zeroes the shield, but it leaves the dragon and already-zero
        // shields alone.
        if (poise == null) {
            clearPoise(patch);
            return;
        }
        if (isEnderDragon(patch)) {
            return;
        }
        float value = (float) poise.poise();
        // 上限未变时不重置当前盾量
        if (patch.getMaxStunShield() == value) {
            return;
        }
        // On a change both the maximum and the current value are set, so a cap going from 40 to 60
        // starts full at 60. An unchanged cap keeps a half-worn 20 of 40 at 20.
        patch.setMaxStunShield(value);
        patch.setStunShield(value);
    }

    /** 盾未破且有 poise 配置时取消 NONE 类型的硬直；龙不拦。 */
    @SubscribeEvent
    public static void onEntityStun(EntityStunEvent event) {
        // Only NONE stuns can be blocked; every other stun type always goes through.
        if (event.getStunType() != StunType.NONE) {
            return;
        }
        if (!((Object) event.getStunnedEntityPatch() instanceof LivingEntityPatch<?> patch)) {
            return;
        }
        // An empty shield or the dragon lets the stun through, which is how a broken mob can be
        // staggered.
        if (patch.getStunShield() <= 0.0F || isEnderDragon(patch)) {
            return;
        }
        if (PoiseRules.resolve((LivingEntity) patch.getOriginal()) == null) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * 玩家伤害削盾, 盾削至 0 即进入击破态。
     * 最低优先级, 以便看到其他监听器取消或改写后的结果。
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_() || event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        // Only damage whose source entity is a player counts, so other hits neither wear the
        // shield nor delay regen.
        if (!(event.getSource().m_7639_() instanceof Player attacker)) {
            return;
        }
        PoiseStats poise = PoiseRules.resolve(target);
        if (poise == null) {
            return;
        }
        long now = target.m_9236_().m_46467_();
        // The hit time is stored before the patch checks, so a player hit delays regen even when
        // the shield is already empty.
        LAST_PLAYER_HIT.put(target, now);
        LivingEntityPatch<?> patch = getPatch(target);
        if (patch == null || isEnderDragon(patch) || patch.getMaxStunShield() <= 0.0F) {
            return;
        }
        float shield = patch.getStunShield();
        // An already empty shield is not worn further and cannot start a second break.
        if (shield <= 0.0F) {
            return;
        }
        double breakPotency = ModAttributes.breakPotency(attacker);
        // For example, a shield of 30 and poiseDamage of 12 leaves 18. A poiseDamage of 40 would
        // give -10, which is clamped to 0 and triggers the break.
        float after = (float) Math.max(0.0, shield - PoiseRules.poiseDamage(poise, breakPotency));
        patch.setStunShield(after);
        if (after <= 0.0F) {
            // The break deadline is this same game time plus 200.
            enterBroken(target, patch, poise, now);
        }
    }

    /**
     * 服务端每秒一次：死亡时清理状态；击破态到期后恢复；否则在脱战后回盾。
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().m_5776_()) {
            return;
        }
        long now = living.m_9236_().m_46467_();
        // Runs only on game times that are multiples of 20, so every entity is handled on the same
        // once-a-second ticks.
        if (now % 20L != 0L) {
            return;
        }
        // Dead entities lose both map entries at once instead of waiting for their weak keys to be
        // collected.
        if (living.m_21224_()) {
            LAST_PLAYER_HIT.remove(living);
            BROKEN_UNTIL.remove(living);
            return;
        }
        Long brokenUntil = BROKEN_UNTIL.get(living);
        // Expiry is checked only on these ticks. A break starting at 105 has a deadline of 305 and
        // ends at the 320 check. Until then, no regen happens.
        if (brokenUntil != null) {
            if (now >= brokenUntil) {
                exitBroken(living);
            }
            return;
        }
        // Entities that cannot regen, or whose shield is already full, have their hit entry
        // dropped, so the map holds only mobs still recovering.
        LivingEntityPatch<?> patch = getPatch(living);
        if (patch == null || isEnderDragon(patch)) {
            LAST_PLAYER_HIT.remove(living);
            return;
        }
        float max = patch.getMaxStunShield();
        if (max <= 0.0F) {
            LAST_PLAYER_HIT.remove(living);
            return;
        }
        float shield = patch.getStunShield();
        if (shield >= max) {
            LAST_PLAYER_HIT.remove(living);
            return;
        }
        // A missing entry lets regen start at once. A last hit at 100 blocks the 140 check (gap
        // 40) and allows the 160 check (gap 60).
        Long last = LAST_PLAYER_HIT.get(living);
        // 末次玩家击打后 60 tick 内不回盾
        if (last != null && now - last < 60L) {
            return;
        }
        PoiseStats poise = PoiseRules.resolve(living);
        if (poise == null) {
            return;
        }
        // Since this runs once per 20 ticks, each call adds the per-second regen value: with regen
        // 5, a 40/100 shield goes to 45, capped at the maximum.
        double gain = poise.regenOrDefault() * 20.0 / 20.0;
        patch.setStunShield((float) Math.min(max, shield + gain));
    }

    private static void enterBroken(LivingEntity living, LivingEntityPatch<?> patch,
                                    PoiseStats poise, long now) {
        // 击破：上限压至 broken cap、盾清零, 200 tick 内虚弱并下压双抗
        patch.setMaxStunShield(PoiseRules.brokenShieldCap(poise.poise()));
        patch.setStunShield(0.0F);
        // isBroken turns true as soon as this entry exists.
        BROKEN_UNTIL.put(living, now + 200L);
        // Math.max(0, 1) evaluates to amplifier 1. The 200-tick duration matches the BROKEN_UNTIL
        // deadline.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200,
                Math.max(0, 1), false, true));
        applyVulnerability(living);
    }

    private static void exitBroken(LivingEntity living) {
        // If no rule applies any more, the maximum stays at the broken cap. The current shield
        // stays at 0 until regen refills it.
        clearBroken(living);
        LivingEntityPatch<?> patch = getPatch(living);
        PoiseStats poise = PoiseRules.resolve(living);
        if (patch == null || isEnderDragon(patch) || poise == null) {
            return;
        }
        // 恢复完整上限，盾量由 tick 回复逐步回填
        patch.setMaxStunShield((float) poise.poise());
    }

    private static void clearBroken(LivingEntity living) {
        // The map entry gates this cleanup, so calling it on a mob that was never broken leaves
        // weakness from other sources in place.
        if (BROKEN_UNTIL.remove(living) == null) {
            return;
        }
        // 仅在处于击破态时移除虚弱与抗性下压
        living.m_21195_(MobEffects.f_19613_);
        removeVulnerability(living);
    }

    /** 击破期间双抗的下压点数。 */
    private static final double BROKEN_VULNERABILITY = 25.0;

    private static void applyVulnerability(LivingEntity living) {
        // Each resistance drops by 25 during the break, so 40 physical resistance becomes 15.
        // These UUIDs differ from the combat stats ones, so both modifiers apply together.
        setModifier(living, ModAttributes.PHYSICAL_RESISTANCE, BROKEN_PHYSICAL_RESISTANCE_UUID, BROKEN_VULNERABILITY);
        setModifier(living, ModAttributes.TECHNIQUE_RESISTANCE, BROKEN_TECHNIQUE_RESISTANCE_UUID, BROKEN_VULNERABILITY);
    }

    private static void removeVulnerability(LivingEntity living) {
        removeModifier(living, ModAttributes.PHYSICAL_RESISTANCE, BROKEN_PHYSICAL_RESISTANCE_UUID);
        removeModifier(living, ModAttributes.TECHNIQUE_RESISTANCE, BROKEN_TECHNIQUE_RESISTANCE_UUID);
    }

    private static void setModifier(LivingEntity living, RegistryObject<Attribute> attribute,
                                    UUID uuid, double drop) {
        AttributeInstance instance = living.m_21051_(attribute.get());
        if (instance == null) {
            return;
        }
        // Removing first keeps a single modifier per UUID if a new break starts before the old one
        // is cleared.
        instance.m_22120_(uuid);
        // 负向 ADDITION：下压 drop 点抗性
        instance.m_22125_(new AttributeModifier(uuid, BROKEN_MODIFIER_NAME, -drop,
                AttributeModifier.Operation.ADDITION));
    }

    private static void removeModifier(LivingEntity living, RegistryObject<Attribute> attribute, UUID uuid) {
        AttributeInstance instance = living.m_21051_(attribute.get());
        if (instance != null) {
            instance.m_22120_(uuid);
        }
    }

    /**
     * 减伤查询：击破态或盾已破时为 0；否则按 poise 与韧性计算。
     */
    public static double damageReductionFor(LivingEntity target) {
        // Being broken overrides everything: the reduction is 0 even when a rule exists.
        if (isBroken(target)) {
            return 0.0;
        }
        PoiseStats poise = PoiseRules.resolve(target);
        // No rule or an empty shield also gives 0, so a reduction applies only while the shield
        // holds.
        if (poise == null || !isIntact(target)) {
            return 0.0;
        }

        MobCombatStats stats = MobCombatStatsRegistry.get(target.m_6095_());
        // A type with no table entry counts as toughness 0 in the reduction.
        double toughness = stats == null ? 0.0 : stats.toughness();
        return PoiseRules.effectiveReduction(poise, toughness);
    }

    /** 硬直盾尚有余量。 */
    public static boolean isIntact(LivingEntity living) {
        LivingEntityPatch<?> patch = getPatch(living);
        // An entity without a patch never counts as intact.
        return patch != null && patch.getStunShield() > 0.0F;
    }

    /** 处于击破态。 */
    public static boolean isBroken(LivingEntity living) {
        // True from the break until the first once-a-second tick at or past its deadline, or until
        // applyPoise or death clears the entry.
        return BROKEN_UNTIL.containsKey(living);
    }

    private static void clearPoise(LivingEntityPatch<?> patch) {
        // A zero maximum or the dragon is left untouched, so the dragon's own shield is never
        // overwritten here.
        if (patch.getMaxStunShield() <= 0.0F || isEnderDragon(patch)) {
            return;
        }
        patch.setStunShield(0.0F);
        patch.setMaxStunShield(0.0F);
    }

    @Nullable
    private static LivingEntityPatch<?> getPatch(LivingEntity living) {
        // Null when Epic Fight gives no LivingEntityPatch for the entity; each caller in this
        // class checks for it.
        return EpicFightCapabilities.getEntityPatch(living, LivingEntityPatch.class);
    }

    private static boolean isEnderDragon(LivingEntityPatch<?> patch) {
        return patch instanceof EnderDragonPatch;
    }
}
