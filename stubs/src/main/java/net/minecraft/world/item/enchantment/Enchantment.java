// Stand-in for Minecraft's Enchantment: only the members this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;

/** An enchantment known by its id; two with the same id are the same enchantment. */
public class Enchantment {
    private final ResourceLocation id;

    public Enchantment(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Enchantment e && id.equals(e.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
