/*
 * Tracks how the mahoraga mob adapts to repeated kinds of damage. Each hit is mapped to a key,
 * resolved to a skill family, and counted in that family's entry under the mob's adapt compound. A
 * new stack is earned only after the family's cooldown tick has passed. Once stacks reach the
 * family's locked maximum, tryEngage reports every further hit of that family as voided. isImmune,
 * getStacks and getMaxStacks read the same entries without writing them.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga;

import com.caldanor.jujutsukaisenzone.technique.NarrativeSkillFamilies;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * 魔虛羅適應邏輯。
 *
 * <p>每個術式家族維度獨立的堆疊：
 * <ul>
 *   <li>最大堆疊 = {@link NarrativeSkillFamilies#narrativePower(String)}，首次累積時鎖定。</li>
 *   <li>每次適應後冷卻 {@link #STACK_COOLDOWN_TICKS}。</li>
 *   <li>各家族的堆疊共同存入 NBT 的 {@link #TAG_ADAPT} 複合標籤。</li>
 * </ul>
 */
public final class MahoragaAdaptation {
    public static final String TAG_ADAPT = "jujutsukaisenzone_mahoraga_adapt";
    public static final String KEY_STACKS = "stacks";
    public static final String KEY_MAX = "max";
    public static final String KEY_CD_UNTIL = "cdUntil";
    public static final int STACK_COOLDOWN_TICKS = 300;

    private MahoragaAdaptation() {}

    /** 受傷時的入口：依傷害來源取得適應鍵後嘗試適應。 */
    public static boolean tryAdaptAndMaybeImmune(Mob mahoraga, DamageSource source, float amount) {
        if (!MahoragaSupport.isMahoraga(mahoraga)) return false;
        // Zero or negative damage neither adds a stack nor voids the hit.
        if (amount <= 0f) return false;
        return tryEngage(mahoraga, adaptKey(source));
    }

    /**
     * 對 {@code memberOrFamilyId} 嘗試累積堆疊；堆滿代表本傷害應完全免疫。回 {@code true}=本次傷害作廢。
     * 透過 {@link NarrativeSkillFamilies#resolveFamilyId(String)} 同時支援成員 key 輸入。
     */
    public static boolean tryEngage(@Nullable LivingEntity target, @Nullable String memberOrFamilyId) {
        if (!(target instanceof Mob mahoraga) || !MahoragaSupport.isMahoraga(mahoraga)) return false;
        String family = NarrativeSkillFamilies.resolveFamilyId(memberOrFamilyId);
        if (family == null || family.isBlank()) return false;
        CompoundTag root = mahoraga.getPersistentData().m_128469_(TAG_ADAPT);
        CompoundTag entry = entryOf(root, family);
        // Until the first stack, the maximum is read live from narrativePower. The first
        // successful stack writes it into KEY_MAX, and after that it stays fixed.
        int max = lockedMax(entry, family);
        int stacks = entry.m_128451_(KEY_STACKS);
        // A full family voids the hit before cooldown is checked; the hit that fills the last
        // stack is not itself voided. Example with max 3: stacks land at ticks 1000, 1300 and
        // 1600, a hit at 1100 is ignored as cooling down, and the next hit returns true.
        if (stacks >= max) return true;
        long now = mahoraga.m_9236_().m_46467_();
        // Still cooling down: the hit counts in full and nothing is written.
        if (now < entry.m_128454_(KEY_CD_UNTIL)) return false;
        entry.m_128405_(KEY_STACKS, stacks + 1);
        entry.m_128405_(KEY_MAX, max);
        entry.m_128356_(KEY_CD_UNTIL, now + STACK_COOLDOWN_TICKS);
        // Writing both entry and root back attaches whichever one was newly built, such as an
        // entry made by entryOf, so the stack is kept.
        root.m_128365_(family, entry);
        mahoraga.getPersistentData().m_128365_(TAG_ADAPT, root);
        return false;
    }

