/*
 * Carries a shikigami slot index and a modifier bit mask from client to server. Both are written
 * with the same buffer int call and read back in the same order. handle passes requests that clear
 * its checks on to ShikigamiAbilityRuntime.tryPlayerCast on the server thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilityRuntime;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端请求释放指定式神能力。
 *
 * <p>服务端 enqueueWork 内校验：sender 在线、shikigamiIndex 落在 [0..9] 区间、
 * modifierMask 非零，再交由 ShikigamiAbilityRuntime 处理。</p>
 */
public class ShikigamiAbilityC2SPacket {

    private final int shikigamiIndex;
    private final int modifierMask;

    public ShikigamiAbilityC2SPacket(int shikigamiIndex, int modifierMask) {
        this.shikigamiIndex = shikigamiIndex;
        this.modifierMask = modifierMask;
    }

    public static void encode(ShikigamiAbilityC2SPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.shikigamiIndex);
        buf.m_130130_(pkt.modifierMask);
    }

    public static ShikigamiAbilityC2SPacket decode(FriendlyByteBuf buf) {
        return new ShikigamiAbilityC2SPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ShikigamiAbilityC2SPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) {
                return;
            }
            // Ten slots, 0 through 9 inclusive; an index such as 10 or -1 is dropped silently,
            // with no feedback to the player.
            if (pkt.shikigamiIndex < 0 || pkt.shikigamiIndex > 9) {
                return;
            }
            // Only zero is rejected here; which bits mean anything is left to tryPlayerCast, so
            // any non-zero value, such as 1 or 6, passes on.
            if (pkt.modifierMask == 0) {
                return;
            }
            ShikigamiAbilityRuntime.tryPlayerCast(sp, pkt.shikigamiIndex, pkt.modifierMask);
        });
        context.setPacketHandled(true);
    }
}
