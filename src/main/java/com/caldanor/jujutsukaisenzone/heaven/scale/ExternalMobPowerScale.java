/*
 * Scales the max health of hostile or neutral mobs from other mods by the average max health of
 * online players. applyOnJoin filters with shouldScale, then applyScale swaps in one
 * multiplicative modifier and keeps the mob's health fraction. The factor is recorded in
 * persistent data so readHealthScale can report it later. Mobs of this mod, players, non-Mob
 * entities and Ten Shadows stat entities are left alone.
 */
package com.caldanor.jujutsukaisenzone.heaven.scale;

import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsShikigamiStatsApplier;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 周天接入外模强度成长。
 *
 * <p>仅作用于：
 * <ul>
 *   <li>敌对/中立生物（{@link Enemy} / {@link Monster} / {@link NeutralMob}，或 MONSTER 分类）</li>
 *   <li>非术师系统实体：排除 Player、非 {@link Mob}、十种影法式神（{@link TenShadowsShikigamiStatsApplier#isTenShadowsStatEntity}）</li>
 *   <li>本模组自带生物不接入</li>
 * </ul>
 *
 * <p>参考在线非旁观玩家平均最大生命 ÷ 20（原版默认）得到强度系数 α：
 * <ul>
 *   <li>最大生命 × α</li>
 *   <li>出伤 × √α</li>
 * </ul>
 *
 * <p>刷出时刻快照系数；离线玩家气血不参与平均。
 */
public final class ExternalMobPowerScale {
    public static final String ADAPTER_ID = "external_mob_power";

    /**
     * Fixed id of the single modifier, so applyScale can find and remove the earlier one.
     */
    private static final UUID SCALE_UUID = UUID.fromString("6b2c9a01-4001-4000-8000-000000000001");
    private static final String SCALE_NAME = "jjkz_online_avg_health_scale";
    /**
     * Persistent-data key for the factor; it is only stored when the factor is above 1.
     */
    private static final String TAG_HEALTH_SCALE = "jjkz_online_health_scale";

    private ExternalMobPowerScale() {
    }

    public static boolean shouldScale(LivingEntity living) {
        return isExternalMob(living) && isHostileOrNeutral(living);
    }

    /**
     * 入服/刷出时嵌入：读在线均血 → 缩放最大生命。
     */
    public static void applyOnJoin(LivingEntity living, MinecraftServer server) {
        // A null server ends the call, because the average cannot be read without one.
        if (!shouldScale(living) || server == null) {
            return;
        }
        applyScale(living, server);
    }

    /**
     * Returns the stored tag if present; otherwise derives the factor from the modifier amount
     * plus one, else 1. For example, an average of 10 gives a modifier of -0.5, so this returns
     * 0.5 even with no tag. Negative values are raised to 0.
     */
    public static double readHealthScale(LivingEntity living) {
        CompoundTag data = living.getPersistentData();
        if (data.m_128441_(TAG_HEALTH_SCALE)) {
            return Math.max(0.0D, data.m_128459_(TAG_HEALTH_SCALE));
        }
        AttributeInstance maxHealth = living.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return 1.0D;
        }
        AttributeModifier modifier = maxHealth.m_22111_(SCALE_UUID);
        if (modifier == null) {
            return 1.0D;
        }
        return Math.max(0.0D, modifier.m_22218_() + 1.0D);
    }

    private static boolean isExternalMob(LivingEntity living) {
        if (living instanceof Player) {
            return false;
        }
        if (!(living instanceof Mob)) {
            return false;
        }
        if (TenShadowsShikigamiStatsApplier.isTenShadowsStatEntity(living)) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
        // Entity types registered under this mod's namespace are excluded.
        if (id != null && "jujutsukaisenzone".equals(id.m_135827_())) {
            return false;
        }
        // Mobs without a max health attribute cannot be scaled.
        return living.m_21051_(Attributes.f_22276_) != null;
    }

    private static boolean isHostileOrNeutral(LivingEntity living) {
        // Any one of the three interfaces is enough; the MONSTER spawn category also covers mobs
        // that implement none of them.
        return living instanceof Enemy
                || living instanceof Monster
                || living instanceof NeutralMob
                || living.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    private static void applyScale(LivingEntity living, MinecraftServer server) {
        AttributeInstance maxHealth = living.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return;
        }
        // Max and current health are read before the modifier changes, so the health fraction can
        // be restored afterwards.
        float oldMax = living.m_21233_();
        float oldHealth = living.m_21223_();

        // The old modifier is removed first, so a repeated call replaces the factor instead of
        // stacking it.
        maxHealth.m_22120_(SCALE_UUID);
        double avgMax = OnlinePowerProbe.averageMaxHealth(server);
        double scale = 1.0D;
        // With no counted players the average is 0, so the factor stays 1 and no modifier is
        // added.
        if (avgMax > 0.0D) {
            scale = avgMax / 20.0D;
            // MULTIPLY_TOTAL with amount scale − 1 multiplies the total by scale; an average of 30
            // gives 1.5, an amount of 0.5, and a max health of 20 becomes 30.
            double strength = scale - 1.0D;
            if (Math.abs(strength) > 0.0001D) {
                maxHealth.m_22125_(new AttributeModifier(
                        SCALE_UUID,
                        SCALE_NAME,
                        strength,
                        AttributeModifier.Operation.MULTIPLY_TOTAL
                ));
            } else {
                // A difference within 0.0001 counts as no change, so the factor is reset to
                // exactly 1.
                scale = 1.0D;
            }
        }
        writeHealthScale(living, scale);

        float newMax = living.m_21233_();
        if (newMax <= 0.0F) {
            return;
        }
        // The old health fraction is kept: 10 out of 20, with a new max of 30, becomes 15. A
        // near-zero old max counts as full health.
        float ratio = oldMax > 0.001F ? oldHealth / oldMax : 1.0F;
        // The result is clamped to between 1 and the new max, so scaling never leaves the mob at 0
        // health.
        living.m_21153_(Mth.m_14036_(newMax * ratio, 1.0F, newMax));
    }

    private static void writeHealthScale(LivingEntity living, double scale) {
        CompoundTag data = living.getPersistentData();
        // A factor of 1 or below removes the tag, and readHealthScale then falls back to the
        // modifier.
        if (scale <= 1.0001D) {
            data.m_128473_(TAG_HEALTH_SCALE);
        } else {
            data.m_128347_(TAG_HEALTH_SCALE, scale);
        }
    }
}
