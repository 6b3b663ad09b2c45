/*
 * Carries a modifier mask and a base slot from client to server. There they are wrapped in a
 * SpecialMoveInput and passed to TechniqueSkillSetRegistry.useSpecialMove on the server thread.
 * The handler drops the packet when there is no sender, when the base slot is outside 1 to 9, or
 * when the mask is zero.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.skillset.SpecialMoveInput;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client requests a special move using modifier mask + base slot number. */
public class TechniqueSpecialMoveC2SPacket {
    /**
     * Within this class only zero versus non-zero matters for the mask. Its bits are read
     * elsewhere.
     */
    private final int modifierMask;
    private final int baseSlot;

    public TechniqueSpecialMoveC2SPacket(int modifierMask, int baseSlot) {
        this.modifierMask = modifierMask;
        this.baseSlot = baseSlot;
    }

    public static void encode(TechniqueSpecialMoveC2SPacket packet, FriendlyByteBuf buffer) {
        // The mask is written before the slot, and decode takes the first value read as the mask.
        buffer.m_130130_(packet.modifierMask);
        buffer.m_130130_(packet.baseSlot);
    }

    public static TechniqueSpecialMoveC2SPacket decode(FriendlyByteBuf buffer) {
        return new TechniqueSpecialMoveC2SPacket(buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(TechniqueSpecialMoveC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // For example, mask 0 with slot 3 is dropped, and so is any mask with slot 0.
            if (packet.baseSlot < 1 || packet.baseSlot > 9 || packet.modifierMask == 0) {
                return;
            }

            TechniqueSkillSetRegistry.useSpecialMove(player, new SpecialMoveInput(packet.modifierMask, packet.baseSlot));
        });
        context.setPacketHandled(true);
    }
}
