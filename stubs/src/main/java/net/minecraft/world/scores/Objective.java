// Stand-in for Minecraft's Objective: only the members this mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final String name;
    private final ObjectiveCriteria criteria;
    private final Component displayName;
    private final ObjectiveCriteria.RenderType renderType;

    /**
     * Minecraft's constructor also takes the owning scoreboard first; this stub's does not.
     */
    public Objective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
    }

    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
