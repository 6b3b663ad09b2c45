/*
 * Server side of unlocking a node in a technique's skill tree. The client sends the technique and
 * node ids, and the server tries the unlock through SkillUnlockLogic. It then looks up the unlock
 * tag of that node's skill and resyncs the skill bar when the skill is unlocked. It always answers
 * through ModNetwork with the result, so the client can update its own copy.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockResult;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTreeRegistry;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class UnlockSkillC2SPacket {

    private final String techniqueId;
    private final String nodeId;

    public UnlockSkillC2SPacket(String techniqueId, String nodeId) {
        this.techniqueId = techniqueId;
        this.nodeId = nodeId;
    }

    public static void encode(UnlockSkillC2SPacket p, FriendlyByteBuf buf) {
        buf.m_130070_(p.techniqueId);
        buf.m_130070_(p.nodeId);
    }

    public static UnlockSkillC2SPacket decode(FriendlyByteBuf buf) {
        return new UnlockSkillC2SPacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(UnlockSkillC2SPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            SkillUnlockResult result = SkillUnlockLogic.tryUnlockSkill(player, p.techniqueId, p.nodeId);
            // The tag is resolved whatever the result was. The tree, the node, the node being a
            // skill node, and the skill definition must all be found, or the empty string is sent
            // instead.
            String unlockTag = TechniqueSkillTreeRegistry.get(p.techniqueId)
                    .flatMap(tree -> tree.findNode(p.nodeId))
                    .filter(SkillTreeNodeDef::isSkillNode)
                    .flatMap(n -> SkillUnlockLogic.findSkillDefinition(p.techniqueId, n.skillId()))
                    .map(TechniqueSkill::unlockTag)
                    .orElse("");
            // Both outcomes mean the skill is now available, so the client's skill bar is
            // resynced; every other result leaves it untouched.
            if (result == SkillUnlockResult.SUCCESS || result == SkillUnlockResult.ALREADY_UNLOCKED) {
                TechniqueSkillSetRegistry.syncSkillBarToClient(player);
            }
            // A reply goes out for every result, failures included, once a sender exists.
            ModNetwork.sendUnlockSkillResult(player, result, p.techniqueId, p.nodeId, unlockTag);
        });
        context.setPacketHandled(true);
    }
}
