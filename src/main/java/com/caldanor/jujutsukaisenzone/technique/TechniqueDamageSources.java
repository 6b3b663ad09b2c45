package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.compat.StylizedDamagePresence;
import com.caldanor.jujutsukaisenzone.gameplay.ModRules;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Shared damage sources and per-thread hit context for damage-carrying skills.
 *
 * <p>{@link #deal} resolves power-scaled damage for the given skill type, builds the damage
 * source and applies the hit, while ThreadLocal windows carry the active skill type, narrative
 * member, crit override and the "power already scaled" flag for code running inside the hit.
 *
 * <p>Display msgId overrides ({@link #projectDisplayType}, {@link #markCritDisplay}) are kept per
 * DamageSource instance and cleared by late LOWEST-priority listeners.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechniqueDamageSources {

    /**
     * Per-hit guard for own-cast knockback suppression, keyed by the hit victim.
     * {@link #deal} puts/removes its victim around the hit; empty means inactive.
     */
    private static final ThreadLocal<IdentityHashMap<LivingEntity, Boolean>> KNOCKBACK_GUARD =
            ThreadLocal.withInitial(IdentityHashMap::new);

    /** Active hit context (which skill type is currently dealing damage).
     *  null = not inside a typed hit. remove()d on restore. */
    private static final ThreadLocal<SkillDamageType> ACTIVE_DAMAGE_TYPE = new ThreadLocal<>();

    /** Active narrative member id for the current hit; null when none is bound. */
    private static final ThreadLocal<String> ACTIVE_NARRATIVE_MEMBER = new ThreadLocal<>();

    /**
     * True while {@link #dealInternal} applies a hit whose amount was already power-scaled.
     * Readers use it to avoid scaling the same hit twice.
     */
    private static final ThreadLocal<Boolean> POWER_ALREADY_SCALED = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Explicit crit override: non-null forces the crit decision of hits within this window
     * (true/false). null falls back to the {@link #critAllowed} default (MARTIAL only).
     */
    private static final ThreadLocal<Boolean> CRIT_OVERRIDE = new ThreadLocal<>();

    public static final String TAG_RED_DEBRIS = "jujutsukaisenzone_red_debris";
    public static final String TAG_RATIO_DEBRIS = "jujutsukaisenzone_ratio_debris";

    public static final ResourceKey<DamageType> TECHNIQUE_DAMAGE_TYPE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsukaisenzone", "technique"));
    public static final ResourceKey<DamageType> MARTIAL_DAMAGE_TYPE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsukaisenzone", "martial"));
    public static final ResourceKey<DamageType> COMPOSITE_DAMAGE_TYPE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsukaisenzone", "composite"));
    public static final ResourceKey<DamageType> BLACK_FLASH_DAMAGE_TYPE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsukaisenzone", "black_flash"));

    /** Display msgIds without crit. */
    public static final String MSG_TECHNIQUE = "jjkz.technique";
    public static final String MSG_MARTIAL = "jjkz.martial";
    public static final String MSG_COMPOSITE = "jjkz.composite";
    public static final String MSG_BLACK_FLASH = "jjkz.black_flash";

    /**
     * Suffix appended to a base msgId to mark the crit display variant.
     */
    public static final String MSG_CRIT_SUFFIX = ".crit";
    /**
     * This evaluates to "jjkz.technique.crit", the same form markCritDisplay builds from a
     * technique base.
     */
    public static final String MSG_TECHNIQUE_CRIT = MSG_TECHNIQUE + MSG_CRIT_SUFFIX;
    public static final String MSG_MARTIAL_CRIT = MSG_MARTIAL + MSG_CRIT_SUFFIX;

    /** Per-thread display msgId overrides, keyed by DamageSource identity. */
    private static final ThreadLocal<IdentityHashMap<DamageSource, String>> DISPLAY_MSG_OVERRIDE =
            ThreadLocal.withInitial(IdentityHashMap::new);

    private TechniqueDamageSources() {
    }

    /** Cached technique DamageType holder, refreshed when the level's registry access changes. */
    private static Holder<DamageType> cachedTechniqueType;
    private static RegistryAccess cachedTechniqueAccess;

    private static Holder<DamageType> techniqueType(Level level) {
        RegistryAccess access = level.m_9598_();
        // The cache is compared by RegistryAccess identity, so a level with a different registry
        // access re-resolves the holder.
        if (cachedTechniqueType == null || cachedTechniqueAccess != access) {
            cachedTechniqueType = access.m_175515_(Registries.f_268580_)
                    .m_246971_(TECHNIQUE_DAMAGE_TYPE);
            cachedTechniqueAccess = access;
        }
        return cachedTechniqueType;
    }

    /**
     * Damage source of the technique type with no direct entity and the owner as causing entity.
     */
    public static DamageSource techniqueSource(Level level, @Nullable LivingEntity owner) {
        // The direct entity is null, so isMelee is always false for these sources.
        return new DamageSource(techniqueType(level), null, owner);
    }

    /**
     * Technique-type damage source carrying the display msgId of the given skill type.
     */
    public static DamageSource narrativeSource(Level level, @Nullable LivingEntity owner, SkillDamageType type) {
        return new NarrativeDamageSource(techniqueType(level), null, owner, msgIdFor(type));
    }

    /** type -> msgId; null falls back to the technique msgId. */
    public static String msgIdFor(SkillDamageType type) {
        // A null type displays as technique.
        if (type == null) return MSG_TECHNIQUE;
        return switch (type) {
            case MARTIAL -> MSG_MARTIAL;
            case COMPOSITE -> MSG_COMPOSITE;
            case TECHNIQUE -> MSG_TECHNIQUE;
        };
    }

    /**
     * Records the display msgId matching {@code damageType} for this exact source instance when
     * stylized damage styles are enabled. Narrative sources already carry their own msgId and
     * are skipped.
     *
     * @param level unused by the current projection
     */
    public static void projectDisplayType(DamageSource source, Level level, ResourceKey<DamageType> damageType) {
        if (!ModRules.StylizedDamageStyles.isEnabled()) return;
        if (source == null || damageType == null) return;
        // A narrative source's msgId is fixed at construction, so no override is recorded for it.
        if (source instanceof NarrativeDamageSource) return;
        // Keys without a display msgId record nothing, and the source keeps its default display.
        String msgId = messageIdOf(damageType);
        if (msgId != null) {
            DISPLAY_MSG_OVERRIDE.get().put(source, msgId);
        }
    }

    /** Type overload: translates the SkillDamageType to its ResourceKey and delegates. */
    public static void projectDisplayType(DamageSource source, Level level, SkillDamageType type) {
        // A null type records nothing.
        if (type == null) return;
        ResourceKey<DamageType> key = switch (type) {
            case MARTIAL -> MARTIAL_DAMAGE_TYPE;
            case COMPOSITE -> COMPOSITE_DAMAGE_TYPE;
            case TECHNIQUE -> TECHNIQUE_DAMAGE_TYPE;
        };
        projectDisplayType(source, level, key);
    }

    /** ResourceKey -> msgId; null for keys without a display msgId. */
    @Nullable
    private static String messageIdOf(ResourceKey<DamageType> key) {
        if (MARTIAL_DAMAGE_TYPE.equals(key)) return MSG_MARTIAL;
        if (TECHNIQUE_DAMAGE_TYPE.equals(key)) return MSG_TECHNIQUE;
        if (COMPOSITE_DAMAGE_TYPE.equals(key)) return MSG_COMPOSITE;
        if (BLACK_FLASH_DAMAGE_TYPE.equals(key)) return MSG_BLACK_FLASH;
        return null;
    }

    /**
     * Display msgId override recorded for this exact DamageSource instance, or null.
     */
    @Nullable
    public static String peekDisplayMsgId(DamageSource source) {
        if (source == null) return null;
        Map<DamageSource, String> map = DISPLAY_MSG_OVERRIDE.get();
        // An empty map answers null without a lookup.
        return map.isEmpty() ? null : map.get(source);
    }

    /** Marks the crit display for this source: upgrades its msgId base to base + ".crit".
     *  Only when stylized damage is loaded; sources without a msgId or already marked are left alone.
     */
    public static void markCritDisplay(DamageSource source) {
        // This is gated on the stylized damage mod being loaded, not on the StylizedDamageStyles
        // rule that projectDisplayType checks. The base is the source's msgId, which DamageSourceMixin
        // answers with an override already recorded for it. For example, "jjkz.martial" becomes
        // "jjkz.martial.crit".
        if (source == null || !StylizedDamagePresence.isLoaded()) return;
        String base = source.m_19385_();
        // The suffix check keeps a second mark from producing "jjkz.technique.crit.crit".
        if (base == null || base.isEmpty() || base.endsWith(MSG_CRIT_SUFFIX)) return;
        DISPLAY_MSG_OVERRIDE.get().put(source, base + MSG_CRIT_SUFFIX);
    }

    /**
     * Clears the override of a cancelled hurt event, or of one left at no damage (a shield block),
     * so the mark doesn't leak to a later hit: no damage event follows either.
     */
    public static void clearDisplayMsgOverrideIfHurtCancelled(LivingHurtEvent event) {
        // A hurt that proceeds with damage keeps its override for the damage event.
        if (event.isCanceled() || event.getAmount() <= 0.0F) removeDisplayMsgOverride(event.getSource());
    }

    /** Clears the override once the damage event has run, cancelled or not. */
    public static void clearDisplayMsgOverride(LivingDamageEvent event) {
        removeDisplayMsgOverride(event.getSource());
    }

    private static void removeDisplayMsgOverride(DamageSource source) {
        IdentityHashMap<DamageSource, String> map = DISPLAY_MSG_OVERRIDE.get();
        if (source != null) map.remove(source);
        // Dropping the thread-local once the map is empty releases the per-thread map between
        // hits.
        if (map.isEmpty()) DISPLAY_MSG_OVERRIDE.remove();
    }

    /** Melee check: the direct entity is the living causing entity and the source carries
     *  neither of the two excluded damage type tags.
     */
    public static boolean isMelee(DamageSource source) {
        Entity direct = source.m_7640_();
        // Direct and causing entity must be the same living entity. Hits through a projectile or
        // another intermediary fail this check.
        return direct != null && direct == source.m_7639_() && direct instanceof LivingEntity
                && !source.m_269533_(DamageTypeTags.f_268415_)
                && !source.m_269533_(DamageTypeTags.f_268524_);
    }

    /** Technique-typed hit without a narrative member. */
    public static boolean deal(LivingEntity target, @Nullable LivingEntity source, float ratio) {
        return deal(target, source, ratio, SkillDamageType.TECHNIQUE);
    }

    /** Technique-typed hit bound to the given narrative member. */
    public static boolean deal(LivingEntity target, @Nullable LivingEntity source, float ratio,
                               @Nullable String narrativeId) {
        return deal(target, source, ratio, SkillDamageType.TECHNIQUE, narrativeId);
    }

    /**
     * Typed hit: the caller chooses the skill type that decides the damage scaling.
     */
    public static boolean deal(LivingEntity target, @Nullable LivingEntity source, float ratio,
                               SkillDamageType type) {
        return deal(target, source, ratio, type, null);
    }

    /**
     * The narrative member is bound outermost so shouldSkipHit and everything inside the hit can
     * read it.
     */
    public static boolean deal(LivingEntity target, @Nullable LivingEntity source, float ratio,
                               SkillDamageType type, @Nullable String narrativeId) {
        return callWithNarrative(narrativeId, () -> dealInternal(target, source, ratio, type));
    }

    private static boolean dealInternal(LivingEntity target, @Nullable LivingEntity source, float ratio,
                                        SkillDamageType type) {
        // A skipped hit returns before any thread-local window opens, so it leaves no state
        // behind.
        if (TechniqueAtkObjShackle.shouldSkipHit(source, target, type, currentNarrativeMemberId())) {
            return false;
        }
        float power = resolvePowerScaled(source, ratio, type);
        // Open the POWER_ALREADY_SCALED window; restored in finally.
        boolean savedFlag = POWER_ALREADY_SCALED.get();
        // The previous flag value is saved so a nested deal restores its caller's state, not a
        // bare false.
        POWER_ALREADY_SCALED.set(true);
        float baseline = switch (type) {
            // COMPOSITE shares the physical baseline, even though its scaled power mixes in the
            // technique resolver.
            case MARTIAL, COMPOSITE -> (float) Config.combatPowerPhysicalBaseline;
            case TECHNIQUE -> (float) Config.combatPowerTechniqueBaseline;
        };
        float basePoints = ratio * baseline;
        // Record the baseline point damage when power scaling changed the amount.
        if (java.lang.Math.abs(power - basePoints) > 1.0e-4f) {
            SkillDamageResolver.markRawBeforePower(basePoints);
        }
        try {
            // The type window opens inside the power-scaled window, so hurt listeners see both at
            // once.
            return callWithType(type, () -> {
                // With styles enabled, the source itself carries the type's msgId. Otherwise a
                // plain technique source is used.
                DamageSource dmg = ModRules.StylizedDamageStyles.isEnabled()
                        ? narrativeSource(target.m_9236_(), source, type)
                        : techniqueSource(target.m_9236_(), source);
                // Without an owner, the hit's knockback is left to run normally.
                if (source == null) {
                    // Owner-less hits skip the knockback guard.
                    return target.m_6469_(dmg, power);
                }
                // Own-cast hits must not knock the victim back (per-hit guard keyed by target).
                IdentityHashMap<LivingEntity, Boolean> guard = KNOCKBACK_GUARD.get();
                // The guard is keyed by identity and is per thread, so only knockback fired on
                // this thread for this victim during the hurt call is cancelled. It is removed in
                // finally so a throwing hurt does not leave the victim immune to knockback.
                guard.put(target, Boolean.TRUE);
                try {
                    return target.m_6469_(dmg, power);
                } finally {
                    guard.remove(target);
                }
            });
        } finally {
            // This clears the raw mark even when none was recorded, so a later hit never sees a
            // stale baseline.
            SkillDamageResolver.clearRawBeforePower();
            POWER_ALREADY_SCALED.set(savedFlag);
        }
    }

    public static boolean dealCrit(LivingEntity target, @Nullable LivingEntity source, float ratio, SkillDamageType type) {
        return dealCrit(target, source, ratio, type, null);
    }

    /** Binds the hit to the given narrative member, then forces crit on. */
    public static boolean dealCrit(LivingEntity target, @Nullable LivingEntity source, float ratio, SkillDamageType type,
                                   @Nullable String narrativeId) {
        // The crit override wraps the narrative binding, so both hold for the whole hit.
        return callWithCrit(true, () -> deal(target, source, ratio, type, narrativeId));
    }

    /**
     * Technique-typed crit hit without a narrative member.
     */
    public static boolean dealCrit(LivingEntity target, @Nullable LivingEntity source, float ratio) {
        return dealCrit(target, source, ratio, SkillDamageType.TECHNIQUE, null);
    }

    public static boolean dealCrit(LivingEntity target, @Nullable LivingEntity source, float ratio,
                                   @Nullable String narrativeId) {
        return dealCrit(target, source, ratio, SkillDamageType.TECHNIQUE, narrativeId);
    }

    public static boolean dealNoCrit(LivingEntity target, @Nullable LivingEntity source, float ratio, SkillDamageType type) {
        // No narrative member is bound here. An outer binding, if any, stays in effect.
        return callWithCrit(false, () -> deal(target, source, ratio, type));
    }

    /**
     * This is false outside deal, unless a caller on this thread is inside a hit.
     */
    public static boolean isPowerAlreadyScaled() {
        return POWER_ALREADY_SCALED.get();
    }

    /** Crit decision: the active override if set, otherwise MARTIAL only. */
    public static boolean critAllowed(@Nullable SkillDamageType type) {
        Boolean override = CRIT_OVERRIDE.get();
        if (override != null) {
            return override;
        }
        // With no override, only MARTIAL may crit, and COMPOSITE never does.
        return type == SkillDamageType.MARTIAL;
    }

    public static <T> T callWithCrit(boolean force, Supplier<T> action) {
        Boolean prev = CRIT_OVERRIDE.get();
        CRIT_OVERRIDE.set(force);
        try {
            return action.get();
        } finally {
            // A null previous value removes the slot instead of storing null, leaving the thread
            // as it was before.
            if (prev == null) {
                CRIT_OVERRIDE.remove();
            } else {
                CRIT_OVERRIDE.set(prev);
            }
        }
    }

    /** Void overload of {@link #callWithCrit}. */
    public static void runWithCrit(boolean force, Runnable action) {
        callWithCrit(force, () -> {
            action.run();
            return null;
        });
    }

    private static float resolvePowerScaled(@Nullable LivingEntity source, float ratio, SkillDamageType type) {
        return switch (type) {
            case MARTIAL -> SkillDamageResolver.physical(source, ratio);
            // COMPOSITE power is the mean of both resolvers. For example, technique 12 and
            // physical 8 give 10.
            case COMPOSITE -> (SkillDamageResolver.technique(source, ratio) + SkillDamageResolver.physical(source, ratio)) * 0.5f;
            case TECHNIQUE -> SkillDamageResolver.technique(source, ratio);
        };
    }

    /**
     * Runs the action with the given skill type as the active damage type.
     */
    public static void runWithType(SkillDamageType type, Runnable action) {
        callWithType(type, () -> { action.run(); return null; });
    }

    public static void runWithType(SkillDamageType type, @Nullable String narrativeId, Runnable action) {
        callWithNarrative(narrativeId, () -> {
            runWithType(type, action);
            return null;
        });
    }

    /** Returns the action's result with the given type active; the previous type is restored afterwards. */
    public static <T> T callWithType(SkillDamageType type, Supplier<T> action) {
        SkillDamageType prev = ACTIVE_DAMAGE_TYPE.get();
        ACTIVE_DAMAGE_TYPE.set(type);
        try {
            return action.get();
        } finally {
            if (prev == null) {
                // Same restore rule as the crit window. An outer type survives a nested call.
                ACTIVE_DAMAGE_TYPE.remove();
            } else {
                ACTIVE_DAMAGE_TYPE.set(prev);
            }
        }
    }

    /**
     * Runs the action with the given type active and crit forced on.
     */
    public static void runWithTypeCrit(SkillDamageType type, Runnable action) {
        runWithTypeCrit(type, null, action);
    }

    /**
     * The nesting is narrative outermost, then crit, then type, and each is restored on the way
     * out, even if the action throws.
     */
    public static void runWithTypeCrit(SkillDamageType type, @Nullable String narrativeId, Runnable action) {
        callWithNarrative(narrativeId, () -> {
            callWithCrit(true, () -> {
                callWithType(type, () -> {
                    action.run();
                    return null;
                });
                return null;
            });
            return null;
        });
    }

    public static void runWithNarrative(@Nullable String narrativeId, Runnable action) {
        callWithNarrative(narrativeId, () -> { action.run(); return null; });
    }

    /**
     * Binds the narrative member for the action.
     *
     * null/blank binds nothing and runs the action as is.
     * The previous value is restored in finally so nested bindings don't leak outward.
     */
    public static <T> T callWithNarrative(@Nullable String narrativeId, Supplier<T> action) {
        // A null or blank id leaves any outer binding in place rather than clearing it.
        if (narrativeId == null || narrativeId.isBlank()) {
            return action.get();
        }
        String prev = ACTIVE_NARRATIVE_MEMBER.get();
        ACTIVE_NARRATIVE_MEMBER.set(narrativeId);
        try {
            return action.get();
        } finally {
            if (prev == null) {
                ACTIVE_NARRATIVE_MEMBER.remove();
            } else {
                ACTIVE_NARRATIVE_MEMBER.set(prev);
            }
        }
    }

    /**
     * Skill type of the hit currently in progress, or null when not inside a typed hit.
     */
    @Nullable
    public static SkillDamageType currentDamageType() {
        return ACTIVE_DAMAGE_TYPE.get();
    }

    @Nullable
    public static String currentNarrativeMemberId() {
        return ACTIVE_NARRATIVE_MEMBER.get();
    }

    @Nullable
    public static String currentNarrativeFamilyId() {
        // The member may be null here when none is bound.
        return NarrativeSkillFamilies.resolveFamilyId(ACTIVE_NARRATIVE_MEMBER.get());
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        // Only victims put in the guard by deal on this thread are affected. Knockback from other
        // sources is untouched.
        if (KNOCKBACK_GUARD.get().containsKey(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Registers the display-override cleanup listeners at LOWEST priority after loading completes. */
    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class LateListenerRegistration {
        private LateListenerRegistration() {
        }

        /**
         * These are registered at load completion rather than by annotation, so they are added
         * after listeners registered during setup at the same LOWEST priority.
         */
        @SubscribeEvent
        public static void onLoadComplete(FMLLoadCompleteEvent event) {
            // The true flag makes this listener receive cancelled hurt events. Uncancelled hurts
            // with damage keep their override until LivingDamageEvent.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingHurtEvent.class,
                    TechniqueDamageSources::clearDisplayMsgOverrideIfHurtCancelled);
            // This listener also receives cancelled damage events, which end the hit too.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingDamageEvent.class,
                    TechniqueDamageSources::clearDisplayMsgOverride);
        }
    }


}
