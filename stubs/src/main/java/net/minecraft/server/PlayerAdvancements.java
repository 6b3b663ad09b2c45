// Stand-in for Minecraft's PlayerAdvancements: only the members this mod calls.
// One player's progress per advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements() {
    }

    /** getOrStartProgress: every criterion is required, each on its own. */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress started = new AdvancementProgress();
            String[][] requirements = a.m_138325_().keySet().stream().map(k -> new String[] {k}).toArray(String[][]::new);
            started.m_8198_(a.m_138325_(), requirements);
            return started;
        });
    }

    /** award: true when the criterion was not yet granted. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        return m_135996_(advancement).m_8196_(criterion);
    }
}
