/*
 * Defines a pathfinding NPC that carries preset technique stats, the SIX_EYES innate talent and
 * the "sorcerer" faction, and fights through GojoSatoruLimitlessCombatGoal. Set-up runs in the
 * constructor, ensurePreset, spawnAt and the load override, and repeat calls only fill gaps,
 * because the preset is written only when AiTechniqueStats.has reports none. Technique stats and
 * talent live under named keys of getPersistentData(). The save override copies those compounds,
 * the Limitless cooldown tags and faction data into the entity tag, and the load override puts
 * them back before assigning the faction again.
 */
package com.caldanor.jujutsukaisenzone.entity;

import com.caldanor.jujutsukaisenzone.entity.ai.GojoSatoruLimitlessCombatGoal;
import com.caldanor.jujutsukaisenzone.entity.combat.AiLimitlessCasts;
import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;
import com.caldanor.jujutsukaisenzone.faction.FactionStance;
import com.caldanor.jujutsukaisenzone.faction.JjkzFactions;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.talent.InnateTalent;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;
import com.caldanor.jujutsukaisenzone.technique.domain.AiDomainCasterRegistry;
import com.caldanor.jujutsukaisenzone.technique.domain.AiDomainModeData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Gojo Satoru NPC — preset technique stats and the Six Eyes talent.
 * <p>AI: walks around, finds targets nearby (including players), and runs
 * {@link GojoSatoruLimitlessCombatGoal} for combat.</p>
 */
public class GojoSatoruEntity extends PathfinderMob {

    /**
     * Stats already present are left untouched, so the preset is written once per entity; talent
     * and faction are set on every construction where level.f_46443_ is false.
     */
    public GojoSatoruEntity(EntityType<? extends GojoSatoruEntity> type, Level level) {
        super(type, level);
        m_21530_();
        if (!level.f_46443_) {
            if (!AiTechniqueStats.has(this)) {
                AiTechniqueStats.applyGojoPreset(this);
            }
            ensureSixEyesTalent();
            JjkzFactions.assign(this, "sorcerer");
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60000.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Lower numbers are higher priority. Floating (0) outranks the combat goal (2), which outranks
     * strolling and looking around. For targeting, retaliation (1) comes before the nearest-target
     * scan (2).
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new GojoSatoruLimitlessCombatGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // With a null predicate any LivingEntity is a candidate, so the faction filter in the
        // m_6779_ override below is what narrows the choice.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, null));
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Both checks must pass. Short-circuiting means FactionStance.canAggress only runs for
        // targets the inherited check already accepts.
        return super.m_6779_(target) && FactionStance.canAggress(this, target);
    }

    /** Re-apply Gojo preset after load or if stats were missing. */
    public void ensurePreset() {
        // Unlike the constructor, there is no f_46443_ guard here, so the stats check runs on
        // either side; only ensureSixEyesTalent checks the flag itself.
        if (!AiTechniqueStats.has(this)) {
            AiTechniqueStats.applyGojoPreset(this);
        }
        ensureSixEyesTalent();
    }

    private void ensureSixEyesTalent() {
        if (m_9236_().f_46443_) {
            return;
        }
        // Written unconditionally, so each call sets the same SIX_EYES/INNATE entry again rather
        // than testing for it first.
        InnateTalentData.set(this, InnateTalent.SIX_EYES, InnateTalentSource.INNATE);
    }

    /** Casts the limitless domain in normal domain mode (server only). */
    public boolean castLimitlessDomain() {
        if (m_9236_().f_46443_) {
            return false;
        }
        // ensurePreset runs first so the caster registry sees stats and talent; the mode is forced
        // to NORMAL just before the cast, and the registry's boolean becomes the result.
        ensurePreset();
        AiDomainModeData.set(this, PlayerDomainModeData.Mode.NORMAL);
        return AiDomainCasterRegistry.castLimitlessDomain(this);
    }

    /** No-op. */
    public void playDomainGesture() {
    }

    /**
     * Creates the entity from the registered type, places it at pos with the given yaw and zero
     * pitch, fills preset and talent, then adds it to the level. If the factory yields null,
     * nothing is added and null is returned, so callers must check.
     */
    public static GojoSatoruEntity spawnAt(Level level, net.minecraft.world.phys.Vec3 pos, float yaw) {
        GojoSatoruEntity gojo = ModEntities.GOJO_SATORU.get().m_20615_(level);
        if (gojo == null) {
            return null;
        }
        gojo.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0F);
        gojo.ensurePreset();
        level.m_7967_(gojo);
        return gojo;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Empty compounds are not written, so an entity without stats saves no stats key; the load
        // override restores stats only when that key exists.
        CompoundTag stats = getPersistentData().m_128469_("jujutsukaisenzone_ai_technique_stats");
        if (!stats.m_128456_()) {
            tag.m_128365_("jujutsukaisenzone_ai_technique_stats", stats.m_6426_());
        }
        AiLimitlessCasts.copyCooldownTagsTo(tag, this);
        CompoundTag talent = getPersistentData().m_128469_("jujutsukaisenzone_innate_talent");
        if (!talent.m_128456_()) {
            tag.m_128365_("jujutsukaisenzone_innate_talent", talent.m_6426_());
        }
        JjkzFactions.copyToSave(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Stats are restored only when f_46443_ is false and the key is present. The stored
        // compound goes back into persistent data first, then AiTechniqueStats.set is fed the
        // values read back from it. Cooldown tags are restored in the same branch, so a save
        // without stats restores no cooldowns either.
        if (!m_9236_().f_46443_ && tag.m_128441_("jujutsukaisenzone_ai_technique_stats")) {
            getPersistentData().m_128365_("jujutsukaisenzone_ai_technique_stats",
                    tag.m_128469_("jujutsukaisenzone_ai_technique_stats").m_6426_());
            AiTechniqueStats.set(this,
                    AiTechniqueStats.physicalPower(this),
                    AiTechniqueStats.techniquePower(this),
                    AiTechniqueStats.cursedEnergyMax(this),
                    AiTechniqueStats.rank(this));
            AiLimitlessCasts.restoreCooldownTags(this, tag);
        }
        // The faction is restored from the tag and then assigned "sorcerer" regardless, and the
        // talent is ensured, so a save lacking those entries still ends with both.
        JjkzFactions.restoreFromSave(this, tag);
        JjkzFactions.assign(this, "sorcerer");
        ensureSixEyesTalent();
    }
}
