/*
 * Builds and serves a fixed table of upgrade prices for skills, keyed by skill id string.
 * bootstrap empties the shared static map and refills it through six group methods. Each group
 * method calls register once per skill, passing four cost steps built with the cost and o helpers.
 * Every stored value is an unmodifiable list of exactly four steps, where step 0 prices the move
 * from level 1 to level 2. bootstrap must run before any query: until then the map is empty, so
 * isUpgradeable answers false and costForNextLevel answers empty for every id.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.registry.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static members; final blocks subclasses, and the private constructor below blocks
 * instances, so the single map is the only state.
 */
public final class SkillUpgradeCostRegistry {
    /**
     * Maps each skill id to its four steps, in order from the level 1 to 2 step up to the level 4
     * to 5 step. It is shared mutable static state, written only by bootstrap through register and
     * read by the two public queries. A second put under the same id replaces the earlier list
     * silently.
     */
    private static final Map<String, List<SkillUpgradeCost>> COSTS = new HashMap<>();

    /**
     * Private so callers reach the table only through the static methods.
     */
    private SkillUpgradeCostRegistry() {
    }

    /**
     * Can be called again. clear runs first and drops every entry, so a rerun rebuilds the table
     * instead of merging into it, and ids no longer registered disappear. Group order would matter
     * only if two groups registered one id, since the later put wins; the 23 ids shown here are
     * all distinct.
     */
    public static void bootstrap() {
        COSTS.clear();
        registerJudgment();
        registerLimitless();
        registerShrine();
        registerLoveRendezvous();
        registerRatio();
        registerTenShadows();
    }

