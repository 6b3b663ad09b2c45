/*
 * Maintains a player's SP node shelf, the spOffers list in the stored player data, driven by the
 * player's curse grade experience. syncWithExperience adds offers for newly reached tiers and
 * trims the shelf, onDayEnd rerolls the whole shelf, and tryPaidRefresh rerolls offers for an SP
 * cost. Each path that runs to completion calls m_77762_ on the storage and then afterMutation,
 * which recomputes attributes and syncs node and combat power data.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeRoller;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeShelfRules;

import net.minecraft.server.level.ServerPlayer;

/**
 * SP 节点货架：按积分生成机缘、每日抽取、付费刷新。
 */
public final class SpNodeShelfLogic {

    private SpNodeShelfLogic() {}

    public static void syncWithExperience(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        // Negative experience is read as 0 here and in the other entry points.
        int xp = Math.max(0, data.curseGradeExperience);
        data.spNodeQuality = SpNodeShelfRules.qualityCap(xp);
        grantMissingTiers(player, data, xp);
        trimUnlitOffers(data);
        JjkzPlayerDataStorage.get(player).m_77762_();
        afterMutation(player);
    }

    /** 跨日结算：重新抽取整个货架（后期不变）。 */
    public static void onDayEnd(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        int xp = Math.max(0, data.curseGradeExperience);
        if (SpNodeShelfRules.isPostSpecial(xp)) {
            return;
        }
        int tier = SpNodeShelfRules.tier(xp);
        int size = SpNodeShelfRules.dailyShelfSize(tier);
        data.spOffers.clear();
        // A size of 0 leaves the shelf empty, and the tier passed to the roller is at least 1.
        if (size > 0) {
            data.spOffers.addAll(SpNodeRoller.rollMany(player.m_217043_(), size, Math.max(1, tier)));
        }
        JjkzPlayerDataStorage.get(player).m_77762_();
        afterMutation(player);
    }

    public static RefreshResult tryPaidRefresh(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        int xp = Math.max(0, data.curseGradeExperience);
        // An empty shelf is rejected before the cost check, so nothing is charged.
        if (data.spOffers.isEmpty()) {
            return RefreshResult.NO_OFFERS;
        }
        int cost = SpNodeShelfRules.refreshCost(xp);
        if (PlayerSpData.getAvailable(player) < cost) {
            return RefreshResult.INSUFFICIENT_SP;
        }
        // The charge is recorded by adding the cost to spSpentRefresh, after clamping a negative
        // stored value to 0.
        data.spSpentRefresh = Math.max(0, data.spSpentRefresh) + cost;

        if (SpNodeShelfRules.isPostSpecial(xp)) {
            // Past the special threshold only the last offer is rerolled, at that offer's own
            // createdTier (at least 1), and the earlier offers stay.
            int last = data.spOffers.size() - 1;
            SpNodeInstance old = data.spOffers.get(last);
            data.spOffers.set(last, SpNodeRoller.rollOne(player.m_217043_(), Math.max(1, old.createdTier())));
        } else {
            // Otherwise the whole shelf is rerolled at the current tier, and its size is kept.
            int count = data.spOffers.size();
            int tier = Math.max(1, SpNodeShelfRules.tier(xp));
            data.spOffers.clear();
            data.spOffers.addAll(SpNodeRoller.rollMany(player.m_217043_(), count, tier));
        }

        JjkzPlayerDataStorage.get(player).m_77762_();
        PlayerSpData.syncToClient(player);
        afterMutation(player);
        return RefreshResult.SUCCESS;
    }

    private static void grantMissingTiers(ServerPlayer player, JjkzPlayerDataStorage.PlayerDataEntry data, int xp) {
        int targetTier = SpNodeShelfRules.tier(xp);
        int last = Math.max(0, data.spLastGrantedTier);
        if (targetTier <= last) {
            return;
        }
        // Rolls each skipped tier at its own level. For example, with spLastGrantedTier 1 and a
        // target tier of 3, offers are added for tier 2 and then for tier 3. A lower target tier
        // removes nothing.
        for (int t = last + 1; t <= targetTier; t++) {
            int count = SpNodeShelfRules.offersGrantedForTier(t);
            if (count > 0) {
                data.spOffers.addAll(SpNodeRoller.rollMany(player.m_217043_(), count, t));
            }
        }
        data.spLastGrantedTier = targetTier;
    }

    /** 货架最多保留 12 项，超出时丢弃最早的。 */
    public static void trimUnlitOffers(JjkzPlayerDataStorage.PlayerDataEntry data) {
        // grantMissingTiers appends new offers, so index 0 is the oldest; a shelf of 15 offers
        // loses its first 3.
        while (data.spOffers.size() > 12) {
            data.spOffers.remove(0);
        }
    }

    private static void afterMutation(ServerPlayer player) {
        PlayerSpNodeAttributeApplier.recompute(player);
        PlayerSpNodeData.syncToClient(player);
        PlayerCombatPowerData.syncToClient(player);
    }

    public enum RefreshResult {
        SUCCESS,
        NO_OFFERS,
        INSUFFICIENT_SP
    }
}
