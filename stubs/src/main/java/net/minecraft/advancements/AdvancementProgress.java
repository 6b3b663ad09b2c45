// Stand-in for Minecraft's AdvancementProgress: only the members this mod calls.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancementProgress {
    /** criterion name -> obtained */
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();
    /** Each group needs one obtained criterion for the advancement to be done. */
    private String[][] requirements = new String[0][];

    /** update: the advancement's criteria and requirements; ones already obtained stay obtained. */
    public void m_8198_(Map<String, Criterion> advancementCriteria, String[][] requirements) {
        criteria.keySet().retainAll(advancementCriteria.keySet());
        for (String name : advancementCriteria.keySet()) criteria.putIfAbsent(name, false);
        this.requirements = requirements;
    }

    /** grantProgress: true if the criterion was not obtained before. */
    public boolean m_8196_(String criterion) {
        Boolean was = criteria.get(criterion);
        if (was == null || was) return false;
        criteria.put(criterion, true);
        return true;
    }

    /** isDone: some criterion obtained in every requirement group. */
    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean any = false;
            for (String name : group) any |= Boolean.TRUE.equals(criteria.get(name));
            if (!any) return false;
        }
        return true;
    }
}
