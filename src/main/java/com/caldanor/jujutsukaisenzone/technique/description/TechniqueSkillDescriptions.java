/*
 * Builds the tooltip text for technique skills: a name, a cost, a cooldown in seconds and a
 * translatable description whose arguments are filled from live player data. bootstrap fills
 * TechniqueSkillDescriptionRegistry with per-skill argument resolvers and, for the judgment
 * skills, variant resolvers. resolve then reads that registry on each call. It first asks for a
 * variant, which can swap the translation key and trim the arguments, and otherwise uses the
 * default description key with the skill's registered arguments. bootstrap must run before any
 * lookup, or every skill falls back to an empty argument array and no variants.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

import com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData;
import com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueBonuses;
import com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel;
import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.StrengthenTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessBlueSkillGrowth;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessPurpleSkillGrowth;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessRedSkillGrowth;
import com.caldanor.jujutsukaisenzone.technique.scaling.ShrineSkillGrowth;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * 术式技能静态三段式提示：简述 + 代价/冷却 + 详述。
 */
public final class TechniqueSkillDescriptions {
    /**
     * Suffix appended to judgment translation keys while judgment_sentencing is still locked. The
     * variant lambdas also compare against it to decide how many arguments to keep.
     */
    private static final String SUFFIX_NO_SENTENCING = "no_sentencing";
    /**
     * Suffix used when sentencing is unlocked but judgment_aggravation is not.
     */
    private static final String SUFFIX_NO_AGGRAVATION = "no_aggravation";

    /**
     * Holds only static members and is never instantiated.
     */
    private TechniqueSkillDescriptions() {
    }

    /**
     * Registers every resolver group once, before any description is resolved. Until this runs,
     * skills get a description with no arguments and no variant key.
     */
    public static void bootstrap() {
        registerLimitlessSkills();
        registerShrineSkills();
        registerJudgmentSkills();
        registerLoveRendezvousSkills();
        registerRatioSkills();
        registerTenShadowsSkills();
        registerCommonSkills();
        registerAerialSkills();
    }

    /**
     * Assembles the full view for one skill. A null skill yields empty components and zero cost
     * and cooldown rather than failing.
     */
    public static TechniqueSkillDescriptionView resolve(Player player, String techniqueId, TechniqueSkill skill) {
        if (skill == null) {
            // Placeholder view for a missing skill, so callers can render it without a null check.
            return new TechniqueSkillDescriptionView(Component.m_237119_(), 0, 0, Component.m_237119_());
        }
        String skillId = skill.skillId();
        // The description is built before the cost branch, so both paths share the same variant
        // and argument handling.
        Component description = buildDescription(player, techniqueId, skill);

        // strengthen_technique is a maintained skill, so its cost comes from the per-second upkeep
        // for this player. Its cooldown is fixed at 0, and the extra true flag is passed only on
        // this path.
        if ("strengthen_technique".equals(skillId)) {
            return new TechniqueSkillDescriptionView(
                    skill.displayName(),
                    StrengthenTechniqueServerLogic.getMaintainCostPerSecond(player),
                    0,
                    description,
                    true);
        }

        // Every other skill shows its static cost and a cooldown converted from ticks to seconds,
        // where the tick count may depend on the player.
        return new TechniqueSkillDescriptionView(
                skill.displayName(),
                skill.cost(),
                TechniqueSkillStatFormat.ticksToSeconds(resolveCooldownTicks(player, techniqueId, skill)),
                description);
    }

    /**
     * Convenience accessor that still builds the whole view, including cost and cooldown, and
     * keeps only the description.
     */
    public static Component resolveDescriptionComponent(Player player, String techniqueId, TechniqueSkill skill) {
        return resolve(player, techniqueId, skill).description();
    }

