package com.caldanor.jujutsukaisenzone.technique.crit;

import com.caldanor.jujutsukaisenzone.technique.commonskill.CommonTechniqueSkillRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTreeRegistry;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Per-skill crit policy.
 * <p>
 * The ids in the list must match existing skill ids; {@link #validate()} checks this at startup.
 */
public final class CritSkillPolicy {

    /**
     * Skills that never crit.
     */
    private static final Set<String> NO_CRIT_SKILLS = Set.of(
            "ratio_collapse",
            "shrine_domain"
    );

    private CritSkillPolicy() {}

    public static boolean isNoCritSkill(String skillId) {
        // The null check comes first because Set.of sets throw on contains(null).
        return skillId != null && NO_CRIT_SKILLS.contains(skillId);
    }

    /**
     * Startup self-check: every id in {@link #NO_CRIT_SKILLS} must name a known skill
     * from the skill trees or the configurable common skills.
     * <p>Must be called after all skill sets are registered; otherwise the known skill set is empty and the check fails.</p>
     */
    public static void validate() {
        Set<String> known = new LinkedHashSet<>();
        for (TechniqueSkillTree tree : TechniqueSkillTreeRegistry.all()) {
            for (SkillTreeNodeDef node : tree.nodes()) {
                // Tree nodes with a null or blank skill id are skipped.
                if (node.skillId() != null && !node.skillId().isBlank()) {
                    known.add(node.skillId());
                }
            }
        }
        for (TechniqueSkill skill : CommonTechniqueSkillRegistry.getConfigurableSkills()) {
            known.add(skill.skillId());
        }

        // This guard keeps a list emptied by an edit from silently dropping every no-crit label.
        if (NO_CRIT_SKILLS.isEmpty()) {
            throw new IllegalStateException("暴击声明表被清空了：CritSkillPolicy 的名单至少要有内容，"
                    + "否则「不参与暴击」标注会静默消失");
        }

        // An empty known set means this ran before skill registration finished.
        if (known.isEmpty()) {
            throw new IllegalStateException("暴击声明表自检时机不对：此刻技能表为空，"
                    + "本方法必须在全部技能集注册完成之后调用");
        }
        // Only the first unknown id is reported. Set.of iteration order is unspecified, so which
        // one is reported can vary between runs.
        for (String id : NO_CRIT_SKILLS) {
            if (!known.contains(id)) {
                throw new IllegalStateException(
                        "「不参与暴击」名单里是未知技能 id：" + id
                                + "——拼错了，或技能改名后这里没跟着改（后果是那行标注永不出现在界面上）");
            }
        }
    }
}
