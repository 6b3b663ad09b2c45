/*
 * Asks the server to use the skill in one slot. It sends only the slot number and calls
 * TechniqueSkillSetRegistry.useSkillSlot on the server thread when a sender exists.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TechniqueSkillUseC2SPacket {
    private final int slot;

    public TechniqueSkillUseC2SPacket(int slot) {
        this.slot = slot;
    }

    public static void encode(TechniqueSkillUseC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.slot);
    }

    public static TechniqueSkillUseC2SPacket decode(FriendlyByteBuf buffer) {
        return new TechniqueSkillUseC2SPacket(buffer.m_130242_());
    }

    public static void handle(TechniqueSkillUseC2SPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Only the sender is checked here, with no 1 to 9 slot test, so any decoded slot value
            // is passed to useSkillSlot.
            if (player != null) {
                TechniqueSkillSetRegistry.useSkillSlot(player, packet.slot);
            }
        });
        context.setPacketHandled(true);
    }
}
