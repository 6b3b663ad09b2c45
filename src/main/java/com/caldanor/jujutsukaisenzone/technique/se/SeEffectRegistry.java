/*
 * Holds the fixed catalog of SE definitions in two static maps, one keyed by SE id and one keyed
 * by the item that carries the SE. bootstrap fills only the id map. The item map is derived from
 * it, either by an explicit rebuildItemIndex call or on the first findByItem lookup, so the id map
 * is the single source. validate must run after bootstrap and after technique skill-sets are
 * registered. It ends by delegating to SeMechanicRegistry.validatePairedWithEffects, which throws
 * on an empty mechanic table, so SeMechanicRegistry.bootstrap must also have run first.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

import com.caldanor.jujutsukaisenzone.registry.ModItems;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.item.Item;

/**
 * SE effect definition registry, indexed by SE id and by item.
 */
public final class SeEffectRegistry {
    /**
     * Insertion-ordered, so all() and rebuildItemIndex walk the definitions in bootstrap order.
     */
    private static final Map<String, SeEffectDef> BY_ID = new LinkedHashMap<>();
    /**
     * Derived cache that stays empty after bootstrap until rebuilt. findByItem treats "empty while
     * BY_ID is not" as the signal to rebuild it.
     */
    private static final Map<Item, SeEffectDef> BY_ITEM = new LinkedHashMap<>();

    private SeEffectRegistry() {}

