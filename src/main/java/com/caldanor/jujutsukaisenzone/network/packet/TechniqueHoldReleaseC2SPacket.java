/*
 * A client-to-server request to begin, cancel or release a hold-to-charge technique on a skill
 * slot. On the server thread the handler drops the packet if there is no sender or the slot is
 * outside 1 to 9. It then maps the action byte to the matching TechniqueSkillSetRegistry call. An
 * action byte other than the three constants does nothing.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class TechniqueHoldReleaseC2SPacket {
    /**
     * These action codes travel as one byte each, so client and server must use the same values.
     */
    public static final byte ACTION_BEGIN = 0;
    public static final byte ACTION_CANCEL = 1;
    public static final byte ACTION_RELEASE = 2;

    private final byte action;
    private final int slot;

    public TechniqueHoldReleaseC2SPacket(byte action, int slot) {
        this.action = action;
        this.slot = slot;
    }

    public static void encode(TechniqueHoldReleaseC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeByte(packet.action);
        buffer.m_130130_(packet.slot);
    }

    public static TechniqueHoldReleaseC2SPacket decode(FriendlyByteBuf buffer) {
        // The fields are read in the order encode writes them: the action byte first, then the
        // slot.
        return new TechniqueHoldReleaseC2SPacket(buffer.readByte(), buffer.m_130242_());
    }

    public static void handle(TechniqueHoldReleaseC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Slots run from 1 to 9, so slot 0 or slot 10 never reaches the registry.
            if (player == null || packet.slot < 1 || packet.slot > 9) {
                return;
            }

            // Begin, cancel and release arrive as separate packets, and this class keeps no state
            // between them.
            if (packet.action == ACTION_BEGIN) {
                TechniqueSkillSetRegistry.beginHoldReleaseCharge(player, packet.slot);
            } else if (packet.action == ACTION_CANCEL) {
                TechniqueSkillSetRegistry.cancelHoldReleaseCharge(player, packet.slot);
            } else if (packet.action == ACTION_RELEASE) {
                TechniqueSkillSetRegistry.releaseHoldReleaseCharge(player, packet.slot);
            }
        });
        context.setPacketHandled(true);
    }
}
