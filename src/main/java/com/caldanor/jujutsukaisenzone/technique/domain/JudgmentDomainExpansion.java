/*
 * Runs a domain expansion that charges for three seconds, paves a stone-brick plaza, holds
 * everyone inside in place and seats them for a trial whose verdicts JudgmentDomainTrialLogic
 * handles. cast starts a countdown in castingDelayMap, and tickCastingDelay turns it into the
 * parent's cast. applyDomainSpecificEffect then teleports the caster to the centre, locks players
 * and pauses mobs, and starts per-caster countdowns for the scaffold, colour overlay, seat sort
 * and judge. tickMaintain advances every countdown, lock and ring of the floor spread each tick,
 * and onBarrierClosed undoes it all: it releases locks, removes spawned entities and restores
 * light blocks. castAppealDomain opens an instant single-defendant variant, flagged so that
 * closing it skips the cooldown and the meltdown, and all per-caster state lives in UUID-keyed
 * concurrent maps on the one shared instance.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.compat.ShaderedCompat;
import com.caldanor.jujutsukaisenzone.effect.ConfiscationEffect;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect;
import com.caldanor.jujutsukaisenzone.entity.ChubukushishiEntity;
import com.caldanor.jujutsukaisenzone.entity.CourtSeatEntity;
import com.caldanor.jujutsukaisenzone.entity.JudgeEntity;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyTrialSpotlightFx;
import com.caldanor.jujutsukaisenzone.player.PlayerJudgmentDomainData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentCrimeLibrary;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentJudgeEntityLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentSoundLogic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 诛伏赐死领域：展开时逐环铺设石砖广场，在中央生成断头台，
 * 并锁定领域内的玩家、暂停领域内的生物以进行审判。
 */
public final class JudgmentDomainExpansion extends AbstractTechniqueDomain {
    /** 诛伏赐死领域全局唯一实例 */
    private static final JudgmentDomainExpansion INSTANCE = new JudgmentDomainExpansion();
    /** 领域名称 */
    private static final String DOMAIN_NAME = "诛伏赐死";

