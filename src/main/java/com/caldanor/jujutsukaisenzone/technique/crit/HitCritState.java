package com.caldanor.jujutsukaisenzone.technique.crit;

import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import javax.annotation.Nullable;

/**
 * Per-thread crit state of the current hit.
 * <p>
 * {@link CritRules#applyCritZone} writes the state when a hit crits; downstream code reads it.
 * The state is kept until the next {@link #begin()} or {@link #clear()}.
 * </p>
 */
public final class HitCritState {

    /**
     * Each thread holds its own state, which survives on that thread until the next begin or
     * clear.
     */
    private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);

    private static final class State {
        boolean crit;
        boolean forced;
        boolean blackFlash;

        /** Damage type of this crit ({@code null} when not a crit). */
        SkillDamageType critType;
        /**
         * A default of 1 leaves the value unchanged when readers multiply by it after a non-crit
         * hit.
         */
        float varianceMultiplier = 1f;

        void reset() {
            crit = false;
            forced = false;
            blackFlash = false;
            critType = null;
            varianceMultiplier = 1f;
        }

    }

    private HitCritState() {}

    /** Resets the state at the start of a new hit. */
    public static void begin() {
        // This must run before each hit. Non-crit hits write nothing, so without it the previous
        // hit's crit would still read as set.
        STATE.get().reset();
    }

    /** Resets the state. */
    public static void clear() {
        STATE.get().reset();
    }

    // ---- Writers ----

    public static void markCrit(SkillDamageType critType, float varianceMultiplier) {
        State st = STATE.get();
        st.crit = true;
        st.critType = critType;
        // The stored multiplier is never below 1; for example, 0.8 is recorded as 1.0.
        st.varianceMultiplier = Math.max(1f, varianceMultiplier);
    }

    public static void markForced() {
        // This does not set crit; applyCritZone calls it just before markCrit.
        STATE.get().forced = true;
    }

    public static void markBlackFlash() {
        // The black flash flag leaves crit unchanged, so wasCrit stays true while
        // wasCritForEffects turns false.
        STATE.get().blackFlash = true;
    }

    // ---- Readers ----

    public static boolean wasCrit() {
        return STATE.get().crit;
    }

    public static boolean wasForced() {
        return STATE.get().forced;
    }

    /**
     * Whether the hit was marked as a black flash.
     */
    public static boolean wasBlackFlash() {
        return STATE.get().blackFlash;
    }

    /**
     * Whether crit effects should play: the hit crit and was not a black flash.
     */
    public static boolean wasCritForEffects() {
        State st = STATE.get();
        return st.crit && !st.blackFlash;
    }

    public static float varianceMultiplier() {
        return STATE.get().varianceMultiplier;
    }

    /**
     * Damage type of the crit, or {@code null} when the hit did not crit.
     */
    @Nullable
    public static SkillDamageType critType() {
        State st = STATE.get();
        // A leftover critType is hidden unless the crit flag is set.
        return st.crit ? st.critType : null;
    }

}
