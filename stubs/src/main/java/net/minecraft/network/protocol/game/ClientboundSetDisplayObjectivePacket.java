// Stand-in for Minecraft's ClientboundSetDisplayObjectivePacket: only the members this mod calls.
// A plain data holder.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

public class ClientboundSetDisplayObjectivePacket implements Packet<ClientGamePacketListener> {
    private final int slot;
    private final Objective objective;

    public ClientboundSetDisplayObjectivePacket(int slot, Objective objective) {
        this.slot = slot;
        this.objective = objective;
    }

    public int getSlot() {
        return slot;
    }

    /** The objective shown in the slot, or null to clear it. */
    public Objective getObjective() {
        return objective;
    }
}
