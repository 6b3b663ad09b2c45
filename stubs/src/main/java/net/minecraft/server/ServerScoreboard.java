// Stand-in for Minecraft's ServerScoreboard: only the members this mod calls.
// Only the members this mod calls (the objective ones vanilla has on Scoreboard are kept here).
// Objectives by name.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class ServerScoreboard {
    private final MinecraftServer server;
    private final Map<String, Objective> objectives = new HashMap<>();

    public ServerScoreboard(MinecraftServer server) {
        this.server = server;
    }

    public enum Method {
        CHANGE, REMOVE
    }

    /** getObjective */
    public Objective m_83477_(String name) {
        return objectives.get(name);
    }

    /** addObjective */
    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        Objective objective = new Objective(name, criteria, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    /** removeObjective */
    public void m_83502_(Objective objective) {
        objectives.values().remove(objective);
    }
}
