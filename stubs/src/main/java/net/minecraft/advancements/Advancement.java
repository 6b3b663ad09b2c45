// Stand-in for Minecraft's Advancement: only the members this mod calls.
package net.minecraft.advancements;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Map<String, Criterion> criteria;

    public Advancement(ResourceLocation id, Map<String, Criterion> criteria) {
        this.id = id;
        this.criteria = criteria;
    }

    public ResourceLocation m_138327_() {
        return id;
    }

    public Map<String, Criterion> m_138325_() {
        return criteria;
    }

    /**
     * Only the id; Minecraft's also lists parent, rewards and criteria.
     */
    @Override
    public String toString() {
        return "Advancement{" + id + "}";
    }
}
