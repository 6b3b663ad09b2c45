/*
 * Runs a player's or other caster's domain. cast checks the gates, pays the expansion cost and
 * builds a hollow sphere of domain blocks around the caster; it clears the interior above a foot
 * plane, fills below it and then lays skybox blocks inside the shell. Each caster's instances live
 * in ACTIVE_DOMAINS, trimmed to the newest one. tickMaintain runs once per tick, since upkeep is
 * the per-second rate divided by 20: it advances animated or skybox-only builds in batches, counts
 * down the hold of auto-closing instant domains, charges upkeep and collapses domains. Player
 * overloads forward through DomainCaster wrappers to subclass hooks, and a separate path builds
 * innate arenas outside the active map.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.compat.ShaderedCompat;
import com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect;
import com.caldanor.jujutsukaisenzone.player.BarrierRulesData;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModBlocks;
import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;
import com.caldanor.jujutsukaisenzone.technique.barrier.ExpansionAnimationType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class AbstractDomainExpansion extends AbstractBarrierTechnique {
    /**
     * Skybox texture used when a subclass does not override getDomainSkyboxTexture, and the
     * fallback for the closing afterimage when an instance carries no texture of its own.
     */
    private static final ResourceLocation DEFAULT_SKYBOX_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "textures/environment/black");
    /**
     * Closed-domain radius; it is also the only entry of getRadiusValues and the radius
     * castAndCompleteDomainInstantly always uses. Its upkeep is (2 + 24 × 1) / 20 = 1.3 per tick,
     * rounded up to 2 before any reduction.
     */
    protected static final int DOMAIN_RADIUS = 24;
    /**
     * Radius cast picks in instant mode, unless open mode is also set, which takes precedence.
     */
    protected static final int INSTANT_DOMAIN_RADIUS = 32;
    /**
     * Radius for open domains, which have no shell; it still drives the radius-based checks and
     * the upkeep, (2 + 64) / 20 = 3.3, rounded up to 4 per tick before any reduction.
     */
    protected static final int OPEN_DOMAIN_RADIUS = 64;
    /**
     * Reported through getMaxActiveBarrierCount; cast itself keeps one domain per caster by
     * trimming its queue.
     */
    private static final int MAX_ACTIVE_BARRIER_COUNT = 1;
    /** 立刻领域构建完成后保持的 tick 数，随后自动关闭 */
    private static final int INSTANT_AUTO_CLOSE_HOLD_TICKS = 40;
    /**
     * Lifetime of the cross afterimage sent when an auto-closing domain ends: 70 ticks, 3.5
     * seconds at 20 ticks per second.
     */
    private static final int INSTANT_CROSS_RESIDUAL_DURATION_TICKS = 70;
    /**
     * Seconds the afterimage takes for one full turn.
     */
    private static final float INSTANT_CROSS_RESIDUAL_SECONDS_PER_REV = 3.0f;
    /**
     * Turns over the afterimage's life: 70 / 20 / 3 ≈ 1.17.
     */
    private static final float INSTANT_CROSS_RESIDUAL_REVOLUTIONS =
            INSTANT_CROSS_RESIDUAL_DURATION_TICKS / 20.0f / INSTANT_CROSS_RESIDUAL_SECONDS_PER_REV;
    /**
     * Players farther than this from the afterimage anchor are not sent it; compared squared,
     * 4096.
     */
    private static final double INSTANT_CROSS_RESIDUAL_SYNC_RADIUS = 64.0d;
    /**
     * Height added above the top of the caster's bounding box for the afterimage anchor.
     */
    private static final double INSTANT_CROSS_RESIDUAL_HEAD_LIFT = 0.35d;
    /**
     * Horizontal distance behind the caster, opposite its facing, for the afterimage anchor.
     */
    private static final double INSTANT_CROSS_RESIDUAL_BACK_OFFSET = 0.65d;
    /**
     * Players within this distance of the caster, compared squared as 1024, receive the closing
     * screen shake.
     */
    private static final double INSTANT_CLOSE_SCREEN_SHAKE_RADIUS = 32.0d;
    /**
     * Shake length in ticks carried by each screen-shake packet.
     */
    private static final int INSTANT_CLOSE_SCREEN_SHAKE_TICKS = 10;
    /**
     * Peak shake angle in degrees carried by each screen-shake packet.
     */
    private static final float INSTANT_CLOSE_SCREEN_SHAKE_MAX_DEG = 10.0f;
    /**
     * Per-second upkeep before the radius term; tickMaintain divides the whole sum by 20 to get a
     * per-tick cost.
     */
    private static final double MAINTAIN_COST_BASE_PER_SECOND = 2.0D;
    /**
     * Per-second upkeep added for each block of radius.
     */
    private static final double MAINTAIN_COST_PER_RADIUS_PER_SECOND = 1.0D;

    /**
     * 每个施放者当前活跃的领域队列，只保留最新的一个。
     */
    protected final ConcurrentMap<UUID, Deque<BarrierInstance>> ACTIVE_DOMAINS = new ConcurrentHashMap<>();
    /**
     * Ticks left before the skybox is laid for player casters whose subclass defers it; counted
     * down at the start of tickMaintain, removed when the domain closes or the session resets.
     */
    private final ConcurrentMap<UUID, Integer> deferredSkyboxPlacementDelayByCaster = new ConcurrentHashMap<>();

    /** 领域名称，展开时显示给玩家 */
    private String domainName = "";

    /** 起始展开消耗 */
    private int domainExpansionCost = 200;

    /** 每秒维护消耗 */
    private int domainMaintainCost = 30;

    /** 获取领域名称 */
    public String getDomainName() { return domainName; }

    /** 设置领域名称 */
    public void setDomainName(String name) { this.domainName = name; }

    /** 子类覆写以指定玩家是否已学会该领域 */
    public boolean hasLearnedDomainExpansion() { return false; }

    /**
     * Reads the per-player domain expansion data, not the no-argument hook above.
     */
    public boolean hasLearnedDomainExpansion(ServerPlayer player) {
        return com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData.hasLearned(player);
    }
    /**
     * Writes the same per-player flag that hasLearnedDomainExpansion(ServerPlayer) reads.
     */
    public void setLearnedDomainExpansion(ServerPlayer player, boolean learned) {
        com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData.setLearned(player, learned);
    }

    /** 获取起始展开消耗 */
    public int getDomainExpansionCost() { return domainExpansionCost; }

    /** 设置起始展开消耗 */
    public void setDomainExpansionCost(int cost) { this.domainExpansionCost = cost; }

    /** 获取每秒维护消耗 */
    public int getDomainMaintainCost() { return domainMaintainCost; }

    /** 设置每秒维护消耗 */
    public void setDomainMaintainCost(int cost) { this.domainMaintainCost = cost; }

    /**
     * Single tier, so index 0 is the only valid tier; adjustBarrierRadiusTier also refuses
     * changes.
     */
    @Override
    protected int[] getRadiusValues() {
        // 领域只有一个固定半径
        return new int[] { DOMAIN_RADIUS };
    }
    /**
     * Index 0 selects DOMAIN_RADIUS from the one-entry array.
     */
    @Override
    protected int getDefaultRadiusTier() { return 0; }
    @Override
    protected int getMaxActiveBarrierCount() { return MAX_ACTIVE_BARRIER_COUNT; }
    /**
     * Exposes the same rates that tickMaintain applies directly.
     */
    @Override
    protected double getMaintainCostBasePerSecond() {
        return MAINTAIN_COST_BASE_PER_SECOND;
    }
    @Override
    protected double getMaintainCostPerRadiusPerSecond() {
        return MAINTAIN_COST_PER_RADIUS_PER_SECOND;
    }
    @Override
    protected ExpansionAnimationType getExpansionAnimationType() { return ExpansionAnimationType.BACK_TO_FRONT; }

    /**
     * Player-only check of battle mode plus both learned flags; cast(DomainCaster) repeats these
     * checks and shows a message for each failure.
     */
    @Override
    public boolean canCast(ServerPlayer player) {
        return isInBattleMode(player) && hasLearnedDomainExpansion(player) && PlayerBarrierTechniqueData.hasLearned(player);
    }
    /**
     * Tier is ignored: every cast pays domainExpansionCost, 200 unless a subclass sets another
     * value.
     */
    @Override
    protected int calculateExpansionCost(int tier) {
        return domainExpansionCost;
    }
    /**
     * No player-based reduction here; tickMaintain takes its reduction from the caster wrapper
     * instead.
     */
    @Override
    protected double getMaintainCostReduction(ServerPlayer player) {
        return 0.0D;
    }

    // ----------------------------------------------------------------
    // 子类钩子
    // ----------------------------------------------------------------

    /**
     * 领域构建完成后（或开放式领域展开时）的专属效果钩子，由子类实现。
     */
    protected abstract void applyDomainSpecificEffect(ServerPlayer player, BarrierInstance instance);

    /**
     * Caster hooks reach the player overloads only for player casters, so other casters get no
     * subclass effect unless this overload is overridden.
     */
    protected void applyDomainSpecificEffect(DomainCaster caster, BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            applyDomainSpecificEffect(player, instance);
        }
    }

    /**
     * For non-player casters nothing happens here; only a player caster reaches the slow-motion
     * and meltdown handling below.
     */
    @Override
    protected void onBarrierClosed(DomainCaster caster, BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            onBarrierClosed(player, instance);
        }
    }

    /**
     * The pending deferred skybox is dropped first so it cannot be laid into a closed domain.
     * Instant or skybox-only instances start the slow-motion aftermath for their tracked targets,
     * others only clear active slow motion; meltdown follows unless a subclass declines it.
     */
    @Override
    protected void onBarrierClosed(ServerPlayer player, BarrierInstance instance) {
        deferredSkyboxPlacementDelayByCaster.remove(player.getUUID());
        ServerLevel level = player.server.getLevel(instance.getDimension());
        if (instance.isAutoCloseOnComplete() || instance.isSkyboxOnlyExpand()) {
            InstantDomainSlowMo.beginAftermath(level, instance.getInstantSlowMoTargets(), player.getUUID());
        } else {
            com.caldanor.jujutsukaisenzone.technique.domain.InstantDomainSlowMo.clearActive(
                    level, instance.getInstantSlowMoTargets());
        }
        if (shouldApplyMeltdownOnBarrierClosed(player, instance)) {
            TechniqueMeltdownEffect.applyOnDomainClosed(player);
        }
    }

    /** 子类返回 true 时，领域 skybox 在外壳完成后延迟若干 tick 再铺设。 */
    protected boolean deferDomainSkyboxPlacement() {
        return false;
    }

    /**
     * Read only when deferDomainSkyboxPlacement returns true; values below 1 are raised to 1 when
     * scheduled.
     */
    protected int getDeferredDomainSkyboxPlacementDelayTicks() {
        return 0;
    }

    /**
     * By default every closing player domain applies the meltdown effect.
     */
    protected boolean shouldApplyMeltdownOnBarrierClosed(ServerPlayer player, BarrierInstance instance) {
        return true;
    }

    /**
     * Hook to configure newly created domain instances before any blocks are placed.
     */
    protected void configureDomainInstance(ServerPlayer player, BarrierInstance instance) { }

    /**
     * Runs after the instance is queued and before any block is written, so flags set on the
     * instance here are seen by cast's checks right after and by the build.
     */
    protected void configureDomainInstance(DomainCaster caster, BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            configureDomainInstance(player, instance);
        }
    }

    /**
     * 仅 skybox 展开推进到 50% 时触发（子类可覆盖）。
     */
    protected void onInstantDomainHalfProgress(ServerPlayer player, ServerLevel level, BarrierInstance instance) {
    }

    /**
     * Called once per instance, from maybeNotifyInstantHalfProgress, when a skybox-only build
     * reaches half of its shell steps.
     */
    protected void onInstantDomainHalfProgress(DomainCaster caster, ServerLevel level, BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            onInstantDomainHalfProgress(player, level, instance);
        }
    }

    // ----------------------------------------------------------------
    // barrier block 写入
    // ----------------------------------------------------------------

    @Override
    protected BlockState getBarrierBlockState() {
        // Shell, floor and fill all use this state, and the floor and fill passes compare against
        // its block to skip positions already converted.
        return ModBlocks.DOMAIN_BLOCK.get().defaultBlockState();
    }

    // ----------------------------------------------------------------
    // cast() 主体
    // ----------------------------------------------------------------

    @Override
    public void cast(ServerPlayer player) {
        // Players take the same generic path wrapped as a caster.
        cast(DomainCaster.of(player));
    }

    /**
     * Order matters: casting again while inside one's own domain closes it, and the meltdown,
     * confiscation, domain, barrier and learned checks all run before any energy is spent. The
     * brain-damage and gauge gates come next, then the expansion cost is paid, and only after that
     * are blocks touched.
     */
    public void cast(DomainCaster caster) {
        ServerPlayer player = caster.player();
        if (!caster.alive() || !caster.inBattleMode()) {
            return;
        }

        // Recasting inside an active own domain acts as a toggle off and ends the cast.
        if (closeDomainIfCasterInside(caster)) {
            return;
        }
        // Meltdown and confiscation checks apply to player casters only.
        if (player != null && com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect.blockDomainExpansion(player)) {
            return;
        }
        if (player != null && com.caldanor.jujutsukaisenzone.effect.ConfiscationEffect.blockDomainExpansion(player)) {
            return;
        }

        // Any other caster's finished domain containing this block blocks the cast; own domains
        // containing the caster were closed above.
        if (isPositionInAnyDomain(caster.level(), caster.blockPosition())) {
            if (player != null) {
                player.displayClientMessage(Component.literal("无法展开领域，因为领域对抗还没做").withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        // Ordinary barriers from the barrier technique also block casting.
        if (caster.level() != null && BarrierTechniqueServerLogic.getInstance().isPositionInBarrier(caster.level(), caster.blockPosition())) {
            if (player != null) {
                player.displayClientMessage(Component.literal("结界内无法展开领域").withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        // Non-player casters fail this in this class, since learned data exists only for players.
        if (!hasLearnedDomainExpansion(caster)) {
            if (player != null) {
                player.displayClientMessage(Component.literal("尚未习得领域展开").withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        if (!hasLearnedBarrierTechnique(caster)) {
            if (player != null) {
                player.displayClientMessage(Component.literal("需要先习得结界术").withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        // Open mode wins over instant mode, otherwise the normal radius applies; with both modes
        // set the radius is 64.
        int radius;
        if (isOpenDomainMode(caster)) {
            radius = OPEN_DOMAIN_RADIUS;
        } else if (isInstantDomainMode(caster)) {
            radius = INSTANT_DOMAIN_RADIUS;
        } else {
            radius = DOMAIN_RADIUS;
        }

        // Both gates are checked before energy is spent; their bookkeeping calls run only after
        // the instance is queued.
        if (player != null
                && !com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData.tryAllowDomainExpansion(player)) {
            return;
        }
        if (player != null
                && !com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData.tryAllowDomainExpansion(player)) {
            return;
        }

        // Always domainExpansionCost, since the tier is ignored; the same value is passed into the
        // instance.
        int expansionCost = calculateExpansionCost(0);
        // A failed payment tells the player the required amount, 200 by default.
        if (!caster.consumeCursedEnergy(expansionCost)) {
            if (player != null) {
                player.displayClientMessage(Component.literal("咒力不足，无法展开领域（需要 "
                        + expansionCost + "）").withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        ServerLevel level = caster.level();
        if (level == null) {
            return;
        }
        BlockPos center = caster.blockPosition();
        // The foot plane splits the sphere: above it is cleared, the plane becomes floor, below it
        // is filled.
        int playerFootY = caster.footBlockY();
        Map<BlockPos, BlockState> removedBlocks = new HashMap<>();

        boolean openDomain = isOpenDomainMode(caster);
        // Open domains get an empty shell list; a closed domain whose sphere yields no shell
        // positions stops here.
        List<BlockPos> shellBlocks = openDomain ? List.of() : buildHollowSpherePositions(center, radius);
        if (!openDomain && shellBlocks.isEmpty()) {
            return;
        }

        // Only closed domains whose radius exceeds the inherited threshold build over several
        // ticks; the rest are placed in one go below.
        boolean animatedExpand = !openDomain && radius > ANIMATED_EXPAND_THRESHOLD;
        if (!openDomain) {
            shellBlocks = sortShellBlocksForExpansion(shellBlocks, center, caster);
        }
        // Non-player casters never block mob spawning.
        boolean blockMobSpawn = player != null
                ? BarrierRulesData.isBlockMobSpawn(player.getUUID())
                : false;
        // Queue is keyed by caster id; the new instance goes to the tail so the trimming loop
        // below removes older ones from the head.
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.computeIfAbsent(caster.uid(), ignored -> new ArrayDeque<>());
        BarrierInstance instance = new BarrierInstance(
                level.dimension(), shellBlocks, removedBlocks, center, radius,
                blockMobSpawn, 10, animatedExpand ? 0 : Math.max(shellBlocks.size(), openDomain ? 1 : 0),
                animatedExpand, 0, expansionCost, playerFootY);
        queue.addLast(instance);

        if (player != null) {
            // Gate bookkeeping is recorded only once the instance exists.
            com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData.onDomainExpanded(player);
            com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData.consumeOnExpand(player);
        }

        configureDomainInstance(caster, instance);

        // Open domains skip building: they are marked finished and get their effect immediately.
        if (instance.isOpenDomain()) {
            instance.setExpanding(false);
            applyDomainSpecificEffect(caster, instance);
            if (player != null) {
                String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.literal(nameDisplay + "开放式领域展开（半径 " + radius + "）")
                                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
            }
        } else if (instance.isAutoCloseOnComplete()) {
            // Auto-closing instant domains start slow motion around the center now; tickMaintain
            // keeps refreshing it while they build and hold.
            com.caldanor.jujutsukaisenzone.technique.domain.InstantDomainSlowMo.refresh(
                    level, instance.getCenter(), instance.getInstantSlowMoTargets());
        }

        // 只保留最后一个新建领域，更早的领域全部清除
        while (queue.size() > 1) {
            // Older instances are torn down through clearBarrierInstance, so at most one domain
            // per caster survives.
            BarrierInstance oldest = queue.pollFirst();
            if (oldest != null) {
                clearBarrierInstance(caster, oldest);
            }
        }
        if (queue.isEmpty()) {
            ACTIVE_DOMAINS.remove(caster.uid());
        }

        // Open domains are complete here; closed ones are built now or by tickMaintain.
        if (instance.isOpenDomain()) {
            return;
        }

        if (!animatedExpand) {
            // 即时展开：一次性铺设外壳、清空内部、铺设地板并清除掉落物
            placeAllDomainBlocks(level, shellBlocks, instance, center, radius, playerFootY);
            completeDomainShellExpansion(caster, level, instance, shellBlocks, center, radius, playerFootY, removedBlocks);
            // If completion marked the instance for discard, no completion message is shown.
            if (instance.isDiscardAfterTick()) {
                return;
            }
            if (player != null) {
                String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.literal(nameDisplay + "领域展开完成（半径 " + radius + "）")
                                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
            }
        } else {
            // 渐进展开：方块由维护 tick 逐批铺设
            if (player != null) {
                String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.literal(nameDisplay + "领域展开中（半径 " + radius + "）")
                                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
            }
        }
    }

    /**
     * Only players can have learned the technique in this class; other casters always fail.
     */
    protected boolean hasLearnedDomainExpansion(DomainCaster caster) {
        ServerPlayer player = caster.player();
        return player != null && hasLearnedDomainExpansion(player);
    }

    protected boolean hasLearnedBarrierTechnique(DomainCaster caster) {
        ServerPlayer player = caster.player();
        if (player != null) {
            return PlayerBarrierTechniqueData.hasLearned(player);
        }
        return false;
    }

    /**
     * Players read their mode setting; other entities read their AI mode data.
     */
    protected boolean isOpenDomainMode(DomainCaster caster) {
        ServerPlayer player = caster.player();
        if (player != null) {
            return PlayerDomainModeData.isOpen(player);
        }
        return AiDomainModeData.isOpen(caster.entity());
    }

    protected boolean isInstantDomainMode(DomainCaster caster) {
        ServerPlayer player = caster.player();
        if (player != null) {
            return PlayerDomainModeData.isInstant(player);
        }
        return AiDomainModeData.isInstant(caster.entity());
    }

    /**
     * 直接完成一个领域，不经过正常的展开动画。
     */
    protected final boolean castAndCompleteDomainInstantly(ServerPlayer player, boolean consumeCursedEnergy) {
        // Silent variant: each failed check returns false without a message, and the normal radius
        // is used regardless of mode.
        if (!player.isAlive()) {
            return false;
        }
        if (isPlayerInsideAnyDomain(player)) {
            return false;
        }
        if (BarrierTechniqueServerLogic.getInstance().isPositionInBarrier(player.serverLevel(), player.blockPosition())) {
            return false;
        }
        if (!hasLearnedDomainExpansion(player)) {
            return false;
        }
        if (!PlayerBarrierTechniqueData.hasLearned(player)) {
            return false;
        }

        int radius = DOMAIN_RADIUS;
        int expansionCost = calculateExpansionCost(0);
        // Energy is taken only when requested, so callers can build a free domain by passing
        // false.
        if (consumeCursedEnergy && !PlayerCursedEnergyData.tryConsume(player, expansionCost)) {
            return false;
        }

        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        // Foot plane is the block just below the player's feet.
        int playerFootY = player.getBlockY() - 1;
        Map<BlockPos, BlockState> removedBlocks = new HashMap<>();
        List<BlockPos> shellBlocks = buildHollowSpherePositions(center, radius);
        if (shellBlocks.isEmpty()) {
            return false;
        }

        shellBlocks = sortShellBlocksForExpansion(shellBlocks, center, player);
        boolean blockMobSpawn = BarrierRulesData.isBlockMobSpawn(player.getUUID());
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.computeIfAbsent(player.getUUID(), ignored -> new ArrayDeque<>());
        BarrierInstance instance = new BarrierInstance(
                level.dimension(), shellBlocks, removedBlocks, center, radius,
                blockMobSpawn, 10, shellBlocks.size(),
                false, 0, expansionCost, playerFootY);
        queue.addLast(instance);

        while (queue.size() > 1) {
            BarrierInstance oldest = queue.pollFirst();
            if (oldest != null) {
                clearBarrierInstance(player, oldest);
            }
        }
        if (queue.isEmpty()) {
            ACTIVE_DOMAINS.remove(player.getUUID());
            return false;
        }

        // Builds everything in this call and then runs the same completion step as cast, so the
        // shell is finished on return.
        placeAllDomainBlocks(level, shellBlocks, instance, center, radius, playerFootY);
        completeDomainShellExpansion(DomainCaster.of(player), level, instance, shellBlocks, center, radius, playerFootY, removedBlocks);
        return true;
    }

    @Override
    public void tickMaintain(ServerPlayer player) {
        tickMaintain(DomainCaster.of(player));
    }

    /**
     * Rebuilds the caster's queue each tick into kept, dropping instances that are closed or
     * discarded and removing the map entry when none remain. Each instance goes through the first
     * matching phase: building, holding before auto-close, then for finished domains the
     * caster-inside check, upkeep and integrity.
     */
    public void tickMaintain(DomainCaster caster) {
        ServerPlayer player = caster.player();
        if (player != null) {
            // The deferred skybox countdown runs even when no instance remains, and only for
            // player casters.
            tickDeferredDomainSkyboxPlacement(player);
        }

        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(caster.uid());
        if (queue == null || queue.isEmpty()) {
            return;
        }

        Deque<BarrierInstance> kept = new ArrayDeque<>();
        boolean collapsedNotified = false;
        for (BarrierInstance instance : queue) {
            // An instance in another dimension is resolved through the server; if that level is
            // not found the instance is left out of kept.
            ServerLevel level = caster.level();
            if (level == null || !level.dimension().equals(instance.getDimension())) {
                level = level != null && level.getServer() != null
                        ? level.getServer().getLevel(instance.getDimension())
                        : null;
                if (level == null) {
                    continue;
                }
            }

            // Building instances pay no upkeep and skip the collapse checks.
            if (instance.isExpanding()) {
                tickDomainExpand(caster, level, instance);
                if (instance.isAutoCloseOnComplete() && !instance.isDiscardAfterTick()) {
                    com.caldanor.jujutsukaisenzone.technique.domain.InstantDomainSlowMo.refresh(
                            level, instance.getCenter(), instance.getInstantSlowMoTargets());
                }
                if (instance.isDiscardAfterTick()) {
                    // 已被标记丢弃的实例不再保留
                    continue;
                }
                kept.addLast(instance);
                continue;
            }

            // Hold phase after an auto-close build: 40 ticks of slow-motion refresh, then the
            // domain closes on the tick the counter reaches 0.
            if (instance.getAutoCloseHoldTicksRemaining() > 0) {
                com.caldanor.jujutsukaisenzone.technique.domain.InstantDomainSlowMo.refresh(
                        level, instance.getCenter(), instance.getInstantSlowMoTargets());
                int remaining = instance.getAutoCloseHoldTicksRemaining() - 1;
                instance.setAutoCloseHoldTicksRemaining(remaining);
                if (remaining <= 0) {
                    finishInstantAutoClose(caster, instance);
                    continue;
                }
                kept.addLast(instance);
                continue;
            }

            // 施放者离开领域范围则领域崩解
            if (!isCasterInsideBarrier(caster, instance)) {
                if (player != null) {
                    String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.literal(nameDisplay + "离开领域范围，领域崩解")
                                    .withStyle(net.minecraft.ChatFormatting.RED), true);
                }
                // Leaving the domain closes it before any upkeep is charged.
                clearBarrierInstance(caster, instance);
                continue;
            }

            // Per-tick upkeep from the radius: radius 24 gives (2 + 24) / 20 = 1.3; with a
            // reduction of 0.25 it is 0.975.
            double costPerTick = (MAINTAIN_COST_BASE_PER_SECOND + instance.getRadius() * MAINTAIN_COST_PER_RADIUS_PER_SECOND) / 20.0D;
            double reduction = caster.maintainCostReduction();
            costPerTick *= (1.0D - reduction);
            // Rounding up makes any positive cost at least 1 per tick, so 0.975 and 1.3 both
            // charge 1 and 2 respectively; only a reduction of 1 or more makes upkeep free.
            int costThisTick = (int) Math.ceil(costPerTick);
            if (costThisTick > 0 && !caster.consumeCursedEnergy(costThisTick)) {
                // collapsedNotified limits the red collapse message to one per tick even if
                // several instances fail.
                if (player != null && !collapsedNotified) {
                    String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.literal(nameDisplay + "咒力耗尽，领域崩解")
                                    .withStyle(net.minecraft.ChatFormatting.RED), true);
                    collapsedNotified = true;
                }
                clearBarrierInstance(caster, instance);
                continue;
            }

            if (!instance.isOpenDomain()) {
                // Integrity under half collapses the domain; open domains skip this and go to the
                // subclass hook instead.
                double remainingPercent = calculateRemainingPercent(level, instance);
                if (remainingPercent < 0.5D) {
                    if (player != null && !collapsedNotified && isCasterInsideBarrier(caster, instance)) {
                        String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                        player.displayClientMessage(
                                net.minecraft.network.chat.Component.literal(nameDisplay + "已崩解")
                                        .withStyle(net.minecraft.ChatFormatting.RED), true);
                        collapsedNotified = true;
                    }
                    clearBarrierInstance(caster, instance);
                    continue;
                }
                if (player != null) {
                    // Health messages fire for each 10% step crossed since the last one announced.
                    notifyDomainHealthIfNeeded(player, instance, remainingPercent);
                }
            } else {
                // 开放式领域：交给子类维护
                tickOpenDomainMaintenance(caster, instance);
            }
            kept.addLast(instance);
        }

        // Replacing the map entry with kept drops every instance that left the loop without being
        // added.
        if (kept.isEmpty()) {
            ACTIVE_DOMAINS.remove(caster.uid());
        } else {
            ACTIVE_DOMAINS.put(caster.uid(), kept);
        }
    }

    /**
     * 检查领域施放者是否在领域范围内：玩家走基类判定，其他实体按位置与球心距离判定。
     */
    protected final boolean isCasterInsideBarrier(DomainCaster caster, BarrierInstance instance) {
        // Player casters use the inherited check. Others compare their exact position with the
        // block center of the sphere, strictly inside the radius: radius 24 means a squared
        // distance under 576.
        ServerPlayer player = caster.player();
        if (player != null) {
            return isPlayerInsideBarrier(player, instance);
        }
        if (!instance.getDimension().equals(caster.dimension())) {
            return false;
        }
        Vec3 pos = caster.position();
        double cx = instance.getCenter().getX() + 0.5D;
        double cy = instance.getCenter().getY() + 0.5D;
        double cz = instance.getCenter().getZ() + 0.5D;
        double dx = pos.x - cx;
        double dy = pos.y - cy;
        double dz = pos.z - cz;
        double radiusSquared = instance.getRadius() * instance.getRadius();
        return dx * dx + dy * dy + dz * dz < radiusSquared;
    }

    /**
     * 开放式领域每 tick 的维护回调，子类可覆写。
     */
    protected void tickOpenDomainMaintenance(ServerPlayer player, BarrierInstance instance) {
    }

    /**
     * Forwards only for player casters; non-player open domains get no per-tick hook unless this
     * overload is overridden.
     */
    protected void tickOpenDomainMaintenance(DomainCaster caster, BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            tickOpenDomainMaintenance(player, instance);
        }
    }

    /**
     * Any queued instance counts, including one still building or holding before auto-close.
     */
    public boolean hasActiveDomain(ServerPlayer owner) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.getUUID());
        return queue != null && !queue.isEmpty();
    }

    public boolean hasActiveDomain(UUID ownerUuid) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(ownerUuid);
        return queue != null && !queue.isEmpty();
    }

    /**
     * Forgets every domain and pending skybox and clears all slow motion, without restoring world
     * blocks.
     */
    public void resetSessionState() {
        ACTIVE_DOMAINS.clear();
        deferredSkyboxPlacementDelayByCaster.clear();
        InstantDomainSlowMo.clearAll(null);
    }

    /**
     * Takes the queue out of the map first, then clears each instance through
     * clearBarrierInstance.
     */
    public void closeAllForPlayer(ServerPlayer player) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.remove(player.getUUID());
        if (queue == null) {
            return;
        }
        for (BarrierInstance instance : queue) {
            clearBarrierInstance(player, instance);
        }
    }

    /**
     * 关闭指定施放者的全部领域并恢复世界方块。
     */
    public void closeAllForCaster(DomainCaster caster) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.remove(caster.uid());
        if (queue == null) {
            return;
        }
        for (BarrierInstance instance : queue) {
            clearBarrierInstance(caster, instance);
        }
    }

    /**
     * Restores every tracked domain's world and clears its slow motion, then clears slow motion
     * server-wide; ACTIVE_DOMAINS itself is left unchanged.
     */
    public void restoreAllWorld(MinecraftServer server) {
        for (Deque<BarrierInstance> queue : ACTIVE_DOMAINS.values()) {
            for (BarrierInstance instance : queue) {
                ServerLevel level = server.getLevel(instance.getDimension());
                InstantDomainSlowMo.clearActive(level, instance.getInstantSlowMoTargets());
                restoreBarrierWorld(level, instance);
            }
        }
        InstantDomainSlowMo.clearAll(server);
    }

    @Override
    public boolean isPositionInBarrier(ServerLevel level, BlockPos pos) {
        return isPositionInAnyDomain(level, pos);
    }

    /**
     * Same sphere test as isPositionInAnyDomain, but only finished domains with spawn blocking on
     * count; a block counts when its center is strictly inside the radius.
     */
    @Override
    public boolean isPositionBlockingMobSpawn(ServerLevel level, BlockPos pos) {
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension = level.dimension();
        double px = pos.getX() + 0.5D;
        double py = pos.getY() + 0.5D;
        double pz = pos.getZ() + 0.5D;
        for (Deque<BarrierInstance> queue : ACTIVE_DOMAINS.values()) {
            for (BarrierInstance instance : queue) {
                if (!instance.getDimension().equals(dimension) || !instance.isBlockMobSpawn() || instance.isExpanding()) {
                    continue;
                }
                double cx = instance.getCenter().getX() + 0.5D;
                double cy = instance.getCenter().getY() + 0.5D;
                double cz = instance.getCenter().getZ() + 0.5D;
                double dx = px - cx;
                double dy = py - cy;
                double dz = pz - cz;
                double distanceSquared = dx * dx + dy * dy + dz * dz;
                double radiusSquared = instance.getRadius() * instance.getRadius();
                if (distanceSquared < radiusSquared) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first of the player's domains that contains the player takes the new flag and shows
     * a message; if none contains the player, nothing changes.
     */
    @Override
    public void updateBarrierRules(ServerPlayer player) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(player.getUUID());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        boolean newBlockMobSpawn = BarrierRulesData.isBlockMobSpawn(player.getUUID());
        for (BarrierInstance instance : queue) {
            if (isPlayerInsideBarrier(player, instance)) {
                instance.setBlockMobSpawn(newBlockMobSpawn);
                String status = newBlockMobSpawn ? "已启用" : "已禁用";
                player.displayClientMessage(
                        Component.literal("领域阻止生物生成规则：" + status).withStyle(ChatFormatting.GREEN), true);
                return;
            }
        }
    }

    /**
     * Repairs only the newest finished domain the player stands in, for 2 energy per call, and
     * only with the reverse technique; every failed condition returns before any energy is taken.
     */
    @Override
    public void repairBarrierGaps(ServerPlayer player) {
        if (!PlayerReverseTechniqueData.hasReverseTechnique(player)) {
            return;
        }
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(player.getUUID());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return;
        }
        if (!isPlayerInsideBarrier(player, instance)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        if (level == null) {
            return;
        }
        if (!PlayerCursedEnergyData.tryConsume(player, 2)) {
            return;
        }
        repairBarrierAndSkybox(level, instance);
    }

    /**
     * Radius cannot change; 0 is returned for any delta.
     */
    @Override
    public int adjustBarrierRadiusTier(ServerPlayer player, int delta) {
        // 领域只有一个固定半径，不支持调整
        return 0;
    }

    /**
     * 领域 skybox：铺设领域地板和球壳内侧一层的 skybox，使用领域默认纹理。
     */
    private void placeDomainSkybox(ServerLevel level, List<BlockPos> shellBlocks, BlockPos center, int radius,
                                   int playerFootY, Map<BlockPos, BlockState> removedBlocks,
                                   BarrierInstance instance) {
        placeDomainSkyboxWithTexture(level, shellBlocks, center, radius, playerFootY, removedBlocks, instance,
                getDomainSkyboxTexture());
    }

    /**
     * Lays the floor skybox at the foot plane, then a layer just inside the shell, both through
     * ShaderedCompat, which also receives removedBlocks. The combined list and texture then
     * replace any skybox list already on the instance.
     */
    private void placeDomainSkyboxWithTexture(ServerLevel level, List<BlockPos> shellBlocks, BlockPos center, int radius,
                                              int playerFootY, Map<BlockPos, BlockState> removedBlocks,
                                              BarrierInstance instance, ResourceLocation skyboxTexture) {
        // Floor: use domain block to define floor positions, replace with custom skybox texture.
        List<BlockPos> floorSkybox = ShaderedCompat.placeCustomSkyboxFloor(level,
                collectFloorPositions(center, radius, playerFootY),
                getBarrierBlockState().getBlock(), skyboxTexture, removedBlocks);

        // Shell: place skybox one block inside each shell block (outermost layer only).
        List<BlockPos> shellInnerSkybox = ShaderedCompat.placeCustomSkyboxLayer(level, shellBlocks, center,
                radius, skyboxTexture, removedBlocks, instance.getRemovedBlockEntityData());

        List<BlockPos> allSkybox = new ArrayList<>(floorSkybox.size() + shellInnerSkybox.size());
        allSkybox.addAll(floorSkybox);
        allSkybox.addAll(shellInnerSkybox);
        instance.setSkyboxBlocks(allSkybox);
        instance.setCustomSkyboxTexture(skyboxTexture);
    }

    /**
     * 领域构建完成后使用的 skybox 纹理，子类可覆写。
     */
    protected ResourceLocation getDomainSkyboxTexture() {
        return DEFAULT_SKYBOX_TEXTURE;
    }

    /**
     * 玩家天赋领域使用的 skybox 纹理，默认与本领域一致。
     */
    public ResourceLocation resolveInnateDomainSkyboxTexture(ServerPlayer player) {
        // Innate arenas reuse this domain's texture unless a subclass overrides this.
        return getDomainSkyboxTexture();
    }

    /**
     * Lists foot-plane positions strictly inside the sphere of radius - 1. With radius 24 and the
     * foot 10 below center, a column is included when dx² + dz² + 100 < 529, that is dx² + dz² <
     * 429.
     */
    private List<BlockPos> collectFloorPositions(BlockPos center, int radius, int playerFootY) {
        int innerRadius = radius - 1;
        int innerRS = innerRadius * innerRadius;
        final int cx = center.getX(), cy = center.getY(), cz = center.getZ();
        final int dy = playerFootY - cy;
        List<BlockPos> positions = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int distXZSq = dx * dx + dz * dz;
                if (distXZSq + dy * dy < innerRS) {
                    positions.add(new BlockPos(cx + dx, playerFootY, cz + dz));
                }
            }
        }
        return positions;
    }

    // ----------------------------------------------------------------
    // 立即展开逻辑 - 一次性铺完整个领域外壳，清空内部并清除掉落物
    // ----------------------------------------------------------------

    /**
     * 即时展开：铺设空心球形外壳；球内脚下平面以上清空为空气，地板及以下填充领域方块，并清除掉落物。
     */
    private void placeAllDomainBlocks(ServerLevel level, List<BlockPos> shellBlocks,
                                      BarrierInstance instance, BlockPos center, int radius,
                                      int playerFootY) {
        // Works on the sphere of radius - 1, so the interior pass never clears or refills the
        // shell layer.
        int innerRadius = radius - 1;
        int innerRS = innerRadius * innerRadius;
        final int cx = center.getX(), cy = center.getY(), cz = center.getZ();
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        // Place shell blocks (outer sphere)
        for (BlockPos pos : shellBlocks) {
            // A non-air shell position is recorded and set to air before the barrier block is
            // written.
            if (!level.getBlockState(pos).isAir()) {
                rememberRemovedBlockForPos(level, pos, instance);
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
            }
            level.setBlock(pos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);
        }

        // Process the interior (sphere radius - 1)
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int minDistXZ = dx * dx + dz * dz;
                if (minDistXZ < innerRS) {
                    int yRange = (int) Math.sqrt(innerRS - minDistXZ);
                    int minY = cy - yRange;
                    int maxY = cy + yRange;

                    // Everything above the foot plane and inside the inner sphere becomes air. The
                    // loop starts no lower than the bottom of the sphere in this column and skips
                    // positions outside the sphere.
                    for (int y = Math.max(playerFootY + 1, minY); y <= maxY; y++) {
                        int dy = y - cy;
                        int distSq = minDistXZ + dy * dy;
                        if (distSq >= innerRS) continue;
                        mutablePos.set(cx + dx, y, cz + dz);
                        if (!level.getBlockState(mutablePos).isAir()) {
                            rememberRemovedBlock(level, mutablePos, instance);
                            level.setBlock(mutablePos, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                        }
                    }

                    // Dropped items are removed from the foot plane up to the column top.
                    clearItemsInColumn(level, cx, cz, dx, dz, playerFootY, maxY);

                    // Floor + below
                    mutablePos.set(cx + dx, playerFootY, cz + dz);
                    BlockState existingFloor = level.getBlockState(mutablePos);
                    int floorDy = playerFootY - cy;
                    // The floor is written only where the foot plane itself lies inside the inner
                    // sphere and is not already a domain block.
                    if (minDistXZ + floorDy * floorDy < innerRS
                            && !existingFloor.is(getBarrierBlockState().getBlock())) {
                        rememberRemovedBlock(level, mutablePos, instance);
                        level.setBlock(mutablePos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);
                    }

                    // Fill runs down from just under the floor and stops at the first position
                    // outside the inner sphere or at the sphere's bottom.
                    for (int y = playerFootY - 1; y >= minY; y--) {
                        int dy = y - cy;
                        int distSq = minDistXZ + dy * dy;
                        if (distSq >= innerRS) break;
                        mutablePos.set(cx + dx, y, cz + dz);
                        BlockState existing = level.getBlockState(mutablePos);
                        if (!existing.is(getBarrierBlockState().getBlock())) {
                            rememberRemovedBlock(level, mutablePos, instance);
                            level.setBlock(mutablePos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);
                        }
                    }
                }
            }
        }
    }

    /** 清除指定列范围内的所有掉落物实体 */
    private void clearItemsInColumn(ServerLevel level, int cx, int cz, int dx, int dz, int playerFootY, int maxY) {
        // Box covers one block in x and z, from the foot plane up to the top face of the maxY
        // block.
        double minX = cx + dx;
        double maxX = cx + dx + 1.0;
        double minY = playerFootY;
        double maxYBound = maxY + 1.0;
        double minZ = cz + dz;
        double maxZ = cz + dz + 1.0;
        net.minecraft.world.phys.AABB columnBox = new net.minecraft.world.phys.AABB(minX, minY, minZ, maxX, maxYBound, maxZ);
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, columnBox);
        for (ItemEntity item : items) {
            item.discard();
        }
    }

    // ----------------------------------------------------------------
    // 渐进展开逻辑 - 按外壳方块逐列处理球体内部
    // ----------------------------------------------------------------

    /**
     * 扫描一个外壳方块所在的列，处理该列中领域球体内的内容。
     * 用于渐进展开模式。
     */
    private void processColumnForShellBlock(ServerLevel level, BlockPos shellPos, BlockPos center,
                                            int radius, int playerFootY,
                                            BarrierInstance instance,
                                            Set<Long> processedColumns) {
        // Columns are keyed by their offset from the center; dz is masked so a negative value does
        // not sign-extend over the dx half, keeping dx = -1, dz = 2 apart from dx = 2, dz = -1.
        // Several shell blocks share a column, so only the first does the work.
        int dx = shellPos.getX() - center.getX();
        int dz = shellPos.getZ() - center.getZ();
        long columnKey = (((long) dx) << 32) | (dz & 0xFFFFFFFFL);
        if (!processedColumns.add(columnKey)) {
            return;
        }

        int distXZSq = dx * dx + dz * dz;
        int innerRadius = radius - 1;
        int innerRS = innerRadius * innerRadius;
        // Columns on or outside the inner circle hold only shell blocks.
        if (distXZSq >= innerRS) {
            return;
        }

        final int cx = center.getX(), cy = center.getY(), cz = center.getZ();
        int yRange = (int) Math.sqrt(innerRS - distXZSq);
        int minY = cy - yRange;
        int maxY = cy + yRange;

        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        // Above
        for (int y = playerFootY + 1; y <= maxY; y++) {
            int dy = y - cy;
            int distSq = distXZSq + dy * dy;
            // Clearing stops at the first position above the foot plane that lies outside the
            // inner sphere.
            if (distSq >= innerRS) break;
            mutablePos.set(cx + dx, y, cz + dz);
            if (!level.getBlockState(mutablePos).isAir()) {
                rememberRemovedBlock(level, mutablePos, instance);
                level.setBlock(mutablePos, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
            }
        }

        clearItemsInColumn(level, cx, cz, dx, dz, playerFootY, maxY);

        // Floor
        mutablePos.set(cx + dx, playerFootY, cz + dz);
        BlockState existingFloor = level.getBlockState(mutablePos);
        if (!existingFloor.is(getBarrierBlockState().getBlock())) {
            rememberRemovedBlock(level, mutablePos, instance);
            level.setBlock(mutablePos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);
        }

        // Below
        for (int y = playerFootY - 1; y >= minY; y--) {
            int dy = y - cy;
            int distSq = distXZSq + dy * dy;
            if (distSq >= innerRS) break;
            mutablePos.set(cx + dx, y, cz + dz);
            BlockState existing = level.getBlockState(mutablePos);
            if (!existing.is(getBarrierBlockState().getBlock())) {
                rememberRemovedBlock(level, mutablePos, instance);
                level.setBlock(mutablePos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);
            }
        }
    }

    /**
     * 渐进展开的每 tick 推进：按批铺设外壳方块并处理对应列，完成后进入构建完成流程。
     */
    private void tickDomainExpand(DomainCaster caster, ServerLevel level, BarrierInstance instance) {
        // One animation step: places up to the batch limit of shell blocks in their sorted order,
        // converts each block's column on its first visit, and stores the new progress so the next
        // tick resumes there.
        List<BlockPos> allBlocks = instance.getShellBlocks();
        int currentProgress = instance.getExpansionProgress();

        // Progress already at the end only ends expanding; completion is not run again.
        if (currentProgress >= allBlocks.size()) {
            instance.setExpanding(false);
            instance.setExpansionProgress(allBlocks.size());
            return;
        }

        // Processed column keys live on the instance so they persist across ticks; the set is
        // created on the first step.
        Set<Long> processedColumns = instance.getProcessedColumns();
        if (processedColumns == null) {
            processedColumns = new java.util.HashSet<>();
            instance.setProcessedColumns(processedColumns);
        }
        final int playerFootY = instance.getPlayerFootY();
        final BlockPos center = instance.getCenter();
        final int radius = instance.getRadius();

        // Skybox-only and auto-close builds use the inherited instant batch size; others use the
        // normal one.
        int batchLimit = resolveExpandBatchLimit(instance);
        int placedThisTick = 0;
        int newProgress = currentProgress;

        // Skybox-only builds write no domain blocks and take their own path.
        if (instance.isSkyboxOnlyExpand()) {
            tickSkyboxOnlyExpand(caster, level, instance, allBlocks, processedColumns, center, radius, playerFootY, batchLimit, currentProgress);
            return;
        }

        // Each shell position is recorded and cleared to air before the domain block is written,
        // as in the one-shot path.
        while (newProgress < allBlocks.size() && placedThisTick < batchLimit) {
            BlockPos pos = allBlocks.get(newProgress);
            // 先记录原方块并清为空气
            if (!level.getBlockState(pos).isAir()) {
                rememberRemovedBlockForPos(level, pos, instance);
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
            }
            // 用实际的领域方块替换
            level.setBlock(pos, getBarrierBlockState(), BLOCK_UPDATE_FLAGS);
            processColumnForShellBlock(level, pos, center, radius, playerFootY,
                    instance, processedColumns);
            newProgress++;
            placedThisTick++;
        }

        instance.setExpansionProgress(newProgress);
        int totalBlocks = allBlocks.size();
        ServerPlayer player = caster.player();
        if (player != null) {
            // Percent is rounded: 1234 of 4000 gives 30.85, shown as 31%.
            int percent = (int) Math.round(100.0D * newProgress / totalBlocks);
            String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal(nameDisplay + "构建中: " + percent + "%")
                            .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
        }

        // On the tick the last shell block goes in, completion lays or defers the skybox and then
        // applies the effect or starts the auto-close hold.
        if (newProgress >= allBlocks.size()) {
            instance.setExpanding(false);
            completeDomainShellExpansion(caster, level, instance, allBlocks, center, radius, instance.getPlayerFootY(), instance.getRemovedBlocks());
            if (player != null && !instance.isDiscardAfterTick()) {
                String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.literal(nameDisplay + "领域构建完成")
                                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
            }
        }
    }

    /**
     * 仅 skybox 展开：按批在外壳内侧和地板铺设 skybox，不放置领域方块。
     */
    private void tickSkyboxOnlyExpand(DomainCaster caster, ServerLevel level, BarrierInstance instance,
                                      List<BlockPos> allBlocks, Set<Long> processedColumns,
                                      BlockPos center, int radius, int playerFootY, int batchLimit,
                                      int currentProgress) {
        // The chosen texture is written back so completion and the closing afterimage use the same
        // one.
        ResourceLocation texture = instance.getCustomSkyboxTexture() != null
                ? instance.getCustomSkyboxTexture()
                : getDomainSkyboxTexture();
        instance.setCustomSkyboxTexture(texture);
        // Shell positions are excluded from skybox placement, so this path never writes the shell
        // itself.
        java.util.Set<BlockPos> shellSet = instance.getOrCreateShellBlockSet();
        int newProgress = currentProgress;
        int placedThisTick = 0;

        while (newProgress < allBlocks.size() && placedThisTick < batchLimit) {
            BlockPos shellPos = allBlocks.get(newProgress);
            placeSkyboxOnlyForShellStep(level, shellPos, center, radius, playerFootY, instance,
                    shellSet, processedColumns, texture);
            newProgress++;
            placedThisTick++;
        }

        instance.setExpansionProgress(newProgress);
        int totalBlocks = allBlocks.size();
        // Half-progress fires before the percent message of the same tick.
        maybeNotifyInstantHalfProgress(caster, level, instance, newProgress, totalBlocks);

        ServerPlayer player = caster.player();
        if (player != null) {
            int percent = (int) Math.round(100.0D * newProgress / totalBlocks);
            String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal(nameDisplay + "构建中: " + percent + "%")
                            .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
        }

        if (newProgress >= allBlocks.size()) {
            instance.setExpanding(false);
            // Completion only ensures a texture here, since skybox-only blocks are already in
            // place.
            completeDomainShellExpansion(caster, level, instance, allBlocks, center, radius, playerFootY, instance.getRemovedBlocks());
        }
    }

    private void maybeNotifyInstantHalfProgress(DomainCaster caster, ServerLevel level, BarrierInstance instance,
                                                int progress, int totalBlocks) {
        // Fires once per instance when at least half the steps are done; progress × 2 ≥ total, so
        // 4 of 7 triggers it.
        if (!instance.isInstantHalfProgressNotified() && totalBlocks > 0 && progress * 2 >= totalBlocks) {
            instance.setInstantHalfProgressNotified(true);
            onInstantDomainHalfProgress(caster, level, instance);
        }
    }

    private static int resolveExpandBatchLimit(BarrierInstance instance) {
        if (instance.isSkyboxOnlyExpand() || instance.isAutoCloseOnComplete()) {
            return INSTANT_BLOCKS_PER_BATCH;
        }
        return BLOCKS_PER_BATCH;
    }

    /**
     * Finishes a built shell. Normal builds get the skybox now or, for player casters of deferring
     * subclasses, after the delay; skybox-only builds only ensure a texture. Auto-close domains
     * then start their 40-tick hold and return without the domain effect; all others get it
     * immediately.
     */
    private void completeDomainShellExpansion(DomainCaster caster, ServerLevel level, BarrierInstance instance,
                                              List<BlockPos> shellBlocks, BlockPos center, int radius,
                                              int playerFootY, Map<BlockPos, BlockState> removedBlocks) {
        ServerPlayer player = caster.player();
        // 仅 skybox 展开时 skybox 已在推进过程中铺好，不再整体铺设
        if (!instance.isSkyboxOnlyExpand()) {
            if (deferDomainSkyboxPlacement() && player != null) {
                scheduleDeferredDomainSkyboxPlacement(player);
            } else {
                placeDomainSkybox(level, shellBlocks, center, radius, playerFootY, removedBlocks, instance);
            }
        } else if (instance.getCustomSkyboxTexture() == null) {
            instance.setCustomSkyboxTexture(getDomainSkyboxTexture());
        }

        // 自动关闭的领域：构建完成后保持一段时间，再由维护 tick 关闭
        if (instance.isAutoCloseOnComplete()) {
            instance.setAutoCloseHoldTicksRemaining(INSTANT_AUTO_CLOSE_HOLD_TICKS);
            if (player != null) {
                String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.literal(nameDisplay + "领域构建完成")
                                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
            }
            return;
        }

        applyDomainSpecificEffect(caster, instance);
    }

    /**
     * The texture is read before the instance is cleared, falling back to the default. The discard
     * flag makes tickMaintain and the build paths drop the instance; shake, afterimage and message
     * go to player casters only.
     */
    private void finishInstantAutoClose(DomainCaster caster, BarrierInstance instance) {
        String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
        ResourceLocation residualTexture = instance.getCustomSkyboxTexture() != null
                ? instance.getCustomSkyboxTexture()
                : DEFAULT_SKYBOX_TEXTURE;
        clearBarrierInstance(caster, instance);
        instance.setDiscardAfterTick(true);

        ServerPlayer player = caster.player();
        if (player != null) {
            broadcastInstantCloseScreenShake(player);
            broadcastInstantDomainCrossResidual(player, residualTexture);
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal(nameDisplay + "瞬发领域已关闭")
                            .withStyle(net.minecraft.ChatFormatting.AQUA), true);
        }
    }

    /** 瞬发领域关闭时，向施放者附近的玩家发送一次屏震。 */
    private void broadcastInstantCloseScreenShake(ServerPlayer caster) {
        // Distance is measured from the caster's exact position, and the boundary itself counts as
        // inside.
        ServerLevel level = caster.serverLevel();
        double cx = caster.getX();
        double cy = caster.getY();
        double cz = caster.getZ();
        double radiusSqr = INSTANT_CLOSE_SCREEN_SHAKE_RADIUS * INSTANT_CLOSE_SCREEN_SHAKE_RADIUS;
        for (ServerPlayer nearby : level.players()) {
            double dx = nearby.getX() - cx;
            double dy = nearby.getY() - cy;
            double dz = nearby.getZ() - cz;
            if (dx * dx + dy * dy + dz * dz > radiusSqr) {
                continue;
            }
            com.caldanor.jujutsukaisenzone.network.ModNetwork.sendScreenShake(
                    nearby,
                    com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind.SINGLE,
                    INSTANT_CLOSE_SCREEN_SHAKE_TICKS,
                    INSTANT_CLOSE_SCREEN_SHAKE_MAX_DEG);
        }
    }

    /** 向附近玩家同步施放者身后、头顶上方的瞬发领域十字残影。 */
    private void broadcastInstantDomainCrossResidual(ServerPlayer caster, ResourceLocation textureFolder) {
        ServerLevel level = caster.serverLevel();
        // Yaw in radians; (sin, -cos) points opposite the facing, so at yaw 0, facing +z, the
        // anchor sits 0.65 blocks toward -z.
        float yawRad = caster.getYRot() * ((float) Math.PI / 180.0f);
        double backX = Math.sin(yawRad);
        double backZ = -Math.cos(yawRad);
        double cx = caster.getX() + backX * INSTANT_CROSS_RESIDUAL_BACK_OFFSET;
        // Anchor height is feet plus bounding-box height plus 0.35, just above the head.
        double cy = caster.getY() + caster.getBbHeight() + INSTANT_CROSS_RESIDUAL_HEAD_LIFT;
        double cz = caster.getZ() + backZ * INSTANT_CROSS_RESIDUAL_BACK_OFFSET;
        double radiusSqr = INSTANT_CROSS_RESIDUAL_SYNC_RADIUS * INSTANT_CROSS_RESIDUAL_SYNC_RADIUS;
        for (ServerPlayer nearby : level.players()) {
            double dx = nearby.getX() - cx;
            double dy = nearby.getY() - cy;
            double dz = nearby.getZ() - cz;
            if (dx * dx + dy * dy + dz * dz > radiusSqr) {
                continue;
            }
            com.caldanor.jujutsukaisenzone.network.ModNetwork.sendInstantDomainCrossResidualSync(
                    nearby,
                    cx, cy, cz,
                    INSTANT_CROSS_RESIDUAL_DURATION_TICKS,
                    INSTANT_CROSS_RESIDUAL_REVOLUTIONS,
                    textureFolder);
        }
    }

    /**
     * Removes one instance and drops the caster's entry once its queue is empty.
     */
    private void removeDomainInstanceFromActive(UUID ownerUuid, BarrierInstance instance) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(ownerUuid);
        if (queue == null) {
            return;
        }
        queue.remove(instance);
        if (queue.isEmpty()) {
            ACTIVE_DOMAINS.remove(ownerUuid);
        }
    }

    /**
     * skybox-only：每个外壳方块只在其内侧一格铺 skybox，并在该列首次处理时铺设地板 skybox。
     * 外壳位置本身不会被写入。
     */
    private void placeSkyboxOnlyForShellStep(ServerLevel level, BlockPos shellPos, BlockPos center, int radius,
                                             int playerFootY, BarrierInstance instance,
                                             java.util.Set<BlockPos> shellSet, Set<Long> processedColumns,
                                             ResourceLocation texture) {
        // Each step places at most two skybox blocks: one just inside its shell block and, on the
        // column's first visit, one on the foot plane if that lies inside the inner sphere.
        BlockPos innerPos = resolveShellInnerSkyboxPos(shellPos, center);
        if (innerPos != null) {
            tryPlaceSkyboxAt(level, innerPos, texture, instance, shellSet);
        }

        int dx = shellPos.getX() - center.getX();
        int dz = shellPos.getZ() - center.getZ();
        long columnKey = (((long) dx) << 32) | (dz & 0xFFFFFFFFL);
        if (!processedColumns.add(columnKey)) {
            return;
        }
        int innerRadius = radius - 1;
        int distXZSq = dx * dx + dz * dz;
        int dyFloor = playerFootY - center.getY();
        if (distXZSq + dyFloor * dyFloor >= innerRadius * innerRadius) {
            return;
        }
        BlockPos floorPos = new BlockPos(shellPos.getX(), playerFootY, shellPos.getZ());
        tryPlaceSkyboxAt(level, floorPos, texture, instance, shellSet);
    }

    private void tryPlaceSkyboxAt(ServerLevel level, BlockPos pos, ResourceLocation texture,
                                  BarrierInstance instance, java.util.Set<BlockPos> shellSet) {
        // An immutable position is used for the shell lookup and for tracking on the instance.
        BlockPos immutable = pos.immutable();
        if (shellSet.contains(immutable)) {
            return;
        }
        BlockState existing = level.getBlockState(immutable);
        // A skybox block already present is tracked as-is, without being replaced or recorded as
        // removed.
        if (ShaderedCompat.isSkyboxBlock(existing)) {
            instance.trackSkyboxBlock(immutable);
            return;
        }
        // The skybox block is looked up by registry id on each call; if it is not registered,
        // nothing is placed or recorded.
        net.minecraft.world.level.block.Block jjkzSkyblock = ForgeRegistries.BLOCKS.getValue(
                ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "jjkz_skyblock"));
        if (jjkzSkyblock == null) {
            return;
        }
        rememberRemovedBlockForPos(level, immutable, instance);
        level.setBlock(immutable, jjkzSkyblock.defaultBlockState(), BLOCK_UPDATE_FLAGS);
        // The texture is set only when the placed block entity has the expected skyblock type.
        if (level.getBlockEntity(immutable) instanceof com.caldanor.jujutsukaisenzone.blockentity.JJKZSkyblockEntity sky) {
            sky.setTextureFolder(texture);
        }
        instance.trackSkyboxBlock(immutable);
    }

    /** 外壳方块向球心方向内移一格的位置。 */
    @Nullable
    private static BlockPos resolveShellInnerSkyboxPos(BlockPos shellPos, BlockPos center) {
        // Steps one block toward the center along the rounded unit vector: offset (24, 0, 0) gives
        // (23, 0, 0), and (17, 0, 17), length about 24.04, rounds 0.707 to 1 per axis, giving (16,
        // 0, 16). A shell position at the center itself yields null.
        int dx = shellPos.getX() - center.getX();
        int dy = shellPos.getY() - center.getY();
        int dz = shellPos.getZ() - center.getZ();
        double length = Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);
        if (length < 0.001D) {
            return null;
        }
        int innerX = shellPos.getX() - (int) Math.round(dx / length);
        int innerY = shellPos.getY() - (int) Math.round(dy / length);
        int innerZ = shellPos.getZ() - (int) Math.round(dz / length);
        return new BlockPos(innerX, innerY, innerZ);
    }

    private void scheduleDeferredDomainSkyboxPlacement(ServerPlayer player) {
        // At least one tick, which places the skybox on the next maintain tick after completion.
        int delayTicks = Math.max(getDeferredDomainSkyboxPlacementDelayTicks(), 1);
        deferredSkyboxPlacementDelayByCaster.put(player.getUUID(), delayTicks);
    }

    /**
     * Counts down once per maintain tick and, at 1 or below, lays the skybox on the newest
     * finished instance. With a delay of 3, the first call makes it 2, the second 1, and the third
     * places it.
     */
    private void tickDeferredDomainSkyboxPlacement(ServerPlayer player) {
        UUID uuid = player.getUUID();
        Integer remaining = deferredSkyboxPlacementDelayByCaster.get(uuid);
        if (remaining == null) {
            return;
        }
        if (remaining <= 1) {
            deferredSkyboxPlacementDelayByCaster.remove(uuid);
            Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(uuid);
            if (queue == null || queue.isEmpty()) {
                return;
            }
            BarrierInstance instance = queue.peekLast();
            // If the newest instance is still building, the pending placement is discarded rather
            // than retried.
            if (instance == null || instance.isExpanding()) {
                return;
            }
            ServerLevel level = player.server.getLevel(instance.getDimension());
            if (level == null) {
                return;
            }
            placeDomainSkybox(level, instance.getShellBlocks(), instance.getCenter(),
                    instance.getRadius(), instance.getPlayerFootY(), instance.getRemovedBlocks(), instance);
            return;
        }
        deferredSkyboxPlacementDelayByCaster.put(uuid, remaining - 1);
    }

    /**
     * Closes only the first of the caster's instances that contains it and keeps the rest, then
     * rewrites or removes the map entry; returns whether one was closed.
     */
    private boolean closeDomainIfCasterInside(DomainCaster caster) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(caster.uid());
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        Deque<BarrierInstance> kept = new ArrayDeque<>();
        boolean closed = false;
        ServerPlayer player = caster.player();
        for (BarrierInstance instance : queue) {
            if (!closed && isCasterInsideBarrier(caster, instance)) {
                clearBarrierInstance(caster, instance);
                closed = true;
                if (player != null) {
                    String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.literal(nameDisplay + "已解除")
                                    .withStyle(net.minecraft.ChatFormatting.YELLOW), true);
                }
            } else {
                kept.addLast(instance);
            }
        }
        if (kept.isEmpty()) {
            ACTIVE_DOMAINS.remove(caster.uid());
        } else {
            ACTIVE_DOMAINS.put(caster.uid(), kept);
        }
        return closed;
    }

    private boolean closeDomainIfPlayerInside(ServerPlayer player) {
        return closeDomainIfCasterInside(DomainCaster.of(player));
    }

    /**
     * Block-position test used by the silent instant cast.
     */
    private boolean isPlayerInsideAnyDomain(ServerPlayer player) {
        return isPositionInAnyDomain(player.serverLevel(), player.blockPosition());
    }

    /**
     * Checks every caster's finished domains in this dimension, ignoring expanding ones. Block
     * centers are compared, so with radius 24 a block whose center is 23.5 away counts and one
     * exactly 24 away does not.
     */
    private boolean isPositionInAnyDomain(ServerLevel level, BlockPos pos) {
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension = level.dimension();
        double px = pos.getX() + 0.5D;
        double py = pos.getY() + 0.5D;
        double pz = pos.getZ() + 0.5D;
        for (Deque<BarrierInstance> queue : ACTIVE_DOMAINS.values()) {
            for (BarrierInstance instance : queue) {
                if (!instance.getDimension().equals(dimension) || instance.isExpanding()) {
                    continue;
                }
                double cx = instance.getCenter().getX() + 0.5D;
                double cy = instance.getCenter().getY() + 0.5D;
                double cz = instance.getCenter().getZ() + 0.5D;
                double dx = px - cx;
                double dy = py - cy;
                double dz = pz - cz;
                double distanceSquared = dx * dx + dy * dy + dz * dz;
                double radiusSquared = instance.getRadius() * instance.getRadius();
                if (distanceSquared < radiusSquared) {
                    return true;
                }
            }
        }
        return false;
    }

    private void notifyDomainHealthIfNeeded(ServerPlayer player, BarrierInstance instance, double remainingPercent) {
        // Integrity is mapped to a step from 0 to 10, so 0.63 gives 6. Messages go out only when
        // the step drops, one line per skipped step, red at 70% and below: from a last step of 9
        // to 7 that prints 80%, then 70% in red. The step is stored even when the player is
        // outside, so those drops are never announced later.
        int currentStep = Math.max(0, Math.min(10, (int) Math.floor(remainingPercent * 10.0D)));
        if (currentStep >= instance.getLastNotifiedTenPercentStep()) {
            return;
        }
        if (isPlayerInsideBarrier(player, instance)) {
            for (int step = instance.getLastNotifiedTenPercentStep() - 1; step >= currentStep; step--) {
                int percent = step * 10;
                String nameDisplay = domainName.isEmpty() ? "" : "「" + domainName + "」";
                Component message = Component.literal(nameDisplay + "完整度降至 " + percent + "%");
                if (percent <= 70) {
                    message = message.copy().withStyle(ChatFormatting.RED);
                }
                player.displayClientMessage(message, true);
            }
        }
        instance.setLastNotifiedTenPercentStep(currentStep);
    }

    /**
     * Handle for an innate arena; the private constructor means only this class creates one.
     */
    public static final class InnateArenaHandle {
        private final BarrierInstance instance;

        private InnateArenaHandle(BarrierInstance instance) {
            this.instance = instance;
        }

        public BarrierInstance getBarrierInstance() {
            return instance;
        }
    }

    /**
     * Hook called after the arena shell and skybox are built.
     */
    protected void onInnateDomainArenaBuilt(ServerPlayer player, ServerLevel level, InnateArenaHandle handle) {
    }

    /**
     * The default foot plane is radius - 1 below center: center y 100 with radius 24 gives 77.
     */
    public final InnateArenaHandle buildInnateDomainArena(ServerPlayer player, ServerLevel level, BlockPos center,
                                                          int radius, ResourceLocation skyboxTexture) {
        return buildInnateDomainArena(player, level, center, radius, center.getY() - radius + 1, skyboxTexture);
    }

    /**
     * Builds a complete arena in one call with the given texture, no mob blocking and no cost, and
     * returns null if the sphere yields no shell. The instance is not put into ACTIVE_DOMAINS, so
     * maintenance, upkeep and the position checks here never see it; the caller holds it only
     * through the handle.
     */
    public final InnateArenaHandle buildInnateDomainArena(ServerPlayer player, ServerLevel level, BlockPos center,
                                                          int radius, int playerFootY, ResourceLocation skyboxTexture) {
        Map<BlockPos, BlockState> removedBlocks = new HashMap<>();
        List<BlockPos> shellBlocks = buildHollowSpherePositions(center, radius);
        if (shellBlocks.isEmpty()) {
            return null;
        }
        BarrierInstance instance = new BarrierInstance(
                level.dimension(), shellBlocks, removedBlocks, center, radius,
                false,
                10,
                shellBlocks.size(),
                false, 0, 0,
                playerFootY
        );
        placeAllDomainBlocks(level, shellBlocks, instance, center, radius, playerFootY);
        placeDomainSkyboxWithTexture(level, shellBlocks, center, radius, playerFootY, removedBlocks, instance, skyboxTexture);
        InnateArenaHandle handle = new InnateArenaHandle(instance);
        onInnateDomainArenaBuilt(player, level, handle);
        return handle;
    }

    /**
     * Null handles are ignored; otherwise the arena is torn down through clearBarrierInstance, the
     * same path domains use.
     */
    public final void dismantleInnateDomainArena(ServerPlayer player, InnateArenaHandle handle) {
        if (handle == null || handle.instance == null) {
            return;
        }
        clearBarrierInstance(player, handle.instance);
    }
}
