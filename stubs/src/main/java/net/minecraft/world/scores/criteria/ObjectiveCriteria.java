// Stand-in for Minecraft's ObjectiveCriteria: only the members this mod calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria("dummy");

    private final String name;

    public ObjectiveCriteria(String name) { this.name = name; }

    public enum RenderType { INTEGER, HEARTS }
}
