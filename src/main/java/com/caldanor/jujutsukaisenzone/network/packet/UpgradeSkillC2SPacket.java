/*
 * Server side of a skill upgrade. The client names a technique and a skill, and the server tries
 * the upgrade through SkillUpgradeLogic. It then reports the result, the skill's level tag and the
 * skill's current level back through ModNetwork, so the client can store the level and show the
 * outcome.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeResult;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class UpgradeSkillC2SPacket {

    private final String techniqueId;
    private final String skillId;

    public UpgradeSkillC2SPacket(String techniqueId, String skillId) {
        this.techniqueId = techniqueId;
        this.skillId = skillId;
    }

    public static void encode(UpgradeSkillC2SPacket p, FriendlyByteBuf buf) {
        buf.m_130070_(p.techniqueId);
        buf.m_130070_(p.skillId);
    }

    public static UpgradeSkillC2SPacket decode(FriendlyByteBuf buf) {
        return new UpgradeSkillC2SPacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(UpgradeSkillC2SPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            SkillUpgradeResult result = SkillUpgradeLogic.tryUpgradeSkill(player, p.techniqueId, p.skillId);
            // The level tag comes from the skill definition and is empty when no definition is
            // found; it is looked up whatever the result was.
            String levelTag = SkillUnlockLogic.findSkillDefinition(p.techniqueId, p.skillId)
                    .map(TechniqueSkill::levelTag)
                    .orElse("");
            // This is read after tryUpgradeSkill has run, so it reflects any change that attempt
            // made.
            int level = SkillUpgradeLogic.getSkillLevel(player, p.techniqueId, p.skillId);
            // A reply is sent for every result, failures included.
            ModNetwork.sendUpgradeSkillResult(player, result, p.techniqueId, p.skillId, levelTag, level);
        });
        context.setPacketHandled(true);
    }
}
