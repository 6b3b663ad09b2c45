package com.caldanor.jujutsukaisenzone.entity.combat;

import com.caldanor.jujutsukaisenzone.event.LimitlessPurpleShiftSpecialEvents;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;
import com.caldanor.jujutsukaisenzone.technique.domain.AiDomainCasterRegistry;
import com.caldanor.jujutsukaisenzone.technique.domain.AiDomainModeData;
import com.caldanor.jujutsukaisenzone.technique.skillset.LimitlessTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Paid Limitless casts for non-player entities. Cursed energy is paid through
 * {@link AiTechniqueStats}; cooldowns are stored as game-time expiry tags in the
 * caster's persistent data.
 */
public final class AiLimitlessCasts {

    /** Tag the Murasaki charging entity's UUID here while in hold phase. */
    public static final String TAG_REMOTE_MURASAKI_ENTITY = "jujutsukaisenzone_ai_remote_murasaki_uuid";

    /**
     * Static helpers only; not instantiable.
     */
    private AiLimitlessCasts() {}

    /** Try to fire Blue Normal at {@code targetPos}. Returns true on success (after paying). */
    public static boolean tryCastBlue(LivingEntity caster, Vec3 targetPos, boolean allowOwnerPull) {
        // Energy and cooldown are committed inside tryPay before the cast itself runs.
        if (!tryPay(caster, "limitless_blue")) return false;
        LimitlessTechniqueSkillSet.INSTANCE.castBlueNormal(caster, allowOwnerPull, targetPos);
        return true;
    }

    /** Try to fire Red Normal. */
    public static boolean tryCastRed(LivingEntity caster, boolean allowOwnerKnockback) {
        if (!tryPay(caster, "limitless_red")) return false;
        LimitlessTechniqueSkillSet.INSTANCE.castRedNormal(caster, allowOwnerKnockback);
        return true;
    }

    /** Try to fire Purple Mini Normal ({@code limitless_purple}). */
    public static boolean tryCastPurple(LivingEntity caster) {
        if (!tryPay(caster, "limitless_purple")) return false;
        LimitlessTechniqueSkillSet.INSTANCE.castPurpleMiniNormal(caster);
        return true;
    }

    /**
     * Try to begin a Purple Shift event, paid as {@code limitless_purple}.
     * Pays only when no event is currently active.
     */
    public static boolean tryCastPurpleShift(LivingEntity caster) {
        // Checked before paying, so a caster with an active event is not charged.
        if (LimitlessPurpleShiftSpecialEvents.isActive(caster)) return false;
        if (!tryPay(caster, "limitless_purple")) return false;
        LimitlessPurpleShiftSpecialEvents.begin(caster);
        return true;
    }

    /**
     * Begin the non-player Remote Murasaki flow and remember the charging entity's
     * UUID under {@link #TAG_REMOTE_MURASAKI_ENTITY}.
     */
    public static boolean tryBeginRemoteMurasaki(LivingEntity caster) {
        // Checked before paying, so a caster already charging is not charged again.
        if (isRemoteMurasakiCharging(caster)) return false;
        if (!tryPay(caster, "limitless_remote_murasaki")) return false;
        UUID uuid = LimitlessTechniqueSkillSet.INSTANCE.beginRemoteMurasakiHoldRelease(caster);
        // At this point the cost and cooldown are already spent, and no tag is written.
        if (uuid == null) return false;
        caster.getPersistentData().m_128362_(TAG_REMOTE_MURASAKI_ENTITY, uuid);
        return true;
    }

    public static boolean tryCastDomain(LivingEntity caster, PlayerDomainModeData.Mode mode) {
        // Refuses on the client side. A null mode falls back to NORMAL, and this path does not go
        // through tryPay.
        if (caster == null || caster.m_9236_().f_46443_) return false;
        AiDomainModeData.set(caster, mode == null ? PlayerDomainModeData.Mode.NORMAL : mode);
        return AiDomainCasterRegistry.castLimitlessDomain(caster);
    }