    /**
     * Clears both indexes and re-registers all SE definitions.
     */
    public static void bootstrap() {
        // Both maps are cleared so a repeated bootstrap starts over. Clearing BY_ITEM here also
        // forces the next findByItem to rebuild against the new definitions.
        BY_ID.clear();
        BY_ITEM.clear();
        // Fourteen definitions follow. Only this one uses ON_MARTIAL_CRIT, so
        // validatePairedWithEffects will require its mechanic, and no other, to implement
        // MartialCritSeMechanic.
        register(SeEffectDef.of(
                "martial_crit_ignite",
                ModItems.CURSED_OBJECT_OLD_PIPE,
                SeTrigger.ON_MARTIAL_CRIT,
                "fire",
                1,
                SeScope.generic(),
                SeCatalogTag.GENERIC,
                SeCatalogTag.ADDITIVE));
        register(SeEffectDef.of(
                "martial_domain_siphon",
                ModItems.CURSED_OBJECT_CRACKED_ABACUS,
                SeTrigger.PASSIVE,
                "domain",
                2,
                SeScope.generic(),
                SeCatalogTag.GENERIC,
                SeCatalogTag.ADDITIVE));
        register(SeEffectDef.of(
                "meltdown_soft_reset",
                ModItems.CURSED_OBJECT_MELTED_ICE_PACK,
                SeTrigger.PASSIVE,
                "",
                2,
                SeScope.generic(),
                SeCatalogTag.GENERIC,
                SeCatalogTag.MODIFY));
        register(SeEffectDef.of(
                "brain_charge_dull",
                ModItems.CURSED_OBJECT_LOOSE_EARPLUGS,
                SeTrigger.PASSIVE,
                "",
                2,
                SeScope.generic(),
                SeCatalogTag.GENERIC,
                SeCatalogTag.MODIFY));
        // Technique-scoped entries like this one must carry SPECIALIZED rather than GENERIC, and
        // their technique id must be registered in TechniqueSkillSetRegistry, or validate throws.
        register(SeEffectDef.of(
                "shrine_finish_the_cut",
                ModItems.CURSED_OBJECT_CHIPPED_CUTTING_BOARD,
                SeTrigger.PASSIVE,
                "signature",
                2,
                SeScope.technique("shrine"),
                SeCatalogTag.SPECIALIZED,
                SeCatalogTag.ADDITIVE));
        register(SeEffectDef.of(
                "star_zeno_push",
                ModItems.CURSED_OBJECT_STAR_EARRING,
                SeTrigger.PASSIVE,
                "",
                2,
                SeScope.technique("love_rendezvous"),
                SeCatalogTag.SPECIALIZED,
                SeCatalogTag.MODIFY));
        register(SeEffectDef.of(
                "strongest_proof",
                ModItems.CURSED_OBJECT_PROOF_OF_THE_STRONGEST,
                SeTrigger.PASSIVE,
                "",
                2,
                SeScope.technique("limitless"),
                SeCatalogTag.SPECIALIZED,
                SeCatalogTag.REMOVE));
        register(SeEffectDef.of(
                "filled_timesheet", ModItems.CURSED_OBJECT_FILLED_TIMESHEET,
                SeTrigger.PASSIVE, "", 2, SeScope.generic(),
                SeCatalogTag.GENERIC, SeCatalogTag.ADDITIVE));
        register(SeEffectDef.of(
                "damaged_leather_watch", ModItems.CURSED_OBJECT_DAMAGED_LEATHER_WATCH,
                SeTrigger.PASSIVE, "", 2, SeScope.generic(),
                SeCatalogTag.GENERIC, SeCatalogTag.ADDITIVE));
        register(SeEffectDef.of(
                "cut_mark_vital_cap", ModItems.CURSED_OBJECT_LEAD_WAIST_GUARD,
                SeTrigger.PASSIVE, "", 2, SeScope.generic(),
                SeCatalogTag.GENERIC, SeCatalogTag.MODIFY));
        register(SeEffectDef.of(
                "cut_mark_fast_recovery", ModItems.CURSED_OBJECT_CLEAN_GAUZE_ROLL,
                SeTrigger.PASSIVE, "", 2, SeScope.generic(),
                SeCatalogTag.GENERIC, SeCatalogTag.MODIFY));
        register(SeEffectDef.of(
                "dismemberment_bleed_immune", ModItems.CURSED_OBJECT_CAUTERIZED_COTTON,
                SeTrigger.PASSIVE, "", 2, SeScope.generic(),
                SeCatalogTag.GENERIC, SeCatalogTag.REMOVE));
        register(SeEffectDef.of(
                "cut_mark_base_bonus", ModItems.CURSED_OBJECT_WORN_DOLL,
                SeTrigger.PASSIVE, "", 2, SeScope.generic(),
                SeCatalogTag.GENERIC, SeCatalogTag.ADDITIVE));
        register(SeEffectDef.of(
                "cut_mark_inflict_bonus", ModItems.CURSED_OBJECT_BLOODIED_BANDAGE,
                SeTrigger.PASSIVE, "", 1, SeScope.generic(),
                SeCatalogTag.GENERIC, SeCatalogTag.ADDITIVE));
    }

    private static void register(SeEffectDef def) {
        // A plain put: a second definition with the same id silently replaces the first and keeps
        // its original map position. SeMechanicRegistry.register throws in the same case instead.
        BY_ID.put(def.seId(), def);
    }

    /**
     * Rebuilds the item index from the registered definitions.
     */
    public static void rebuildItemIndex() {
        // Clearing first drops entries for definitions no longer in BY_ID. If two definitions
        // share one item, the later one in BY_ID order wins.
        BY_ITEM.clear();
        for (SeEffectDef def : BY_ID.values()) {
            BY_ITEM.put(def.item(), def);
        }
    }

