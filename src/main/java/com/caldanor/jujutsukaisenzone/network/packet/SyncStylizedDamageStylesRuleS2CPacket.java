/*
 * Copies the server's on/off value for the StylizedDamage styles rule to the client as one
 * boolean, which handle passes to ModRules.StylizedDamageStyles.trySetEnabled on the client
 * thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.gameplay.ModRules;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Mirrors the server's StylizedDamage styles rule on the client.
 */
public final class SyncStylizedDamageStylesRuleS2CPacket {
    /**
     * The value the server sent, applied as it is.
     */
    private final boolean enabled;

    public SyncStylizedDamageStylesRuleS2CPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(SyncStylizedDamageStylesRuleS2CPacket packet, FriendlyByteBuf buffer) {
        // A single boolean; decode reads it back with readBoolean.
        buffer.writeBoolean(packet.enabled);
    }

    public static SyncStylizedDamageStylesRuleS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncStylizedDamageStylesRuleS2CPacket(buffer.readBoolean());
    }

    public static void handle(SyncStylizedDamageStylesRuleS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The rule is changed on the main thread, not on the network thread.
        context.enqueueWork(() -> {
            // A client without StylizedDamage refuses to enable the rule and keeps it off.
            ModRules.StylizedDamageStyles.trySetEnabled(packet.enabled);
        });
        context.setPacketHandled(true);
    }
}
