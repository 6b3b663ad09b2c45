/*
 * Holds the three built-in main-quest stages in a LinkedHashMap filled by a static block, so
 * registration order is kept. Each later stage names the previous one as its prerequisite.
 * nextAfter walks the map for the stage whose prerequisite matches a completed id, byId does a
 * direct lookup, and all exposes a read-only view.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline;

import com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 主线阶段任务静态注册表（按前置任务线性串联）。
 */
public final class MainQuestDefs {

    public static final String MAIN_1_1_ID = "main_1_1";
    public static final String MAIN_1_2_ID = "main_1_2";
    public static final String MAIN_1_3_ID = "main_1_3";

    /**
     * The first stage has no prerequisite, so nextAfter never returns it. It is also the only
     * stage with a locate target.
     */
    public static final MainQuestDef MAIN_1_1 = new MainQuestDef(
            MAIN_1_1_ID,
            "quest.jujutsukaisenzone.main_1_1.title",
            "quest.jujutsukaisenzone.main_1_1.objective",
            "quest.jujutsukaisenzone.main_1_1.description",
            "quest.jujutsukaisenzone.main_1_1.briefing.org",
            "quest.jujutsukaisenzone.main_1_1.briefing.location",
            null,
            StructureLocateTarget.NEAREST_VILLAGE
    );

    public static final MainQuestDef MAIN_1_2 = new MainQuestDef(
            MAIN_1_2_ID,
            "quest.jujutsukaisenzone.main_1_2.title",
            "quest.jujutsukaisenzone.main_1_2.objective.explore",
            "quest.jujutsukaisenzone.main_1_2.description",
            "quest.jujutsukaisenzone.main_1_2.briefing.org",
            "quest.jujutsukaisenzone.main_1_2.briefing.location",
            MAIN_1_1_ID,
            null
    );

    public static final MainQuestDef MAIN_1_3 = new MainQuestDef(
            MAIN_1_3_ID,
            "quest.jujutsukaisenzone.main_1_3.title",
            "quest.jujutsukaisenzone.main_1_3.objective",
            "quest.jujutsukaisenzone.main_1_3.description",
            "quest.jujutsukaisenzone.main_1_3.briefing.org",
            "quest.jujutsukaisenzone.main_1_3.briefing.location",
            MAIN_1_2_ID,
            null
    );

    /**
     * Filled only by the static block below; the quest fields above are initialised first because
     * static initialisers run in textual order.
     */
    private static final Map<String, MainQuestDef> BY_ID = new LinkedHashMap<>();

    static {
        register(MAIN_1_1);
        register(MAIN_1_2);
        register(MAIN_1_3);
    }

    private MainQuestDefs() {
    }

    private static void register(MainQuestDef def) {
        BY_ID.put(def.id(), def);
    }

    @Nullable
    public static MainQuestDef byId(@Nullable String id) {
        // Null and empty ids both return null without touching the map; unknown ids also return
        // null.
        if (id == null || id.isEmpty()) {
            return null;
        }
        return BY_ID.get(id);
    }

    /**
     * 完成某任务后的下一任务（线性串联）；同一前置下多任务时取注册顺序首个。
     */
    @Nullable
    public static MainQuestDef nextAfter(@Nullable String completedId) {
        if (completedId == null || completedId.isEmpty()) {
            return null;
        }
        // Linear scan in insertion order: completing main_1_1 returns MAIN_1_2, while completing
        // main_1_3 finds no match and returns null.
        for (MainQuestDef def : BY_ID.values()) {
            if (completedId.equals(def.prerequisiteId())) {
                return def;
            }
        }
        return null;
    }

    public static Collection<MainQuestDef> all() {
        // The view reflects BY_ID but cannot be used to modify it.
        return Collections.unmodifiableCollection(BY_ID.values());
    }
}
