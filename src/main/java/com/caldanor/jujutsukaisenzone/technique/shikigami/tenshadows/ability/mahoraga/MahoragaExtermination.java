/*
 * Decides which targets the mahoraga's sword hits kill outright. isExterminable screens the
 * target, and tryKill calls m_6074_ on those that pass. applySwordHit deals martial damage at the
 * caller's ratio to the rest. The sword moves in MahoragaMeleeAutos route every hit through
 * applySwordHit.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga;

import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;

/**
 * 魔虛羅的劍擊擊殺邏輯：對可滅目標直接 {@code kill()}，非可滅目標以武術傷害結算。
 *
 * <p><b>可滅對象判定</b>：
 * <ul>
 *   <li>{@link Monster} / {@link Enemy} 一律可滅。</li>
 *   <li>{@link ServerPlayer} 若身為 {@code "curse_spirit"} 陣營可滅；其餘玩家僅走武術傷害。</li>
 * </ul>
 */
public final class MahoragaExtermination {
    private MahoragaExtermination() {}

    public static boolean isExterminable(LivingEntity target) {
        if (target == null || !target.m_6084_()) return false;
        // Players are judged only by faction id; comparing from the constant side returns false
        // for a null id, and the Monster and Enemy checks are never reached for a player.
        if (target instanceof ServerPlayer player) {
            return "curse_spirit".equals(PlayerFactionData.getFactionId(player));
        }
        // Any other living entity qualifies only if it is a Monster or an Enemy.
        return target instanceof Monster || target instanceof Enemy;
    }

    /** 嘗試一刀帶走；目標不可滅時回 {@code false}，由呼叫端轉走武術傷害。 */
    public static boolean tryKill(LivingEntity target) {
        if (!isExterminable(target)) return false;
        target.m_6074_();
        return true;
    }

    /** 劍擊命中：先試殺，否則走武術傷害。 */
    public static void applySwordHit(Mob mahoraga, LivingEntity target, float fallbackSkillRatio) {
        if (tryKill(target)) return;
        TechniqueDamageSources.deal(target, mahoraga, fallbackSkillRatio, SkillDamageType.MARTIAL);
    }
}
