// Stand-in for Minecraft's Packet: only the members this mod calls.
// A message for a kind of packet listener. Plain data holders here.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
