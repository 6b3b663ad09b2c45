// Stand-in for Minecraft's ClientboundSetObjectivePacket: only the members this mod calls.
// A plain data holder.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

public class ClientboundSetObjectivePacket implements Packet<ClientGamePacketListener> {
    private final Objective objective;
    private final int method;

    public ClientboundSetObjectivePacket(Objective objective, int method) {
        this.objective = objective;
        this.method = method;
    }
}
