/*
 * Defines a hostile grade-3 cursed spirit that melee-attacks whatever its faction may aggress.
 * When a hit lands on a live player, it marks a random limb through ShrineCutMarkLogic. It reports
 * GRADE_3 to CurseSpiritGradeSource callers and takes its base f_22276_ value from
 * CursedSpiritHealthTable. During spawn finalisation it rolls a per-entity max health and a
 * CurseSpiritHeavenSe entry for that grade. The "curse_spirit" faction is assigned at construction
 * when level.f_46443_ is false and again after every load, and faction data is written and read
 * with the rest of the save.
 */
package com.caldanor.jujutsukaisenzone.entity;

import com.caldanor.jujutsukaisenzone.faction.FactionStance;
import com.caldanor.jujutsukaisenzone.faction.JjkzFactions;
import com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritHealthTable;
import com.caldanor.jujutsukaisenzone.heaven.CurseSpiritGradeSource;
import com.caldanor.jujutsukaisenzone.heaven.threat.CurseSpiritHeavenSe;
import com.caldanor.jujutsukaisenzone.technique.skill.ShrineCutMarkLogic;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Grade 3 Curse Spirit A — leaves a cut mark on a random limb of players it hits in melee.
 */
public class Grade3CurseSpiritAEntity extends Monster implements CurseSpiritGradeSource {

    /**
     * Base amount passed to applyRandomLimb together with the attacker's current f_22281_ value;
     * how the two combine is decided in that method.
     */
    private static final float MELEE_CUT_MARK_BASE = 2.0F;

    public Grade3CurseSpiritAEntity(EntityType<? extends Grade3CurseSpiritAEntity> type, Level level) {
        super(type, level);
        if (!level.f_46443_) {
            JjkzFactions.assign(this, "curse_spirit");
        }
    }

    /**
     * Hard-wired to GRADE_3, matching the grade passed to the health table and the heaven roll in
     * m_6518_.
     */
    @Override
    public com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade cursedSpiritGrade() {
        return com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade.GRADE_3;
    }

    /**
     * f_22276_ starts at the table's typical grade-3 value, and m_6518_ later replaces the maximum
     * through applyMaxHealth, so this value is the default until that roll.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, CursedSpiritHealthTable.GRADE_3.typical())
                .m_22268_(Attributes.f_22279_, 0.345D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22277_, 35.0D)
                .m_22268_(Attributes.f_22284_, 2.0D);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnData,
            @Nullable CompoundTag tag) {
        // The inherited spawn setup runs first and its result is kept. Only after it does the
        // grade-3 health roll, using the entity's own random source, and the heaven roll run, and
        // the inherited data is returned unchanged.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnData, tag);
        CursedSpiritHealthTable.applyMaxHealth(this, com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade.GRADE_3, m_217043_());
        CurseSpiritHeavenSe.ensureRolled(this, com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade.GRADE_3);
        return data;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The two look goals both sit at priority 8, below strolling at 7; melee at 2 outranks all
        // of them except floating.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, false));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // A null predicate admits any LivingEntity, so the m_6779_ override below decides which
        // candidates are allowed.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, null));
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // The faction check runs only after the inherited check passes, so either one can veto a
        // target.
        return super.m_6779_(target) && FactionStance.canAggress(this, target);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The mark is added only when the inherited attack reports a hit, when f_46443_ is false,
        // and when the target is a Player that still passes m_6084_. Other targets just take the
        // normal hit. The damage argument is the live f_22281_ value, base 3.0 from
        // createAttributes, so attribute modifiers change it.
        boolean hit = super.m_7327_(target);
        if (hit && !m_9236_().f_46443_ && target instanceof Player player && player.m_6084_()) {
            float damage = (float) m_21133_(Attributes.f_22281_);
            ShrineCutMarkLogic.applyRandomLimb(this, player, MELEE_CUT_MARK_BASE, damage);
        }
        return hit;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        JjkzFactions.copyToSave(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restore comes first, then "curse_spirit" is assigned anyway, so a save with no faction
        // data still ends up in that faction.
        JjkzFactions.restoreFromSave(this, tag);
        JjkzFactions.assign(this, "curse_spirit");
    }
}
