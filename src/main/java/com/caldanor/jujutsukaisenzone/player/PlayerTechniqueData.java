/*
 * Keeps a player's innate technique as a string id. On the server the id lives in the
 * JjkzPlayerDataStorage entry, and setting it sends the id to the client, resyncs the skill bar
 * and notifies the mimicry, ten-shadows mode and domain mode data. A non-server player keeps the
 * id in a persistent-data string tag. Every read and write goes through normalizeTechniqueId,
 * which turns null or blank into "none" and "sukuna" into "shrine", and each is* check compares
 * that normalised id against one constant.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentLottery;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerTechniqueData {

    /**
     * 当前支持的“天生术式/术式类型”ID列表。
     *
     * <p>这里用字符串作为存储键。</p>
     */
    public static final String TECHNIQUE_NONE = "none";
    public static final String TECHNIQUE_LIMITLESS = "limitless";
    public static final String TECHNIQUE_SHRINE = "shrine";
    public static final String TECHNIQUE_JUDGMENT = "judgment";
    public static final String TECHNIQUE_LOVE_RENDEZVOUS = "love_rendezvous";
    public static final String TECHNIQUE_RATIO = "ratio";
    /** 十种影法术 */
    public static final String TECHNIQUE_TEN_SHADOWS = "ten_shadows";

    private static final String TAG_INNATE_TECHNIQUE = "jujutsukaisenzone_innate_technique";

    private PlayerTechniqueData() {
    }

    public static void setInnateTechnique(Player player, String techniqueId) {
        String normalized = normalizeTechniqueId(techniqueId);

        // Clearing to none is always allowed. Any other id is ignored without a message when the
        // faction check refuses the player.
        if (!TECHNIQUE_NONE.equals(normalized) && !PlayerFactionData.canBindInnateTechnique(player)) {
            return;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            JjkzPlayerDataStorage.PlayerDataEntry data =
                JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer);
            data.innateTechnique = normalized;
            JjkzPlayerDataStorage.get(serverPlayer).m_77762_();
            // The id is stored and marked dirty before the client is told, and the skill bar is
            // resynced after the new id is sent.
            ModNetwork.sendTechniqueSync(serverPlayer, normalized);
            TechniqueSkillSetRegistry.syncSkillBarToClient(serverPlayer);
            // 术式变化后通知依赖天生术式的数据更新或清理。
            PlayerMimicryData.onTechniqueChanged(serverPlayer, normalized);
            PlayerTenShadowsModeData.clearIfTechniqueChanged(serverPlayer, normalized);
            PlayerDomainModeData.clearIfTechniqueChanged(serverPlayer, normalized);
            // 获得天生术式时按需授予相关天赋。
            if (!TECHNIQUE_NONE.equals(normalized)) {
                // Talents are only considered when the player now has a real technique, not when
                // it has been cleared to none.
                InnateTalentLottery.grantGeniusCommonsIfNeeded(serverPlayer);
            }
            return;
        }

        // A player that is not a ServerPlayer only gets the local tag, with no dirty mark, sync or
        // dependent cleanup.
        player.getPersistentData().m_128359_(TAG_INNATE_TECHNIQUE, normalized);
    }

    public static void applyClientTechnique(Player player, String techniqueId) {
        // Writes the synced id straight into the tag without the faction check that
        // setInnateTechnique applies.
        player.getPersistentData().m_128359_(TAG_INNATE_TECHNIQUE, normalizeTechniqueId(techniqueId));
    }

    public static String getInnateTechnique(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            String techniqueId = JjkzPlayerDataStorage.get(serverPlayer)
                .getOrCreate(serverPlayer)
                .innateTechnique;
            // Stored values are normalised again on read, so an entry holding blank or "sukuna"
            // still reads as none or shrine.
            return normalizeTechniqueId(techniqueId);
        }

        String techniqueId = player.getPersistentData().m_128461_(TAG_INNATE_TECHNIQUE);
        return normalizeTechniqueId(techniqueId);
    }

    public static boolean isLimitless(Player player) {
        return TECHNIQUE_LIMITLESS.equals(getInnateTechnique(player));
    }

    public static boolean isShrine(Player player) {
        return TECHNIQUE_SHRINE.equals(getInnateTechnique(player));
    }

    public static boolean isJudgment(Player player) {
        return TECHNIQUE_JUDGMENT.equals(getInnateTechnique(player));
    }

    public static boolean isLoveRendezvous(Player player) {
        return TECHNIQUE_LOVE_RENDEZVOUS.equals(getInnateTechnique(player));
    }

    public static boolean isRatio(Player player) {
        return TECHNIQUE_RATIO.equals(getInnateTechnique(player));
    }

    public static boolean isTenShadows(Player player) {
        return TECHNIQUE_TEN_SHADOWS.equals(getInnateTechnique(player));
    }

    /**
     * 服务端：为尚无天生术式的玩家随机赋予一个已注册的术式，并向其发送觉醒消息。
     */
    public static boolean tryRandomAwakenInnateTechnique(ServerPlayer player) {
        // The checks run in a fixed order: faction, then heavenly restriction, then an existing
        // technique. Only the restriction case sends the player a message.
        if (!PlayerFactionData.canBindInnateTechnique(player)) {
            return false;
        }

        if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
            player.m_213846_(Component.m_237113_("天与咒缚状态下无法觉醒生得术式"));
            return false;
        }

        if (!TECHNIQUE_NONE.equals(getInnateTechnique(player))) {
            return false;
        }

        // 从已注册技能组的术式中抽取。
        List<String> pool = TechniqueSkillSetRegistry.getRegisteredTechniqueIds();
        // With no registered technique ids there is nothing to draw, so the player stays at none.
        if (pool.isEmpty()) {
            return false;
        }

        // The id is picked by a random index below pool.size() from the registered list.
        String chosen = pool.get(player.m_217043_().m_188503_(pool.size()));
        setInnateTechnique(player, chosen);
        player.m_213846_(Component
            .m_237113_("你觉醒了生得术式：【" + getDisplayName(chosen) + "】"));
        return true;
    }

    public static String getDisplayName(String techniqueId) {
        // The id is normalised before matching, so "sukuna" shows the shrine name. Unmatched ids
        // return the raw argument rather than the normalised one, so null returns null, a blank id
        // returns itself and "none" returns "none".
        return switch (normalizeTechniqueId(techniqueId)) {
            case TECHNIQUE_LIMITLESS -> "无下限";
            case TECHNIQUE_SHRINE -> "御厨子";
            case TECHNIQUE_JUDGMENT -> "审判";
            case TECHNIQUE_LOVE_RENDEZVOUS -> "星间飞行";
            case TECHNIQUE_RATIO -> "十划咒法";
            case TECHNIQUE_TEN_SHADOWS -> "十种影法术";
            default -> techniqueId;
        };
    }

    private static String normalizeTechniqueId(String techniqueId) {
        if (techniqueId == null || techniqueId.isBlank()) {
            return TECHNIQUE_NONE;
        }

        // The legacy id "sukuna" is treated as an alias of shrine everywhere the id is read or
        // written.
        if ("sukuna".equals(techniqueId)) {
            return TECHNIQUE_SHRINE;
        }

        return techniqueId;
    }
}
