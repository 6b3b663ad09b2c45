// Stand-in for Minecraft's Connection: only the members this mod calls.
// A player's network connection. Client and server share one JVM here, so it carries nothing.
package net.minecraft.network;

public class Connection {
}