    /**
     * Startup self-check. Throws {@link IllegalStateException} on the first problem found:
     *
     * <ul>
     *   <li>bootstrap did not run or registered nothing.
     *   <li>an exclusive SE points to a technique id that is not registered.
     *   <li>catalog tags do not match the scope or lack a mode tag.
     *   <li>effect definitions and mechanics are not paired.
     * </ul>
     *
     * <p><b>Timing:</b> must be called after all technique skill-sets are
     * registered, because it reads {@link TechniqueSkillSetRegistry}.
     */
    public static void validate() {
        if (BY_ID.isEmpty()) {
            throw new IllegalStateException("SE 注册表是空的：SeEffectRegistry.bootstrap() 没有生效");
        }
        Set<String> knownTechniqueIds = new LinkedHashSet<>(
                TechniqueSkillSetRegistry.getRegisteredTechniqueIds());
        // An empty technique set is taken as proof that validate ran too early. Without this
        // check, every technique-scoped SE would fail the next check with a misleading unknown-id
        // error.
        if (knownTechniqueIds.isEmpty()) {
            throw new IllegalStateException("SE 自检时机不对：此刻术式表为空，"
                    + "本方法必须在全部术式技能集注册完成之后调用");
        }
        for (SeEffectDef def : BY_ID.values()) {
            // For example, shrine_finish_the_cut passes only if "shrine" is among the registered
            // technique ids.
            if (def.scope() instanceof SeScope.Technique t
                    && !knownTechniqueIds.contains(t.techniqueId())) {
                throw new IllegalStateException("专用 SE「" + def.seId()
                        + "」指向未知术式 id：" + t.techniqueId()
                        + "——拼错了，或术式改名后这里没跟着改（后果是这个 SE 永远装载不上）");
            }
            validateCatalogTags(def);
        }
        SeMechanicRegistry.validatePairedWithEffects();
    }

    private static void validateCatalogTags(SeEffectDef def) {
        Set<SeCatalogTag> tags = def.catalogTags();
        boolean generic = tags.contains(SeCatalogTag.GENERIC);
        boolean specialized = tags.contains(SeCatalogTag.SPECIALIZED);
        // generic == specialized catches both bad cases at once: neither tag present (false ==
        // false) and both tags present (true == true).
        if (generic == specialized) {
            throw new IllegalStateException("SE「" + def.seId()
                    + "」目录标签须且仅含一个 scope 轴（GENERIC 或 SPECIALIZED），当前：" + tags);
        }
        // Cross-checks the tag against the scope. For example, shrine_finish_the_cut has
        // SPECIALIZED and a Technique scope, so generic and genericScope are both false and it
        // passes. A GENERIC tag on a Technique scope fails.
        boolean genericScope = def.scope() instanceof SeScope.Generic;
        if (generic != genericScope) {
            throw new IllegalStateException("SE「" + def.seId()
                    + "」目录标签与 SeScope 不一致：scope=" + def.scope().getClass().getSimpleName()
                    + " tags=" + tags);
        }
        boolean modify = tags.contains(SeCatalogTag.MODIFY);
        boolean additive = tags.contains(SeCatalogTag.ADDITIVE);
        boolean remove = tags.contains(SeCatalogTag.REMOVE);
        // Several mode tags may coexist on one definition; only an empty mode axis is rejected.
        if (!modify && !additive && !remove) {
            throw new IllegalStateException("SE「" + def.seId()
                    + "」目录标签至少要有一个 mode 轴（MODIFY / ADDITIVE / REMOVE），当前：" + tags);
        }
    }

    /** Looks up an SE definition by id. */
    public static Optional<SeEffectDef> find(String seId) {
        // Null and blank ids return empty without touching the map.
        if (seId == null || seId.isBlank()) return Optional.empty();
        return Optional.ofNullable(BY_ID.get(seId));
    }

    /** Reverse lookup an SE definition from an item; builds the item index on first use. */
    public static Optional<SeEffectDef> findByItem(Item item) {
        if (item == null) return Optional.empty();
        // Builds the index on demand: the first lookup after bootstrap populates BY_ITEM. With
        // nothing registered, BY_ITEM stays empty and every lookup returns empty.
        if (BY_ITEM.isEmpty() && !BY_ID.isEmpty()) rebuildItemIndex();
        return Optional.ofNullable(BY_ITEM.get(item));
    }

    /** All SE definitions, read-only view. */
    public static Collection<SeEffectDef> all() {
        // The wrapper is a live read-only view of BY_ID's values, so a later bootstrap shows
        // through a collection obtained earlier. Callers cannot add or remove through it.
        return Collections.unmodifiableCollection(BY_ID.values());
    }
}
