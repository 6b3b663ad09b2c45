/*
 * Turns a defendant's answer to an accusation, plus the state of the evidence, into a verdict: a
 * two-language chat line and the effects that go with it. buildVerdictMessage and
 * sendVerdictMessage build and deliver the line. applyVerdictEffects runs the penalties, and its
 * shorter overloads pass a null crime description and a non-domain trial. On any guilty verdict it
 * first clears the caster's trial count for the target. It then dispatches on the response to
 * helpers that combine random confiscation, a Sinful One record, a rolled guilty verdict type and
 * a short immobilize.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.effect.ConfiscationEffect;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.player.JudgmentTrialTargetData;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class JudgmentAccuseVerdictLogic {

    /**
     * Length of the timeout immobilize: 60 ticks, three seconds at the game's 20 ticks per second.
     */
    private static final int TIMEOUT_IMMOBILIZE_TICKS = 60;

    private JudgmentAccuseVerdictLogic() {
    }

    /**
     * Shorthand that puts the default accusation tag in brackets before the Chinese text.
     */
    public static Component buildVerdictMessage(JudgmentAccuseResponse response, JudgmentAccuseEvidence evidence) {
        return buildVerdictMessage(response, evidence, "指控");
    }

    public static Component buildVerdictMessage(
            JudgmentAccuseResponse response,
            JudgmentAccuseEvidence evidence,
            String tag
    ) {
        // The texts follow the effects below: DENY with anything but CONFIRMED reads as acquittal,
        // and LIE without confirmation reads as confiscation. CONFESS splits on whether the crime
        // is confirmed.
        String chinese;
        String english;
        switch (response) {
            case NONE -> {
                chinese = "裁决：未作回应";
                english = "Verdict: No response";
            }
            case DENY -> {
                if (evidence == JudgmentAccuseEvidence.CONFIRMED) {
                    chinese = "裁决：否认失败，罪行确认";
                    english = "Verdict: Denial failed, crime confirmed";
                } else {
                    chinese = "裁决：无罪释放";
                    english = "Verdict: Acquitted";
                }
            }
            case LIE -> {
                if (evidence == JudgmentAccuseEvidence.CONFIRMED) {
                    chinese = "裁决：撒谎败露";
                    english = "Verdict: Lie exposed";
                } else {
                    chinese = "裁决：没收";
                    english = "Verdict: Confiscation";
                }
            }
            case CONFESS -> {
                if (evidence == JudgmentAccuseEvidence.CONFIRMED) {
                    chinese = "裁决：坦白从宽，没收";
                    english = "Verdict: Confession, confiscation";
                } else {
                    chinese = "裁决：坦白，证据不足";
                    english = "Verdict: Confession, insufficient evidence";
                }
            }
            // Reached only by a response not listed above; it also lets the compiler see both
            // strings assigned before use.
            default -> {
                chinese = "裁决";
                english = "Verdict";
            }
        }
        // One line: the bracketed tag and the Chinese text in dark red, then a slash and the
        // English text in gray.
        return Component.m_237113_("【" + tag + "】" + chinese)
                .m_130940_(ChatFormatting.DARK_RED)
                .m_7220_(Component.m_237113_(" / " + english).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * The caster always gets the message. A player target gets it too unless its UUID equals the
     * caster's, so a caster judging themselves sees it once.
     */
    public static void sendVerdictMessage(ServerPlayer caster, LivingEntity target, Component message) {
        caster.m_213846_(message);
        if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
            targetPlayer.m_213846_(message);
        }
    }

    public static void applyVerdictEffects(
            ServerPlayer caster,
            LivingEntity target,
            JudgmentAccuseResponse response,
            JudgmentAccuseEvidence evidence
    ) {
        // Passes no crime description, so any Sinful One record falls back to the generic text.
        applyVerdictEffects(caster, target, response, evidence, null);
    }

    public static void applyVerdictEffects(
            ServerPlayer caster,
            LivingEntity target,
            JudgmentAccuseResponse response,
            JudgmentAccuseEvidence evidence,
            String judgmentCrimeDescription
    ) {
        // Sets domainSingleTrial to false, which selects the SKILL apply mode for a death sentence
        // and passes true as the final title flag.
        applyVerdictEffects(caster, target, response, evidence, judgmentCrimeDescription, false);
    }

    public static void applyVerdictEffects(
            ServerPlayer caster,
            LivingEntity target,
            JudgmentAccuseResponse response,
            JudgmentAccuseEvidence evidence,
            String judgmentCrimeDescription,
            boolean domainSingleTrial
    ) {
        // The count is cleared before any effect runs, for every outcome except acquittal. A null
        // response still clears it here and then throws at the switch below.
        if (isGuiltyVerdict(response, evidence)) {
            JudgmentTrialTargetData.clearTrialCount(caster, target.m_20148_());
        }
        // There is no default, so a response outside these four cases applies nothing beyond the
        // cleared count.
        switch (response) {
            case CONFESS -> applyConfessEffects(caster, target, evidence, judgmentCrimeDescription, domainSingleTrial);
            case DENY -> applyDenyEffects(caster, target, evidence, judgmentCrimeDescription, domainSingleTrial);
            case LIE -> applyLieEffects(caster, target, evidence, judgmentCrimeDescription, domainSingleTrial);
            case NONE -> applyTimeoutEffects(caster, target, judgmentCrimeDescription, domainSingleTrial);
        }
    }

    public static boolean isGuiltyVerdict(JudgmentAccuseResponse response, JudgmentAccuseEvidence evidence) {
        // Only the pair DENY and CANNOT_CONFIRM returns false. Every other pair returns true,
        // including DENY with any other evidence value that is not CONFIRMED.
        return !(response == JudgmentAccuseResponse.DENY && evidence == JudgmentAccuseEvidence.CANNOT_CONFIRM);
    }

    private static void applyDenyEffects(
            ServerPlayer caster,
            LivingEntity target,
            JudgmentAccuseEvidence evidence,
            String judgmentCrimeDescription,
            boolean domainSingleTrial
    ) {
        // An unconfirmed denial is the acquittal case and has no effect at all.
        if (evidence != JudgmentAccuseEvidence.CONFIRMED) {
            return;
        }
        // A confirmed denial takes the heaviest path: a rolled verdict that can include a death
        // sentence.
        applyDeathSentenceVerdict(caster, target, domainSingleTrial, judgmentCrimeDescription);
    }

    private static void applyLieEffects(
            ServerPlayer caster,
            LivingEntity target,
            JudgmentAccuseEvidence evidence,
            String judgmentCrimeDescription,
            boolean domainSingleTrial
    ) {
        // A lie is confiscated either way; once the evidence confirms it, the target is also
        // recorded as a Sinful One.
        if (evidence == JudgmentAccuseEvidence.CONFIRMED) {
            applyConfiscationVerdict(caster, target, domainSingleTrial);
            applyJudgmentSinfulOne(target, judgmentCrimeDescription);
        } else {
            applyConfiscationVerdict(caster, target, domainSingleTrial);
        }
    }

    private static void applyConfessEffects(
            ServerPlayer caster,
            LivingEntity target,
            JudgmentAccuseEvidence evidence,
            String judgmentCrimeDescription,
            boolean domainSingleTrial
    ) {
        // A confirmed confession costs confiscation alone. An unconfirmed one takes no items but
        // still records the target as a Sinful One.
        if (evidence == JudgmentAccuseEvidence.CONFIRMED) {
            applyConfiscationVerdict(caster, target, domainSingleTrial);
        } else {
            applyJudgmentSinfulOne(target, judgmentCrimeDescription);
        }
    }

    private static void applyTimeoutEffects(
            ServerPlayer caster,
            LivingEntity target,
            String judgmentCrimeDescription,
            boolean domainSingleTrial
    ) {
        // Giving no answer stacks all three penalties: confiscation with its title, the Sinful One
        // record and the 60-tick immobilize.
        applyConfiscationVerdict(caster, target, domainSingleTrial);
        applyJudgmentSinfulOne(target, judgmentCrimeDescription);
        applyImmobilize(target);
    }

    private static void applyJudgmentSinfulOne(LivingEntity target, String judgmentCrimeDescription) {
        // A null or whitespace-only description falls back to the generic guilty text, so the
        // record never gets an empty description.
        String description = judgmentCrimeDescription != null && !judgmentCrimeDescription.isBlank()
                ? judgmentCrimeDescription
                : "被审判术式判定有罪";
        SinfulOneEffect.apply(
                target,
                PlayerCrimeRecordData.Category.JUDGMENT_TECHNIQUE,
                description
        );
    }

    private static void applyConfiscationVerdict(ServerPlayer caster, LivingEntity target, boolean domainSingleTrial) {
        // Confiscates at random, then shows the CONFISCATION title through the three-argument
        // overload.
        ConfiscationEffect.applyRandom(caster, target);
        JudgmentTrialSkillLogic.showVerdictTitle(caster, target, JudgmentVerdictType.CONFISCATION);
    }

    private static void applyDeathSentenceVerdict(
            ServerPlayer caster,
            LivingEntity target,
            boolean domainSingleTrial,
            String judgmentCrimeDescription
    ) {
        // The type is rolled from caster, target and crime description, so the same confirmed
        // denial can end in different punishments.
        JudgmentVerdictType verdictType = JudgmentTrialSkillLogic.rollGuiltyVerdictType(
                caster,
                target,
                judgmentCrimeDescription
        );
        // A single domain trial uses DOMAIN_SINGLE; every other call uses SKILL.
        DeathSentenceEffect.ApplyMode applyMode = domainSingleTrial
                ? DeathSentenceEffect.ApplyMode.DOMAIN_SINGLE
                : DeathSentenceEffect.ApplyMode.SKILL;
        // In the combined case the death sentence goes on before the confiscation. Any other
        // rolled type applies no effect here but still gets its title below.
        switch (verdictType) {
            case DEATH_SENTENCE -> DeathSentenceEffect.apply(target, caster, applyMode);
            case DEATH_SENTENCE_WITH_CONFISCATION -> {
                DeathSentenceEffect.apply(target, caster, applyMode);
                ConfiscationEffect.applyRandom(caster, target);
            }
            case CONFISCATION -> ConfiscationEffect.applyRandom(caster, target);
        }
        // The final flag is the inverse of domainSingleTrial: true for a skill trial, false for a
        // single domain trial.
        JudgmentTrialSkillLogic.showVerdictTitle(caster, target, verdictType, !domainSingleTrial);
    }

    private static void applyImmobilize(LivingEntity target) {
        // Both effects last 60 ticks, with particles hidden and the icon shown: slowness at
        // amplifier 255, and jump boost that blocks jumping, at 128 for a player (its client jumps
        // and gets it as -128) and at -128 for a mob, whose jumps the server runs.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, TIMEOUT_IMMOBILIZE_TICKS, 255, false, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, TIMEOUT_IMMOBILIZE_TICKS,
                target instanceof ServerPlayer ? 128 : -128, false, false, true));
    }

}