    /**
     * Only limitless_purple under the limitless technique scales its cooldown with player growth.
     * The same skill id under another technique id keeps the skill's fixed cooldownTicks.
     */
    private static int resolveCooldownTicks(Player player, String techniqueId, TechniqueSkill skill) {
        if ("limitless".equals(techniqueId)
                && "limitless_purple".equals(skill.skillId())) {
            return LimitlessPurpleSkillGrowth.cooldownTicks(player);
        }
        return skill.cooldownTicks();
    }

    /**
     * A valid variant wins and supplies both its own key and its own arguments. Otherwise the
     * default description key is paired with the registered arguments, which are positional and
     * must match the placeholders in the translation string.
     */
    private static Component buildDescription(Player player, String techniqueId, TechniqueSkill skill) {
        TechniqueSkillDescriptionVariant variant = resolveVariant(player, techniqueId, skill);
        if (variant != null) {
            return Component.m_237110_(variant.descriptionKey(), variant.descriptionArgs());
        }
        return Component.m_237110_(
                TechniqueSkillDescriptionKeys.description(skill.skillId()),
                resolveDescriptionArgs(player, techniqueId, skill));
    }

    /**
     * Returns null, meaning use the default key, when no variant resolver is registered, when the
     * resolver declines, or when its description key is null or blank.
     */
    private static TechniqueSkillDescriptionVariant resolveVariant(Player player, String techniqueId,
                                                                   TechniqueSkill skill) {
        TechniqueSkillDescriptionVariantResolver resolver =
                TechniqueSkillDescriptionRegistry.getVariant(skill.skillId());
        if (resolver == null) {
            return null;
        }
        TechniqueSkillDescriptionVariant variant = resolver.resolve(player, techniqueId, skill);
        // A blank key would render an untranslated string, so it is treated the same as no
        // variant.
        if (variant == null || variant.descriptionKey() == null || variant.descriptionKey().isBlank()) {
            return null;
        }
        return variant;
    }

    /**
     * Brief keys follow the same variant choice as descriptions, but a variant may omit its brief
     * key. The trial and accuse variants pass null, so they keep the default brief key even while
     * their description is swapped.
     */
    public static String resolveBriefKey(Player player, String techniqueId, TechniqueSkill skill) {
        if (skill == null) {
            return null;
        }
        TechniqueSkillDescriptionVariant variant = resolveVariant(player, techniqueId, skill);
        if (variant != null && variant.briefKey() != null && !variant.briefKey().isBlank()) {
            return variant.briefKey();
        }
        return TechniqueSkillDescriptionKeys.brief(skill.skillId());
    }

    /**
     * Resolvers run on every call, so player-dependent values such as growth-based damage are
     * current at the moment of display. An unregistered skill gets an empty array, leaving its
     * placeholders unfilled.
     */
    private static Object[] resolveDescriptionArgs(Player player, String techniqueId, TechniqueSkill skill) {
        TechniqueSkillDescriptionArgsResolver resolver =
                TechniqueSkillDescriptionRegistry.get(skill.skillId());
        if (resolver == null) {
            return new Object[0];
        }
        return resolver.resolve(player, techniqueId, skill);
    }

