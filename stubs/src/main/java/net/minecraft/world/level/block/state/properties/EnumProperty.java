// Stand-in for Minecraft's EnumProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final Class<T> type;

    public EnumProperty(String name, Class<T> type) {
        super(name);
        this.type = type;
    }
}
