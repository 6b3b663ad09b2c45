/*
 * A client-to-server request to begin charging a max-output technique on a skill slot, cancel that
 * charge, or cast it. The wire form is an action byte followed by the slot. On the server thread,
 * a packet with no sender or with a slot outside 1 to 9 is dropped. An action byte other than 0, 1
 * or 2 leads to no registry call.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TechniqueMaxOutputC2SPacket {
    public static final byte ACTION_CHARGE_BEGIN = 0;
    public static final byte ACTION_CHARGE_CANCEL = 1;
    /**
     * Casting goes to TechniqueSkillSetRegistry.castMaxOutput, which is a separate call from the
     * charge begin and cancel calls.
     */
    public static final byte ACTION_CAST = 2;

    private final byte action;
    private final int slot;

    public TechniqueMaxOutputC2SPacket(byte action, int slot) {
        this.action = action;
        this.slot = slot;
    }

    public static void encode(TechniqueMaxOutputC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeByte(packet.action);
        buffer.m_130130_(packet.slot);
    }

    public static TechniqueMaxOutputC2SPacket decode(FriendlyByteBuf buffer) {
        // The action byte is read before the slot, matching the order encode writes them.
        return new TechniqueMaxOutputC2SPacket(buffer.readByte(), buffer.m_130242_());
    }

    public static void handle(TechniqueMaxOutputC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // For example, slot 9 passes and slot 10 is dropped before any registry call.
            if (player == null || packet.slot < 1 || packet.slot > 9) {
                return;
            }

            if (packet.action == ACTION_CHARGE_BEGIN) {
                TechniqueSkillSetRegistry.beginMaxOutputCharge(player, packet.slot);
            } else if (packet.action == ACTION_CHARGE_CANCEL) {
                TechniqueSkillSetRegistry.cancelMaxOutputCharge(player, packet.slot);
            } else if (packet.action == ACTION_CAST) {
                TechniqueSkillSetRegistry.castMaxOutput(player, packet.slot);
            }
        });
        context.setPacketHandled(true);
    }
}
