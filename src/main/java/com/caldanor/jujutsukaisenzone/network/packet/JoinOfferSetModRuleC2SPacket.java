/*
 * Lets a player on the main quest join-offer screen change one global mod rule, picked by a rule
 * byte and given an int value. The handler ignores senders for whom m_20310_(2) is false.
 * Otherwise it applies the rule and then sends a refreshed join-offer packet back, so the screen
 * shows the current rule state even when the change was refused or the rule byte was unknown.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.compat.StylizedDamageIntegrationRegistrar;
import com.caldanor.jujutsukaisenzone.gameplay.ModRules;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class JoinOfferSetModRuleC2SPacket {
    /**
     * Rule codes for the first byte; any other byte changes nothing but still triggers the
     * refresh.
     */
    public static final byte RULE_AERIAL = 0;
    public static final byte RULE_SKILL_NO_COOLDOWN = 1;
    public static final byte RULE_HUNGER = 2;
    public static final byte RULE_STYLIZED = 3;

    private final byte rule;
    private final int value;

    public JoinOfferSetModRuleC2SPacket(byte rule, int value) {
        this.rule = rule;
        this.value = value;
    }

    public static void encode(JoinOfferSetModRuleC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.rule);
        buf.m_130130_(msg.value);
    }

    public static JoinOfferSetModRuleC2SPacket decode(FriendlyByteBuf buf) {
        return new JoinOfferSetModRuleC2SPacket(buf.readByte(), buf.m_130242_());
    }

    public static void handle(JoinOfferSetModRuleC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || !player.m_20310_(2)) {
                return;
            }
            apply(player, msg.rule, msg.value);

            NetworkSenders.toPlayer(player, OpenMainQuestJoinOfferS2CPacket.refresh(player));
        });
        ctx.setPacketHandled(true);
    }

    private static void apply(ServerPlayer sender, byte rule, int value) {
        if (rule == RULE_AERIAL) {
            // Boolean rules treat any non-zero value as enabled, so 1 and -1 both turn it on. A
            // non-null string from trySetEnabled is a refusal reason, shown to the sender as text.
            String err = ModRules.AerialCombat.trySetEnabled(value != 0);
            if (err != null) {
                sender.m_213846_(Component.m_237113_(err));
            }
            return;
        }
        if (rule == RULE_SKILL_NO_COOLDOWN) {
            ModRules.SkillNoCooldown.setEnabled(value != 0);
            return;
        }
        if (rule == RULE_HUNGER) {
            ModRules.HungerConsumption.Mode[] modes = ModRules.HungerConsumption.Mode.values();
            // The value indexes the HungerConsumption.Mode constants in declaration order.
            // Out-of-range values such as -1, or the mode count itself, are dropped silently.
            // Reordering the enum changes what each client value means.
            if (value < 0 || value >= modes.length) {
                return;
            }
            ModRules.HungerConsumption.setMode(modes[value]);
            return;
        }
        if (rule == RULE_STYLIZED) {
            boolean enable = value != 0;
            String err = ModRules.StylizedDamageStyles.trySetEnabled(enable);
            if (err != null) {
                sender.m_213846_(Component.m_237113_(err));
                return;
            }
            // Style registration and the sync to all players happen only after the rule accepted
            // the change; on refusal the method returns before either.
            StylizedDamageIntegrationRegistrar.registerStylesIfPresent();
            ModNetwork.syncStylizedDamageStylesRuleToAll(enable);
        }
    }
}
