// Stand-in for Minecraft's ClientboundSetScorePacket: only the members this mod calls.
// A plain data holder.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.ServerScoreboard;

public class ClientboundSetScorePacket implements Packet<ClientGamePacketListener> {
    private final ServerScoreboard.Method method;
    private final String objectiveName;
    private final String owner;
    private final int score;

    /**
     * Vanilla rejects a null objective name unless the method is REMOVE; this stub accepts it.
     */
    public ClientboundSetScorePacket(ServerScoreboard.Method method, String objectiveName, String owner, int score) {
        this.method = method;
        this.objectiveName = objectiveName;
        this.owner = owner;
        this.score = score;
    }

    public ServerScoreboard.Method getMethod() {
        return method;
    }

    public String getObjectiveName() {
        return objectiveName;
    }

    public String getOwner() {
        return owner;
    }

    public int getScore() {
        return score;
    }
}