    /**
     * Registers four judgment_ skills. In each one, the first ingredient kind reappears at every
     * step with counts 2, 2, 3, 3, and the last step is the only one with four ingredient kinds.
     */
    private static void registerJudgment() {
        // Example: a skill at level 1 gets step 0, priced 5 with two pocket watches and one
        // bandage. At level 4 it gets step 3, priced 16, with three watches plus one each of doll,
        // diary and leather watch.
        register("judgment_gavel",
                cost(5,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 1)),
                cost(8,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 1)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 3),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 3),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH, 1)));

        // XP figures run 6, 10, 14, 18. The geta count holds at 2 for steps 0 and 1 and rises to 3
        // for steps 2 and 3, while the other kinds change from step to step.
        register("judgment_trial",
                cost(6,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 1)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 3),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 2)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 3),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_LOOSE_EARPLUGS, 1)));

        // Same 6, 10, 14, 18 XP curve as judgment_trial, with the torn fan as the repeated first
        // kind. Step 2 is where the broken diary first appears, and it stays in step 3.
        register("judgment_accuse",
                cost(6,
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 1)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 2),
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_URN, 1),
                        o(ModItems.CURSED_OBJECT_OLD_PIPE, 1)));

        // Same 5, 8, 12, 16 curve as judgment_gavel. The torn student ID leads every step, and the
        // cracked abacus appears only in the final step.
        register("judgment_view_file",
                cost(5,
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 2),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 1)),
                cost(8,
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 2),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 1)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_ABACUS, 1)));
    }

    /**
     * Registers four limitless_ skills. Each of their last steps asks for one
     * CURSED_OBJECT_PROOF_OF_THE_STRONGEST, an item no other group in this class uses. Their
     * last-step XP figures (20, 20, 24, 28) are also higher than the judgment_ ones.
     */
    private static void registerLimitless() {
        // XP runs 6, 10, 14, 20. The jump from 14 to 20 comes with the step that adds the proof
        // item, and the mirror count goes 2, 2, 3, 3.
        register("limitless_blue",
                cost(6,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 1)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_MELTED_ICE_PACK, 1),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 2)),
                cost(20,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_PROOF_OF_THE_STRONGEST, 1)));

        // Mirrors limitless_blue in shape and XP (6, 10, 14, 20), with the bloodied bandage as the
        // repeated first kind.
        register("limitless_red",
                cost(6,
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 1)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 2),
                        o(ModItems.CURSED_OBJECT_LOOSE_EARPLUGS, 1),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 3),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 2)),
                cost(20,
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 3),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_URN, 1),
                        o(ModItems.CURSED_OBJECT_PROOF_OF_THE_STRONGEST, 1)));

        // Starts higher at 8 XP. The final step, priced 24, lists five ingredient kinds: watch,
        // diary, portrait, proof and leather watch.
        register("limitless_purple",
                cost(8,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_OLD_PIPE, 1)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2)),
                cost(24,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_PROOF_OF_THE_STRONGEST, 1),
                        o(ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH, 1)));

        // The costliest limitless_ table. Step 0 already needs three kinds at 10 XP. The last step
        // asks 28 XP and five kinds, including four warped mirrors, the largest mirror count in
        // the class.
        register("limitless_remote_murasaki",
                cost(10,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_MELTED_ICE_PACK, 1),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 2)),
                cost(28,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 4),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_URN, 1),
                        o(ModItems.CURSED_OBJECT_PROOF_OF_THE_STRONGEST, 1)));
    }

    /**
     * Registers four shrine_ skills. CURSED_OBJECT_CHIPPED_CUTTING_BOARD appears in every one of
     * them from step index 2 onward, and in no other group here.
     */
    private static void registerShrine() {
        // XP runs 5, 8, 12, 16. The single bento leads each step with counts 2, 2, 3, 3, and the
        // cutting board enters at step 2 with one piece.
        register("shrine_kai",
                cost(5,
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 2),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 1)),
                cost(8,
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 2),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 1)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 3),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD, 1)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 3),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD, 1),
                        o(ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH, 1)));

        // The id is used exactly as written. XP runs 6, 10, 14, 18, with warped mirrors as the
        // repeated first kind. The cutting board enters at step 2, and earplugs join only at step
        // 3.
        register("shrine_kai_flyobj",
                cost(6,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 1)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 2),
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD, 1)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD, 1),
                        o(ModItems.CURSED_OBJECT_LOOSE_EARPLUGS, 1)));

        // Steps 2 and 3 each list four kinds, unlike shrine_kai where only step 3 does. At step 3
        // the cutting board count doubles to 2 and the price reaches 22 XP.
        register("shrine_hachi",
                cost(8,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 2)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 3),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_ABACUS, 1)),
                cost(22,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 3),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD, 2),
                        o(ModItems.CURSED_OBJECT_CRACKED_URN, 1)));

        // Step 0 already needs three kinds at 10 XP. The final step, at 26, asks four dried
        // flowers, two cutting boards and three more single items, five kinds in all.
        register("shrine_fuga",
                cost(10,
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 2),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 3),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD, 1),
                        o(ModItems.CURSED_OBJECT_OLD_PIPE, 1)),
                cost(26,
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 4),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD, 2),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_MELTED_ICE_PACK, 1)));
    }

    /**
     * Registers four love_rendezvous_ skills. CURSED_OBJECT_STAR_EARRING appears in each of them
     * from step index 2 onward, and in no other group here.
     */
    private static void registerLoveRendezvous() {
        // XP runs 5, 8, 12, 16. Dried flowers lead every step, and the cold wedding ring appears
        // only in step 1.
        register("love_rendezvous_star_mark",
                cost(5,
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 1)),
                cost(8,
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 1)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 3),
                        o(ModItems.CURSED_OBJECT_STAR_EARRING, 1),
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 3),
                        o(ModItems.CURSED_OBJECT_STAR_EARRING, 1),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH, 1)));

        // The cold wedding ring leads every step, with count 1 through step 2 and 2 in step 3.
        // Step 0 lists the ring before the bandage, so the first kind is the ring.
        register("love_rendezvous_star_pull",
                cost(6,
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 2)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_STAR_EARRING, 1),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 2),
                        o(ModItems.CURSED_OBJECT_STAR_EARRING, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_LOOSE_EARPLUGS, 1)));

        // XP runs 6, 10, 14, 20. The torn student ID count goes 2, 2, 3, 3, and the star earring
        // enters at step 2 with one piece.
        register("love_rendezvous_star_gate",
                cost(6,
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 2),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 1)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 3),
                        o(ModItems.CURSED_OBJECT_STAR_EARRING, 1),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1)),
                cost(20,
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 3),
                        o(ModItems.CURSED_OBJECT_STAR_EARRING, 1),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_OLD_PIPE, 1)));

        // The only table here that asks for two star earrings, in its last step. That step is
        // priced 24 and drops the pocket watch and ice pack used earlier.
        register("love_rendezvous_star_flight",
                cost(8,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_MELTED_ICE_PACK, 1)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_STAR_EARRING, 1),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 2)),
                cost(24,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_STAR_EARRING, 2),
                        o(ModItems.CURSED_OBJECT_CRACKED_URN, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_ABACUS, 1)));
    }

    /**
     * Registers six ratio_ skills. CURSED_OBJECT_FILLED_TIMESHEET appears only in this group, and
     * each ratio_ skill asks for it by step index 2 at the latest.
     */
    private static void registerRatio() {
        // Here the leading kind is not kept throughout: the cracked abacus leads steps 0 to 2 but
        // is absent from step 3. Step 3 is priced 16 with two timesheets, a phone and two
        // bandages.
        register("ratio_mark",
                cost(5,
                        o(ModItems.CURSED_OBJECT_CRACKED_ABACUS, 1),
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 2)),
                cost(8,
                        o(ModItems.CURSED_OBJECT_CRACKED_ABACUS, 1),
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 1)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_ABACUS, 1),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 2),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 2)));

        // XP runs 6, 10, 14, 18. The timesheet enters at step 1 with one piece and rises to two in
        // the final step.
        register("ratio_ichimonji",
                cost(6,
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 1)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 1),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 3),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 1),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 3),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH, 1)));

        // Same XP curve as ratio_ichimonji. The broken geta goes 2, 2, 3, 3, and the timesheet
        // follows the same 1, 1, 2 rise from step 1.
        register("ratio_impact",
                cost(6,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 1)),
                cost(10,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 1),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 3),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 3),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 2),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_LOOSE_EARPLUGS, 1)));

        // XP runs 8, 12, 16, 22. Step 2 already lists four kinds; step 3 swaps the diary and bento
        // for a portrait and a pipe and doubles the timesheets.
        register("ratio_collapse",
                cost(8,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 1),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 3),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 1),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 2)),
                cost(22,
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 3),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 2),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_OLD_PIPE, 1)));

        // The only ratio_ table that asks for the timesheet from step 0. Its count runs 1, 2, 2,
        // 3, and the last step is priced 24.
        register("ratio_overtime",
                cost(8,
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 1),
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 2),
                        o(ModItems.CURSED_OBJECT_SINGLE_BENTO, 1)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 2),
                        o(ModItems.CURSED_OBJECT_BLOODIED_BANDAGE, 2),
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 1)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 2),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1),
                        o(ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH, 1),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2)),
                cost(24,
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 3),
                        o(ModItems.CURSED_OBJECT_CRACKED_PHONE, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_URN, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_ABACUS, 1)));

        // Ties limitless_remote_murasaki for the highest final price in the class at 28 XP. That
        // final step asks two diaries, three timesheets and three single items.
        register("ratio_absolution",
                cost(10,
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_TORN_FAN, 2),
                        o(ModItems.CURSED_OBJECT_TORN_STUDENT_ID, 1)),
                cost(14,
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 2)),
                cost(18,
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 2),
                        o(ModItems.CURSED_OBJECT_COLD_WEDDING_RING, 1),
                        o(ModItems.CURSED_OBJECT_RUSTY_POCKET_WATCH, 2)),
                cost(28,
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 2),
                        o(ModItems.CURSED_OBJECT_FILLED_TIMESHEET, 3),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_CRACKED_URN, 1),
                        o(ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH, 1)));
    }

    /**
     * Registers a single skill, hand_shadow, under an id that, unlike the other groups, carries no
     * shared prefix.
     */
    private static void registerTenShadows() {
        // XP runs 5, 8, 12, 16, with warped mirrors leading every step at counts 2, 2, 3, 3. The
        // broken diary joins from step 2.
        register("hand_shadow",
                cost(5,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_WORN_DOLL, 1)),
                cost(8,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 2),
                        o(ModItems.CURSED_OBJECT_DRIED_FLOWERS, 2),
                        o(ModItems.CURSED_OBJECT_BROKEN_GETA, 1)),
                cost(12,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_LOOSE_EARPLUGS, 1)),
                cost(16,
                        o(ModItems.CURSED_OBJECT_WARPED_MIRROR, 3),
                        o(ModItems.CURSED_OBJECT_BROKEN_DIARY, 1),
                        o(ModItems.CURSED_OBJECT_NAMELESS_PORTRAIT, 1),
                        o(ModItems.CURSED_OBJECT_MELTED_ICE_PACK, 1)));
    }

    /**
     * Enforces the four-step rule that the index math in costForNextLevel relies on. A table of
     * any other length throws IllegalArgumentException naming the id, and because the throw comes
     * before put, that id stays out of the map. bootstrap does not catch the exception, so it ends
     * the rebuild at that point, keeping only the skills registered before it.
     */
    private static void register(String skillId, SkillUpgradeCost... steps) {
        if (steps.length != 4) {
            throw new IllegalArgumentException("skill " + skillId + " needs exactly 4 upgrade steps");
        }
        // List.of stores the steps in an unmodifiable list and throws NullPointerException if any
        // step is null, so a stored table can't be changed through the returned list.
        COSTS.put(skillId, List.of(steps));
    }

    /**
     * Shorthand so each table reads as an XP figure followed by ingredients. The arguments pass
     * unchanged to SkillUpgradeCost.of, which decides how they are checked and stored.
     */
    private static SkillUpgradeCost cost(int vanillaXpLevels, SkillUpgradeCost.CursedObjectIngredient... ingredients) {
        return SkillUpgradeCost.of(vanillaXpLevels, ingredients);
    }

    /**
     * Pairs a registered item holder with a count. The holder is passed on as it is; this method
     * does not call get on it, so no item lookup happens here.
     */
    private static SkillUpgradeCost.CursedObjectIngredient o(RegistryObject<? extends Item> item, int count) {
        return SkillUpgradeCost.CursedObjectIngredient.of(item, count);
    }

    /**
     * True for any id bootstrap has registered, regardless of level. A skill already at level 5
     * still counts as upgradeable here, while costForNextLevel returns empty for it.
     */
    public static boolean isUpgradeable(String skillId) {
        return COSTS.containsKey(skillId);
    }

    /**
     * Turns a current level into the step to pay next. The level first goes through
     * SkillLevelRules.clampLevel and is then mapped as index = level - 1, so level 1 gives step 0
     * and level 4 gives step 3. The result is empty for an unknown id, for a clamped level of 5 or
     * more, and for a clamped level below 1.
     */
    public static Optional<SkillUpgradeCost> costForNextLevel(String skillId, int currentLevel) {
        // null here means the id was never registered, or bootstrap has not run yet.
        List<SkillUpgradeCost> steps = COSTS.get(skillId);
        if (steps == null || steps.isEmpty()) {
            return Optional.empty();
        }
        // Clamping first means the checks below see whatever range clampLevel enforces, not the
        // raw argument.
        int clamped = SkillLevelRules.clampLevel(currentLevel);
        // level 5 is the last level; no further upgrade
        if (clamped >= 5) {
            return Optional.empty();
        }
        // step 0 upgrades from level 1 to level 2
        int index = clamped - 1;
        // With the four steps that register guarantees, clamped values 1 to 4 give indexes 0 to 3.
        // So this check takes effect when the clamped level is 0 or negative, and it keeps the get
        // below within bounds.
        if (index < 0 || index >= steps.size()) {
            return Optional.empty();
        }
        return Optional.of(steps.get(index));
    }
}
