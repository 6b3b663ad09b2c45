/*
 * Runs the server side of the barrier technique through one shared instance whose static wrappers
 * all act on two static per-player maps: the active barriers and the chosen radius tier. cast
 * either closes the barrier the player stands in, or pays an expansion cost, builds a hollow
 * spherical shell, queues it and evicts older barriers beyond the limit. tickMaintain runs each
 * tick and either advances a bottom-up expansion or charges upkeep. It collapses a barrier when
 * energy runs out or its integrity falls below half. Spatial queries scan every player's barriers,
 * and resetSessionState empties both maps without touching blocks in the world.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.player.BarrierRulesData;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModBlocks;
import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;
import com.caldanor.jujutsukaisenzone.technique.barrier.ExpansionAnimationType;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

public final class BarrierTechniqueServerLogic extends AbstractBarrierTechnique {

    private static final BarrierTechniqueServerLogic INSTANCE = new BarrierTechniqueServerLogic();

    public static BarrierTechniqueServerLogic getInstance() {
        return INSTANCE;
    }

    /**
     * Every wrapper delegates to INSTANCE, so all callers read and write the same static maps.
     */
    public static void staticCast(ServerPlayer player) {
        INSTANCE.cast(player);
    }

    public static void staticTickMaintain(ServerPlayer player) {
        INSTANCE.tickMaintain(player);
    }

    public static boolean staticIsPositionBlockingMobSpawn(ServerLevel level, BlockPos pos) {
        return INSTANCE.isPositionBlockingMobSpawn(level, pos);
    }

    public static int staticAdjustBarrierRadiusTier(ServerPlayer player, int delta) {
        return INSTANCE.adjustBarrierRadiusTier(player, delta);
    }

    public static int staticGetBarrierRadius(ServerPlayer player) {
        return INSTANCE.getBarrierRadius(player);
    }

    public static int staticGetDefaultRadius() {
        // Tier 0 gives a default radius of 8, and tier 3 gives a maximum of 64.
        return INSTANCE.getRadiusOfTier(DEFAULT_RADIUS_TIER);
    }

    public static int staticGetMaxRadius() {
        return INSTANCE.getRadiusOfTier(MAX_RADIUS_TIER);
    }

    public static void staticRepairBarrierGaps(ServerPlayer player) {
        INSTANCE.repairBarrierGaps(player);
    }

    public static void staticUpdateBarrierRules(ServerPlayer player) {
        INSTANCE.updateBarrierRules(player);
    }

    public static void resetSessionState() {
        ACTIVE_BARRIERS.clear();
        BARRIER_RADIUS_TIER.clear();
    }

    public static void closeAllForPlayer(ServerPlayer player) {
        // The player's entry is removed from the map before each of its instances is cleared.
        Deque<BarrierInstance> queue = ACTIVE_BARRIERS.remove(player.m_20148_());
        if (queue == null) return;
        for (BarrierInstance instance : queue) {
            INSTANCE.clearBarrierInstance(player, instance);
        }
    }

    /**
     * Each instance is restored in the level of its own stored dimension, and the map entries stay
     * in place afterwards.
     */
    public static void restoreAllWorld(MinecraftServer server) {
        for (Deque<BarrierInstance> queue : ACTIVE_BARRIERS.values()) {
            for (BarrierInstance instance : queue) {
                INSTANCE.restoreBarrierWorld(server.m_129880_(instance.getDimension()), instance);
            }
        }
    }

    /**
     * Radius tiers are indexes 0 to 3 into this array.
     */
    private static final int[] RADIUS_VALUES = {8, 16, 32, 64};
    private static final int DEFAULT_RADIUS_TIER = 0;
    private static final int MIN_RADIUS_TIER = 0;
    private static final int MAX_RADIUS_TIER = RADIUS_VALUES.length - 1;
    /**
     * A limit of one means every new cast evicts the player's previous barrier.
     */
    private static final int MAX_ACTIVE_BARRIER_COUNT = 1;

    /**
     * Expansion cost is indexed by tier, so tier 2 costs 80.
     */
    private static final int[] EXPANSION_COSTS = {60, 70, 80, 100};
    /**
     * Upkeep per second is 1 + 0.5 × radius, and tickMaintain divides it by 20 to get the cost per
     * tick.
     */
    private static final double MAINTAIN_COST_BASE_PER_SECOND = 1.0;
    private static final double MAINTAIN_COST_PER_RADIUS_PER_SECOND = 0.5;

    /**
     * Both maps are keyed by player UUID. Each deque holds a player's barriers with the oldest
     * first.
     */
    private static final ConcurrentMap<UUID, Deque<BarrierInstance>> ACTIVE_BARRIERS = new ConcurrentHashMap<>();
    private static final ConcurrentMap<UUID, Integer> BARRIER_RADIUS_TIER = new ConcurrentHashMap<>();

    @Override
    protected int[] getRadiusValues() { return RADIUS_VALUES; }

    @Override
    protected int getDefaultRadiusTier() { return DEFAULT_RADIUS_TIER; }

    @Override
    protected int getMaxActiveBarrierCount() { return MAX_ACTIVE_BARRIER_COUNT; }

    @Override
    protected double getMaintainCostBasePerSecond() { return MAINTAIN_COST_BASE_PER_SECOND; }

    @Override
    protected double getMaintainCostPerRadiusPerSecond() { return MAINTAIN_COST_PER_RADIUS_PER_SECOND; }

    @Override
    protected ExpansionAnimationType getExpansionAnimationType() { return ExpansionAnimationType.BOTTOM_UP; }

    @Override
    public boolean canCast(ServerPlayer player) {
        return isInBattleMode(player) && PlayerBarrierTechniqueData.hasLearned(player);
    }

    @Override
    protected int calculateExpansionCost(int tier) {
        // The tier is clamped into the table, so -1 costs 60 and 5 costs 100.
        int c = Math.max(0, Math.min(tier, EXPANSION_COSTS.length - 1));
        return EXPANSION_COSTS[c];
    }

    @Override
    protected BlockState getBarrierBlockState() {
        return ModBlocks.BARRIER_BLOCK.get().m_49966_();
    }

    @Override
    protected double getMaintainCostReduction(ServerPlayer player) {
        return PlayerBarrierTechniqueData.getMaintainCostReduction(player);
    }

    @Override
    public String getTechniqueType() { return "barrier_technique"; }

    @Override
    public void cast(ServerPlayer player) {
        // A repeat cast while standing inside one's own barrier closes it before the domain and
        // learned checks and before any cost is charged.
        if (!player.m_6084_() || !isInBattleMode(player)) return;
        if (closeBarrierIfPlayerInside(player)) return;

        if (DomainExpansionRouter.isPositionInAnyDomain(player.m_284548_(), player.m_20183_())) {
            player.m_5661_(Component.m_237113_("领域内无法展开结界").m_130940_(ChatFormatting.RED), true);
            return;
        }

        if (!PlayerBarrierTechniqueData.hasLearned(player)) {
            player.m_5661_(Component.m_237113_("尚未习得结界术").m_130940_(ChatFormatting.RED), true);
            return;
        }

        int radiusTier = BARRIER_RADIUS_TIER.getOrDefault(player.m_20148_(), DEFAULT_RADIUS_TIER);
        int expansionCost = calculateExpansionCost(radiusTier);
        // The full expansion cost is paid before the shell positions are computed.
        if (!PlayerCursedEnergyData.tryConsume(player, expansionCost)) {
            player.m_5661_(Component.m_237113_("咒力不足，无法展开结界（需要 " + expansionCost + "）").m_130940_(ChatFormatting.RED), true);
            return;
        }

        ServerLevel level = player.m_284548_();
        BlockPos center = player.m_20183_();
        int radius = getRadius(radiusTier);

        Map<BlockPos, BlockState> removedBlocks = new HashMap<>();
        List<BlockPos> shellBlocks = buildHollowSpherePositions(center, radius);
        if (shellBlocks.isEmpty()) return;

        // Radii above ANIMATED_EXPAND_THRESHOLD build gradually in tickMaintain. Smaller radii
        // start with progress equal to the shell size and are placed at once below.
        boolean useExpansion = radius > ANIMATED_EXPAND_THRESHOLD;
        // Gradual building in tickBarrierExpand depends on the order this sort produces.
        shellBlocks = sortShellBlocksForExpansion(shellBlocks, center, player);
        boolean blockMobSpawn = BarrierRulesData.isBlockMobSpawn(player.m_20148_());

        Deque<BarrierInstance> queue = ACTIVE_BARRIERS.computeIfAbsent(player.m_20148_(), k -> new ArrayDeque<>());
        BarrierInstance instance = new BarrierInstance(
                level.m_46472_(), shellBlocks, removedBlocks, center, radius, blockMobSpawn,
                10, useExpansion ? 0 : shellBlocks.size(), useExpansion, 0, expansionCost
        );
        queue.addLast(instance);

        // The new instance was appended last and the oldest instances are polled first, so with a
        // limit of one the previous barrier is cleared and only the new one remains.
        while (queue.size() > MAX_ACTIVE_BARRIER_COUNT) {
            BarrierInstance old = queue.pollFirst();
            if (old != null) clearBarrierInstance(player, old);
        }
        if (queue.isEmpty()) ACTIVE_BARRIERS.remove(player.m_20148_());

        if (!useExpansion) {
            placeAllBarrierBlocks(level, shellBlocks, instance, center, radius);
            player.m_5661_(Component.m_237113_("结界已展开（半径 " + radius + "）").m_130940_(ChatFormatting.GREEN), true);
        } else {
            player.m_5661_(Component.m_237113_("结界展开中（半径 " + radius + "）").m_130940_(ChatFormatting.AQUA), true);
        }

        TechniqueDailyUpgradeLogic.onBarrierTechniqueUsed(player);
    }

    @Override
    public void tickMaintain(ServerPlayer player) {
        // A fresh deque of survivors is built and then put back in place of the old one. Instances
        // that are cleared simply do not get copied over.
        Deque<BarrierInstance> queue = ACTIVE_BARRIERS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) return;

        Deque<BarrierInstance> kept = new ArrayDeque<>();
        boolean collapsedMessageShown = false;

        for (BarrierInstance instance : queue) {
            ServerLevel level = player.f_8924_.m_129880_(instance.getDimension());
            if (level == null) continue;

            // A barrier that is still expanding pays no upkeep and is never checked for collapse.
            if (instance.isExpanding()) {
                tickBarrierExpand(player, level, instance);
                kept.addLast(instance);
                continue;
            }

            // For radius 16 with a reduction of 0.2: (1 + 8) / 20 = 0.45, then × 0.8 = 0.36, which
            // rounds up to 1. Any nonzero cost is therefore charged at least 1 per tick, and a
            // reduction of 1.0 makes upkeep free.
            double maintainCost = (MAINTAIN_COST_BASE_PER_SECOND + instance.getRadius() * MAINTAIN_COST_PER_RADIUS_PER_SECOND) / 20.0;
            double reduction = getMaintainCostReduction(player);
            maintainCost *= (1.0 - reduction);
            int maintainCostAmount = (int) Math.ceil(maintainCost);

            // A failed payment collapses that barrier immediately. The collapse message is shown
            // at most once per tick, even across several barriers.
            if (maintainCostAmount > 0 && !PlayerCursedEnergyData.tryConsume(player, maintainCostAmount)) {
                if (!collapsedMessageShown) {
                    player.m_5661_(Component.m_237113_("咒力耗尽，结界崩解").m_130940_(ChatFormatting.RED), true);
                    collapsedMessageShown = true;
                }
                clearBarrierInstance(player, instance);
                continue;
            }

            double remainingPercent = calculateRemainingPercent(level, instance);
            // Integrity below half collapses the barrier. The message appears only if the player
            // is inside it.
            if (remainingPercent < 0.5) {
                if (!collapsedMessageShown && isPlayerInsideBarrier(player, instance)) {
                    player.m_5661_(Component.m_237113_("结界已崩解").m_130940_(ChatFormatting.RED), true);
                    collapsedMessageShown = true;
                }
                clearBarrierInstance(player, instance);
                continue;
            }

            notifyBarrierHealthIfNeeded(player, instance, remainingPercent);
            kept.addLast(instance);
        }

        if (kept.isEmpty()) {
            ACTIVE_BARRIERS.remove(player.m_20148_());
        } else {
            ACTIVE_BARRIERS.put(player.m_20148_(), kept);
        }
    }

    @Override
    public boolean isPositionInBarrier(ServerLevel level, BlockPos pos) {
        return isPositionInAnyBarrier(level, pos);
    }

    @Override
    public boolean isPositionBlockingMobSpawn(ServerLevel level, BlockPos pos) {
        // A position counts only if its block centre lies strictly inside the sphere. With radius
        // 8, a block 8 away along an axis gives 64, which is not below 64, so it does not count,
        // while a block 7 away gives 49 and does. Barriers that are expanding or have spawn
        // blocking off are skipped.
        ResourceKey<Level> dimension = level.m_46472_();
        double px = pos.m_123341_() + 0.5;
        double py = pos.m_123342_() + 0.5;
        double pz = pos.m_123343_() + 0.5;
        for (Deque<BarrierInstance> queue : ACTIVE_BARRIERS.values()) {
            for (BarrierInstance instance : queue) {
                if (!instance.getDimension().equals(dimension) || !instance.isBlockMobSpawn() || instance.isExpanding()) continue;
                double cx = instance.getCenter().m_123341_() + 0.5;
                double cy = instance.getCenter().m_123342_() + 0.5;
                double cz = instance.getCenter().m_123343_() + 0.5;
                double dx = px - cx;
                double dy = py - cy;
                double dz = pz - cz;
                double distanceSquared = dx * dx + dy * dy + dz * dz;
                double radiusSquared = instance.getRadius() * instance.getRadius();
                if (distanceSquared < radiusSquared) return true;
            }
        }
        return false;
    }

    @Override
    public void updateBarrierRules(ServerPlayer player) {
        // Only the first barrier the player stands inside receives the new rule value. If the
        // player is outside all of them, nothing changes and no message is shown.
        Deque<BarrierInstance> queue = ACTIVE_BARRIERS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) return;

        boolean newBlockSpawn = BarrierRulesData.isBlockMobSpawn(player.m_20148_());
        for (BarrierInstance instance : queue) {
            if (isPlayerInsideBarrier(player, instance)) {
                instance.setBlockMobSpawn(newBlockSpawn);
                String status = newBlockSpawn ? "已启用" : "已禁用";
                player.m_5661_(Component.m_237113_("阻止生物生成规则：" + status).m_130940_(ChatFormatting.GREEN), true);
                return;
            }
        }
    }

    @Override
    public void repairBarrierGaps(ServerPlayer player) {
        // Repair targets only the newest barrier, which must be fully built and contain the
        // player. REPAIR_COST_PER_TICK is paid on every qualifying call, even when nothing ends up
        // being repaired.
        if (!PlayerReverseTechniqueData.hasReverseTechnique(player)) return;
        Deque<BarrierInstance> queue = ACTIVE_BARRIERS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) return;

        BarrierInstance barrier = queue.peekLast();
        if (barrier == null || barrier.isExpanding()) return;
        if (!isPlayerInsideBarrier(player, barrier)) return;

        ServerLevel level = player.m_284548_();
        if (level == null) return;
        if (!PlayerCursedEnergyData.tryConsume(player, REPAIR_COST_PER_TICK)) return;

        int repairedCount = repairBarrierAndSkybox(level, barrier);
        if (repairedCount > 0) spawnRepairParticles(level, player, repairedCount);
    }

    @Override
    public int adjustBarrierRadiusTier(ServerPlayer player, int delta) {
        // The result is clamped and stored even when unchanged: tier 3 + 2 stays 3, and tier 0 - 1
        // stays 0.
        int currentTier = BARRIER_RADIUS_TIER.getOrDefault(player.m_20148_(), DEFAULT_RADIUS_TIER);
        int newTier = Math.max(MIN_RADIUS_TIER, Math.min(MAX_RADIUS_TIER, currentTier + delta));
        BARRIER_RADIUS_TIER.put(player.m_20148_(), newTier);
        return newTier;
    }

    /**
     * An out-of-range tier is clamped to the nearest valid index before the lookup.
     */
    public int getRadiusOfTier(int tier) { return RADIUS_VALUES[Math.max(MIN_RADIUS_TIER, Math.min(MAX_RADIUS_TIER, tier))]; }

    public int getBarrierRadius(ServerPlayer player) {
        int tier = BARRIER_RADIUS_TIER.getOrDefault(player.m_20148_(), DEFAULT_RADIUS_TIER);
        return getRadiusOfTier(tier);
    }

    /**
     * Each tick places at most BLOCKS_PER_BATCH blocks and never goes higher than one level above
     * the last placed block. The loop stops at the first position above targetY, so it assumes the
     * shell list ascends in Y.
     */
    private void tickBarrierExpand(ServerPlayer player, ServerLevel level, BarrierInstance instance) {
        List<BlockPos> allBlocks = instance.getShellBlocks();
        int currentProgress = instance.getExpansionProgress();
        // This guard handles progress that was already complete on entry, for example a shell with
        // no positions left to place.
        if (currentProgress >= allBlocks.size()) {
            instance.setExpanding(false);
            instance.setExpansionProgress(allBlocks.size());
            return;
        }

        int currentBottomY = allBlocks.get(0).m_123342_();
        int currentTopY;
        if (currentProgress > 0) {
            currentTopY = allBlocks.get(currentProgress - 1).m_123342_();
        } else {
            // On the first tick there is no placed block yet, so targetY becomes the Y of the
            // first position and only the lowest level is laid. A level holding more positions
            // than the batch size takes several ticks to finish.
            currentTopY = currentBottomY - 1;
        }
        int targetY = currentTopY + 1;

        int newProgress = currentProgress;
        int placedThisTick = 0;
        while (newProgress < allBlocks.size() && placedThisTick < BLOCKS_PER_BATCH) {
            BlockPos pos = allBlocks.get(newProgress);
            if (pos.m_123342_() > targetY) break;

            // An existing state at a shell position is recorded through rememberRemovedBlockForPos
            // before it is overwritten.
            if (!level.m_8055_(pos).m_60795_()) {
                rememberRemovedBlockForPos(level, pos, instance);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS);
            }
            level.m_7731_(pos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);

            newProgress++;
            placedThisTick++;
        }
        instance.setExpansionProgress(newProgress);

        // Progress is reported as a rounded percentage, so 300 of 1200 positions shows 25%.
        int percent = (int) Math.round(100.0 * newProgress / allBlocks.size());
        player.m_5661_(Component.m_237113_("结界构建中: " + percent + "%").m_130940_(ChatFormatting.AQUA), true);

        if (instance.getExpansionProgress() >= allBlocks.size()) {
            instance.setExpanding(false);
            player.m_5661_(Component.m_237113_("结界构建完成").m_130940_(ChatFormatting.GREEN), true);
            // The interior is handled once, at the moment of completion, and only when
            // clearSphereInteriorIfNeeded finds the condition below.
            clearSphereInteriorIfNeeded(player, level, instance);
        }
    }

    private void clearSphereInteriorIfNeeded(ServerPlayer player, ServerLevel level, BarrierInstance instance) {
        double distanceToFootBlock = getDistanceToFootBlockFromCenter(level, instance.getCenter());
        // The interior is cleared only when the distance to the foot block is at least the radius.
        // Otherwise it is left as it is.
        if (distanceToFootBlock >= instance.getRadius()) {
            clearSphereInterior(level, instance.getCenter(), instance.getRadius(), instance);
        }
    }

    private boolean isPositionInAnyBarrier(ServerLevel level, BlockPos pos) {
        ResourceKey<Level> dimension = level.m_46472_();
        double px = pos.m_123341_() + 0.5;
        double py = pos.m_123342_() + 0.5;
        double pz = pos.m_123343_() + 0.5;
        for (Deque<BarrierInstance> queue : ACTIVE_BARRIERS.values()) {
            for (BarrierInstance instance : queue) {
                if (!instance.getDimension().equals(dimension) || instance.isExpanding()) continue;
                double cx = instance.getCenter().m_123341_() + 0.5;
                double cy = instance.getCenter().m_123342_() + 0.5;
                double cz = instance.getCenter().m_123343_() + 0.5;
                double dx = px - cx;
                double dy = py - cy;
                double dz = pz - cz;
                double distanceSquared = dx * dx + dy * dy + dz * dz;
                double radiusSquared = instance.getRadius() * instance.getRadius();
                if (distanceSquared < radiusSquared) return true;
            }
        }
        return false;
    }

    /**
     * Only the first barrier that contains the player is closed. A true result makes cast stop
     * without building a new barrier.
     */
    private boolean closeBarrierIfPlayerInside(ServerPlayer player) {
        Deque<BarrierInstance> queue = ACTIVE_BARRIERS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) return false;
        Deque<BarrierInstance> kept = new ArrayDeque<>();
        boolean removed = false;
        for (BarrierInstance instance : queue) {
            if (!removed && isPlayerInsideBarrier(player, instance)) {
                clearBarrierInstance(player, instance);
                removed = true;
                continue;
            }
            kept.addLast(instance);
        }
        if (kept.isEmpty()) ACTIVE_BARRIERS.remove(player.m_20148_());
        else ACTIVE_BARRIERS.put(player.m_20148_(), kept);
        return removed;
    }

    private void notifyBarrierHealthIfNeeded(ServerPlayer player, BarrierInstance instance, double remainingPercent) {
        // remainingPercent is turned into a tenth step from 0 to 10. Each step crossed since the
        // last notice gets its own message. If the last notice was 10 and remaining is 0.73, the
        // step is 7 and the messages read 90%, 80% and 70%, with 70 shown in red.
        int stepNow = Math.max(0, Math.min(10, (int) Math.floor(remainingPercent * 10.0)));
        if (stepNow >= instance.getLastNotifiedTenPercentStep()) return;

        if (isPlayerInsideBarrier(player, instance)) {
            for (int step = instance.getLastNotifiedTenPercentStep() - 1; step >= stepNow; step--) {
                int remainingTenPercent = step * 10;
                Component message = Component.m_237113_("结界完整度降至 " + remainingTenPercent + "%");
                if (remainingTenPercent == 70 || remainingTenPercent == 60 || remainingTenPercent == 50) {
                    message = message.m_6881_().m_130940_(ChatFormatting.RED);
                }
                player.m_5661_(message, true);
            }
        }
        // The step is recorded even when the player is outside, so drops that happen while away
        // are never announced later.
        instance.setLastNotifiedTenPercentStep(stepNow);
    }

    private void spawnRepairParticles(ServerLevel level, ServerPlayer player, int repairedCount) {
        if (repairedCount <= 0) return;
        DustParticleOptions repairDust = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.2F);
        double x = player.m_20185_();
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        double z = player.m_20189_();
        // Three particles are spawned per repaired block, capped at 30, around the player's
        // mid-height: 4 blocks give 12 particles and 15 blocks give 30.
        level.m_8767_(repairDust, x, y, z, Math.min(repairedCount * 3, 30), 0.5, 0.5, 0.5, 0.02);
    }
}