    /** 純查詢：目標是否已堆滿（本次傷害完全免疫）。 */
    public static boolean isImmune(@Nullable LivingEntity target, @Nullable String memberOrFamilyId) {
        if (!(target instanceof Mob mahoraga) || !MahoragaSupport.isMahoraga(mahoraga)) return false;
        String family = NarrativeSkillFamilies.resolveFamilyId(memberOrFamilyId);
        if (family == null || family.isBlank()) return false;
        CompoundTag entry = entryOf(mahoraga.getPersistentData().m_128469_(TAG_ADAPT), family);
        // Same test as tryEngage's full check, but it ignores cooldown and never saves a converted
        // entry.
        return entry.m_128451_(KEY_STACKS) >= lockedMax(entry, family);
    }

    /** 當前堆疊。 */
    public static int getStacks(Mob mahoraga, String key) {
        // Unlike tryEngage, this does not reject blank family ids or check isMahoraga.
        String family = NarrativeSkillFamilies.resolveFamilyId(key);
        if (family == null) return 0;
        return entryOf(mahoraga.getPersistentData().m_128469_(TAG_ADAPT), family).m_128451_(KEY_STACKS);
    }

    /** 堆疊上限；無法解析家族時為 5。 */
    public static int getMaxStacks(Mob mahoraga, String key) {
        String family = NarrativeSkillFamilies.resolveFamilyId(key);
        if (family == null) return 5;
        return lockedMax(entryOf(mahoraga.getPersistentData().m_128469_(TAG_ADAPT), family), family);
    }

    // ---- 內部存取 ----

    /** 取得家族條目；舊格式的整數堆疊轉為複合標籤。 */
    private static CompoundTag entryOf(CompoundTag root, String family) {
        // Type 10 is a compound entry and is returned as stored. Type 3 is the older plain-int
        // count, copied into a fresh entry that is saved only if tryEngage later writes it. Any
        // other or missing value gives an empty entry, read as zero stacks.
        if (root.m_128425_(family, 10)) return root.m_128469_(family);
        CompoundTag entry = new CompoundTag();
        if (root.m_128425_(family, 3)) {
            entry.m_128405_(KEY_STACKS, root.m_128451_(family));
        }
        return entry;
    }

    private static int lockedMax(CompoundTag entry, String family) {
        // Never below 1, so a family whose narrativePower is 0 or less is full after a single
        // stack.
        if (entry.m_128441_(KEY_MAX)) return Math.max(1, entry.m_128451_(KEY_MAX));
        return Math.max(1, NarrativeSkillFamilies.narrativePower(family));
    }

    /**
     * The keys returned here go through resolveFamilyId in tryEngage; a key that resolves to null
     * or blank adds no stack.
     */
    private static String adaptKey(DamageSource source) {
        // 先看術式脈絡，優先於傷害類型標籤。
        String family = TechniqueDamageSources.currentNarrativeFamilyId();
        if (family != null && !family.isBlank()) return family;
        // 術式造成的墜落岩塊：以對應術式為適應單位。
        Entity direct = source.m_7640_();
        if (direct instanceof FallingBlockEntity fb) {
            if (fb.getPersistentData().m_128471_("jujutsukaisenzone_red_debris")) return "limitless_red";
            if (fb.getPersistentData().m_128471_("jujutsukaisenzone_ratio_debris")) return "ratio_collapse";
        }
        // Tag checks run in this order and the first match wins, so a source with several tags
        // gets the earliest key.
        if (source.m_269533_(DamageTypeTags.f_268745_)) return "fire";
        if (source.m_269533_(DamageTypeTags.f_268415_)) return "explosion";
        if (source.m_269533_(DamageTypeTags.f_268524_)) return "projectile";
        if (source.m_269533_(DamageTypeTags.f_268549_)) return "fall";
        if (source.m_269533_(DamageTypeTags.f_268731_)) return "magic";
        Entity attackerEntity = source.m_7639_();
        // With no tag matched, a living entity from m_7639_ gives "melee"; a non-living or absent
        // one gives "generic".
        LivingEntity attacker = attackerEntity instanceof LivingEntity living ? living : null;
        if (attacker != null) return "melee";
        return "generic";
    }
}