    /**
     * Blue and red mix fixed numbers with growth values read from the player. Purple and remote
     * murasaki use only constants, except the flight chunk limit, which comes from combat config
     * for this player.
     */
    private static void registerLimitlessSkills() {
        TechniqueSkillDescriptionRegistry.register(
                "limitless_blue",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(7.0),
                        Integer.toString(4),
                        SkillDamageResolver.ratioText(LimitlessBlueSkillGrowth.damage(p)),
                        TechniqueSkillStatFormat.formatNumber(LimitlessBlueSkillGrowth.pullRadius(p))
                });
        TechniqueSkillDescriptionRegistry.register(
                "limitless_red",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(LimitlessRedSkillGrowth.explosionPower(p)),
                        SkillDamageResolver.ratioText(2.0F)
                });
        TechniqueSkillDescriptionRegistry.register(
                "limitless_purple",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(2.0),
                        SkillDamageResolver.ratioText(20.0F)
                });
        TechniqueSkillDescriptionRegistry.register(
                "limitless_remote_murasaki",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatSecondsFromTicks(100),
                        TechniqueSkillStatFormat.formatNumber(7.0),
                        SkillDamageResolver.ratioText(20.0F),
                        Integer.toString(SkillCombatConfigRegistry.resolveInt(
                                "limitless_remote_murasaki", "max_flight_chunks", p))
                });
        // Domain skills register an empty argument array, so their translations take no
        // placeholders.
        TechniqueSkillDescriptionRegistry.register("limitless_instant_domain",
                (p, t, s) -> new Object[0]);
        TechniqueSkillDescriptionRegistry.register("limitless_domain",
                (p, t, s) -> new Object[0]);
    }

    /**
     * Kai, kai_flyobj and hachi damage ratios come from ShrineSkillGrowth for this player. Fuga's
     * values are all fixed, with two of them given in ticks and shown as seconds.
     */
    private static void registerShrineSkills() {
        TechniqueSkillDescriptionRegistry.register(
                "shrine_kai",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(1.5),
                        SkillDamageResolver.ratioText(ShrineSkillGrowth.kaiColumnDamage(p))
                });
        TechniqueSkillDescriptionRegistry.register(
                "shrine_kai_flyobj",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(50.0),
                        TechniqueSkillStatFormat.formatNumber(1.5),
                        SkillDamageResolver.ratioText(ShrineSkillGrowth.kaiFlyobjColumnDamage(p))
                });
        TechniqueSkillDescriptionRegistry.register(
                "shrine_hachi",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(2.0),
                        Integer.toString(5),
                        SkillDamageResolver.ratioText(ShrineSkillGrowth.hachiDamage(p))
                });
        TechniqueSkillDescriptionRegistry.register(
                "shrine_fuga",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatSecondsFromTicks(40),
                        TechniqueSkillStatFormat.formatNumber(30.0),
                        TechniqueSkillStatFormat.formatSecondsFromTicks(60),
                        SkillDamageResolver.ratioText(20.0F)
                });
        TechniqueSkillDescriptionRegistry.register("shrine_instant_domain",
                (p, t, s) -> new Object[0]);
        TechniqueSkillDescriptionRegistry.register("shrine_domain",
                (p, t, s) -> new Object[0]);
    }

    /**
     * Each argument resolver is held in a local so the default registration and the variant
     * registration share one source. A variant therefore shows a prefix of exactly the values the
     * full description shows.
     */
    private static void registerJudgmentSkills() {
        TechniqueSkillDescriptionArgsResolver gavelArgs = (p, t, s) -> new Object[]{
                SkillDamageResolver.ratioText(0.3F),
                TechniqueSkillStatFormat.formatNumber(1.5F),
                TechniqueSkillStatFormat.formatNumber(50.0F)
        };
        // Eight arguments for the full trial description. The variants keep only the first four or
        // the first six, so any new argument must go at the end or the truncated variants will
        // show the wrong values.
        TechniqueSkillDescriptionArgsResolver trialArgs = (p, t, s) -> new Object[]{
                TechniqueSkillStatFormat.formatSecondsFromTicks(40),
                TechniqueSkillStatFormat.formatNumber(10.0F),
                TechniqueSkillStatFormat.formatNumber(1.5),
                TechniqueSkillStatFormat.formatNumber(20.0F),
                TechniqueSkillStatFormat.formatNumber(20.0F),
                TechniqueSkillStatFormat.formatNumber(5.0F),
                TechniqueSkillStatFormat.formatNumber(2.0),
                TechniqueSkillStatFormat.formatNumber(12.0)
        };
        // Seven arguments for the full accuse description. The variants keep the first four or the
        // first five, so ordering matters here just as it does for trial.
        TechniqueSkillDescriptionArgsResolver accuseArgs = (p, t, s) -> new Object[]{
                TechniqueSkillStatFormat.formatSecondsFromTicks(200),
                TechniqueSkillStatFormat.formatNumber(30.0),
                TechniqueSkillStatFormat.formatNumber(1.5),
                TechniqueSkillStatFormat.formatNumber(20.0F),
                TechniqueSkillStatFormat.formatNumber(20.0F),
                TechniqueSkillStatFormat.formatNumber(2.0),
                TechniqueSkillStatFormat.formatNumber(12.0)
        };

        TechniqueSkillDescriptionRegistry.register("judgment_gavel", gavelArgs);
        TechniqueSkillDescriptionRegistry.register("judgment_trial", trialArgs);
        TechniqueSkillDescriptionRegistry.register("judgment_accuse", accuseArgs);

        // Variants are registered after the plain resolvers and reuse the same lambdas.
        registerJudgmentDescriptionVariants(gavelArgs, trialArgs, accuseArgs);

        TechniqueSkillDescriptionRegistry.register("judgment_gavel_forms",
                (p, t, s) -> new Object[0]);
        // Sentencing and aggravation have their own entries, whose values repeat entries found in
        // the trial and accuse arrays.
        TechniqueSkillDescriptionRegistry.register("judgment_sentencing",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(20.0F)
                });
        TechniqueSkillDescriptionRegistry.register("judgment_aggravation",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(2.0),
                        TechniqueSkillStatFormat.formatNumber(12.0)
                });
        TechniqueSkillDescriptionRegistry.register("judgment_domain",
                (p, t, s) -> new Object[0]);
    }

    /**
     * Switches judgment descriptions to suffixed keys depending on which judgment mechanics the
     * player has unlocked. When everything is unlocked, each variant returns null and the default
     * key with full arguments is used.
     */
    private static void registerJudgmentDescriptionVariants(TechniqueSkillDescriptionArgsResolver gavelArgs,
                                                            TechniqueSkillDescriptionArgsResolver trialArgs,
                                                            TechniqueSkillDescriptionArgsResolver accuseArgs) {
        // Gavel only distinguishes the locked-sentencing case. It swaps both the description and
        // brief keys but keeps all three arguments.
        TechniqueSkillDescriptionRegistry.registerVariant(
                "judgment_gavel",
                (p, t, s) -> {
                    // Returning null hands control back to the default gavel key.
                    if (isJudgmentMechanicUnlocked(p, "judgment_sentencing")) {
                        return null;
                    }
                    return TechniqueSkillDescriptionVariant.of(
                            TechniqueSkillDescriptionKeys.description("judgment_gavel",
                                    SUFFIX_NO_SENTENCING),
                            TechniqueSkillDescriptionKeys.brief("judgment_gavel",
                                    SUFFIX_NO_SENTENCING),
                            gavelArgs.resolve(p, t, s));
                });

        // Trial changes with both sentencing and aggravation. Arrays.copyOf with a shorter length
        // truncates the eight values, so a player without sentencing sees the first four: 40 ticks
        // as seconds, 10, 1.5 and 20. Without aggravation, the player also sees the next 20 and 5.
        TechniqueSkillDescriptionRegistry.registerVariant(
                "judgment_trial",
                (p, t, s) -> {
                    String variantSuffix = sentencingVariantSuffix(p);
                    if (variantSuffix.isEmpty()) {
                        return null;
                    }
                    return TechniqueSkillDescriptionVariant.of(
                            TechniqueSkillDescriptionKeys.description("judgment_trial", variantSuffix),
                            null,
                            Arrays.copyOf(trialArgs.resolve(p, t, s), SUFFIX_NO_SENTENCING.equals(variantSuffix) ? 4 : 6));
                });

        // Accuse uses the same rule with different cut points. Without sentencing it keeps four of
        // the seven values, and without aggravation it keeps five, dropping the trailing 2.0 and
        // 12.
        TechniqueSkillDescriptionRegistry.registerVariant(
                "judgment_accuse",
                (p, t, s) -> {
                    String variantSuffix = sentencingVariantSuffix(p);
                    if (variantSuffix.isEmpty()) {
                        return null;
                    }
                    return TechniqueSkillDescriptionVariant.of(
                            TechniqueSkillDescriptionKeys.description("judgment_accuse", variantSuffix),
                            null,
                            Arrays.copyOf(accuseArgs.resolve(p, t, s), SUFFIX_NO_SENTENCING.equals(variantSuffix) ? 4 : 5));
                });
    }

    /**
     * Checks sentencing first, so a player with aggravation unlocked but sentencing locked still
     * gets the no_sentencing suffix. The empty string signals that both are unlocked and no
     * variant applies.
     */
    private static String sentencingVariantSuffix(Player player) {
        if (!isJudgmentMechanicUnlocked(player, "judgment_sentencing")) {
            return SUFFIX_NO_SENTENCING;
        }
        if (!isJudgmentMechanicUnlocked(player, "judgment_aggravation")) {
            return SUFFIX_NO_AGGRAVATION;
        }
        return "";
    }

    /**
     * Unlock checks always look under the judgment technique id, whatever technique id the
     * description was requested for.
     */
    private static boolean isJudgmentMechanicUnlocked(Player player, String skillId) {
        return SkillUnlockLogic.isSkillUnlockedById(player, "judgment", skillId);
    }

    /**
     * Ratio skills use fixed values only. martialRatioText and ratioText are different damage
     * formats and are not interchangeable.
     */
    private static void registerRatioSkills() {
        TechniqueSkillDescriptionRegistry.register(
                "ratio_mark",
                (p, t, s) -> new Object[]{
                        Integer.toString(8),
                        TechniqueSkillStatFormat.formatNumber(1.5F),
                        Integer.toString(8)
                });
        TechniqueSkillDescriptionRegistry.register(
                "ratio_ichimonji",
                (p, t, s) -> new Object[]{
                        Integer.toString(2),
                        Integer.toString(3),
                        Integer.toString(4),
                        SkillDamageResolver.martialRatioText(0.25F),
                        TechniqueSkillStatFormat.formatNumber(3.5)
                });
        TechniqueSkillDescriptionRegistry.register(
                "ratio_impact",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(4.5),
                        SkillDamageResolver.martialRatioText(0.3F),
                        Integer.toString(2),
                        TechniqueSkillStatFormat.formatNumber(1.2)
                });
        TechniqueSkillDescriptionRegistry.register(
                "ratio_collapse",
                (p, t, s) -> new Object[]{
                        Integer.toString(3),
                        Integer.toString(8),
                        TechniqueSkillStatFormat.formatNumber(4.0),
                        SkillDamageResolver.ratioText(0.25F)
                });
        // Math.round on these floats gives 5 and 10, so the text shows whole numbers rather than
        // float noise.
        TechniqueSkillDescriptionRegistry.register(
                "ratio_overtime_vow",
                (p, t, s) -> new Object[]{
                        Integer.toString(Math.round(5.000001F)),
                        Integer.toString(Math.round(10.000002F))
                });
        TechniqueSkillDescriptionRegistry.register("ratio_overtime",
                (p, t, s) -> new Object[0]);
        TechniqueSkillDescriptionRegistry.register(
                "ratio_absolution",
                (p, t, s) -> new Object[]{
                        SkillDamageResolver.martialRatioText(0.9F),
                        TechniqueSkillStatFormat.formatNumber(8.0),
                        Integer.toString(10),
                        Integer.toString(5),
                        Integer.toString(2),
                        TechniqueSkillStatFormat.formatNumber(20.0)
                });
    }

    /**
     * Hand shadow takes a single fixed count argument.
     */
    private static void registerTenShadowsSkills() {
        TechniqueSkillDescriptionRegistry.register(
                "hand_shadow",
                (p, t, s) -> new Object[]{
                        Integer.toString(3)
                });
    }

    /**
     * Star gate reads its default and maximum radius from BarrierTechniqueServerLogic statics, so
     * the text follows any change there. The other love rendezvous skills use constants.
     */
    private static void registerLoveRendezvousSkills() {
        TechniqueSkillDescriptionRegistry.register(
                "love_rendezvous_star_mark",
                (p, t, s) -> new Object[]{
                        Integer.toString(32),
                        TechniqueSkillStatFormat.formatNumber(128.0),
                        Integer.toString(5),
                        Integer.toString(8),
                        TechniqueSkillStatFormat.formatNumber(4.0),
                        SkillDamageResolver.ratioText(1.1F)
                });
        TechniqueSkillDescriptionRegistry.register(
                "love_rendezvous_star_pull",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(24.0),
                        Integer.toString(5)
                });
        TechniqueSkillDescriptionRegistry.register(
                "love_rendezvous_star_gate",
                (p, t, s) -> new Object[]{
                        Integer.toString(BarrierTechniqueServerLogic.staticGetDefaultRadius()),
                        Integer.toString(BarrierTechniqueServerLogic.staticGetMaxRadius()),
                        Integer.toString(10)
                });
        TechniqueSkillDescriptionRegistry.register(
                "love_rendezvous_star_flight",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(20.0),
                        SkillDamageResolver.martialRatioText(0.6F),
                        SkillDamageResolver.ratioText(1.1F),
                        SkillDamageResolver.martialRatioText(0.3F)
                });
        TechniqueSkillDescriptionRegistry.register(
                "love_rendezvous_star_chain",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(40.0),
                        TechniqueSkillStatFormat.formatNumber(200.0)
                });
        TechniqueSkillDescriptionRegistry.register(
                "love_rendezvous_star_sling",
                (p, t, s) -> new Object[]{
                        TechniqueSkillStatFormat.formatNumber(2.5),
                        TechniqueSkillStatFormat.formatNumber(0.6),
                        TechniqueSkillStatFormat.formatNumber(3.4),
                        Integer.toString(2)
                });
        TechniqueSkillDescriptionRegistry.register("love_rendezvous_domain",
                (p, t, s) -> new Object[0]);
    }

    /**
     * Strengthen technique reads the player's current level on each call. Its upkeep argument
     * comes from the same getMaintainCostPerSecond call that resolve uses for the displayed cost,
     * so the two match.
     */
    private static void registerCommonSkills() {
        TechniqueSkillDescriptionRegistry.register(
                "strengthen_technique",
                (p, t, s) -> {
                    // The level is fetched once and used for both the health bonus and the jump
                    // height, so both values describe the same level.
                    StrengthenTechniqueLevel level = PlayerStrengthenTechniqueData.getLevel(p);
                    // The health multiplier is scaled by 100 before formatting, so 0.25 becomes
                    // 25.0.
                    return new Object[]{
                            TechniqueSkillStatFormat.formatNumber(level.getActiveHealthBonusMultiplier() * 100.0),
                            TechniqueSkillStatFormat.formatNumber(20.0),
                            TechniqueSkillStatFormat.formatNumber(40.0),
                            TechniqueSkillStatFormat.formatNumber(StrengthenTechniqueBonuses.resolveJumpHeightBlocks(level)),
                            TechniqueSkillStatFormat.formatNumber(12.0),
                            Integer.toString(StrengthenTechniqueServerLogic.getMaintainCostPerSecond(p))
                    };
                });
    }

    /**
     * Levitation is registered with no arguments, so it resolves like the domain skills.
     */
    private static void registerAerialSkills() {
        TechniqueSkillDescriptionRegistry.register(
                "curse_levitation",
                (p, t, s) -> new Object[0]);
    }
}
