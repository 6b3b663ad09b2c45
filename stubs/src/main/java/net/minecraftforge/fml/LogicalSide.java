// Stand-in for net.minecraftforge.fml.LogicalSide: only the members this mod calls.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isServer() {
        return this == SERVER;
    }
}