    /** 诛伏赐死 skybox 纹理资源路径 */
    private static final ResourceLocation JUDGMENT_DOMAIN_SKYBOX_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "textures/environment/chubokushishi_blacksky"
    );

    /** 真正施放前的蓄力窗口，期间再次施放可取消 */
    private static final int CAST_DELAY_TICKS = 3 * 20;

    /** 广场铺设半径（格） */
    private static final int FLOOR_STONE_RADIUS = 18;
    /** 前 6 环原地直接变成石砖，不播放落石动画 */
    private static final int FLOOR_STONE_INSTANT_RING_COUNT = 6;
    /** 广场逐环铺设：每批生成的下落石砖数 */
    private static final int FLOOR_STONE_BATCH = 20;
    /** 广场逐环铺设：批间隔 tick */
    private static final int FLOOR_STONE_SPREAD_INTERVAL_TICKS = 1;
    /** 广场铺设：下落石砖在目标格上方生成的高度 */
    private static final int FLOOR_STONE_FALL_SPAWN_HEIGHT = 2;
    /** 广场铺设：下落方块超过该存活 tick 后强制收束为石砖 */
    private static final int FLOOR_STONE_FALL_TIMEOUT_TICKS = 80;
    /** 领域展开后 3 秒生成断头台 */
    private static final int CHUBUKUSHI_SPAWN_DELAY_TICKS = 3 * 20;
    /** 领域展开后 4 秒播放循环光色覆盖 */
    private static final int COLOR_CYCLE_OVERLAY_DELAY_TICKS = 4 * 20;
    private static final int COLOR_CYCLE_OVERLAY_DURATION_TICKS = 4 * 20;
    /** 座位网格半径（格） */
    private static final int TRIAL_POSITION_SORT_RADIUS = 8;
    /** 座位网格间距（格） */
    private static final int TRIAL_SEAT_GRID_SPACING = 2;
    /** 施法者座位周围不分配给他人的水平半径（格） */
    private static final int CASTER_SEAT_EXCLUSION_RADIUS = 4;
    /** 领域展开后 8 秒执行一次座位重排 */
    private static final int POSITION_SORT_DELAY_TICKS = 8 * 20;
    /** 座位不足时多余目标随机落位的观众环内外半径（格） */
    private static final double AUDIENCE_RING_INNER = 10.0;
    /**
     * Together with AUDIENCE_RING_INNER this bounds the random radius in
     * randomAudienceRingPosition, which keeps a 0.001-block margin at each end, so overflow
     * targets land between 10.001 and 22.999 blocks from the centre.
     */
    private static final double AUDIENCE_RING_OUTER = 23.0;

    /** 已分配座位的玩家允许偏离锁点的最大平方距离 */
    private static final double TRIAL_ASSIGNED_POSITION_MAX_DRIFT_SQ = 1.0;
    /** 领域内人数超过该值时播放「完美」音效并宣告全员回来重审 */
    private static final int PERFECT_RETRIAL_OCCUPANT_THRESHOLD = 7;
    /**
     * Volume of the metal clang played at the caster when more than
     * PERFECT_RETRIAL_OCCUPANT_THRESHOLD occupants are counted; no other sound here uses it.
     */
    private static final float PERFECT_RETRIAL_IRON_SOUND_VOLUME = 5.0F;

    /** 领域展开后 9 秒生成审判员实体 */
    private static final int JUDGE_SPAWN_DELAY_TICKS = 9 * 20;
    /** 审判员悬浮在施法者眼睛高度上方的距离（格） */
    private static final double JUDGE_ABOVE_HEAD_OFFSET = 1.0;
    /** 座位光源方块的亮度等级 */
    private static final int TRIAL_SEAT_LIGHT_BLOCK_LEVEL = 10;
    /**
     * Light-block state at TRIAL_SEAT_LIGHT_BLOCK_LEVEL that is placed in air cells at each seat;
     * removal checks only for the light block type, not this level, before it restores the
     * original.
     */
    private static final BlockState TRIAL_SEAT_LIGHT_BLOCK_STATE = Blocks.f_152480_
            .m_49966_()
            .m_61124_(LightBlock.f_153657_, TRIAL_SEAT_LIGHT_BLOCK_LEVEL);
    /** 每个座位向上连续放置的光源方块数 */
    private static final int TRIAL_SEAT_LIGHT_BLOCK_COUNT = 2;
    /**
     * Update flags passed to every light-block placement and to the restore of the recorded
     * original states.
     */
    private static final int LIGHT_BLOCK_UPDATE_FLAGS = 3;
    /** 领域中心上方放置光源的高度偏移 */
    private static final int[] DOMAIN_CENTER_LIGHT_OFFSETS = { 7, 13 };
    /** 最大亮度的中心光源 */
    private static final BlockState DOMAIN_CENTER_LIGHT_BLOCK_STATE = Blocks.f_152480_
            .m_49966_()
            .m_61124_(LightBlock.f_153657_, 15);

    /** 施法者 UUID -> 剩余读条 tick */
    private final ConcurrentMap<UUID, Integer> castingDelayMap = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 已生成断头台实体的 UUID */
    private final ConcurrentMap<UUID, UUID> chubukushishiEntityByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 断头台生成倒计时 tick（领域展开后 3 秒触发） */
    private final ConcurrentMap<UUID, Integer> chubukushishiSpawnDelayByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 循环光色覆盖倒计时 tick（领域展开后 4 秒触发） */
    private final ConcurrentMap<UUID, Integer> colorCycleOverlayDelayByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 座位重排倒计时 tick（领域展开后 8 秒触发） */
    private final ConcurrentMap<UUID, Integer> positionSortDelayByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 审判员生成倒计时 tick（领域展开后 9 秒触发） */
    private final ConcurrentMap<UUID, Integer> judgeSpawnDelayByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 审判员实体 UUID */
    private final ConcurrentMap<UUID, UUID> judgeEntityByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 该领域候审座位实体 UUID 集合 */
    private final ConcurrentMap<UUID, Set<UUID>> courtSeatEntityUuidsByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 座位重排时登记的实体聚光演出 UUID 集合 */
    private final ConcurrentMap<UUID, Set<UUID>> trialSpotlightEntityUuidsByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 该领域放置的光源与原始方块状态 */
    private final ConcurrentMap<UUID, Map<BlockPos, BlockState>> trialSeatLightBlocksByCaster = new ConcurrentHashMap<>();

    /** 施法者 UUID -> 铺设进度状态 */
    private final ConcurrentMap<UUID, FloorSpreadState> floorSpreadByCaster = new ConcurrentHashMap<>();

    /** 玩家 UUID -> 审判阶段锁定状态（无敌 + 输入锁 + 站位） */
    private final ConcurrentMap<UUID, TrialPlayerLock> trialPlayerLockByPlayer = new ConcurrentHashMap<>();

    /** 非玩家实体 UUID -> 审判阶段暂停状态 */
    private final ConcurrentMap<UUID, TrialMobPause> trialMobPauseByEntity = new ConcurrentHashMap<>();

    /**
     * 玩家审判锁定快照：领域维持期间持续把玩家锁在 lockPos 上。
     */
    private record TrialPlayerLock(UUID ownerUuid, Vec3 lockPos, boolean wasInvulnerable,
            boolean assignedPosition) {
    }

    /** 非玩家实体审判暂停快照，解除时还原原 AI 与无敌状态 */
    private record TrialMobPause(UUID ownerUuid, boolean aiPausedByThisLock, boolean originNoAi,
            boolean wasInvulnerable) {
    }

    /** 等待落地并收束为石砖的下落方块实体 */
    private record PendingFall(BlockPos targetPos, UUID entityUuid, int ageTicks) {
        /**
         * Returns a new record one tick older; the record is immutable, so tickPendingFalls
         * rebuilds its list from these copies on every tick.
         */
        private PendingFall ageOneTick() {
            return new PendingFall(targetPos, entityUuid, ageTicks + 1);
        }
    }

    /** 广场逐环铺设进度 */
    private record FloorSpreadState(
            ResourceKey<Level> dimension,
            List<List<BlockPos>> rings,
            int currentRingIndex,
            int nextIndexInRing,
            int ticksUntilNextBatch,
            List<PendingFall> pendingFalls) {
    }

    /**
     * Caster UUID to a one-shot flag, set by castAppealDomain and closeActiveDomainAfterVerdict;
     * shouldApplyMeltdownOnBarrierClosed removes it on read and skips the meltdown when it was
     * true.
     */
    private final ConcurrentMap<UUID, Boolean> skipMeltdownOnAutoCloseByCaster = new ConcurrentHashMap<>();
    /** 上诉重审领域：关闭后不触发本领域冷却 */
    private final ConcurrentMap<UUID, Boolean> appealDomainCloseByCaster = new ConcurrentHashMap<>();
    /** 施法者 UUID -> 待重审的被告 UUID（施放前写入，领域展开时取出） */
    private final ConcurrentMap<UUID, UUID> appealDefendantByCaster = new ConcurrentHashMap<>();
    /** 施法者 UUID -> 重审指定罪名；未设置时按被告选取 */
    private final ConcurrentMap<UUID, JudgmentCrimeLibrary.CrimeEntry> appealCrimeByCaster = new ConcurrentHashMap<>();
    /**
     * 上诉重审领域瞬间展开期间的施法者；非空时 skybox 不延迟放置。
     */
    private volatile UUID instantSkyboxCasterUuid;

    private JudgmentDomainExpansion() {
        // Built once for INSTANCE; the static helpers below read all of their state through that
        // object.
        setDomainName(DOMAIN_NAME);
    }

    public static JudgmentDomainExpansion getInstance() {
        return INSTANCE;
    }

    public static boolean blockTechniqueSkillUse(ServerPlayer player) {
        // Technique skills are blocked exactly while the player holds a trial lock, whichever
        // caster owns it.
        return INSTANCE.trialPlayerLockByPlayer.containsKey(player.m_20148_());
    }

    /** 被审判锁定、暂停或位于活动领域内的实体受审判保护 */
    public static boolean isEntityUnderTrialViolenceProtection(LivingEntity entity) {
        return INSTANCE.isEntityUnderTrialViolenceProtectionInternal(entity);
    }

    /**
     * The map lookups run first and the domain scan last; only Mob instances can be in
     * trialMobPauseByEntity, so any other living non-player is protected only through spotlight
     * registration or by standing inside a completed domain sphere.
     */
    private boolean isEntityUnderTrialViolenceProtectionInternal(LivingEntity entity) {
        if (entity instanceof ServerPlayer player && trialPlayerLockByPlayer.containsKey(player.m_20148_())) {
            return true;
        }
        if (entity instanceof Mob mob && trialMobPauseByEntity.containsKey(mob.m_20148_())) {
            return true;
        }
        return findActiveDomainCasterForEntity(entity) != null;
    }

    /**
     * On the normal path the order matters: the caster is teleported to the centre before
     * occupants are counted, so they count themselves, and before beginTrialFreeze records each
     * player's current position as the lock point, so the caster is locked at the centre. An
     * appeal defendant stored by castAppealDomain diverts to the instant appeal setup, and the
     * remove call makes that entry single-use.
     */
    @Override
    protected void applyDomainSpecificEffect(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        UUID appealDefendantUuid = appealDefendantByCaster.remove(player.m_20148_());
        if (appealDefendantUuid != null) {
            applyAppealDomainSetup(player, instance, appealDefendantUuid);
            return;
        }
        ServerLevel level = player.m_284548_();
        JudgmentSoundLogic.playLayingStoneTilesAtDomainCenter(level, instance.getCenter());
        teleportCasterToDomainCenter(player, instance);
        EpicFightCompat.playJudgmentDomainLookdownAnimation(player);
        // Counts every living player inside the sphere, the caster included, plus living
        // non-effect mobs; a count above 7 triggers the perfect-retrial announcement.
        int occupantCount = collectTrialSortTargets(level, player.m_20148_(), instance).size();
        maybeAnnouncePerfectRetrial(player, instance, occupantCount);
        // The camera setup is sent only to the caster, aimed at the domain centre.
        ModNetwork.sendJudgmentDomainCmdCamSetup(player, instance.getCenter());
        beginTrialFreeze(player, instance);
        // These countdowns start now and are decremented on every tickMaintain call; the scaffold,
        // overlay and seat sort are dropped if they fire while the newest domain is still
        // expanding, but the judge spawns regardless.
        scheduleChubukushishiSpawn(player);
        scheduleColorCycleOverlay(player);
        scheduleTrialPositionSort(player);
        scheduleJudgeSpawn(player);
        // Only builds the ring plan; tickFloorStoneSpread places nothing until expansion has
        // finished.
        beginFloorStoneSpread(player, instance);
    }

    @Override
    protected void onInnateDomainArenaBuilt(ServerPlayer player, ServerLevel level,
            AbstractDomainExpansion.InnateArenaHandle handle) {
        // An innate arena without a barrier instance gets neither floor nor scaffold.
        var instance = handle.getBarrierInstance();
        if (instance == null) {
            return;
        }
        placeInnateFloorStone(level, instance);
        spawnInnateChubukushishi(player, level, instance);
    }

    @Override
    protected boolean hasLearnedTechnique(ServerPlayer player) {
        return PlayerTechniqueData.isJudgment(player);
    }

    @Override
    public String getTechniqueType() {
        return "judgment_domain";
    }

    @Override
    protected ResourceLocation getDomainSkyboxTexture() {
        return JUDGMENT_DOMAIN_SKYBOX_TEXTURE;
    }

    @Override
    protected boolean deferDomainSkyboxPlacement() {
        // Placement is deferred by the seat-sort delay except while castAppealDomain is inside its
        // instant cast, the only time instantSkyboxCasterUuid is set.
        return instantSkyboxCasterUuid == null;
    }

    @Override
    protected int getDeferredDomainSkyboxPlacementDelayTicks() {
        // 160 ticks, so a deferred skybox appears on the same schedule as the seat sort.
        return POSITION_SORT_DELAY_TICKS;
    }

    @Override
    protected boolean shouldApplyMeltdownOnBarrierClosed(ServerPlayer player,
            AbstractBarrierTechnique.BarrierInstance instance) {
        // Consumes the flag: a stored true suppresses the meltdown for this one close only, and a
        // missing entry means the meltdown applies.
        return !Boolean.TRUE.equals(skipMeltdownOnAutoCloseByCaster.remove(player.m_20148_()));
    }

    @Override
    protected void onBarrierClosed(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        // Spotlights are removed first, while locked players still stand inside the sphere and can
        // be passed as viewers; entities still under a death sentence then get that effect's own
        // spotlight.
        removeTrialSpotlightForCaster(player, instance);
        // Pending punishments and the executioner's sword are handed out before the freeze is
        // lifted and before the trial logic is told that the domain closed.
        JudgmentDomainTrialLogic.applyPendingPunishmentsOnDomainClose(player);
        JudgmentDomainTrialLogic.grantPendingExecutionersSwordOnDomainClose(player);
        endTrialFreeze(player);
        JudgmentDomainTrialLogic.onDomainClosed(player);
        // Deferred appeals are activated after onDomainClosed and before this domain's scaffold,
        // seats, light blocks and judge are removed.
        JudgmentDomainAppealLogic.activateDeferredAppeals(player);
        removeChubukushishiForCaster(player);
        removeCourtSeatsForCaster(player);
        removeTrialSeatLightBlocksForCaster(player);
        removeJudgeForCaster(player);
        // Clearing the four countdowns keeps a scheduled spawn, overlay or seat sort from firing
        // after the domain is gone.
        chubukushishiSpawnDelayByCaster.remove(player.m_20148_());
        colorCycleOverlayDelayByCaster.remove(player.m_20148_());
        positionSortDelayByCaster.remove(player.m_20148_());
        judgeSpawnDelayByCaster.remove(player.m_20148_());
        // Falling bricks still in the air are discarded; cells that were already paved stay as
        // they are.
        clearFloorSpreadState(player);
        // Appeal bookkeeping is cleared even when unused, so a stale defendant or crime cannot
        // reach the next cast.
        appealDefendantByCaster.remove(player.m_20148_());
        appealCrimeByCaster.remove(player.m_20148_());
        // Appeal domains skip the cooldown; the flag is consumed here, so a later ordinary cast is
        // cooled down normally.
        if (!Boolean.TRUE.equals(appealDomainCloseByCaster.remove(player.m_20148_()))) {
            PlayerJudgmentDomainData.applyCooldownOnDomainClosed(player);
        }
        super.onBarrierClosed(player, instance);
    }

    /**
     * 立即对指定被告展开一次上诉重审领域（跳过读条）。
     */
    public boolean castAppealDomain(ServerPlayer caster, LivingEntity defendant,
            JudgmentCrimeLibrary.CrimeEntry crime) {
        // Refuses a dead or missing participant, a caster who already has a completed domain or is
        // still charging, and a caster standing in any domain, in each case returning false before
        // any state is written.
        if (caster == null || defendant == null || !caster.m_6084_() || !defendant.m_6084_()
                || defendant.m_213877_()) {
            return false;
        }
        if (hasActiveCompletedDomain(caster) || isCasting(caster)) {
            return false;
        }
        if (DomainExpansionRouter.isPositionInAnyDomain(caster.m_284548_(), caster.m_20183_())) {
            return false;
        }
        // The flags are written before the cast so that applyDomainSpecificEffect and the close
        // path can read them; the crime is optional, and without one a crime is picked from the
        // defendant later.
        appealDefendantByCaster.put(caster.m_20148_(), defendant.m_20148_());
        if (crime != null) {
            appealCrimeByCaster.put(caster.m_20148_(), crime);
        }
        appealDomainCloseByCaster.put(caster.m_20148_(), true);
        skipMeltdownOnAutoCloseByCaster.put(caster.m_20148_(), true);
        // Set only for the duration of the instant cast, so deferDomainSkyboxPlacement returns
        // false; the finally block clears it even if the cast throws.
        instantSkyboxCasterUuid = caster.m_20148_();
        boolean opened;
        try {
            opened = castAndCompleteDomainInstantly(caster, false);
        } finally {
            instantSkyboxCasterUuid = null;
        }
        // A failed cast rolls back every flag written above; otherwise the next ordinary cast
        // would take the appeal path or skip its cooldown and meltdown.
        if (!opened) {
            appealDefendantByCaster.remove(caster.m_20148_());
            appealCrimeByCaster.remove(caster.m_20148_());
            appealDomainCloseByCaster.remove(caster.m_20148_());
            skipMeltdownOnAutoCloseByCaster.remove(caster.m_20148_());
            return false;
        }
        caster.m_5661_(Component.m_237113_("「诛伏赐死」上诉重审领域已展开")
                .m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    /** 重审领域成型：直接铺好场地，让双方面对面就位并开始单人审判；被告已失效时关闭领域 */
    private void applyAppealDomainSetup(ServerPlayer caster, AbstractBarrierTechnique.BarrierInstance instance,
            UUID defendantUuid) {
        // This replaces the normal effect path: floor, scaffold and judge appear at once in static
        // form, no countdowns or floor spread are started, and face-to-face placement takes the
        // place of the seat sort.
        ServerLevel level = caster.m_284548_();
        Entity entity = level.m_8791_(defendantUuid);
        // A defendant who is gone, dead or otherwise invalid by the time the domain forms closes
        // it through the verdict path, which also suppresses the meltdown.
        if (!(entity instanceof LivingEntity defendant) || !defendant.m_6084_() || defendant.m_213877_()) {
            closeActiveDomainAfterVerdict(caster);
            return;
        }
        placeInnateFloorStone(level, instance);
        spawnInnateChubukushishi(caster, level, instance);
        // The teleport runs before beginTrialFreeze so the caster is first locked at the centre;
        // the face-to-face placement then moves them to their seat and marks their lock as
        // assigned.
        teleportCasterToDomainCenter(caster, instance);
        beginTrialFreeze(caster, instance);
        applySingleTrialFaceToFacePlacement(level, caster, defendant, instance.getCenter(),
                instance.getPlayerFootY(), caster.m_20148_());
        placeDomainCenterLightBlocks(caster, instance);
        spawnJudgeAboveCaster(caster, true);
        mountAppealTrialSpotlights(caster, defendant);
        // A crime stored by castAppealDomain takes precedence; otherwise JudgmentCrimeLibrary
        // picks one for this defendant.
        JudgmentCrimeLibrary.CrimeEntry crime = appealCrimeByCaster.remove(caster.m_20148_());
        if (crime == null) {
            crime = JudgmentCrimeLibrary.pickForDefendant(defendant, caster.m_217043_());
        }
        JudgmentDomainTrialLogic.beginAppealSingleTrial(caster, defendant, crime);
    }

    /** 重审时给双方佩戴聚光灯，仅施法者与被告玩家可见 */
    private void mountAppealTrialSpotlights(ServerPlayer caster, LivingEntity defendant) {
        // Viewers are the caster and, when the defendant is a different player, the defendant; a
        // mob defendant adds no viewer.
        java.util.List<ServerPlayer> viewers = new java.util.ArrayList<>(2);
        viewers.add(caster);
        if (defendant instanceof ServerPlayer defendantPlayer
                && !defendantPlayer.m_20148_().equals(caster.m_20148_())) {
            viewers.add(defendantPlayer);
        }
        OwnerOnlyTrialSpotlightFx.mount(caster, viewers);
        // Both wearers are registered under the caster, so removeTrialSpotlightForCaster takes the
        // effect off at close and findActiveDomainCasterForEntity maps them back to this caster.
        trialSpotlightEntityUuidsByCaster.computeIfAbsent(caster.m_20148_(), ignored -> ConcurrentHashMap.newKeySet())
                .add(caster.m_20148_());
        OwnerOnlyTrialSpotlightFx.mount(defendant, viewers);
        trialSpotlightEntityUuidsByCaster.computeIfAbsent(caster.m_20148_(), ignored -> ConcurrentHashMap.newKeySet())
                .add(defendant.m_20148_());
    }

    @Override
    public void cast(ServerPlayer player) {
        // A cast needs a living caster in battle mode; inside one of their own domains the press
        // goes straight to the parent, with no charge.
        if (!player.m_6084_() || !isInBattleMode(player)) {
            return;
        }
        if (isPlayerInsideOwnDomain(player)) {
            super.cast(player);
            return;
        }
        UUID uuid = player.m_20148_();
        // Meltdown and confiscation each block the cast without a message from this method.
        if (TechniqueMeltdownEffect.blockDomainExpansion(player)) {
            return;
        }
        if (ConfiscationEffect.blockDomainExpansion(player)) {
            return;
        }
        if (castingDelayMap.containsKey(uuid)) {
            // 蓄力中再次施放即取消
            castingDelayMap.remove(uuid);
            // clearPendingCast undoes the prepareCast made when the charge began.
            PlayerJudgmentDomainData.clearPendingCast(player);
            player.m_5661_(Component.m_237113_("「诛伏赐死」已取消").m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        // Standing in any domain, including another caster's, refuses the cast with a message.
        if (DomainExpansionRouter.isPositionInAnyDomain(player.m_284548_(), player.m_20183_())) {
            player.m_5661_(Component.m_237113_("无法展开领域，因为领域对抗还没做").m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!hasLearnedDomainExpansion(player)) {
            player.m_5661_(Component.m_237113_("尚未习得领域展开").m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!hasLearnedTechnique(player)) {
            return;
        }
        // The cooldown is checked here and checked again in tickCastingDelay when the charge
        // completes.
        if (PlayerJudgmentDomainData.isOnCooldown(player)) {
            PlayerJudgmentDomainData.notifyCooldownBlocked(player);
            return;
        }
        PlayerJudgmentDomainData.prepareCast(player);
        // 60 ticks; tickCastingDelay lowers it to 59 on the first maintain tick and casts on the
        // 60th, when it reaches 0.
        castingDelayMap.put(uuid, CAST_DELAY_TICKS);
        player.m_5661_(Component.m_237113_("「诛伏赐死」展开蓄力中...").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    @Override
    public void tickMaintain(ServerPlayer player) {
        // The charge resolves first, then locks and captures, then countdowns, judge following and
        // floor spread, then the trial and appeal logic, and the parent last.
        tickCastingDelay(player);
        tickTrialFreeze(player);
        tickChubukushishiSpawnDelay(player);
        tickColorCycleOverlayDelay(player);
        tickTrialPositionSortDelay(player);
        tickJudgeSpawnDelay(player);
        tickJudgeFollowCaster(player);
        tickFloorStoneSpread(player);
        JudgmentDomainTrialLogic.tickMaintain(player);
        JudgmentDomainAppealLogic.tick(player);
        super.tickMaintain(player);
    }

    public boolean isCasting(ServerPlayer player) {
        return castingDelayMap.containsKey(player.m_20148_());
    }

    /** 强制清除读条状态 */
    public void clearCastingState(UUID uuid) {
        // Removes only the countdown; unlike cancelling in cast, it leaves the pending cast in
        // PlayerJudgmentDomainData in place.
        castingDelayMap.remove(uuid);
    }

    /** 读取领域队列长度，用于判断施放是否真正生效 */
    private static int domainQueueSize(UUID casterUuid) {
        // Static, so it reads the shared ACTIVE_DOMAINS through INSTANCE; a caster without a deque
        // counts as zero.
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = INSTANCE.ACTIVE_DOMAINS.get(casterUuid);
        return queue == null ? 0 : queue.size();
    }

    /**
     * 推进施展读条：读条结束后施放诛伏赐死领域；
     * 蓄力中死亡或退出战斗模式则中断。
     */
    private void tickCastingDelay(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        Integer remaining = castingDelayMap.get(uuid);
        if (remaining == null) {
            return;
        }
        // Death or leaving battle mode during the charge aborts it and clears the pending cast.
        if (!player.m_6084_() || !isInBattleMode(player)) {
            castingDelayMap.remove(uuid);
            PlayerJudgmentDomainData.clearPendingCast(player);
            player.m_5661_(Component.m_237113_("「诛伏赐死」展开蓄力中断").m_130940_(ChatFormatting.RED), true);
            return;
        }
        int newRemaining = remaining - 1;
        if (newRemaining <= 0) {
            castingDelayMap.remove(uuid);
            if (PlayerJudgmentDomainData.isOnCooldown(player)) {
                PlayerJudgmentDomainData.clearPendingCast(player);
                PlayerJudgmentDomainData.notifyCooldownBlocked(player);
                return;
            }
            // super.cast returns no result, so success is detected by the caster's domain deque
            // growing; if it did not grow, the pending cast from prepareCast is cleared.
            int queueSizeBefore = domainQueueSize(uuid);
            super.cast(player);
            if (domainQueueSize(uuid) <= queueSizeBefore) {
                PlayerJudgmentDomainData.clearPendingCast(player);
            }
        } else {
            castingDelayMap.put(uuid, newRemaining);
        }
    }

    /** 施法者是否位于自己的某个领域内；此时再次施放交给父类处理 */
    private boolean isPlayerInsideOwnDomain(ServerPlayer player) {
        // Any instance in the deque counts, not only the newest.
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        for (AbstractBarrierTechnique.BarrierInstance instance : queue) {
            if (isPlayerInsideBarrier(player, instance)) {
                return true;
            }
        }
        return false;
    }

    /** 启动断头台生成倒计时 */
    private void scheduleChubukushishiSpawn(ServerPlayer player) {
        chubukushishiSpawnDelayByCaster.put(player.m_20148_(), CHUBUKUSHI_SPAWN_DELAY_TICKS);
    }

    /** 启动循环光色覆盖倒计时 */
    private void scheduleColorCycleOverlay(ServerPlayer player) {
        colorCycleOverlayDelayByCaster.put(player.m_20148_(), COLOR_CYCLE_OVERLAY_DELAY_TICKS);
    }

    private void tickColorCycleOverlayDelay(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        Integer remaining = colorCycleOverlayDelayByCaster.get(uuid);
        if (remaining == null) {
            return;
        }
        // Fires on the 80th tick; if the newest domain is missing or still expanding, the overlay
        // is dropped, not retried.
        if (remaining <= 1) {
            colorCycleOverlayDelayByCaster.remove(uuid);
            Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(uuid);
            if (queue == null || queue.isEmpty()) {
                return;
            }
            AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
            if (instance == null || instance.isExpanding()) {
                return;
            }
            broadcastColorCycleOverlayToPlayersInDomain(player);
        } else {
            colorCycleOverlayDelayByCaster.put(uuid, remaining - 1);
        }
    }

    private void broadcastColorCycleOverlayToPlayersInDomain(ServerPlayer caster) {
        // Only players inside at this moment receive the overlay; anyone who enters later does
        // not.
        for (ServerPlayer nearby : getPlayersInsideActiveDomain(caster)) {
            ModNetwork.sendJudgmentDomainColorCycleOverlaySync(nearby);
        }
    }

    private void tickChubukushishiSpawnDelay(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        Integer remaining = chubukushishiSpawnDelayByCaster.get(uuid);
        if (remaining == null) {
            return;
        }
        // Fires on the 60th tick; a missing or still-expanding domain drops the spawn without a
        // retry.
        if (remaining <= 1) {
            chubukushishiSpawnDelayByCaster.remove(uuid);
            Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(uuid);
            if (queue == null || queue.isEmpty()) {
                return;
            }
            AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
            if (instance == null || instance.isExpanding()) {
                return;
            }
            spawnChubukushishiAtDomainCenter(player, instance);
        } else {
            chubukushishiSpawnDelayByCaster.put(uuid, remaining - 1);
        }
    }

    /** 把施法者传送到领域中心 */
    private void teleportCasterToDomainCenter(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        BlockPos center = instance.getCenter();
        double x = center.m_123341_() + 0.5;
        // The caster lands at the centre block's middle, one block above the instance's foot Y;
        // velocity and fall distance are zeroed so the teleport carries no momentum and causes no
        // fall damage.
        double y = instance.getPlayerFootY() + 1.0;
        double z = center.m_123343_() + 0.5;
        player.f_8906_.m_9774_(x, y, z, player.m_146908_(), player.m_146909_());
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
    }

    /** 在领域中心地面生成断头台实体并播放入场动画 */
    private void spawnChubukushishiAtDomainCenter(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        // The level comes from the instance's dimension, not the caster's current one.
        ServerLevel level = player.f_8924_.m_129880_(instance.getDimension());
        if (level == null) {
            return;
        }
        // Any earlier scaffold for this caster is discarded first, so each caster tracks only one.
        removeChubukushishiForCaster(player);
        ChubukushishiEntity entity = ModEntities.EXECUTION_SCAFFOLD_CIRCLE.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        BlockPos center = instance.getCenter();
        int footY = instance.getPlayerFootY();
        entity.m_7678_(center.m_123341_() + 0.5, footY, center.m_123343_() + 0.5, 0.0F, 0.0F);
        entity.prepareEntranceAnimation();
        // The UUID is stored only when the level accepted the entity, so removal never targets an
        // entity that was never added.
        if (!level.m_7967_(entity)) {
            return;
        }
        chubukushishiEntityByCaster.put(player.m_20148_(), entity.m_20148_());
    }

    /** 生得领域：直接铺设半径内的地面石砖，不播放铺设动画 */
    private void placeInnateFloorStone(ServerLevel level, AbstractBarrierTechnique.BarrierInstance instance) {
        BlockPos center = instance.getCenter();
        int footY = instance.getPlayerFootY();
        // Only skybox blocks on the foot-Y layer within 18 blocks horizontally are paved: offset
        // (12, 13) gives 144 + 169 = 313 ≤ 324 and is paved, while (13, 13) at 338 is not.
        int radiusSq = FLOOR_STONE_RADIUS * FLOOR_STONE_RADIUS;
        List<BlockPos> floorPositions = new ArrayList<>();
        for (BlockPos pos : instance.getSkyboxBlocks()) {
            if (pos.m_123342_() != footY) {
                continue;
            }
            int dx = pos.m_123341_() - center.m_123341_();
            int dz = pos.m_123343_() - center.m_123343_();
            if (dx * dx + dz * dz <= radiusSq) {
                floorPositions.add(pos);
            }
        }
        // Positions are collected first because placeStoneBrickInstant removes entries from the
        // same skybox set that the loop above scans.
        for (BlockPos pos : floorPositions) {
            placeStoneBrickInstant(level, instance, pos);
        }
    }

    /** 直接生成静态展示的断头台，不播放入场动画 */
    private void spawnInnateChubukushishi(ServerPlayer player, ServerLevel level,
            AbstractBarrierTechnique.BarrierInstance instance) {
        // Same as the timed scaffold spawn, but it uses prepareStaticDisplay and the level that
        // was passed in.
        removeChubukushishiForCaster(player);
        ChubukushishiEntity entity = ModEntities.EXECUTION_SCAFFOLD_CIRCLE.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        BlockPos center = instance.getCenter();
        int footY = instance.getPlayerFootY();
        entity.m_7678_(center.m_123341_() + 0.5, footY, center.m_123343_() + 0.5, 0.0F, 0.0F);
        entity.prepareStaticDisplay();
        if (!level.m_7967_(entity)) {
            return;
        }
        chubukushishiEntityByCaster.put(player.m_20148_(), entity.m_20148_());
    }

    /** 启动审判员生成倒计时 */
    private void scheduleJudgeSpawn(ServerPlayer player) {
        judgeSpawnDelayByCaster.put(player.m_20148_(), JUDGE_SPAWN_DELAY_TICKS);
    }

    private void tickJudgeSpawnDelay(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        Integer remaining = judgeSpawnDelayByCaster.get(uuid);
        if (remaining == null) {
            return;
        }
        // Fires on the 180th tick with no expansion check, unlike the other countdowns.
        if (remaining <= 1) {
            judgeSpawnDelayByCaster.remove(uuid);
            spawnJudgeAboveCaster(player);
        } else {
            judgeSpawnDelayByCaster.put(uuid, remaining - 1);
        }
    }

    private void spawnJudgeAboveCaster(ServerPlayer caster) {
        spawnJudgeAboveCaster(caster, false);
    }

    /** 确保审判员存在，缺失时以静态展示直接生成 */
    public void ensureJudgeForAngryPerformance(ServerPlayer caster) {
        // A live judge is kept, so an entrance animation in progress is not restarted.
        if (findJudgeForCaster(caster) != null) {
            return;
        }
        spawnJudgeAboveCaster(caster, true);
    }

    private void spawnJudgeAboveCaster(ServerPlayer caster, boolean staticDisplay) {
        // Removing the old judge first keeps at most one tracked judge per caster.
        removeJudgeForCaster(caster);
        ServerLevel level = caster.m_284548_();
        JudgeEntity judge = ModEntities.JUDGE.get().m_20615_(level);
        if (judge == null) {
            return;
        }
        // Spawns one block above the caster's eye height, turned to the caster's yaw with zero
        // pitch.
        Vec3 spawnPos = judgePositionAboveCaster(caster);
        float yaw = caster.m_146908_();
        judge.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, yaw, 0.0F);
        if (staticDisplay) {
            judge.prepareStaticDisplay();
        } else {
            judge.prepareEntranceAnimation();
        }
        if (!level.m_7967_(judge)) {
            return;
        }
        judgeEntityByCaster.put(caster.m_20148_(), judge.m_20148_());
    }

    /** 审判员悬浮在施法者头顶上方并与其朝向一致；入场动画期间只同步朝向 */
    private void tickJudgeFollowCaster(ServerPlayer caster) {
        // 愤怒演出进行中或等待其后关闭领域时，审判员不跟随
        if (JudgmentJudgeEntityLogic.hasPendingAngryPerformance(caster.m_20148_())
                || JudgmentDomainTrialLogic.isPendingDomainCloseAfterAngryPerformance(caster.m_20148_())) {
            return;
        }
        // A missing or dead judge is forgotten, so later ticks stop looking it up.
        UUID judgeUuid = judgeEntityByCaster.get(caster.m_20148_());
        if (judgeUuid == null) {
            return;
        }
        ServerLevel level = caster.m_284548_();
        Entity entity = level.m_8791_(judgeUuid);
        if (!(entity instanceof JudgeEntity judge) || !judge.m_6084_()) {
            judgeEntityByCaster.remove(caster.m_20148_());
            return;
        }
        Vec3 targetPos = judgePositionAboveCaster(caster);
        float yaw = caster.m_146908_();
        // For its first entranceAnimationDurationTicks the judge stays where it spawned and only
        // turns; after that it is snapped to the caster on every tick.
        if (judge.f_19797_ <= JudgeEntity.entranceAnimationDurationTicks()) {
            judge.m_7678_(judge.m_20185_(), judge.m_20186_(), judge.m_20189_(), yaw, 0.0F);
            return;
        }
        judge.m_7678_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, yaw, 0.0F);
    }

    private static Vec3 judgePositionAboveCaster(ServerPlayer caster) {
        return new Vec3(
                caster.m_20185_(),
                caster.m_20188_() + JUDGE_ABOVE_HEAD_OFFSET,
                caster.m_20189_()
        );
    }

    private void removeJudgeForCaster(ServerPlayer player) {
        // The map entry goes even when the entity is not found in the caster's current level.
        UUID entityUuid = judgeEntityByCaster.remove(player.m_20148_());
        if (entityUuid == null) {
            return;
        }
        Entity entity = player.m_284548_().m_8791_(entityUuid);
        if (entity != null) {
            entity.m_146870_();
        }
    }

    /** 取施法者的审判员实体（不存在或已死亡时为 null） */
    public JudgeEntity findJudgeForCaster(ServerPlayer caster) {
        // A stale entry is pruned as a side effect, so a later call can return null after an
        // earlier non-null result.
        UUID judgeUuid = judgeEntityByCaster.get(caster.m_20148_());
        if (judgeUuid == null) {
            return null;
        }
        Entity entity = caster.m_284548_().m_8791_(judgeUuid);
        if (entity instanceof JudgeEntity judge && judge.m_6084_()) {
            return judge;
        }
        judgeEntityByCaster.remove(caster.m_20148_());
        return null;
    }

    /** 启动座位重排倒计时 */
    private void scheduleTrialPositionSort(ServerPlayer player) {
        positionSortDelayByCaster.put(player.m_20148_(), POSITION_SORT_DELAY_TICKS);
    }

    private void tickTrialPositionSortDelay(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        Integer remaining = positionSortDelayByCaster.get(uuid);
        if (remaining == null) {
            return;
        }
        // Fires on the 160th tick, the same delay as the deferred skybox, and is dropped if the
        // domain is still expanding.
        if (remaining <= 1) {
            positionSortDelayByCaster.remove(uuid);
            Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(uuid);
            if (queue == null || queue.isEmpty()) {
                return;
            }
            AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
            if (instance == null || instance.isExpanding()) {
                return;
            }
            applyTrialPositionSort(player, instance);
        } else {
            positionSortDelayByCaster.put(uuid, remaining - 1);
        }
    }

    /**
     * 把领域内的玩家与生物按先距中心、再按角度排进座位；只有一名被告时与施法者面对面就位；
     * 座位不足时多余目标随机落到外圈观众环。
     */
    private void applyTrialPositionSort(ServerPlayer caster, AbstractBarrierTechnique.BarrierInstance instance) {
        // Gathers occupants, then either seats a lone defendant face to face or fills the
        // outer-first grid; centre lights are placed afterwards, and onSortComplete receives only
        // seated defendants, never overflow targets.
        ServerLevel level = caster.f_8924_.m_129880_(instance.getDimension());
        if (level == null) {
            return;
        }
        BlockPos center = instance.getCenter();
        int footY = instance.getPlayerFootY();
        UUID casterUuid = caster.m_20148_();
        List<LivingEntity> targets = collectTrialSortTargets(level, casterUuid, instance);
        List<LivingEntity> seatedDefendants = new ArrayList<>();
        if (!targets.isEmpty()) {
            List<LivingEntity> seatCandidates = new ArrayList<>();
            for (LivingEntity target : targets) {
                if (!target.m_20148_().equals(casterUuid)) {
                    seatCandidates.add(target);
                }
            }
            // Exactly one non-caster occupant triggers face-to-face placement; with none, the
            // caster alone is seated on the grid, and two or more share the grid.
            if (seatCandidates.size() == 1) {
                LivingEntity defendant = seatCandidates.get(0);
                applySingleTrialFaceToFacePlacement(level, caster, defendant, center, footY, casterUuid);
                seatedDefendants.add(defendant);
            } else {
                // The sort puts the caster first, then the nearest targets to the centre, then
                // orders by angle, so the closest defendants get the earliest seats, which lie on
                // the outermost ring.
                sortTrialTargetsForSeats(targets, center, casterUuid);
                List<Vec3> seats = generateTrialSeatPositionsOuterFirst(center, footY);
                if (!seats.isEmpty()) {
                    LivingEntity casterTarget = null;
                    List<LivingEntity> multiSeatCandidates = new ArrayList<>();
                    for (LivingEntity target : targets) {
                        if (target.m_20148_().equals(casterUuid)) {
                            casterTarget = target;
                        } else {
                            multiSeatCandidates.add(target);
                        }
                    }

                    List<Vec3> assignSeats = seats;
                    if (casterTarget != null) {
                        // The caster takes the first seat, offset (-6, -4) from the centre block,
                        // the lowest angle on ring 8; seats within 4 blocks of it are removed,
                        // e.g. (-6, -2) at distance 2 goes while (-8, 0) at squared distance 20
                        // stays.
                        Vec3 casterSeat = seats.get(0);
                        placeTrialSortTarget(level, casterTarget, casterSeat, center, casterUuid);
                        assignSeats = filterTrialSeatsOutsideCasterExclusion(seats, casterSeat);
                    }

                    // The 49-seat grid loses 7 seats to the caster's exclusion, leaving 42;
                    // defendants beyond that go to the audience ring and get no court seat, light
                    // or spotlight.
                    int assignCount = Math.min(multiSeatCandidates.size(), assignSeats.size());
                    for (int i = 0; i < assignCount; i++) {
                        LivingEntity defendant = multiSeatCandidates.get(i);
                        placeTrialSortTarget(level, defendant, assignSeats.get(i), center, casterUuid);
                        seatedDefendants.add(defendant);
                    }

                    for (int i = assignCount; i < multiSeatCandidates.size(); i++) {
                        placeTrialOverflowTarget(level, multiSeatCandidates.get(i), center, footY, casterUuid);
                    }
                }
            }
        }
        // Centre lights are placed even when nobody was seated.
        placeDomainCenterLightBlocks(caster, instance);
        JudgmentDomainTrialLogic.onSortComplete(caster, seatedDefendants);
    }

    /** 8 人及以上：播放「完美」广播音效，并在施法者处播放金属撞击提示音 */
    private static void maybeAnnouncePerfectRetrial(ServerPlayer caster,
            AbstractBarrierTechnique.BarrierInstance instance, int occupantCount) {
        // Strictly greater than 7, so at least 8 counted occupants are needed.
        if (occupantCount <= PERFECT_RETRIAL_OCCUPANT_THRESHOLD) {
            return;
        }
        ServerLevel level = caster.m_284548_();
        BlockPos center = instance.getCenter();
        double cx = center.m_123341_() + 0.5;
        double cy = center.m_123342_() + 0.5;
        double cz = center.m_123343_() + 0.5;
        // The announcement sound plays at the middle of the centre block; the clang plays at the
        // caster's position.
        level.m_6263_(null, cx, cy, cz, ModSounds.JUDGMENT_DOMAIN_PERFECT.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                ModSounds.SOUND_EFFECTS_IRON_SOUND.get(), SoundSource.PLAYERS, PERFECT_RETRIAL_IRON_SOUND_VOLUME, 1.0F);
        caster.m_5661_(Component.m_237113_("全员回来重审").m_130940_(ChatFormatting.GOLD), false);
        grantAdvancement(caster, "perfect_retrial");
    }

    private static void grantAdvancement(ServerPlayer player, String name) {
        // The advancement is looked up in the mod's namespace, and the method returns quietly if
        // the server has none by that name; each criterion is then awarded in turn until the
        // progress reports done.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", name);
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(id);
        if (advancement == null) {
            return;
        }
        PlayerAdvancements progress = player.m_8960_();
        for (String criterion : advancement.m_138325_().keySet()) {
            if (!progress.m_135996_(advancement).m_8193_()) {
                progress.m_135988_(advancement, criterion);
            }
        }
    }

    /** 收集领域内存活的玩家与生物作为重排目标。 */
    private List<LivingEntity> collectTrialSortTargets(ServerLevel level, UUID casterUuid,
            AbstractBarrierTechnique.BarrierInstance instance) {
        // The caster is not excluded here; applyTrialPositionSort separates them by UUID
        // afterwards.
        BlockPos center = instance.getCenter();
        int domainRadius = instance.getRadius();
        double domainRadiusSq = (double) domainRadius * domainRadius;
        List<LivingEntity> targets = new ArrayList<>();

        for (ServerPlayer player : findPlayersInsideDomain(level, center, domainRadius, domainRadiusSq)) {
            if (!player.m_6084_()) {
                continue;
            }
            targets.add(player);
        }

        for (Mob mob : findTrialSortMobTargets(level, casterUuid, center, domainRadius, domainRadiusSq)) {
            targets.add(mob);
        }
        return targets;
    }

    /** 按水平距离（x/z）计算目标到领域中心的平方距离。 */
    private static double horizontalDistSqFromCenter(Vec3 position, BlockPos center) {
        // Distances are measured from the centre block's middle, which matches seat coordinates
        // that carry the same +0.5 offset.
        double dx = position.f_82479_ - (center.m_123341_() + 0.5);
        double dz = position.f_82481_ - (center.m_123343_() + 0.5);
        return dx * dx + dz * dz;
    }

    /** 计算两个位置的水平平方距离。 */
    private static double horizontalDistSqBetween(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return dx * dx + dz * dz;
    }

    /** 排除施法者座位水平 4 格内的座位，其他目标不能被分配到该区域。 */
    private static List<Vec3> filterTrialSeatsOutsideCasterExclusion(List<Vec3> seats, Vec3 casterSeat) {
        // 16 is CASTER_SEAT_EXCLUSION_RADIUS squared; the test is inclusive, so a seat exactly 4
        // blocks away is excluded.
        double exclusionRadiusSq = 16.0;
        List<Vec3> filtered = new ArrayList<>();
        for (Vec3 seat : seats) {
            if (horizontalDistSqBetween(seat, casterSeat) <= exclusionRadiusSq) {
                continue;
            }
            filtered.add(seat);
        }
        return filtered;
    }

    /** 收集领域内存活的 Mob，排除施法者与特效实体。 */
    private static List<Mob> findTrialSortMobTargets(ServerLevel level, UUID casterUuid, BlockPos center,
            int domainRadius, double domainRadiusSq) {
        // The box is only a coarse query and the sphere test below decides membership; the extra
        // block on the positive side covers the sphere centred at the block's middle.
        AABB queryBox = new AABB(
                center.m_123341_() - domainRadius, center.m_123342_() - domainRadius, center.m_123343_() - domainRadius,
                center.m_123341_() + domainRadius + 1, center.m_123342_() + domainRadius + 1, center.m_123343_() + domainRadius + 1
        );
        return level.m_6443_(Mob.class, queryBox, entity -> {
            if (!entity.m_6084_() || entity.m_20148_().equals(casterUuid)) {
                return false;
            }
            // Special-effect entities are never sorted, seated or counted.
            if ((Object) entity instanceof SpecialEffectEntity) {
                return false;
            }
            return isInsideDomainSphere(entity.m_20182_(), center, domainRadiusSq);
        });
    }

    private static void sortTrialTargetsForSeats(List<LivingEntity> targets, BlockPos center, UUID casterUuid) {
        targets.sort(Comparator
                .comparingInt((LivingEntity entity) -> entity.m_20148_().equals(casterUuid) ? 0 : 1)
                .thenComparingDouble(entity -> horizontalDistSqFromCenter(entity.m_20182_(), center))
                .thenComparingDouble(entity -> trialSortAngle(entity, center))
        );
    }

    private static int computeSeatRingFromDistSq(double distSq) {
        // The ring is the distance rounded up and clamped to 1–8, with the exact centre as ring 1:
        // (2, 0) is ring 2, (2, 2) at 2.83 is ring 3 and (6, 4) at 7.21 is ring 8.
        if (distSq <= 1.0E-6) {
            return 1;
        }
        return Mth.m_14045_((int) Math.ceil(Math.sqrt(distSq)), 1, 8);
    }

    private static double trialSortAngle(LivingEntity entity, BlockPos center) {
        double dx = entity.m_20185_() - (center.m_123341_() + 0.5);
        double dz = entity.m_20189_() - (center.m_123343_() + 0.5);
        // atan2(dz, dx) lies in (-π, π], so targets at equal distance are ordered by increasing
        // angle from just above -π.
        return Math.atan2(dz, dx);
    }

    private static int computeHorizontalRing(int dx, int dz, int maxRing) {
        // Same round-up rule as the seat rings, but on integer offsets and clamped to maxRing: (0,
        // 0) is ring 1, (3, 4) ring 5 and (12, 13) ring 18.
        int distSq = dx * dx + dz * dz;
        if (distSq == 0) {
            return 1;
        }
        return Mth.m_14045_((int) Math.ceil(Math.sqrt(distSq)), 1, maxRing);
    }

    /** 在半径 8 内生成间距 2 格的座位网格，按圈从外向内排列，同圈内按角度排序。 */
    private static List<Vec3> generateTrialSeatPositionsOuterFirst(BlockPos center, int footY) {
        List<Vec3> seats = new ArrayList<>();
        double centerX = center.m_123341_() + 0.5;
        double centerZ = center.m_123343_() + 0.5;
        double standY = footY + 1.0;
        double sortRadiusSq = 64.0;

        // Rings are emitted from 8 down to 1 so outer seats come first; the grid has 49 seats,
        // every even offset from -8 to 8 with a squared distance of at most 64, so (6, 6) at 72 is
        // left out.
        for (int ring = 8; ring >= 1; ring--) {
            List<Vec3> ringSeats = new ArrayList<>();
            for (int dx = -8; dx <= 8; dx += 2) {
                for (int dz = -8; dz <= 8; dz += 2) {
                    double offsetDistSq = (double) dx * dx + (double) dz * dz;
                    if (offsetDistSq > sortRadiusSq) {
                        continue;
                    }
                    if (computeSeatRingFromDistSq(offsetDistSq) != ring) {
                        continue;
                    }
                    ringSeats.add(new Vec3(center.m_123341_() + dx + 0.5, standY, center.m_123343_() + dz + 0.5));
                }
            }
            // Within a ring, seats follow increasing angle around the centre.
            ringSeats.sort(Comparator.comparingDouble(pos -> Math.atan2(pos.f_82481_ - centerZ, pos.f_82479_ - centerX)));
            seats.addAll(ringSeats);
        }
        return seats;
    }

    /**
     * 单名被告：被告与施法者在中心连线两侧 8 格处面对面就位。
     */
    private void applySingleTrialFaceToFacePlacement(ServerLevel level, ServerPlayer caster,
            LivingEntity defendant, BlockPos center, int footY, UUID casterUuid) {
        double centerX = center.m_123341_() + 0.5;
        double centerZ = center.m_123343_() + 0.5;
        // The axis points from the centre toward the defendant; a defendant within 0.0001 of the
        // centre gets the +z axis, which avoids dividing by zero.
        Vec3 axis = horizontalUnitFromCenter(defendant.m_20182_(), centerX, centerZ);
        double seatDistance = 8.0;
        // A defendant at offset (3, 4) gives the axis (0.6, 0.8), so the defendant stands at (4.8,
        // 6.4) and the caster at (-4.8, -6.4), 16 blocks apart.
        Vec3 defendantSeat = seatOnCenterLine(center, footY, axis, seatDistance);
        Vec3 casterSeat = seatOnCenterLine(center, footY, axis, -seatDistance);
        // Both go through placeTrialSortTarget, so each gets a court seat, seat lights and a
        // spotlight, and a player's lock becomes an assigned one.
        placeTrialSortTarget(level, defendant, defendantSeat, center, casterUuid);
        placeTrialSortTarget(level, caster, casterSeat, center, casterUuid);
    }

    private static Vec3 horizontalUnitFromCenter(Vec3 from, double centerX, double centerZ) {
        double dx = from.f_82479_ - centerX;
        double dz = from.f_82481_ - centerZ;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-4) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return new Vec3(dx / length, 0.0, dz / length);
    }

    /** 沿指定中心连线在给定距离放置站立坐标（脚底 Y 与座位圈一致）。 */
    private static Vec3 seatOnCenterLine(BlockPos center, int footY, Vec3 axis, double signedDistance) {
        double centerX = center.m_123341_() + 0.5;
        double centerZ = center.m_123343_() + 0.5;
        // Standing Y is one above foot Y, the same height as the grid seats.
        double standY = footY + 1.0;
        return new Vec3(
                centerX + axis.f_82479_ * signedDistance,
                standY,
                centerZ + axis.f_82481_ * signedDistance
        );
    }

    /** 把目标传送到座位并面朝中心，同时生成候审座位、座位光源与聚光演出。 */
    private void placeTrialSortTarget(ServerLevel level, LivingEntity target, Vec3 seat,
            BlockPos center, UUID ownerUuid) {
        // Facing is computed from the seat itself, so the target looks at the centre from where it
        // will stand.
        float yaw = computeLookYawTowardCenter(seat, center);
        float pitch = computeLookPitchTowardCenter(seat, center, target.m_20192_());
        if (target instanceof ServerPlayer player) {
            // 玩家通过网络连接传送，并把座位记为新的锁点
            player.f_8906_.m_9774_(seat.f_82479_, seat.f_82480_, seat.f_82481_, yaw, pitch);
            // The lock becomes an assigned one, which widens the allowed drift from effectively
            // zero to one block.
            updateTrialPlayerAssignedPosition(player, ownerUuid, seat);
        } else {
            target.m_7678_(seat.f_82479_, seat.f_82480_, seat.f_82481_, yaw, pitch);
            target.m_5616_(yaw);
            target.m_20256_(Vec3.f_82478_);
        }
        // Each seated target gets a court seat one block in front, two light blocks in its seat
        // column and a spotlight, all registered under the owner for removal at close.
        spawnCourtSeatInFrontOf(level, seat, center, ownerUuid, yaw);
        placeTrialSeatLightBlocks(level, seat, ownerUuid);
        mountTrialSpotlightFx(level, target, ownerUuid);
    }

    /** 多余目标随机落在 10–23 格的观众环内并面向中心 */
    private void placeTrialOverflowTarget(ServerLevel level, LivingEntity target,
            BlockPos center, int footY, UUID ownerUuid) {
        // Overflow targets get only a position and a facing: no court seat, lights or spotlight.
        Vec3 pos = randomAudienceRingPosition(level, center, footY);
        float yaw = computeLookYawTowardCenter(pos, center);
        float pitch = computeLookPitchTowardCenter(pos, center, target.m_20192_());
        if (target instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
            updateTrialPlayerAssignedPosition(player, ownerUuid, pos);
        } else {
            target.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
            target.m_5616_(yaw);
            target.m_20256_(Vec3.f_82478_);
        }
    }

    private static Vec3 randomAudienceRingPosition(ServerLevel level, BlockPos center, int footY) {
        double centerX = center.m_123341_() + 0.5;
        double centerZ = center.m_123343_() + 0.5;
        double standY = footY + 1.0;
        double span = AUDIENCE_RING_OUTER - AUDIENCE_RING_INNER;
        // The radius is uniform over 10.001–22.999, e.g. a draw of 0.5 gives 10.001 + 6.499 =
        // 16.5, and the angle is uniform over a full turn.
        double radius = AUDIENCE_RING_INNER + (0.001 + level.f_46441_.m_188500_() * (span - 0.002));
        double angle = level.f_46441_.m_188500_() * (Math.PI * 2.0);
        return new Vec3(
                centerX + radius * Math.cos(angle),
                standY,
                centerZ + radius * Math.sin(angle)
        );
    }

    /**
     * 在占座目标正前方一格生成候审座位，座位朝向背对领域中心。
     */
    private void spawnCourtSeatInFrontOf(ServerLevel level, Vec3 occupantSeat, BlockPos center,
            UUID casterUuid, float occupantYaw) {
        double yawRad = Math.toRadians(occupantYaw);
        // Forward from yaw is (-sin, cos), so yaw 0 points toward +z; a seat at offset (0, -8)
        // facing the centre therefore puts its court seat at (0, -7).
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        Vec3 courtSeatPos = new Vec3(
                occupantSeat.f_82479_ + forwardX,
                occupantSeat.f_82480_,
                occupantSeat.f_82481_ + forwardZ
        );
        // Adding 180 degrees to the yaw toward the centre turns the court seat to face away from
        // it.
        float courtYaw = Mth.m_14177_(computeLookYawTowardCenter(courtSeatPos, center) + 180.0F);
        CourtSeatEntity courtSeat = ModEntities.COURT_SEAT.get().m_20615_(level);
        if (courtSeat == null) {
            return;
        }
        courtSeat.m_7678_(courtSeatPos.f_82479_, courtSeatPos.f_82480_, courtSeatPos.f_82481_,
                courtYaw, 0.0F);
        if (!level.m_7967_(courtSeat)) {
            return;
        }
        // The seat is tracked only after the level accepts the entity.
        courtSeatEntityUuidsByCaster.computeIfAbsent(casterUuid, ignored -> ConcurrentHashMap.newKeySet())
                .add(courtSeat.m_20148_());
    }

    private void removeCourtSeatsForCaster(ServerPlayer player) {
        // Seats are looked up in the caster's current level; those not found there are only
        // dropped from tracking.
        Set<UUID> seatUuids = courtSeatEntityUuidsByCaster.remove(player.m_20148_());
        if (seatUuids == null || seatUuids.isEmpty()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        for (UUID seatUuid : seatUuids) {
            Entity entity = level.m_8791_(seatUuid);
            if (entity != null) {
                entity.m_146870_();
            }
        }
    }

    /**
     * 给被安置目标挂上聚光演出，仅领域内玩家可见，并登记以便领域关闭时移除。
     */
    private void mountTrialSpotlightFx(ServerLevel level, LivingEntity target, UUID casterUuid) {
        // The caster must be online to find the domain's viewers; otherwise there is no spotlight
        // and no registration.
        ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(casterUuid);
        if (caster == null) {
            return;
        }
        // Viewers are the players inside the domain at the moment of placement.
        OwnerOnlyTrialSpotlightFx.mount(target, getPlayersInsideActiveDomain(caster));
        trialSpotlightEntityUuidsByCaster
                .computeIfAbsent(casterUuid, ignored -> ConcurrentHashMap.newKeySet())
                .add(target.m_20148_());
    }

    /** 移除所有登记的聚光演出；仍处于死刑宣告中的实体改挂死刑聚光 */
    private void removeTrialSpotlightForCaster(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        Set<UUID> entityUuids = trialSpotlightEntityUuidsByCaster.remove(player.m_20148_());
        if (entityUuids == null || entityUuids.isEmpty()) {
            return;
        }
        // Viewers are recomputed at close time from the instance's own dimension and sphere.
        ServerLevel level = player.f_8924_.m_129880_(instance.getDimension());
        if (level == null) {
            return;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = (double) radius * radius;
        List<ServerPlayer> viewers = findPlayersInsideDomain(level, center, radius, radiusSqr);
        for (UUID entityUuid : entityUuids) {
            Entity entity = level.m_8791_(entityUuid);
            if (entity == null) {
                continue;
            }
            OwnerOnlyTrialSpotlightFx.remove(entity, viewers);
            // The trial spotlight comes off first, then a death-sentenced living entity gets the
            // death-sentence spotlight, so it keeps a marker after the trial one is gone.
            if (entity instanceof LivingEntity living && DeathSentenceEffect.isActive(living)) {
                DeathSentenceEffect.mountSpotlight(living);
            }
        }
    }

    /**
     * 在领域中心上方 7 与 13 格处的空气中放置最大亮度光源，
     * 记录原方块状态供领域关闭时还原。
     */
    private void placeDomainCenterLightBlocks(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        ServerLevel level = player.f_8924_.m_129880_(instance.getDimension());
        if (level == null) {
            return;
        }
        BlockPos center = instance.getCenter();
        // Shares its map with the seat lights, so removeTrialSeatLightBlocksForCaster restores
        // both kinds together.
        Map<BlockPos, BlockState> placed = trialSeatLightBlocksByCaster.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>());

        for (int offsetY : DOMAIN_CENTER_LIGHT_OFFSETS) {
            BlockPos pos = center.m_7918_(0, offsetY, 0);
            // Recorded positions are skipped so the stored original is never replaced by a light
            // block, and occupied cells are left alone.
            if (placed.containsKey(pos)) {
                continue;
            }
            BlockState existing = level.m_8055_(pos);
            if (!existing.m_60795_()) {
                continue;
            }
            placed.put(pos.m_7949_(), existing);
            level.m_7731_(pos, DOMAIN_CENTER_LIGHT_BLOCK_STATE, LIGHT_BLOCK_UPDATE_FLAGS);
        }
    }

    /** 在座位处向上两格的空气中放置光源，记录原方块状态供关闭时恢复 */
    private void placeTrialSeatLightBlocks(ServerLevel level, Vec3 seat, UUID casterUuid) {
        // Seat Y is foot Y + 1, so the two lights take the seat column at foot Y + 1 and foot Y +
        // 2.
        int x = Mth.m_14107_(seat.f_82479_);
        int z = Mth.m_14107_(seat.f_82481_);
        int baseY = Mth.m_14107_(seat.f_82480_);
        Map<BlockPos, BlockState> placed = trialSeatLightBlocksByCaster.computeIfAbsent(casterUuid, ignored -> new HashMap<>());
        for (int i = 0; i < TRIAL_SEAT_LIGHT_BLOCK_COUNT; i++) {
            BlockPos pos = new BlockPos(x, baseY + i, z);
            if (placed.containsKey(pos)) {
                continue;
            }
            BlockState existing = level.m_8055_(pos);
            if (!existing.m_60795_()) {
                continue;
            }
            placed.put(pos.m_7949_(), existing);
            level.m_7731_(pos, TRIAL_SEAT_LIGHT_BLOCK_STATE, LIGHT_BLOCK_UPDATE_FLAGS);
        }
    }

    /** 关闭领域时还原放置的光源，仅当该位置仍是光源方块时才恢复原方块 */
    private void removeTrialSeatLightBlocksForCaster(ServerPlayer player) {
        Map<BlockPos, BlockState> placed = trialSeatLightBlocksByCaster.remove(player.m_20148_());
        if (placed == null || placed.isEmpty()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        for (Map.Entry<BlockPos, BlockState> entry : placed.entrySet()) {
            BlockPos pos = entry.getKey();
            // A cell is restored only if it still holds a light block, so a block placed there
            // since is kept.
            if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
                level.m_7731_(pos, entry.getValue(), LIGHT_BLOCK_UPDATE_FLAGS);
            }
        }
    }

    private static float computeLookYawTowardCenter(Vec3 seat, BlockPos center) {
        double targetX = center.m_123341_() + 0.5;
        double targetZ = center.m_123343_() + 0.5;
        double dx = targetX - seat.f_82479_;
        double dz = targetZ - seat.f_82481_;
        // atan2(dz, dx) in degrees minus 90 gives the yaw toward the centre: a seat at offset (0,
        // -8) gives 90 - 90 = 0, and one at (8, 0) gives 180 - 90 = 90.
        return Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F);
    }

    private static float computeLookPitchTowardCenter(Vec3 seat, BlockPos center, float eyeHeight) {
        double targetX = center.m_123341_() + 0.5;
        double targetY = center.m_123342_() + 0.5;
        double targetZ = center.m_123343_() + 0.5;
        double dx = targetX - seat.f_82479_;
        // dy runs from the eyes, seat Y plus eye height, to the middle of the centre block.
        double dy = targetY - (seat.f_82480_ + eyeHeight);
        double dz = targetZ - seat.f_82481_;
        double horizDist = Math.sqrt(dx * dx + dz * dz);
        // Negated so the result is positive when the centre is below eye level: 2 blocks down at 8
        // blocks away gives about 14 degrees.
        return (float) -(Mth.m_14136_(dy, horizDist) * (180.0 / Math.PI));
    }

    private void removeChubukushishiForCaster(ServerPlayer player) {
        UUID entityUuid = chubukushishiEntityByCaster.remove(player.m_20148_());
        if (entityUuid == null) {
            return;
        }
        Entity entity = player.m_284548_().m_8791_(entityUuid);
        if (entity != null) {
            entity.m_146870_();
        }
    }

    private void beginFloorStoneSpread(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        BlockPos center = instance.getCenter();
        int footY = instance.getPlayerFootY();
        // Every horizontal offset within radius 18 is placed into one of 18 rings by its
        // rounded-up distance; ring 1 holds the centre and its four edge neighbours.
        List<List<BlockPos>> rings = new ArrayList<>(FLOOR_STONE_RADIUS);
        for (int i = 0; i < FLOOR_STONE_RADIUS; i++) {
            rings.add(new ArrayList<>());
        }
        int radiusSq = FLOOR_STONE_RADIUS * FLOOR_STONE_RADIUS;
        for (int dx = -FLOOR_STONE_RADIUS; dx <= FLOOR_STONE_RADIUS; dx++) {
            for (int dz = -FLOOR_STONE_RADIUS; dz <= FLOOR_STONE_RADIUS; dz++) {
                if (dx * dx + dz * dz > radiusSq) {
                    continue;
                }
                int ring = computeHorizontalRing(dx, dz, FLOOR_STONE_RADIUS);
                rings.get(ring - 1).add(new BlockPos(center.m_123341_() + dx, footY, center.m_123343_() + dz));
            }
        }
        // The spread starts at the first ring that holds any position; if none does, no state is
        // stored.
        int firstRing = findNextNonEmptyRing(rings, 0);
        if (firstRing < 0) {
            return;
        }
        floorSpreadByCaster.put(player.m_20148_(), new FloorSpreadState(
                instance.getDimension(), rings, firstRing, 0, 0, new ArrayList<>()
        ));
    }

    private static int findNextNonEmptyRing(List<List<BlockPos>> rings, int startIndex) {
        for (int i = startIndex; i < rings.size(); i++) {
            if (!rings.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** 清除铺设进度并移除尚未收束的下落实体 */
    private void clearFloorSpreadState(ServerPlayer player) {
        // The state is removed before the level lookup, so it is dropped even when its dimension
        // cannot be found.
        FloorSpreadState state = floorSpreadByCaster.remove(player.m_20148_());
        if (state == null) {
            return;
        }
        ServerLevel level = player.f_8924_.m_129880_(state.dimension());
        if (level == null) {
            return;
        }
        for (PendingFall pending : state.pendingFalls()) {
            Entity entity = level.m_8791_(pending.entityUuid());
            if (entity != null) {
                entity.m_146870_();
            }
        }
    }

    private void tickFloorStoneSpread(ServerPlayer player) {
        FloorSpreadState state = floorSpreadByCaster.get(player.m_20148_());
        if (state == null) {
            return;
        }
        // A vanished domain cancels the spread and its falling bricks.
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            clearFloorSpreadState(player);
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        // Nothing advances while the barrier is expanding, not even pending falls.
        if (instance == null || instance.isExpanding()) {
            return;
        }
        ServerLevel level = player.f_8924_.m_129880_(state.dimension());
        if (level == null) {
            clearFloorSpreadState(player);
            return;
        }

        // Pending falls age on every tick that gets this far, including ticks that only wait
        // between batches.
        List<PendingFall> pendingFalls = tickPendingFalls(level, state.pendingFalls());
        int currentRingIndex = state.currentRingIndex();
        // An out-of-range ring index waits for the remaining falls to finish and then drops the
        // state.
        if (currentRingIndex < 0 || currentRingIndex >= state.rings().size()) {
            if (pendingFalls.isEmpty()) {
                floorSpreadByCaster.remove(player.m_20148_());
            } else {
                floorSpreadByCaster.put(player.m_20148_(), copyState(state, currentRingIndex, state.nextIndexInRing(), 0, pendingFalls));
            }
            return;
        }

        List<BlockPos> currentRing = state.rings().get(currentRingIndex);
        int nextIndexInRing = state.nextIndexInRing();
        boolean ringSpawnComplete = nextIndexInRing >= currentRing.size();
        // A ring is finished only when every brick it spawned has landed or been forced, so ring N
        // + 1 never starts while ring N is still falling.
        if (ringSpawnComplete) {
            if (pendingFalls.isEmpty()) {
                int nextRing = findNextNonEmptyRing(state.rings(), currentRingIndex + 1);
                if (nextRing < 0) {
                    floorSpreadByCaster.remove(player.m_20148_());
                } else {
                    floorSpreadByCaster.put(player.m_20148_(), copyState(state, nextRing, 0, 0, pendingFalls));
                }
            } else {
                floorSpreadByCaster.put(player.m_20148_(), copyState(state, currentRingIndex, nextIndexInRing, 0, pendingFalls));
            }
            return;
        }

        // With an interval of 1, each batch is followed by one idle tick, so falling rings spawn
        // 20 bricks every second tick.
        if (state.ticksUntilNextBatch() > 0) {
            floorSpreadByCaster.put(player.m_20148_(), copyState(state, currentRingIndex, nextIndexInRing,
                    state.ticksUntilNextBatch() - 1, pendingFalls));
            return;
        }

        int ticksAfterBatch = 0;
        // Rings 1–6 (indices 0–5) are paved in a single tick; from ring 7 on, bricks drop from two
        // blocks up in batches of 20.
        if (usesFallAnimation(currentRingIndex)) {
            int spawned = 0;
            while (nextIndexInRing < currentRing.size() && spawned < FLOOR_STONE_BATCH) {
                spawnFallingStoneBrick(level, instance, currentRing.get(nextIndexInRing), pendingFalls);
                nextIndexInRing++;
                spawned++;
            }
            ticksAfterBatch = FLOOR_STONE_SPREAD_INTERVAL_TICKS;
        } else {
            while (nextIndexInRing < currentRing.size()) {
                placeStoneBrickInstant(level, instance, currentRing.get(nextIndexInRing));
                nextIndexInRing++;
            }
        }

        // A fresh record is stored each tick because FloorSpreadState is immutable, while
        // spawnFallingStoneBrick adds to its pendingFalls list in place.
        floorSpreadByCaster.put(player.m_20148_(), copyState(state, currentRingIndex, nextIndexInRing,
                ticksAfterBatch, pendingFalls));
    }

    private static boolean usesFallAnimation(int ringIndex) {
        // Index 5 gives 6 > 6, false; index 6 gives 7 > 6, true.
        return ringIndex + 1 > FLOOR_STONE_INSTANT_RING_COUNT;
    }

    private void placeStoneBrickInstant(ServerLevel level,
            AbstractBarrierTechnique.BarrierInstance instance, BlockPos targetPos) {
        BlockState stoneBricks = Blocks.f_50222_.m_49966_();
        BlockState current = level.m_8055_(targetPos);
        // Only skybox blocks and the barrier block are replaced; any other block is left standing.
        if (!ShaderedCompat.isSkyboxBlock(current) && !current.m_60713_(getBarrierBlockState().m_60734_())) {
            if (!current.m_60713_(Blocks.f_50222_)) {
                instance.getSkyboxBlocks().remove(targetPos);
            }
            return;
        }
        level.m_7731_(targetPos, stoneBricks, 3);
        // The paved cell leaves the instance's skybox set.
        instance.getSkyboxBlocks().remove(targetPos);
    }

    private static FloorSpreadState copyState(FloorSpreadState state, int currentRingIndex, int nextIndexInRing,
            int ticksUntilNextBatch, List<PendingFall> pendingFalls) {
        return new FloorSpreadState(state.dimension(), state.rings(), currentRingIndex, nextIndexInRing,
                ticksUntilNextBatch, pendingFalls);
    }

    /**
     * 推进所有下落块：目标格已是石砖则完成；超时则移除实体并直接放置石砖；
     * 下落实体已消失时补放石砖。
     */
    private List<PendingFall> tickPendingFalls(ServerLevel level, List<PendingFall> pendingFalls) {
        if (pendingFalls.isEmpty()) {
            return pendingFalls;
        }
        BlockState stoneBricks = Blocks.f_50222_.m_49966_();
        List<PendingFall> next = new ArrayList<>(pendingFalls.size());
        for (PendingFall pending : pendingFalls) {
            PendingFall aged = pending.ageOneTick();
            BlockPos targetPos = aged.targetPos();
            // A target that already holds stone bricks means the brick landed, so the entry is
            // dropped.
            if (level.m_8055_(targetPos).m_60713_(Blocks.f_50222_)) {
                continue;
            }
            // At 80 ticks the fall is forced: the entity is discarded and the brick is placed
            // directly.
            if (aged.ageTicks() >= FLOOR_STONE_FALL_TIMEOUT_TICKS) {
                Entity entity = level.m_8791_(aged.entityUuid());
                if (entity != null) {
                    entity.m_146870_();
                }
                level.m_7731_(targetPos, stoneBricks, 3);
                continue;
            }
            Entity entity = level.m_8791_(aged.entityUuid());
            // An entity that vanished or died without becoming brick gets its brick placed for it.
            if (entity == null || !entity.m_6084_()) {
                level.m_7731_(targetPos, stoneBricks, 3);
                continue;
            }
            next.add(aged);
        }
        return next;
    }

    private void spawnFallingStoneBrick(ServerLevel level, AbstractBarrierTechnique.BarrierInstance instance,
            BlockPos targetPos, List<PendingFall> pendingFalls) {
        BlockState stoneBricks = Blocks.f_50222_.m_49966_();
        BlockState current = level.m_8055_(targetPos);
        if (!ShaderedCompat.isSkyboxBlock(current) && !current.m_60713_(getBarrierBlockState().m_60734_())) {
            // A non-skybox block that is not already brick is overwritten with brick here, unlike
            // placeStoneBrickInstant. Closing still puts back what stood there before the domain:
            // the radius-18 disc lies inside the domain's floor (radius 24, one block below its
            // centre), whose every position was recorded in removedBlocks when it was built.
            if (!current.m_60713_(Blocks.f_50222_)) {
                level.m_7731_(targetPos, stoneBricks, 3);
            }
            instance.getSkyboxBlocks().remove(targetPos);
            return;
        }
        // The target leaves the skybox set and is overwritten before the falling block is spawned
        // two blocks up; each failure below puts stone bricks back at the target directly.
        instance.getSkyboxBlocks().remove(targetPos);
        level.m_7731_(targetPos, Blocks.f_50016_.m_49966_(), 3);
        BlockPos spawnPos = targetPos.m_6630_(FLOOR_STONE_FALL_SPAWN_HEIGHT);
        // Spawning needs air two blocks above; otherwise the brick is placed with no animation.
        if (!level.m_8055_(spawnPos).m_60795_()) {
            level.m_7731_(targetPos, stoneBricks, 3);
            return;
        }
        FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, spawnPos, stoneBricks);
        if (falling == null) {
            level.m_7731_(targetPos, stoneBricks, 3);
            return;
        }
        falling.f_31943_ = false;
        falling.m_149656_(0.0F, 0);
        // The landing target, not the spawn cell, is tracked, so tickPendingFalls can check
        // whether the brick arrived.
        pendingFalls.add(new PendingFall(targetPos.m_7949_(), falling.m_20148_(), 0));
    }

    /** 开场立即捕获领域内玩家与生物，之后由 tick 持续接收新进入者 */
    private void beginTrialFreeze(ServerPlayer caster, AbstractBarrierTechnique.BarrierInstance instance) {
        // Players are captured before mobs; tickTrialFreeze repeats both captures every tick, so
        // anyone entering later is caught too.
        captureTrialPlayersInDomain(caster, instance);
        captureTrialMobsInDomain(caster, instance);
    }

    /** 领域展开完成后每 tick 补捕获新进入者并维持玩家锁定 */
    private void tickTrialFreeze(ServerPlayer owner) {
        // Uses the newest completed instance; nothing is captured or held while it is still
        // expanding.
        AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(owner);
        if (instance == null || instance.isExpanding()) {
            return;
        }
        // Capture runs before the lock tick, so a player who enters on this tick is held from this
        // same tick.
        captureTrialPlayersInDomain(owner, instance);
        tickTrialPlayerLocksForOwner(owner);
        captureTrialMobsInDomain(owner, instance);
    }

    /**
     * 锁定领域内所有玩家（含施法者）：开启无敌并同步输入锁。
     * 已锁定的跳过；新进入的玩家自动补锁。
     */
    private void captureTrialPlayersInDomain(ServerPlayer owner, AbstractBarrierTechnique.BarrierInstance instance) {
        ServerLevel level = owner.m_284548_();
        // A caster in a different dimension from the domain captures nobody.
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = (double) radius * radius;
        UUID ownerUuid = owner.m_20148_();

        for (ServerPlayer player : findPlayersInsideDomain(level, center, radius, radiusSqr)) {
            UUID playerUuid = player.m_20148_();
            // Players already locked by any caster are skipped, so the first domain to reach a
            // player owns that lock.
            if (trialPlayerLockByPlayer.containsKey(playerUuid)) {
                continue;
            }
            // The earlier invulnerability is remembered so that release restores it rather than
            // clearing it.
            boolean wasInvulnerable = player.m_20147_();
            if (!wasInvulnerable) {
                player.m_20331_(true);
            }
            // 以当前位置为锁点，尚未分配座位
            trialPlayerLockByPlayer.put(playerUuid,
                    new TrialPlayerLock(ownerUuid, player.m_20182_(), wasInvulnerable, false));
            ModNetwork.sendPlayerInputLockSync(player, true);
        }
    }

    /** 只推进属于该施法者的玩家锁定 */
    private void tickTrialPlayerLocksForOwner(ServerPlayer owner) {
        UUID ownerUuid = owner.m_20148_();
        // Keys are gathered first because tickTrialPlayerLock may remove entries; locks owned by
        // other casters are ignored.
        List<UUID> lockedPlayerUuids = new ArrayList<>();
        for (Map.Entry<UUID, TrialPlayerLock> entry : trialPlayerLockByPlayer.entrySet()) {
            if (entry.getValue().ownerUuid().equals(ownerUuid)) {
                lockedPlayerUuids.add(entry.getKey());
            }
        }
        MinecraftServer server = owner.m_20194_();
        if (server == null) {
            return;
        }
        for (UUID playerUuid : lockedPlayerUuids) {
            ServerPlayer player = server.m_6846_().m_11259_(playerUuid);
            // Offline locked players are skipped here; releaseTrialPlayerLockOnLogout handles them
            // at logout.
            if (player != null) {
                tickTrialPlayerLock(player);
            }
        }
    }

    /** 每 tick 维持无敌并在玩家偏离锁点时强制拉回 */
    private void tickTrialPlayerLock(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        TrialPlayerLock lockState = trialPlayerLockByPlayer.get(uuid);
        if (lockState == null) {
            return;
        }
        if (!player.m_6084_()) {
            // 死亡时释放锁定并移除记录
            releaseTrialPlayerLock(player, lockState);
            trialPlayerLockByPlayer.remove(uuid);
            return;
        }
        // Invulnerability is reasserted on every tick while the lock lasts.
        if (!player.m_20147_()) {
            player.m_20331_(true);
        }
        // 清除速度与摔落距离
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        Vec3 lockPos = lockState.lockPos();
        // An unassigned lock tolerates a squared distance of 1.0E-6, effectively none; once a seat
        // is assigned, the player may drift up to one block before being pulled back.
        double maxDriftSq = lockState.assignedPosition() ? TRIAL_ASSIGNED_POSITION_MAX_DRIFT_SQ : 1.0E-6;
        if (player.m_20182_().m_82557_(lockPos) > maxDriftSq) {
            // 通过网络连接把玩家传送回锁点
            player.f_8906_.m_9774_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_,
                    player.m_146908_(), player.m_146909_());
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
        }
    }

    /**
     * 把玩家被分配的位置记为新锁点（只允许微漂移），保留最初的无敌状态。
     */
    private void updateTrialPlayerAssignedPosition(ServerPlayer player, UUID ownerUuid, Vec3 position) {
        TrialPlayerLock existing = trialPlayerLockByPlayer.get(player.m_20148_());
        // The invulnerability recorded at first capture is kept, so release restores the state
        // from before the trial, not the forced one.
        boolean wasInvulnerable = existing != null ? existing.wasInvulnerable() : player.m_20147_();
        trialPlayerLockByPlayer.put(player.m_20148_(),
                new TrialPlayerLock(ownerUuid, position, wasInvulnerable, true));
    }

    /** 暂停领域内生物的 AI，并开启无敌防止审判期间误杀 */
    private void captureTrialMobsInDomain(ServerPlayer owner, AbstractBarrierTechnique.BarrierInstance instance) {
        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = (double) radius * radius;
        UUID ownerUuid = owner.m_20148_();

        for (Mob mob : findTrialPauseTargets(level, ownerUuid, center, radius, radiusSqr)) {
            pauseTrialMob(ownerUuid, mob);
        }
    }

    /** 查询领域内暂停 AI/无敌的对象：仅包含 Mob，排除施法者和特效实体 */
    private static List<Mob> findTrialPauseTargets(ServerLevel level, UUID casterUuid, BlockPos center,
            int radius, double radiusSqr) {
        AABB queryBox = new AABB(
                center.m_123341_() - radius, center.m_123342_() - radius, center.m_123343_() - radius,
                center.m_123341_() + radius + 1, center.m_123342_() + radius + 1, center.m_123343_() + radius + 1
        );
        return level.m_6443_(Mob.class, queryBox, entity -> {
            if (!entity.m_6084_() || entity.m_20148_().equals(casterUuid)) {
                return false;
            }
            if ((Object) entity instanceof SpecialEffectEntity) {
                return false;
            }
            return isInsideDomainSphere(entity.m_20182_(), center, radiusSqr);
        });
    }

    private void pauseTrialMob(UUID ownerUuid, Mob mob) {
        UUID entityUuid = mob.m_20148_();
        // A mob already paused is held again each tick: it is made invulnerable again, set to no
        // AI again only if this lock did so, and its velocity is cleared.
        if (trialMobPauseByEntity.containsKey(entityUuid)) {
            if (!mob.m_20147_()) {
                mob.m_20331_(true);
            }
            if (trialMobPauseByEntity.get(entityUuid).aiPausedByThisLock()) {
                mob.m_21557_(true);
            }
            mob.m_20256_(Vec3.f_82478_);
            return;
        }
        // A mob that already had no AI is left as it was, and aiPausedByThisLock stays false so
        // release does not touch its AI setting.
        boolean originNoAi = mob.m_21525_();
        boolean aiPausedByThisLock = false;
        if (!originNoAi) {
            mob.m_21557_(true);
            aiPausedByThisLock = true;
        }
        boolean wasInvulnerable = mob.m_20147_();
        if (!wasInvulnerable) {
            mob.m_20331_(true);
        }
        mob.m_20256_(Vec3.f_82478_);
        // The first caster to pause a mob owns the entry; later domains find it and only reinforce
        // the pause.
        trialMobPauseByEntity.put(entityUuid, new TrialMobPause(ownerUuid, aiPausedByThisLock, originNoAi, wasInvulnerable));
    }

    /** 解除该施法者的全部审判锁定与暂停（玩家无敌与输入锁、Mob AI 与无敌），并移除记录 */
    private void endTrialFreeze(ServerPlayer caster) {
        // Only entries owned by this caster are released; locks held by other casters are
        // untouched.
        UUID casterUuid = caster.m_20148_();
        MinecraftServer server = caster.m_20194_();

        Iterator<Map.Entry<UUID, TrialPlayerLock>> playerLockIterator = trialPlayerLockByPlayer.entrySet().iterator();
        while (playerLockIterator.hasNext()) {
            Map.Entry<UUID, TrialPlayerLock> entry = playerLockIterator.next();
            if (!entry.getValue().ownerUuid().equals(casterUuid)) {
                continue;
            }
            if (server != null) {
                ServerPlayer lockedPlayer = server.m_6846_().m_11259_(entry.getKey());
                if (lockedPlayer != null) {
                    // A locked player who logs out is released then (releaseTrialPlayerLockOnLogout),
                    // so an entry with no player online is just removed from the map.
                    releaseTrialPlayerLock(lockedPlayer, entry.getValue());
                }
            }
            playerLockIterator.remove();
        }

        ServerLevel level = caster.m_284548_();
        Iterator<Map.Entry<UUID, TrialMobPause>> mobIterator = trialMobPauseByEntity.entrySet().iterator();
        while (mobIterator.hasNext()) {
            Map.Entry<UUID, TrialMobPause> entry = mobIterator.next();
            if (!entry.getValue().ownerUuid().equals(casterUuid)) {
                continue;
            }
            // Mobs are looked up in the caster's current level; an entry whose mob is not found
            // there is still removed.
            Entity entity = level.m_8791_(entry.getKey());
            if (entity instanceof Mob mob) {
                releaseTrialMob(mob, entry.getValue());
            }
            mobIterator.remove();
        }
    }

    /** 玩家下线时趁其仍在线解除其审判锁定（还原无敌与输入锁），并移除记录 */
    public static void releaseTrialPlayerLockOnLogout(ServerPlayer player) {
        // Removing the entry first means endTrialFreeze will not find this player later.
        TrialPlayerLock lockState = INSTANCE.trialPlayerLockByPlayer.remove(player.m_20148_());
        if (lockState != null) {
            releaseTrialPlayerLock(player, lockState);
        }
    }

    private static void releaseTrialPlayerLock(ServerPlayer player, TrialPlayerLock lockState) {
        // Restores the remembered invulnerability and unlocks the player's input on the client.
        player.m_20331_(lockState.wasInvulnerable());
        ModNetwork.sendPlayerInputLockSync(player, false);
    }

    /** 还原生物原有的 AI 与无敌状态 */
    private static void releaseTrialMob(Mob mob, TrialMobPause pauseState) {
        if (pauseState.aiPausedByThisLock()) {
            // aiPausedByThisLock is only true when originNoAi was false, so this branch turns AI
            // back on.
            mob.m_21557_(pauseState.originNoAi());
        }
        mob.m_20331_(pauseState.wasInvulnerable());
    }

    private AbstractBarrierTechnique.BarrierInstance getActiveBarrierInstance(ServerPlayer owner) {
        // Only the newest instance is considered, so an expanding newest instance hides any older
        // completed ones.
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return null;
        }
        return instance;
    }

    public boolean hasActiveCompletedDomain(ServerPlayer owner) {
        return getActiveBarrierInstance(owner) != null;
    }

    public BlockPos getActiveDomainCenter(ServerPlayer owner) {
        AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(owner);
        return instance != null ? instance.getCenter() : null;
    }

    /** 按聚光登记或所在位置查找实体所属的诛伏赐死领域施法者 */
    public ServerPlayer findActiveDomainCasterForEntity(LivingEntity entity) {
        // Entities in a client-side level never map to a caster.
        if (entity.m_9236_().m_5776_() || !(entity.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        UUID entityUuid = entity.m_20148_();
        // Spotlight registration is checked first, so a seated target still counts after leaving
        // the sphere; the caster must be online and still have a completed domain.
        for (Map.Entry<UUID, Set<UUID>> entry : trialSpotlightEntityUuidsByCaster.entrySet()) {
            if (!entry.getValue().contains(entityUuid)) {
                continue;
            }
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(entry.getKey());
            if (caster != null && hasActiveCompletedDomain(caster)) {
                return caster;
            }
        }
        // Otherwise the first online caster whose completed domain sphere contains the entity is
        // returned, and where domains overlap the map's iteration order decides.
        for (UUID casterUuid : ACTIVE_DOMAINS.keySet()) {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(casterUuid);
            if (caster == null || !hasActiveCompletedDomain(caster)) {
                continue;
            }
            AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(caster);
            if (instance == null) {
                continue;
            }
            double radiusSqr = (double) instance.getRadius() * instance.getRadius();
            if (isInsideDomainSphere(entity.m_20182_(), instance.getCenter(), radiusSqr)) {
                return caster;
            }
        }
        return null;
    }

    /**
     * Lets other trial code register extra spotlight wearers; they then count for protection and
     * are cleaned up at close.
     */
    public void trackTrialSpotlightEntity(UUID casterUuid, UUID entityUuid) {
        trialSpotlightEntityUuidsByCaster.computeIfAbsent(casterUuid, ignored -> ConcurrentHashMap.newKeySet())
                .add(entityUuid);
    }

    public List<ServerPlayer> getPlayersInsideActiveDomain(ServerPlayer owner) {
        AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(owner);
        if (instance == null) {
            return List.of();
        }
        ServerLevel level = owner.m_284548_();
        // Empty when the caster is in a different dimension from the domain.
        if (!instance.getDimension().equals(level.m_46472_())) {
            return List.of();
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = (double) radius * radius;
        return findPlayersInsideDomain(level, center, radius, radiusSqr);
    }

    /** 判决后立即关闭当前已展开完成的领域 */
    public void closeActiveDomainAfterVerdict(ServerPlayer caster) {
        // Only a completed newest instance is closed; an expanding one is left alone.
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(caster.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return;
        }

        // The instance leaves the deque, and an emptied deque is dropped before clearing, so
        // hasActiveCompletedDomain no longer reports it once clearing starts.
        queue.removeLast();
        if (queue.isEmpty()) {
            ACTIVE_DOMAINS.remove(caster.m_20148_());
        }
        // 此次关闭不触发术式熔毁
        skipMeltdownOnAutoCloseByCaster.put(caster.m_20148_(), true);
        clearBarrierInstance(caster, instance);
        String domainName = getDomainName();
        // Falls back to the literal domain name when no name is set.
        String nameDisplay = domainName.isEmpty() ? "「诛伏赐死」" : "「" + domainName + "」";
        caster.m_5661_(Component.m_237113_(nameDisplay + "已解除").m_130940_(ChatFormatting.YELLOW), true);
    }

    private static List<ServerPlayer> findPlayersInsideDomain(ServerLevel level, BlockPos center, int radius, double radiusSqr) {
        List<ServerPlayer> result = new ArrayList<>();
        // Every player in the level is scanned with the same sphere test that the mob queries
        // apply.
        for (ServerPlayer player : level.m_6907_()) {
            if (isInsideDomainSphere(player.m_20182_(), center, radiusSqr)) {
                result.add(player);
            }
        }
        return result;
    }

    private static boolean isInsideDomainSphere(Vec3 entityPos, BlockPos center, double radiusSqr) {
        double dx = entityPos.f_82479_ - (center.m_123341_() + 0.5);
        double dy = entityPos.f_82480_ - (center.m_123342_() + 0.5);
        double dz = entityPos.f_82481_ - (center.m_123343_() + 0.5);
        // Strict less-than from the centre block's middle on all three axes: with radius 10, an
        // entity exactly 10 blocks away is outside and one at 9.99 is inside.
        return dx * dx + dy * dy + dz * dz < radiusSqr;
    }
}
