package com.caldanor.jujutsukaisenzone.entity.combat;

import com.caldanor.jujutsukaisenzone.talent.InnateTalent;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Per-mob "technique stats" panel for AI entities: physical power, technique power,
 * cursed energy (max / current) and cursed grade rank, stored in the entity's
 * {@code persistentData} under {@link #TAG_ROOT}.
 */
public final class AiTechniqueStats {

    /** Persistent NBT root key. */
    public static final String TAG_ROOT = "jujutsukaisenzone_ai_technique_stats";

    private static final String TAG_PHYSICAL = "physical_power";
    private static final String TAG_TECHNIQUE = "technique_power";
    private static final String TAG_ENERGY_MAX = "cursed_energy_max";
    private static final String TAG_ENERGY_CURRENT = "cursed_energy_current";
    private static final String TAG_RANK = "cursed_grade_rank";

    /** Special grade rank. */
    public static final int RANK_SPECIAL = 5;

    /**
     * Static helpers only; not instantiable.
     */
    private AiTechniqueStats() {}

    /**
     * Persist the stat fields on {@code entity}; current cursed energy starts at max.
     */
    public static void set(LivingEntity entity, int physicalPower, int techniquePower,
                           int cursedEnergyMax, int rank) {
        if (entity == null) return;
        // A fresh root replaces the whole panel, so current energy resets to max. Every field but
        // rank is clamped to at least 0.
        CompoundTag root = new CompoundTag();
        root.m_128405_(TAG_PHYSICAL, Math.max(0, physicalPower));
        root.m_128405_(TAG_TECHNIQUE, Math.max(0, techniquePower));
        root.m_128405_(TAG_ENERGY_MAX, Math.max(0, cursedEnergyMax));
        root.m_128405_(TAG_ENERGY_CURRENT, Math.max(0, cursedEnergyMax));
        root.m_128405_(TAG_RANK, rank);
        entity.getPersistentData().m_128365_(TAG_ROOT, root);
        // Mirror physical / technique onto LivingCombatStats.
        LivingCombatStats.set(entity, Math.max(0, physicalPower), Math.max(0, techniquePower));
    }

    /** Gojo 预设体术力量。 */
    public static final int GOJO_PHYSICAL_POWER = 2400;
    /** Gojo 预设术式力量。 */
    public static final int GOJO_TECHNIQUE_POWER = 1600;
    /** Gojo 预设咒力上限。 */
    public static final int GOJO_CURSED_ENERGY_MAX = 4500;

    /**
     * 把目标 entity 设为 Gojo 预设：写入三项数值与 SPECIAL 等级，
     * 并把先天天赋设为 SIX_EYES (INNATE)。
     */
    public static void applyGojoPreset(LivingEntity entity) {
        set(entity, GOJO_PHYSICAL_POWER, GOJO_TECHNIQUE_POWER,
                GOJO_CURSED_ENERGY_MAX, RANK_SPECIAL);
        // Talent is set after the stats, so tryConsume on this entity bills through SIX_EYES.
        InnateTalentData.set(entity, InnateTalent.SIX_EYES, InnateTalentSource.INNATE);
    }

    public static boolean has(LivingEntity entity) {
        return entity != null && entity.getPersistentData().m_128441_(TAG_ROOT);
    }

    /**
     * -1 marks a missing panel, since set never stores a negative power. Rank and energy fall back
     * to 0 instead.
     */
    public static int physicalPower(LivingEntity entity) { return read(entity, TAG_PHYSICAL, -1); }

    public static int techniquePower(LivingEntity entity) { return read(entity, TAG_TECHNIQUE, -1); }

    public static int rank(LivingEntity entity) { return read(entity, TAG_RANK, 0); }

    public static int cursedEnergyMax(LivingEntity entity) { return read(entity, TAG_ENERGY_MAX, 0); }

    public static int cursedEnergyCurrent(LivingEntity entity) {
        return read(entity, TAG_ENERGY_CURRENT, 0);
    }

    /**
     * Attempt to consume {@code amount} of cursed energy, after the amount has been
     * adjusted by {@link InnateTalentData#billCursedEnergy}. Returns false only when
     * the mob lacks the panel or the adjusted cost exceeds the current pool.
     */
    public static boolean tryConsume(LivingEntity entity, int amount) {
        if (entity == null) return false;
        // Non-positive amounts succeed without touching the panel, even on an entity that has
        // none.
        if (amount <= 0) return true;
        // 按先天天赋换算实际消耗。
        int adjusted = com.caldanor.jujutsukaisenzone.talent.InnateTalentData.billCursedEnergy(entity, amount);
        // A talent adjustment down to 0 or below is free and also succeeds without a panel.
        if (adjusted <= 0) return true;
        CompoundTag root = entity.getPersistentData().m_128469_(TAG_ROOT);
        // An absent panel shows up here as an empty root.
        if (root.m_128456_()) return false;
        int current = root.m_128451_(TAG_ENERGY_CURRENT);
        if (current < adjusted) return false;
        root.m_128405_(TAG_ENERGY_CURRENT, current - adjusted);
        // Written back under TAG_ROOT so the new value is stored in persistent data.
        entity.getPersistentData().m_128365_(TAG_ROOT, root);
        return true;
    }

    /** Refill cursed energy to max. */
    public static void refillCursedEnergy(LivingEntity entity) {
        if (entity == null) return;
        CompoundTag root = entity.getPersistentData().m_128469_(TAG_ROOT);
        // Entities without a panel are left untouched rather than given an empty root.
        if (root.m_128456_()) return;
        root.m_128405_(TAG_ENERGY_CURRENT, root.m_128451_(TAG_ENERGY_MAX));
        entity.getPersistentData().m_128365_(TAG_ROOT, root);
    }

    @Nullable
    private static CompoundTag rootOrNull(LivingEntity entity) {
        if (entity == null || !entity.getPersistentData().m_128441_(TAG_ROOT)) return null;
        return entity.getPersistentData().m_128469_(TAG_ROOT);
    }

    private static int read(LivingEntity entity, String key, int fallback) {
        CompoundTag root = rootOrNull(entity);
        return root == null ? fallback : root.m_128451_(key);
    }
}
