// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener: only what this mod reaches (it checks for a connection).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
