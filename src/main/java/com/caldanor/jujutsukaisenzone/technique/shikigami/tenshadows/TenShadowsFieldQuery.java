/*
 * Collects a player's live Ten Shadows summons by resolving the UUIDs stored in
 * PlayerTenShadowsRosterData against the player's current level. allOwnedMobs runs aliveMobs once
 * per shikigami, in TenShadowsShikigami.values() order, and merges the results.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows;

import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsRosterData;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * 查询主人场上存活的某式神（或全部式神）召唤物。
 */
public final class TenShadowsFieldQuery {
    private TenShadowsFieldQuery() {}

    /** 返回主人场上指定式神存活的所有召唤物（主人或式神为 null 时返回空）。 */
    public static List<Mob> aliveMobs(ServerPlayer owner, TenShadowsShikigami shikigami) {
        // Every call returns a new list, which is empty for null input, so callers may modify it.
        List<Mob> result = new ArrayList<>();
        if (owner == null || shikigami == null) return result;
        ServerLevel level = owner.m_284548_();
        // Only the owner's own level is searched, so summons that exist elsewhere are not found. A
        // roster UUID is also dropped if its entity is not a Mob, fails the liveness check, or is
        // no longer owned by this player's UUID.
        for (UUID uuid : PlayerTenShadowsRosterData.get(owner, shikigami.index())) {
            Entity e = level.m_8791_(uuid);
            if (e instanceof Mob mob && mob.m_6084_()
                    && TenShadowsSummonLogic.isOwnedBy(mob, owner.m_20148_())) {
                result.add(mob);
            }
        }
        return result;
    }

    /** 场上所有十影召唤物。 */
    public static List<Mob> allOwnedMobs(ServerPlayer owner) {
        List<Mob> result = new ArrayList<>();
        if (owner == null) return result;
        for (TenShadowsShikigami s : TenShadowsShikigami.values()) {
            result.addAll(aliveMobs(owner, s));
        }
        return result;
    }
}
