// Stand-in for Minecraft's PacketListener: only the members this mod calls.
// The side that handles a kind of packet.
package net.minecraft.network;

public interface PacketListener {
}
