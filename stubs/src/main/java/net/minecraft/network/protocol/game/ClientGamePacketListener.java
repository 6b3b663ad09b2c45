// Stand-in for Minecraft's ClientGamePacketListener: only the members this mod calls.
// The client side of the game connection.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
