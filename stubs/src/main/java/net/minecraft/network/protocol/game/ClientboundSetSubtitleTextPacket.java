// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: only the members this mod calls.
// A plain data holder.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) {
        this.text = text;
    }

    /** getText */
    public Component m_179785_() {
        return text;
    }
}
