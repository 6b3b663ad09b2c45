package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.advancement.GradeAdvancements;
import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.mimicry.MimicryCharacterRegistry;
import com.caldanor.jujutsukaisenzone.technique.StrengthenTechniqueLearnLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 诅咒等级（1-4级 / 特级）：经验持久化；等级由经验阈值推导，不存独立等级字段
 */
public final class PlayerCursedGradeData {

    /**
     * Only non-server players read or write this tag; a ServerPlayer keeps its experience in the
     * JjkzPlayerDataStorage entry instead.
     */
    private static final String TAG_EXPERIENCE = "jujutsukaisenzone_curse_grade_xp";

    /** Grade 4 cursed grade experience requirement. */
    public static final int XP_GRADE_4 = 50;
    /** Grade 3 cursed grade experience requirement. */
    public static final int XP_GRADE_3 = 500;
    /** Grade 2 cursed grade experience requirement. */
    public static final int XP_GRADE_2 = 1500;
    /** Grade 1 cursed grade experience requirement. */
    public static final int XP_GRADE_1 = 2800;
    /** Special-grade cursed grade experience requirement. */
    public static final int XP_SPECIAL = 4000;

    /** Cursed grade rank value: no grade yet. */
    public static final int RANK_NONE = 0;
    /** Cursed grade rank value: grade 4. */
    public static final int RANK_GRADE_4 = 1;
    /** Cursed grade rank value: grade 3. */
    public static final int RANK_GRADE_3 = 2;
    /** Cursed grade rank value: grade 2. */
    public static final int RANK_GRADE_2 = 3;
    /** Cursed grade rank value: grade 1. */
    public static final int RANK_GRADE_1 = 4;
    /** Cursed grade rank value: special grade. */
    public static final int RANK_SPECIAL = 5;

    private PlayerCursedGradeData() {
    }

    /** Returns stored cursed grade experience. */
    public static int getExperience(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Negative stored values read as 0, so callers never see experience below zero.
            return Math.max(0, JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).curseGradeExperience);
        }
        return Math.max(0, player.getPersistentData().m_128451_(TAG_EXPERIENCE));
    }

    /** Sets stored cursed grade experience and recalculates derived player state. */
    public static void setExperience(Player player, int value) {
        // Negative input is stored as 0. If the sum in addExperience overflows int, it wraps
        // negative and is also stored as 0.
        int clamped = Math.max(0, value);
        if (player instanceof ServerPlayer serverPlayer) {
            // The entry is written before the follow-up calls, so any of them that reads
            // experience sees the new value.
            JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer);
            data.curseGradeExperience = clamped;
            JjkzPlayerDataStorage.get(serverPlayer).m_77762_();
            // Only the server path runs sync, advancements, bonuses and the other recalculations;
            // the client path below only writes the tag.
            ModNetwork.sendCursedGradeSync(serverPlayer, clamped);
            GradeAdvancements.syncForPlayer(serverPlayer);
            CursedGradeBonuses.applyAll(serverPlayer);
            PlayerCursedEnergyData.recalculateAfterGradeChange(serverPlayer);
            PlayerHealthData.syncFromEntity(serverPlayer);
            StrengthenTechniqueLearnLogic.tryUnlockForGrade(serverPlayer);
            SpNodeShelfLogic.syncWithExperience(serverPlayer);
            JadeDogEntity.refreshMaturityForOwner(serverPlayer);
            return;
        }
        // Client mirror write only; no derived state is recalculated here.
        player.getPersistentData().m_128405_(TAG_EXPERIENCE, clamped);
    }

    /** Adds cursed grade experience using the normal experience setter path. */
    public static void addExperience(Player player, int delta) {
        // A negative delta lowers experience but never below 0, because setExperience clamps.
        setExperience(player, getExperience(player) + delta);
    }

    /** 仅客户端镜像同步，不触发服务端副作用 */
    public static void applySyncedExperience(Player player, int value) {
        player.getPersistentData().m_128405_(TAG_EXPERIENCE, Math.max(0, value));
    }

    /**
     * 综合诅咒等级：
     * - 原始等级已为特级：直接返回；
     * - 镜态激活且角色为 gojo / sukuna 时：视作特级；
     * - 其余情况：返回玩家原始诅咒等级。
     */
    public static int getRank(Player player) {
        int raw = getRawRank(player);
        // Raw special grade is returned before the mimicry check, so the mimicry boost can only
        // lift ranks below special.
        if (raw >= RANK_SPECIAL) {
            return raw;
        }
        if (!PlayerMimicryData.isActive(player)) {
            return raw;
        }
        String id = MimicryCharacterRegistry.resolveCharacterId(PlayerTechniqueData.getInnateTechnique(player));
        // Only the "gojo" and "sukuna" character ids are raised to special; any other id,
        // including an unresolved one, keeps the raw rank.
        if (!"gojo".equals(id) && !"sukuna".equals(id)) {
            return raw;
        }
        return RANK_SPECIAL;
    }

    /** Returns the rank derived from raw cursed grade experience only. */
    public static int getRawRank(Player player) {
        return rankFromExperience(getExperience(player));
    }

    /** 由经验值直接推导等级（不含镜态特级提升） */
    public static int rankFromExperience(int xp) {
        // Thresholds are tested from highest to lowest and must stay ascending. For example, 2800
        // gives RANK_GRADE_1, 4000 gives RANK_SPECIAL, and 49 gives RANK_NONE.
        if (xp >= XP_SPECIAL) {
            return RANK_SPECIAL;
        }
        if (xp >= XP_GRADE_1) {
            return RANK_GRADE_1;
        }
        if (xp >= XP_GRADE_2) {
            return RANK_GRADE_2;
        }
        if (xp >= XP_GRADE_3) {
            return RANK_GRADE_3;
        }
        if (xp >= XP_GRADE_4) {
            return RANK_GRADE_4;
        }
        return RANK_NONE;
    }

    /**
     * 作弊器等级名称转换
     *
     * @param rankLiteral 作弊器等级名
     * @return 对应的经验值，未知名称返回 -1
     */
    public static int experienceForCheatRank(String rankLiteral) {
        // A null rankLiteral throws NullPointerException, because a String switch does not accept
        // null.
        return switch (rankLiteral) {
            case "四级", "grade_4" -> XP_GRADE_4;
            case "三级", "grade_3" -> XP_GRADE_3;
            case "二级", "grade_2" -> XP_GRADE_2;
            case "一级", "grade_1" -> XP_GRADE_1;
            case "特级", "special" -> XP_SPECIAL;
            default -> -1;
        };
    }

    /**
     * 根据等级返回等级名称
     *
     * @param rank 等级
     * @return 等级名称
     */
    public static String getRankDisplayName(int rank) {
        // RANK_NONE and any value outside 1..5 fall through to "无".
        return switch (rank) {
            case RANK_GRADE_4 -> "四级";
            case RANK_GRADE_3 -> "三级";
            case RANK_GRADE_2 -> "二级";
            case RANK_GRADE_1 -> "一级";
            case RANK_SPECIAL -> "特级";
            default -> "无";
        };
    }
}
