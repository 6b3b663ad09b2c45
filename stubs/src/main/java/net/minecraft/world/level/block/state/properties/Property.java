// Stand-in for Minecraft's Property: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }


    @Override
    public String toString() { return name; }
}
