/*
 * Snapshots server rule settings and the player's admin status and sends them to the client's
 * main-quest offer screen. snapshot reads the admin check together with the aerial combat,
 * no-cooldown, hunger mode and stylized damage rules. firstJoin and refresh differ only in
 * openIfClosed. On the client, open updates an offer screen already showing in place; otherwise it
 * creates one only when openIfClosed is set.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.gui.quest.MainQuestJoinOfferScreen;
import com.caldanor.jujutsukaisenzone.gameplay.ModRules;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * 发送规则快照：首次进入用 {@link #firstJoin} 打开界面，{@link #refresh} 仅刷新已打开的界面。
 */
public class OpenMainQuestJoinOfferS2CPacket {

    private final boolean openIfClosed;
    private final boolean admin;
    private final boolean aerialEnabled;
    private final boolean skillNoCooldown;
    /**
     * The hunger mode's enum ordinal narrowed to a byte; it survives the cast only while the mode
     * enum has at most 127 constants, and the client must map it back using the same constant
     * order.
     */
    private final byte hungerOrdinal;
    private final boolean stylizedEnabled;

    public OpenMainQuestJoinOfferS2CPacket(boolean openIfClosed, boolean admin, boolean aerialEnabled,
                                           boolean skillNoCooldown, byte hungerOrdinal, boolean stylizedEnabled) {
        this.openIfClosed = openIfClosed;
        this.admin = admin;
        this.aerialEnabled = aerialEnabled;
        this.skillNoCooldown = skillNoCooldown;
        this.hungerOrdinal = hungerOrdinal;
        this.stylizedEnabled = stylizedEnabled;
    }

    public static OpenMainQuestJoinOfferS2CPacket firstJoin(ServerPlayer player) {
        return snapshot(player, true);
    }

    public static OpenMainQuestJoinOfferS2CPacket refresh(ServerPlayer player) {
        return snapshot(player, false);
    }

    private static OpenMainQuestJoinOfferS2CPacket snapshot(ServerPlayer player, boolean openIfClosed) {
        // Admin status is worked out per player on the server and sent as a plain boolean; open
        // passes it on as received.
        boolean admin = player.m_20310_(2);
        ModRules.HungerConsumption.Mode hunger = ModRules.HungerConsumption.getMode();
        return new OpenMainQuestJoinOfferS2CPacket(
                openIfClosed,
                admin,
                ModRules.AerialCombat.isEnabled(),
                ModRules.SkillNoCooldown.isEnabled(),
                (byte) hunger.ordinal(),
                ModRules.StylizedDamageStyles.isEnabled());
    }

    /**
     * Layout is four booleans, one byte and one boolean, 6 bytes in all; decode must read them in
     * this same order.
     */
    public static void encode(OpenMainQuestJoinOfferS2CPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.openIfClosed);
        buf.writeBoolean(pkt.admin);
        buf.writeBoolean(pkt.aerialEnabled);
        buf.writeBoolean(pkt.skillNoCooldown);
        buf.writeByte(pkt.hungerOrdinal);
        buf.writeBoolean(pkt.stylizedEnabled);
    }

    public static OpenMainQuestJoinOfferS2CPacket decode(FriendlyByteBuf buf) {
        return new OpenMainQuestJoinOfferS2CPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readByte(),
                buf.readBoolean());
    }

    public static void handle(OpenMainQuestJoinOfferS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Screen access happens inside open, which runs later on the client main thread.
        context.enqueueWork(() -> open(pkt));
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void open(OpenMainQuestJoinOfferS2CPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        // If the offer screen is already showing, its values are replaced even when openIfClosed
        // is true, so a repeated firstJoin refreshes it instead of opening a second screen.
        if (mc.f_91080_ instanceof MainQuestJoinOfferScreen screen) {
            screen.applySnapshot(pkt.admin, pkt.aerialEnabled, pkt.skillNoCooldown, pkt.hungerOrdinal, pkt.stylizedEnabled);
            return;
        }
        // With no offer screen showing, a refresh is dropped entirely.
        if (!pkt.openIfClosed) {
            return;
        }
        mc.m_91152_(new MainQuestJoinOfferScreen(pkt.admin, pkt.aerialEnabled, pkt.skillNoCooldown,
                pkt.hungerOrdinal, pkt.stylizedEnabled));
    }
}
