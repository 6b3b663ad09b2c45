/*
 * Applies a client's requested barrier rules on the server. It limits them to what the player may
 * use, pushes them into the barrier technique and the domain router, and echoes the stored result
 * back with SyncBarrierRulesS2CPacket. If the sender is missing or has not learned the barrier
 * technique, the request is dropped and nothing is echoed.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.BarrierRulesData;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SyncBarrierRulesC2SPacket {

    private final boolean blockMobSpawn;
    private final boolean autoRepairBarrier;

    public SyncBarrierRulesC2SPacket(boolean blockMobSpawn, boolean autoRepairBarrier) {
        this.blockMobSpawn = blockMobSpawn;
        this.autoRepairBarrier = autoRepairBarrier;
    }

    public static void encode(SyncBarrierRulesC2SPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.blockMobSpawn);
        buf.writeBoolean(pkt.autoRepairBarrier);
    }

    public static SyncBarrierRulesC2SPacket decode(FriendlyByteBuf buf) {
        return new SyncBarrierRulesC2SPacket(buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(SyncBarrierRulesC2SPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!PlayerBarrierTechniqueData.hasLearned(player)) return;

            // 自动修补需要反转术式
            boolean autoRepair = pkt.autoRepairBarrier
                    && PlayerReverseTechniqueData.hasReverseTechnique(player);
            // Read before the writes below so the change check can compare old and new. For
            // example, stored true and request true without the reverse technique gives autoRepair
            // false, which differs from true, so the disabled message is shown.
            boolean oldAutoRepair = BarrierRulesData.isAutoRepairBarrier(player.m_20148_());

            BarrierRulesData.setBlockMobSpawn(player.m_20148_(), pkt.blockMobSpawn);
            BarrierRulesData.setAutoRepairBarrier(player.m_20148_(), autoRepair);
            BarrierTechniqueServerLogic.staticUpdateBarrierRules(player);
            DomainExpansionRouter.updateBarrierRulesAll(player);

            // The status message appears only when the effective value changes, not every time the
            // same rules are resent.
            if (autoRepair != oldAutoRepair) {
                String state = autoRepair ? "已启用" : "已禁用";
                player.m_5661_(Component.m_237113_("自动修补结界规则：" + state).m_130940_(ChatFormatting.GREEN), true);
            }
            // Gap repair runs on every accepted request while auto repair is on, even if it was
            // already on before.
            if (autoRepair) {
                BarrierTechniqueServerLogic.staticRepairBarrierGaps(player);
                DomainExpansionRouter.repairBarrierGapsAll(player);
            }

            // The echo carries the stored values, so a client that asked for auto repair without
            // the reverse technique sees it switched back off.
            SyncBarrierRulesS2CPacket.send(player);
        });
        ctx.setPacketHandled(true);
    }
}
