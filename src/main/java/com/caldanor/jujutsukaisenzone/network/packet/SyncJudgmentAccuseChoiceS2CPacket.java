/*
 * Copies the server's accuse-crime choice prompt to the client: an active flag, the ticks left and
 * the crime name in two languages. encode writes the flag, then the tick count via m_130130_, then
 * both names via m_130070_. decode reads them back in the same order, and handle passes all four
 * values unchanged to JudgmentAccuseChoiceClientState.applySync, which holds the client-side copy.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.JudgmentAccuseChoiceClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C：同步裁决审判「指控罪行」选择界面（仅写入客户端 {@link JudgmentAccuseChoiceClientState}）。
 */
public final class SyncJudgmentAccuseChoiceS2CPacket {
    private final boolean active;
    private final int remainingTicks;
    private final String crimeChinese;
    private final String crimeEnglish;

    public SyncJudgmentAccuseChoiceS2CPacket(boolean active, int remainingTicks, String crimeChinese,
            String crimeEnglish) {
        // Neither crime string gets a default here; both are stored and encoded exactly as given.
        this.active = active;
        this.remainingTicks = remainingTicks;
        this.crimeChinese = crimeChinese;
        this.crimeEnglish = crimeEnglish;
    }

    public static void encode(SyncJudgmentAccuseChoiceS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
        buffer.m_130130_(packet.remainingTicks);
        buffer.m_130070_(packet.crimeChinese);
        buffer.m_130070_(packet.crimeEnglish);
    }

    public static SyncJudgmentAccuseChoiceS2CPacket decode(FriendlyByteBuf buffer) {
        // Argument order matters: the first m_130277_ call gives crimeChinese and the second gives
        // crimeEnglish, matching the write order in encode.
        return new SyncJudgmentAccuseChoiceS2CPacket(
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130277_(),
                buffer.m_130277_());
    }

    public static void handle(SyncJudgmentAccuseChoiceS2CPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // This method does not branch on active, so even an inactive sync passes the remaining
        // ticks and both names to applySync.
        context.enqueueWork(() -> JudgmentAccuseChoiceClientState.applySync(
                packet.active,
                packet.remainingTicks,
                packet.crimeChinese,
                packet.crimeEnglish));
        context.setPacketHandled(true);
    }
}
