// Stand-in for Minecraft's IntegerProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    private final int min;
    private final int max;

    public IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }
}
