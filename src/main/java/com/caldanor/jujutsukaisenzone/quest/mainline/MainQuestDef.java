/*
 * Immutable data for one main-quest stage: an id, translation keys for its text, an optional
 * prerequisite quest id and an optional structure to locate.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline;

import com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget;

import javax.annotation.Nullable;

/**
 * 主线阶段任务元数据；静态注册见 {@link MainQuestDefs}。
 */
public record MainQuestDef(
        String id,
        String titleKey,
        String objectiveKey,
        String descriptionKey,
        String briefingOrgKey,
        String briefingLocationKey,
        @Nullable String prerequisiteId,
        @Nullable StructureLocateTarget locateTarget) {

    public boolean hasLocateTarget() {
        return locateTarget != null;
    }
}
