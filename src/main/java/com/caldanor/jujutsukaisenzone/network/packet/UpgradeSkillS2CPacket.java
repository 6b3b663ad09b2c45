/*
 * Client side of the skill-upgrade reply. The result, ids, level tag and level are written into
 * the buffer. On the client, the level is stored under the tag in the local player's persistent
 * data when the upgrade succeeded or the skill is already at max. Success shows a popup with the
 * old and new level, other failures print a message except ALREADY_MAX, and the technique canvas
 * is refreshed if open.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.gui.technique.SkillUpgradeResultPopup;
import com.caldanor.jujutsukaisenzone.client.gui.technique.TechniqueDevelopmentCanvasWidget;
import com.caldanor.jujutsukaisenzone.technique.development.SkillLevelRules;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeResult;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class UpgradeSkillS2CPacket {

    private final SkillUpgradeResult result;
    private final String techniqueId;
    private final String skillId;
    private final String levelTag;
    private final int level;

    public UpgradeSkillS2CPacket(SkillUpgradeResult result, String techniqueId, String skillId,
                                 String levelTag, int level) {
        this.result = result;
        this.techniqueId = techniqueId;
        this.skillId = skillId;
        this.levelTag = levelTag == null ? "" : levelTag;
        // The level is clamped here, so it passes through SkillLevelRules.clampLevel both when the
        // server builds the reply and when the client decodes it.
        this.level = SkillLevelRules.clampLevel(level);
    }

    public static void encode(UpgradeSkillS2CPacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.result);
        buf.m_130070_(p.techniqueId);
        buf.m_130070_(p.skillId);
        buf.m_130070_(p.levelTag);
        buf.m_130130_(p.level);
    }

    public static UpgradeSkillS2CPacket decode(FriendlyByteBuf buf) {
        // Decode reads the fields in the order encode writes them, with the level last; the two
        // orders must stay identical.
        return new UpgradeSkillS2CPacket(
                buf.m_130066_(SkillUpgradeResult.class),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130242_());
    }

    public static void handle(UpgradeSkillS2CPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            if ((p.result == SkillUpgradeResult.SUCCESS || p.result == SkillUpgradeResult.ALREADY_MAX)
                    && !p.levelTag.isBlank()) {
                // The level is stored as an integer under the tag on the client-side player. A
                // blank tag, which is sent when the skill definition was missing, skips this step.
                player.getPersistentData().m_128405_(p.levelTag, p.level);
            }

            if (p.result == SkillUpgradeResult.SUCCESS) {
                // The previous level is taken as one below the new one, with a floor of 1: level 3
                // shows 2 to 3, and level 1 shows 1 to 1.
                int oldL = Math.max(1, p.level - 1);
                SkillUpgradeResultPopup.show(p.techniqueId, p.skillId, oldL, p.level);
            } else if (p.result != SkillUpgradeResult.ALREADY_MAX) {
                player.m_5661_(p.result.toMessage(), false);
            }
            TechniqueDevelopmentCanvasWidget.refreshIfOpen();
        });
        context.setPacketHandled(true);
    }
}
