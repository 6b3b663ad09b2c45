// Stand-in for Minecraft's ServerGamePacketListenerImpl (a player's connection): only the members this mod calls.
// Only the members this mod calls. Client and server share one JVM, so packets are not sent
// anywhere; titles and the scoreboard sidebar are printed to standard output, as what the player would read.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerGamePacketListenerImpl {
    /** connection */
    public final Connection f_9742_;
    /** player */
    public ServerPlayer f_9743_;
    /** The client's copy of the scores it was sent: objective name, then line, then score. */
    private final Map<String, Map<String, Integer>> scores = new LinkedHashMap<>();

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            System.out.println("[title] " + title.m_179810_().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            System.out.println("[subtitle] " + subtitle.m_179785_().getString());
        } else if (packet instanceof ClientboundSetScorePacket score) {
            Map<String, Integer> lines = scores.computeIfAbsent(score.getObjectiveName(), name -> new LinkedHashMap<>());
            if (score.getMethod() == ServerScoreboard.Method.REMOVE) lines.remove(score.getOwner());
            else lines.put(score.getOwner(), score.getScore());
        } else if (packet instanceof ClientboundSetDisplayObjectivePacket display && display.getSlot() == 1) {
            // Another player's sidebar prints with its name, as its chat does.
            String prefix = "[" + f_9743_.hostLabel + "sidebar] ";
            if (display.getObjective() == null) {
                System.out.println(prefix + "cleared");
                return;
            }
            // The sidebar shows the title, then the lines from the highest score down.
            System.out.println(prefix + display.getObjective().getDisplayName().getString());
            scores.getOrDefault(display.getObjective().getName(), Map.of()).entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(line -> System.out.println(prefix + line.getKey() + " " + line.getValue()));
        }
    }

    /** teleport */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_7678_(x, y, z, yaw, pitch);
    }

    /** resetPosition: the stand-in keeps no client position to check moves against. */
    public void resetPosition() {
    }
}
