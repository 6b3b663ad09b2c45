/*
 * Client side of the skill-unlock reply. The server's result, the technique and node ids, and an
 * unlock tag are written into the buffer. On the client, the tag is marked in the local player's
 * persistent data when the skill is unlocked. A result message is shown unless the skill was
 * already unlocked, and the technique development canvas is refreshed if it is open.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.gui.technique.TechniqueDevelopmentCanvasWidget;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockResult;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class UnlockSkillS2CPacket {

    private final SkillUnlockResult result;
    private final String techniqueId;
    private final String nodeId;
    private final String unlockTag;

    public UnlockSkillS2CPacket(SkillUnlockResult result, String techniqueId, String nodeId, String unlockTag) {
        this.result = result;
        this.techniqueId = techniqueId;
        this.nodeId = nodeId;
        // Null becomes empty, so encode can write it and the handler's blank check skips it.
        this.unlockTag = unlockTag == null ? "" : unlockTag;
    }

    public static void encode(UnlockSkillS2CPacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.result);
        buf.m_130070_(p.techniqueId);
        buf.m_130070_(p.nodeId);
        buf.m_130070_(p.unlockTag);
    }

    public static UnlockSkillS2CPacket decode(FriendlyByteBuf buf) {
        // Fields are read back in the same order encode writes them: result, technique id, node
        // id, tag.
        return new UnlockSkillS2CPacket(
                buf.m_130066_(SkillUnlockResult.class),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_());
    }

    public static void handle(UnlockSkillS2CPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            if ((p.result == SkillUnlockResult.SUCCESS || p.result == SkillUnlockResult.ALREADY_UNLOCKED)
                    && p.unlockTag != null && !p.unlockTag.isBlank()) {
                // This stores true under the tag only on the client-side player; this handler does
                // not change any server data.
                player.getPersistentData().m_128379_(p.unlockTag, true);
            }

            // ALREADY_UNLOCKED stays silent, while SUCCESS and every failure print the result's
            // message.
            if (p.result != SkillUnlockResult.ALREADY_UNLOCKED) {
                player.m_5661_(p.result.toMessage(), false);
            }

            // The canvas is refreshed for every result so it shows the latest state.
            TechniqueDevelopmentCanvasWidget.refreshIfOpen();
        });
        context.setPacketHandled(true);
    }
}