    /**
     * True if the AI is currently charging (the charging entity still exists).
     * A stale tag is removed.
     */
    public static boolean isRemoteMurasakiCharging(LivingEntity caster) {
        if (caster == null || !caster.getPersistentData().m_128403_(TAG_REMOTE_MURASAKI_ENTITY)) return false;
        UUID uuid = caster.getPersistentData().m_128342_(TAG_REMOTE_MURASAKI_ENTITY);
        // Only a server level can confirm the charging entity. Otherwise, or when the entity is
        // gone, the tag is dropped and false returned.
        if (caster.m_9236_() instanceof ServerLevel sLevel && sLevel.m_8791_(uuid) != null) return true;
        caster.getPersistentData().m_128473_(TAG_REMOTE_MURASAKI_ENTITY);
        return false;
    }

    /**
     * Mirrors tryPay's checks but compares the raw cost, while tryConsume bills the
     * talent-adjusted cost, so the two can disagree.
     */
    public static boolean isReady(LivingEntity caster, String skillId) {
        TechniqueSkill skill = LimitlessTechniqueSkillSet.INSTANCE.skillDefinition(skillId);
        if (skill == null || !AiTechniqueStats.has(caster)) return false;
        if (remainingCooldownTicks(caster, skill) > 0) return false;
        return AiTechniqueStats.cursedEnergyCurrent(caster) >= skill.cost();
    }

    /**
     * Order: cooldown check, then consume, then write the expiry. The expiry is absolute game time
     * plus cd, e.g. time 1000 with cd 200 stores 1200. With cd at most 0 or an empty tag, no
     * cooldown is written.
     */
    private static boolean tryPay(LivingEntity caster, String skillId) {
        TechniqueSkill skill = LimitlessTechniqueSkillSet.INSTANCE.skillDefinition(skillId);
        if (skill == null || !AiTechniqueStats.has(caster)) return false;
        if (remainingCooldownTicks(caster, skill) > 0) return false;
        if (!AiTechniqueStats.tryConsume(caster, skill.cost())) return false;
        int cd = LimitlessTechniqueSkillSet.INSTANCE.skillCooldownTicksFor(caster, skill);
        if (cd > 0) {
            String key = skill.cooldownTag();
            if (key != null && !key.isEmpty()) {
                caster.getPersistentData().m_128356_(key, caster.m_9236_().m_46467_() + cd);
            }
        }
        return true;
    }

    private static int remainingCooldownTicks(LivingEntity caster, TechniqueSkill skill) {
        String key = skill.cooldownTag();
        if (key == null || key.isEmpty()) return 0;
        // A missing key reads as 0, which is in the past, so the skill counts as ready.
        long expire = caster.getPersistentData().m_128454_(key);
        long now = caster.m_9236_().m_46467_();
        // Example: expiry 1200 at time 1150 leaves 50 ticks.
        return expire > now ? (int) (expire - now) : 0;
    }

    /**
     * Copy all Limitless skill cooldown tags currently stored on {@code from} into {@code dest}.
     */
    public static void copyCooldownTagsTo(CompoundTag dest, LivingEntity from) {
        // Copies absolute expiry times, only for configurable skills and only for keys actually
        // present on the source.
        if (dest == null || from == null) return;
        CompoundTag data = from.getPersistentData();
        for (TechniqueSkill skill : LimitlessTechniqueSkillSet.INSTANCE.getConfigurableSkills()) {
            String key = skill.cooldownTag();
            if (key == null || key.isEmpty()) continue;
            if (data.m_128441_(key)) {
                dest.m_128356_(key, data.m_128454_(key));
            }
        }
    }

    /**
     * Apply a previously-snapshotted set of cooldown tags onto {@code to}.
     */
    public static void restoreCooldownTags(LivingEntity to, CompoundTag src) {
        // Only overwrites keys present in the snapshot. Cooldowns already on the target that the
        // snapshot lacks are kept.
        if (to == null || src == null) return;
        CompoundTag data = to.getPersistentData();
        for (TechniqueSkill skill : LimitlessTechniqueSkillSet.INSTANCE.getConfigurableSkills()) {
            String key = skill.cooldownTag();
            if (key == null || key.isEmpty()) continue;
            if (src.m_128441_(key)) {
                data.m_128356_(key, src.m_128454_(key));
            }
        }
    }
}
