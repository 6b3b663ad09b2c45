/*
 * Implements the Shrine domain expansion as a singleton technique with a two-stage cast: cast
 * registers a 100-tick charge, tickCastingDelay counts it down from tickMaintain, and super.cast
 * then opens the barrier. When the barrier completes, applyDomainSpecificEffect spawns the shrine
 * and its effect entity, schedules a skybox swap at +110 ticks and the start of damage at +140
 * ticks, and freezes players and mobs inside until then. Once damage starts, tickMaintain runs
 * fixed steps each tick: it mounts and clears slash effects, deals area damage every 10 ticks, and
 * drives screen shake, the looped slash sound and the single-target power slash fed by client
 * lock-on reports. Per-caster state lives in concurrent maps keyed by the caster's UUID, except
 * the pre-combat locks, which are keyed by the locked entity and store the owner. onBarrierClosed
 * tears down the domain-side state and the spawned entities.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.blockentity.JJKZSkyblockEntity;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect;
import com.caldanor.jujutsukaisenzone.entity.DemonSubduingShrineEntity;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyShrineSlashFx;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;
import com.caldanor.jujutsukaisenzone.technique.scaling.ShrineDomainSkillGrowth;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 领域技能：伏魔神龛（shrine_domain）。
 * <p>
 * 视觉上的 JJKZ skybox 采用两段式展示：
 * 起手使用黑色立方体（{@code black}），创建约 110 tick 后切换为
 * {@code shrine_cubemap}。
 */
public final class ShrineDomainExpansion extends AbstractTechniqueDomain {
    /** 单例实例 */
    private static final ShrineDomainExpansion INSTANCE = new ShrineDomainExpansion();

    /**
     * Passed to setDomainName once, when the singleton is constructed.
     */
    private static final String DOMAIN_NAME = "伏魔神龛";

    /** 领域起手区初始使用的黑色 skybox 纹理资源路径。 */
    private static final ResourceLocation SHRINE_DOMAIN_INITIAL_SKYBOX_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "textures/environment/black");

    /** 领域稳定期使用的 skybox 纹理资源路径。 */
    private static final ResourceLocation SHRINE_DOMAIN_SKYBOX_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "jujutsukaisenzone", "textures/environment/shrine_cubemap");
    /** skybox 从黑色切换到神龛贴图的延迟 tick 数。 */
    private static final int SHRINE_SKYBOX_SWAP_DELAY_TICKS = 110;
    /** locked 开始后，领域内目标被锁定的 tick 数；到此时开始斩击判定。 */
    private static final int SHRINE_PRE_COMBAT_DURATION_TICKS = 140;

    /** 神龛在创建后需要生成到领域中心以北的水平距离。 */
    private static final double SHRINE_SPAWN_NORTH_DISTANCE = 15.0;
    /** 神龛生成时固定朝向（度）。 */
    private static final float SHRINE_SPAWN_YAW = 0.0F;
    /** 施法者被传送到神龛正前方的水平距离。 */
    private static final double CASTER_SPAWN_IN_FRONT_OF_SHRINE_DISTANCE = 5.0;

    /** 施法蓄力延迟：100 tick = 5 秒。只有延迟结束后才正式创建领域。 */
    private static final int CAST_DELAY_TICKS = 100;

    /** 施法读条进入最后 2 秒后启动屏幕过滤：剩余 40 tick ≈ 2 秒。 */
    private static final int CAST_FILTER_START_REMAINING = 40;

    /**
     * 完美压制：领域初始命中数量超过该阈值时，触发特殊音效 + 完美压制成就。
     * 规则：命中数 > 8 即判定完美压制。
     */
    private static final int PERFECT_SUPPRESSION_TARGET_THRESHOLD = 8;

    /**
     * 完美压制时 {@link ModSounds#SOUND_EFFECTS_IRON_SOUND} 音效的音量。
     */
    private static final float PERFECT_SUPPRESSION_IRON_SOUND_VOLUME = 5.0f;
    /** 领域展开音效的可听半径。 */
    private static final double SHRINE_DOMAIN_EXPANSION_SOUND_RADIUS = 24.0;

    /**
     * 领域特效使用的 Photon FX。命令以 {@code @s} 指向执行实体。
     * 该特效由 {@link com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity}
     * 固定定位到神龛上，不附加到施法者身上。
     */
    private static final String SHRINE_DOMAIN_FX_COMMAND =
            "photon fx photon:shrine_domain_fx1a entity @s 0 0 0 0 0 0 1 1 1 0 true false none";

    /**
     * 蓄力结束后在施法者身上播放的启动特效。
     * 该特效随施法者移动而移动。
     */
    private static final String SHRINE_DOMAIN_START_FX_COMMAND =
            "photon fx photon:shrine_domain_start_fx1a entity @s 0 0 0 0 0 0 1 1 1 0 false false look";
    /**
     * Removal counterpart of the start effect command, run with the caster as source when the
     * ghost face appears or the barrier closes.
     */
    private static final String SHRINE_DOMAIN_START_FX_REMOVE_COMMAND =
            "photon fx remove entity @s false photon:shrine_domain_start_fx1a";
    private static final String SHRINE_GHOST_FACE_FX_COMMAND =
            "photon fx photon:ghost_face1a entity @s";
    /**
     * Issued by removeShrineGhostFaceForCaster on the effect entity just before that entity is
     * discarded.
     */
    private static final String SHRINE_GHOST_FACE_FX_REMOVE_COMMAND =
            "photon fx remove entity @s false photon:ghost_face1a";
    /** 蓄力结束后，鬼面需要在施法者身前延迟出现。 */
    private static final int SHRINE_GHOST_FACE_SPAWN_DELAY_TICKS = 40;
    /** 鬼面停留时长，超时后移除鬼面。 */
    private static final int SHRINE_GHOST_FACE_DURATION_TICKS = 80;
    /** 鬼面播放时需要固定到施法者正前 4 格。 */
    private static final double SHRINE_GHOST_FACE_FORWARD_DISTANCE = 4.0;
    /** 鬼面出现后屏幕晃动的时长。 */
    private static final int GHOST_FACE_WOBBLE_DURATION_TICKS = 40;
    /** 鬼面出现后的屏幕晃动峰值。 */
    private static final float GHOST_FACE_WOBBLE_MAX_AMPLITUDE = 5.0F;
    /**
     * 启动特效及其致盲效果的持续时长。
     */
    private static final int SHRINE_DOMAIN_START_FX_DURATION_TICKS = 100;

    /** 领域内实体斩击伤害间隔（tick）。 */
    private static final int SHRINE_SLASH_DAMAGE_INTERVAL_TICKS = 10;
    /** 神龛领域斩击期间的屏幕晃动强度：较弱持续震屏。 */
    private static final float SHRINE_ATTACK_SCREEN_SHAKE_MAX_DEG = 0.8F;
    /** 茈期间的屏幕晃动强度：比普通斩击稍强。 */
    private static final float POWER_SLASH_SCREEN_SHAKE_MAX_DEG = 2.0F;
    /** 锁定 3 秒后对单体目标发动茈。 */
    private static final int POWER_SLASH_LOCK_CHARGE_TICKS = 60;
    /** 单次茈持续 8 秒。 */
    private static final int POWER_SLASH_DURATION_TICKS = 160;
    /** 茈结束后进入 16 秒冷却；冷却期间不接受新的锁定蓄力。 */
    private static final int POWER_SLASH_COOLDOWN_TICKS = 320;
    /** 茈期间每 0.4 秒对单体造成一次伤害。 */
    private static final int POWER_SLASH_DAMAGE_INTERVAL_TICKS = 8;
    /** 茈每次伤害前消耗 4 CE；CE 不足则立刻结束。 */
    private static final int POWER_SLASH_COST_PER_HIT = 4;

    /** 每个领域主人对应的神龛实体 UUID（按 caster.uuid 索引）。 */
    private final ConcurrentMap<UUID, UUID> shrineEntityByCaster = new ConcurrentHashMap<>();

    /** 每个领域主人对应的领域特效实体 UUID（同样按 caster.uuid 索引）。 */
    private final ConcurrentMap<UUID, UUID> shrineFxEntityByCaster = new ConcurrentHashMap<>();

    /** 施法者 -> 鬼面出现预定 tick。蓄力结束约 40 tick 后才出现。 */
    private final ConcurrentMap<UUID, Integer> shrineGhostFaceSpawnAtServerTick = new ConcurrentHashMap<>();

    /** 施法者 -> 鬼面移除预定 tick。鬼面停留约 80 tick。 */
    private final ConcurrentMap<UUID, Integer> shrineGhostFaceRemoveAtServerTick = new ConcurrentHashMap<>();

    /** 施法者 -> 鬼面实体 UUID。复用 special_effect_entity 播放特效。 */
    private final ConcurrentMap<UUID, UUID> shrineGhostFaceEntityByCaster = new ConcurrentHashMap<>();

    /** 施法者是否已发送“读条过滤开始”给客户端。存在时停止时补发关闭同步。 */
    private final ConcurrentMap<UUID, Boolean> shrineCastFilterActiveByCaster = new ConcurrentHashMap<>();

    /** 每个领域主人已受斩击特效的实体 UUID 集合（用于复用/清理） */
    private final ConcurrentMap<UUID, Set<UUID>> shrineSlashTargetsByCaster = new ConcurrentHashMap<>();

    /** 每个领域主人的领域内实体伤害计数器（按 tick） */
    private final ConcurrentMap<UUID, Integer> shrineSlashDamageTicksByCaster = new ConcurrentHashMap<>();

    /** 每个领域主人当前正在震屏的玩家集合（用于补发震屏停止） */
    private final ConcurrentMap<UUID, Set<UUID>> shrineScreenShakeViewersByCaster = new ConcurrentHashMap<>();

    /** 每个领域主人当前在斩击循环中看到的玩家集合（用于补发 loop sound stop） */
    private final ConcurrentMap<UUID, Set<UUID>> shrineSlashLoopViewersByCaster = new ConcurrentHashMap<>();

    /** 每个领域主人的当前锁定状态。 */
    private final ConcurrentMap<UUID, LockOnReport> lockOnReportByCaster = new ConcurrentHashMap<>();
    /** 每个领域主人的茈状态。 */
    private final ConcurrentMap<UUID, PowerSlashState> powerSlashStateByCaster = new ConcurrentHashMap<>();
    /**
     * Mutable per-caster record of the latest client lock-on report. It is written only by
     * updateLockOnTarget after damage has started, and read by tickShrinePowerSlash and
     * tickActivePowerSlash.
     */
    private static final class LockOnReport {
        private boolean locking;
        /**
         * Forced to null whenever locking is false, so readers can treat a non-null value as a
         * live lock.
         */
        private UUID targetUuid;
    }

    /**
     * Power-slash state machine for one caster: cooldown while cooldownTicksRemaining is positive,
     * ACTIVE while activeTicksRemaining is positive, and charging otherwise.
     */
    private static final class PowerSlashState {
        /**
         * Counts consecutive ticks spent locked on lockChargeTargetUuid. It resets when the target
         * changes or the lock drops, and reaching 60 starts a power slash.
         */
        private int lockChargeTicks;
        private UUID lockChargeTargetUuid;
        /**
         * Positive means ACTIVE. It counts down from 160, with activeTargetUuid as the current
         * victim.
         */
        private int activeTicksRemaining;
        private UUID activeTargetUuid;
        /**
         * Set to 320 after every end inside tickActivePowerSlash. While it is positive, charging
         * and ACTIVE handling are skipped.
         */
        private int cooldownTicksRemaining;
        /**
         * Ticks since the last power-slash hit; a hit is attempted when it reaches 8, and the
         * counter then returns to 0.
         */
        private int damageIntervalTicks;
    }

    /**
     * Snapshot of a frozen player: the owning caster, the position and view to hold, and the ticks
     * left before release.
     */
    private record ShrinePreCombatPlayerLock(UUID ownerUuid, Vec3 lockPos, float lockYaw, float lockPitch,
                                             int remainingTicks) {
        /**
         * Records are immutable, so each tick builds a decremented copy, which
         * tickPreCombatPlayerLock stores back into the map.
         */
        private ShrinePreCombatPlayerLock decreaseOneTick() {
            return new ShrinePreCombatPlayerLock(ownerUuid, lockPos, lockYaw, lockPitch, remainingTicks - 1);
        }
    }

    /**
     * endPreCombatLock uses aiPausedByThisLock to decide whether to restore originNoAi, so a mob
     * that was already flagged before the lock is left alone.
     */
    private record ShrinePreCombatMobPause(UUID ownerUuid, boolean aiPausedByThisLock, boolean originNoAi) {}

    /** 施法蓄力表：playerUuid -> remainingTicks。 */
    private final ConcurrentMap<UUID, Integer> castingDelayMap = new ConcurrentHashMap<>();
    /** 施法者身上启动特效的剩余 tick（按 caster.uuid 索引）。 */
    private final ConcurrentMap<UUID, Integer> shrineDomainStartFxTicksByCaster = new ConcurrentHashMap<>();
    /** 领域 skybox 纹理切换：caster -> 切换到 shrine_cubemap 的 serverTick。 */
    private final ConcurrentMap<UUID, Integer> shrineSkyboxSwapAtServerTick = new ConcurrentHashMap<>();

    /** 领域斩击开始延迟：caster -> 结束 locked 并开始斩击判定的 serverTick。 */
    private final ConcurrentMap<UUID, Integer> shrineDomainDamageAtServerTick = new ConcurrentHashMap<>();

    /** 正式开始斩击判定的施法者集合。未开始前领域内目标被锁定，也不受斩击。 */
    private final Set<UUID> shrineDomainDamageStartedByCaster = ConcurrentHashMap.newKeySet();

    /** locked 开始时进入领域内的普通玩家。开始斩击判定时解除。 */
    private final ConcurrentMap<UUID, ShrinePreCombatPlayerLock> preCombatPlayerLockByPlayer = new ConcurrentHashMap<>();

    /** locked 开始时进入领域内的怪物/Boss。开始斩击判定时解除。 */
    private final ConcurrentMap<UUID, ShrinePreCombatMobPause> preCombatMobPauseByEntity = new ConcurrentHashMap<>();

    /**
     * 构造函数：初始化领域名称。
     * <p>
     * 私有构造函数，通过{@link #getInstance()}获取单例实例。
     */
    private ShrineDomainExpansion() {
        // The display name is set once, when the single instance is created.
        setDomainName(DOMAIN_NAME);
    }

    /**
     * 获取领域技能的单例实例。
     * 单例模式确保整个游戏中只有一个领域技能实例，便于管理领域状态。
     */
    public static ShrineDomainExpansion getInstance() {
        return INSTANCE;
    }

    /**
     * 领域达到完全体时的特定效果。
     * <p>
     * 触发顺序：
     * <ol>
     *   <li>在领域中心以北 15 格生成神龛（{@link DemonSubduingShrineEntity}），并把施法者传送到神龛前方</li>
     *   <li>在神龛处播放领域特效 FX（{@link #SHRINE_DOMAIN_FX_COMMAND}）</li>
     *   <li>同步镜头设置，安排 skybox 切换与斩击开始</li>
     *   <li>锁定领域内玩家与怪物，直至斩击开始</li>
     *   <li>同步领域激活状态，并判定是否完美压制</li>
     * </ol>
     *
     * @param player   服务端玩家实例
     * @param instance 领域结界实例
     */
    @Override
    protected void applyDomainSpecificEffect(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        // Runs before the camera sync, so the sync reads the caster after the teleport to yaw 0 in
        // front of the shrine.
        spawnShrineNorthOfDomainCenter(player, instance);
        // 同步神龛领域镜头设置（施法者当前位置与朝向）
        ModNetwork.sendShrineDomainCmdCamSetup(player, player.m_20182_(), player.m_146908_());

        // Both schedules start from the same completion tick: the skybox swap comes at +110 and
        // damage at +140.
        scheduleShrineSkyboxTextureSwap(player);
        scheduleShrineDomainDamageStart(player);
        // Captures everyone already inside before the active-state sync, so targets are frozen
        // from the first moment of the finished domain.
        beginPreCombatLock(player, instance);

        // 通知客户端领域已激活
        ModNetwork.sendShrineDomainActiveSync(player, true);
        // Counting happens after the lock capture and uses the same target filter as damage.
        maybeAnnouncePerfectSuppression(player, instance);
    }

    /**
     * 尝试发动领域（两阶段流程）。
     * <ol>
     *   <li>若调用时已在自己领域内，直接转发 {@code super.cast}。</li>
     *   <li>否则判断是否正处于施法读条中：
     *       <ul>
     *         <li>是 → 视为“取消发动”：清除延迟表，停止动画与音效并提示。</li>
     *         <li>否 → 校验领域对抗与习得状态，然后登记施法延迟，由
     *             {@link #tickCastingDelay(ServerPlayer)} 在 {@link #tickMaintain(ServerPlayer)}
     *             中倒计时；归零时再真正调用 {@code super.cast}。</li>
     *       </ul>
     *   </li>
     * </ol>
     *
     * @param player 施法者
     */
    @Override
    public void cast(ServerPlayer player) {
        // The m_6084_ check and battle mode gate every path, including the in-domain forwarding
        // below, so a cast outside battle mode does nothing and shows no message.
        if (!player.m_6084_() || !isInBattleMode(player)) {
            return;
        }
        // 已处于自己的领域结界内：直接走普通路径
        if (isPlayerInsideOwnDomain(player)) {
            // When the caster already stands in one of its own barrier instances (expanding ones
            // included), the call goes straight to the base class without charging, meltdown or
            // overlap checks.
            super.cast(player);
            return;
        }
        // uuid keys castingDelayMap. The meltdown check that follows comes before the cancel
        // branch, so while meltdown blocks, a second cast cannot cancel a running charge either.
        UUID uuid = player.m_20148_();
        // Meltdown 效果期间禁止展开领域
        if (TechniqueMeltdownEffect.blockDomainExpansion(player)) return;
        // A second cast while charging works as a toggle that cancels the charge. Cancelling also
        // turns the filter off when it had already begun.
        if (castingDelayMap.containsKey(uuid)) {
            // 正在蓄力 → 再次发动视为取消
            castingDelayMap.remove(uuid);
            // Cancelling undoes what the charge started: the filter (an off packet is sent only if
            // it had been turned on), the animation, and the expansion sound for nearby players.
            stopShrineCastFilter(player);
            // 停止领域展开动画，同时停止展开音效
            EpicFightCompat.stopShrineDomainExpansionAnimation(player);
            stopShrineDomainExpansionSound(player);
            player.m_5661_(Component.m_237113_("「伏魔神龛」已取消").m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        // —— 以下为“开始新一次蓄力”的前置校验 ——
        // 0. 处于任意领域内：禁止发动
        if (DomainExpansionRouter.isPositionInAnyDomain(player.m_284548_(), player.m_20183_())) {
            player.m_5661_(Component.m_237113_("无法展开领域，因为领域对抗还没做").m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!hasLearnedDomainExpansion(player)) {
            player.m_5661_(
                    Component.m_237113_("尚未习得领域展开").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Unlike the domain-expansion check above, failing the technique check
        // (PlayerTechniqueData.isShrine via the override below) ends the cast without any message.
        if (!hasLearnedTechnique(player)) {
            return;
        }
        // —— 通过校验：登记施法延迟，播放动画 + 抛消息，由 tickCastingDelay 倒计时 ——
        castingDelayMap.put(uuid, CAST_DELAY_TICKS);
        // 在自己身上播放领域展开动作
        EpicFightCompat.playShrineDomainExpansionAnimation(player);
        // The sound reaches players within 24 blocks at charge start.
        // stopShrineDomainExpansionSound later targets whoever is within 24 blocks at cancel time,
        // which may be a different set.
        broadcastShrineDomainExpansionSound(player, player.m_284548_());
        player.m_5661_(Component.m_237113_("「伏魔神龛」展开蓄力中...").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * 每 tick 递减施法者的蓄力延迟计时器。读条最后 2 秒开启屏幕过滤；归零时挂载启动特效、
     * 安排鬼面并调用 {@code super.cast} 真正开启领域结界。由 {@link #tickMaintain(ServerPlayer)}
     * 触发，这样蓄力在领域尚未展开时也会递减。
     *
     * @param player 施法者
     */
    private void tickCastingDelay(ServerPlayer player) {
        // Ordinary ticks cost one map lookup, because the method returns at once when no charge is
        // registered.
        UUID uuid = player.m_20148_();
        Integer remaining = castingDelayMap.get(uuid);
        if (remaining == null) {
            return;
        }
        // 施法者死亡或已退出战斗模式 → 取消蓄力，并停止领域展开动画与音效
        if (!player.m_6084_() || !isInBattleMode(player)) {
            // An interruption tears down like a cancel but shows a red message. The entry is
            // removed first, so later ticks see no charge.
            castingDelayMap.remove(uuid);
            stopShrineCastFilter(player);
            EpicFightCompat.stopShrineDomainExpansionAnimation(player);
            stopShrineDomainExpansionSound(player);
            player.m_5661_(Component.m_237113_("「伏魔神龛」展开蓄力中断").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Fires once per charge. The value read here is the count before this tick's decrement:
        // 100 on the first tick and 41 on the 60th. On that tick the filter turns on, and it
        // covers the last 40 ticks. The map entry lets stopShrineCastFilter send the matching off
        // packet.
        if (remaining == CAST_FILTER_START_REMAINING + 1) {
            ModNetwork.sendShrineCastFilterSync(player, true);
            shrineCastFilterActiveByCaster.put(uuid, Boolean.TRUE);
        }
        int newRemaining = remaining - 1;
        // On the 100th call remaining is 1, so newRemaining is 0 and the charge completes. The
        // entry is dropped before super.cast, so the caster no longer counts as casting.
        if (newRemaining <= 0) {
            castingDelayMap.remove(uuid);
            stopShrineCastFilter(player);
            // The start effect and its blindness are attached before super.cast, and the ghost
            // face is scheduled 40 server ticks later. Spawning the ghost face is what removes the
            // start effect.
            attachShrineDomainStartFxToPlayer(player);
            scheduleShrineGhostFaceFx(player);
            super.cast(player);
        } else {
            castingDelayMap.put(uuid, newRemaining);
        }
    }

    /**
     * 判断施法者是否站在自己的领域结界内。
     *
     * @param player 施法者
     * @return 是否在自己的领域内
     */
    private boolean isPlayerInsideOwnDomain(ServerPlayer player) {
        // Unlike isCasterInsideOwnActiveDomain, this scans every queued instance, including ones
        // still expanding.
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        for (AbstractBarrierTechnique.BarrierInstance inst : queue) {
            if (isPlayerInsideBarrier(player, inst)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断施法者是否正处于领域展开的施法延迟中。
     */
    public boolean isCasting(ServerPlayer player) {
        // True from the moment cast registers a charge until it completes, is cancelled or
        // interrupted, or clearCastingState removes it.
        return castingDelayMap.containsKey(player.m_20148_());
    }

    /**
     * 强制清除施法者的读条延迟。
     */
    public void clearCastingState(UUID uuid) {
        // Drops only the countdown entry. A filter already sent, the animation and the expansion
        // sound are left as they are.
        castingDelayMap.remove(uuid);
    }

    /**
     * 播放领域展开音效（{@link ModSounds#SHRINE_DOMAIN_EXPANSION}）给施法者自身
     * 以及所有 {@link #SHRINE_DOMAIN_EXPANSION_SOUND_RADIUS} 格内的玩家，并使用
     * {@code SoundSource.PLAYERS} 分类。
     *
     * @param caster 施法者
     * @param level  施法者所处维度（用于扫描附近玩家）
     */
    private static void broadcastShrineDomainExpansionSound(ServerPlayer caster, ServerLevel level) {
        // Distances are compared squared: 24 × 24 = 576, and only values above it are skipped, so
        // a player exactly 24 blocks away still hears the sound.
        double radiusSqr = SHRINE_DOMAIN_EXPANSION_SOUND_RADIUS * SHRINE_DOMAIN_EXPANSION_SOUND_RADIUS;
        SoundEvent sound = ModSounds.SHRINE_DOMAIN_EXPANSION.get();
        for (ServerPlayer other : level.m_6907_()) {
            if (other.m_20280_(caster) > radiusSqr) {
                continue;
            }
            other.m_6330_(sound, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /**
     * 撤销 {@link #broadcastShrineDomainExpansionSound} 给施法者附近玩家播放的展开音效，
     * 在施法读条被取消或中断时调用。按音效 id 与 {@code SoundSource.PLAYERS}
     * 停止对应的客户端声音。
     *
     * @param caster 施法者
     */
    private static void stopShrineDomainExpansionSound(ServerPlayer caster) {
        ServerLevel level = caster.m_284548_();
        double radiusSqr = SHRINE_DOMAIN_EXPANSION_SOUND_RADIUS * SHRINE_DOMAIN_EXPANSION_SOUND_RADIUS;
        // One stop packet, built from the sound event's m_11660_ value and the PLAYERS source, is
        // reused for every nearby player.
        ClientboundStopSoundPacket stopExpansion =
                new ClientboundStopSoundPacket(
                        ModSounds.SHRINE_DOMAIN_EXPANSION.get().m_11660_(), SoundSource.PLAYERS);
        for (ServerPlayer other : level.m_6907_()) {
            if (other.m_20280_(caster) > radiusSqr) {
                continue;
            }
            other.f_8906_.m_9829_(stopExpansion);
        }
    }

    /** 接收客户端上报的当前锁定目标；仅开启锁定才视为有效锁定。 */
    public void updateLockOnTarget(ServerPlayer caster, boolean locking, UUID targetUuid) {
        // Reports are ignored unless the caster has the technique, stands in a finished instance
        // of its own domain and damage has started. Locks sent while charging or during the frozen
        // phase therefore never build charge.
        if (!hasLearnedTechnique(caster) || !isCasterInsideOwnActiveDomain(caster)) {
            return;
        }
        if (!hasShrineDomainDamageStarted(caster)) {
            return;
        }
        // One mutable report per caster, created on first use and overwritten in place by each
        // later report.
        LockOnReport report = lockOnReportByCaster.computeIfAbsent(
                caster.m_20148_(), k -> new LockOnReport());
        report.locking = locking;
        // Clearing the target whenever locking is false means tickShrinePowerSlash treats the
        // caster as unlocked.
        report.targetUuid = locking ? targetUuid : null;
        if (!locking || targetUuid == null) {
            return;
        }
        // ACTIVE 中切换锁定目标时热切换目标，不打断持续时间
        PowerSlashState active = powerSlashStateByCaster.get(caster.m_20148_());
        // Only an ACTIVE power slash with a different target is switched here, keeping its
        // remaining duration and damage interval. Charging and cooldown states read the stored
        // report on the next tick instead.
        if (active != null && active.activeTicksRemaining > 0 && !targetUuid.equals(active.activeTargetUuid)) {
            AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(caster);
            if (instance == null) {
                return;
            }
            // The level comes from the instance's dimension rather than from the caster, so
            // validation looks where the domain is.
            ServerLevel level = caster.f_8924_.m_129880_(instance.getDimension());
            if (level == null) {
                return;
            }
            // An invalid new target (unknown, not a LivingEntity, the caster, an effect entity, or
            // outside the sphere) leaves the current power slash untouched.
            LivingEntity validNew = resolvePowerSlashTarget(level, caster.m_20148_(), instance, targetUuid);
            if (validNew != null) {
                retargetActivePowerSlash(caster, level, active, validNew);
            }
        }
    }

    /**
     * 每 tick 维护：施法延迟、鬼面/启动特效、skybox 切换、斩击开始与开战前锁定、
     * 斩击特效与伤害、震屏、茈与斩击循环音效，最后交给 super。
     */
    @Override
    public void tickMaintain(ServerPlayer player) {
        // The order matters. The charge countdown can open the barrier. The damage start runs
        // before the pre-combat lock tick, so the tick that releases targets does not capture or
        // move them again. Stale slash effects are cleared before new targets are captured.
        tickCastingDelay(player);
        tickShrineGhostFaceFx(player);
        tickShrineDomainStartFx(player);
        tickShrineSkyboxTextureSwap(player);
        tickShrineDomainDamageStart(player);
        tickShrinePreCombatLock(player);
        clearSlashFxForTargetsOutsideDomain(player);
        captureNewDomainAttackTargets(player);
        // Area damage runs before the screen shake and the power slash. Both area damage and the
        // power slash can start the slash loop, and tickShrineSlashLoop then refreshes its
        // listeners.
        tickShrineSlashDamage(player);
        tickShrineDomainScreenShake(player);
        tickShrinePowerSlash(player);
        tickShrineSlashLoop(player);
        // The base class runs last, after every shrine-specific step of this tick.
        super.tickMaintain(player);
    }

    /**
     * 领域结界关闭时的清理入口：停止读条过滤、斩击特效、震屏、循环音效与茈，
     * 同步客户端状态，移除神龛与鬼面，解除开战前锁定并清空该施法者的计时状态。
     *
     * @param player   领域施法者
     * @param instance 正在关闭的领域实例
     */
    @Override
    protected void onBarrierClosed(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        // Slash effects are cleared before the power slash ends. The marked set is therefore
        // already gone, and restoreNormalSlashFxForTargetIfMarked does not remount a normal slash
        // on the former power-slash target.
        stopShrineCastFilter(player);
        clearShrineSlashFxForCaster(player);
        stopShrineDomainScreenShakeForCaster(player);
        stopShrineSlashLoopForCaster(player);
        // endPowerSlashForCaster needs the stored state to find its target, so it must run before
        // clearPowerSlashStateForCaster discards that state.
        endPowerSlashForCaster(player, player.m_284548_());
        clearPowerSlashStateForCaster(player);
        // 通知客户端领域已关闭
        ModNetwork.sendShrineDomainActiveSync(player, false);
        ModNetwork.sendShrinePowerSlashChargeSync(player, false, 0f);
        // 移除位于领域内的神龛
        removeShrineForCaster(player);
        removeShrineGhostFaceForCaster(player);
        // 清理施法者身上的领域开启特效。
        removeShrineDomainStartFxFromPlayer(player);
        // Frozen players get their input lock released and paused mobs get their AI flag back,
        // even when damage never started.
        endPreCombatLock(player);
        // The scheduled ticks and the started flag are dropped, so a later domain by the same
        // caster begins again in the pre-combat phase. castingDelayMap is not touched here.
        shrineSkyboxSwapAtServerTick.remove(player.m_20148_());
        shrineDomainDamageAtServerTick.remove(player.m_20148_());
        shrineGhostFaceSpawnAtServerTick.remove(player.m_20148_());
        shrineGhostFaceRemoveAtServerTick.remove(player.m_20148_());
        shrineDomainDamageStartedByCaster.remove(player.m_20148_());
        shrineSlashDamageTicksByCaster.remove(player.m_20148_());
        lockOnReportByCaster.remove(player.m_20148_());
        super.onBarrierClosed(player, instance);
    }

    /**
     * 在领域中心以北 15 格生成神龛。
     * 同一施法者的旧神龛会先被移除，再创建新的。
     */
    private void spawnShrineNorthOfDomainCenter(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        // If entity creation or adding fails, the method returns before the UUID is stored and
        // before the caster is teleported.
        ServerLevel level = player.m_284548_();
        // Removing the previous shrine and its effect entity first keeps at most one shrine per
        // caster tracked in shrineEntityByCaster.
        removeShrineForCaster(player);

        DemonSubduingShrineEntity shrine = ModEntities.DEMON_SUBDUING_SHRINE.get().m_20615_(level);
        if (shrine == null) {
            return;
        }

        // Example: a center block at (100, 64, 200) with the caster at y 70 gives (100.5, 70,
        // 185.5), fifteen blocks toward negative Z.
        Vec3 spawn = computeSpawnPositionNorthOfDomainCenter(player, instance);
        // The yaw is fixed at 0 whatever the caster's facing. The caster's landing point and
        // facing use the same yaw.
        shrine.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, SHRINE_SPAWN_YAW, 0.0F);

        if (!level.m_7967_(shrine)) {
            return;
        }

        // Stored only after the shrine entered the level, so removeShrineForCaster and
        // tryTeleportCasterToShrineTop only see added shrines.
        shrineEntityByCaster.put(player.m_20148_(), shrine.m_20148_());

        // 立即把施法者传送到神龛正前方 5 格
        teleportCasterInFrontOfShrine(player, spawn);

        // 领域特效挂在神龛位置播放
        spawnShrineDomainFxAtShrine(level, shrine, player);
    }

    /**
     * 将施法者移动到神龛沿生成朝向前方指定距离的位置，并清除动量与摔落距离。
     */
    private static void teleportCasterInFrontOfShrine(ServerPlayer player, Vec3 shrineSpawnPos) {
        // horizontalFacingFromYaw(0) is (0, 0, 1), so the caster lands 5 blocks toward positive Z,
        // back toward the domain center. A shrine at (100.5, 70, 185.5) puts the caster at (100.5,
        // 70, 190.5).
        Vec3 front = shrineSpawnPos.m_82549_(horizontalFacingFromYaw(SHRINE_SPAWN_YAW)
                .m_82490_(CASTER_SPAWN_IN_FRONT_OF_SHRINE_DISTANCE));
        // Velocity and fall distance are zeroed before the teleport. The caster then faces yaw 0
        // and keeps its current pitch.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.f_8906_.m_9774_(front.f_82479_, front.f_82480_, front.f_82481_,
                SHRINE_SPAWN_YAW, player.m_146909_());
    }

    /**
     * 蓄力结束后将启动特效挂在施法者身上并施加致盲；鬼面出现或领域关闭时移除。
     */
    private void attachShrineDomainStartFxToPlayer(ServerPlayer player) {
        // The photon command uses the caster as source, so the effect moves with the caster. The
        // 100-tick entry makes tickShrineDomainStartFx refresh the blindness every tick.
        performPhotonCommand(player, SHRINE_DOMAIN_START_FX_COMMAND);
        shrineDomainStartFxTicksByCaster.put(player.m_20148_(), SHRINE_DOMAIN_START_FX_DURATION_TICKS);
        applyShrineDomainStartBlindness(player, SHRINE_DOMAIN_START_FX_DURATION_TICKS);
    }

    /**
     * Only the presence of an entry matters here. While it exists, the blindness is reapplied at a
     * full 100 ticks each tick, so it lasts until removeShrineDomainStartFxFromPlayer drops the
     * entry, normally when the ghost face appears.
     */
    private void tickShrineDomainStartFx(ServerPlayer player) {
        if (!shrineDomainStartFxTicksByCaster.containsKey(player.m_20148_())) {
            return;
        }
        applyShrineDomainStartBlindness(player, SHRINE_DOMAIN_START_FX_DURATION_TICKS);
    }

    /**
     * The entry is removed first, so the next tickShrineDomainStartFx stops refreshing. The effect
     * is then stripped and the start photon effect removed from the caster.
     */
    private void removeShrineDomainStartFxFromPlayer(ServerPlayer player) {
        shrineDomainStartFxTicksByCaster.remove(player.m_20148_());
        player.m_21195_(MobEffects.f_19610_);
        performPhotonCommand(player, SHRINE_DOMAIN_START_FX_REMOVE_COMMAND);
    }

    /**
     * Amplifier 0, with the ambient, visible and show-icon flags of MobEffectInstance all false,
     * so the effect shows no particles and no icon.
     */
    private static void applyShrineDomainStartBlindness(ServerPlayer player, int durationTicks) {
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19610_,
                durationTicks,
                0,
                false,
                false,
                false));
    }

    /**
     * 在领域指定 tick 后替换为 {@code shrine_cubemap}。
     */
    private void scheduleShrineSkyboxTextureSwap(ServerPlayer caster) {
        // Reads the server tick counter m_129921_ at completion. Without a server nothing is
        // scheduled and the black texture stays.
        MinecraftServer server = caster.m_20194_();
        if (server == null) {
            return;
        }
        // Example: completion at tick 5000 schedules the swap for tick 5110.
        shrineSkyboxSwapAtServerTick.put(caster.m_20148_(), server.m_129921_() + SHRINE_SKYBOX_SWAP_DELAY_TICKS);
    }

    private void tickShrineSkyboxTextureSwap(ServerPlayer owner) {
        UUID ownerUuid = owner.m_20148_();
        // The schedule survives until the swap happens. Every early return below, except the
        // empty-queue one, keeps the entry, so the check repeats next tick.
        Integer swapAt = shrineSkyboxSwapAtServerTick.get(ownerUuid);
        if (swapAt == null) {
            return;
        }
        MinecraftServer server = owner.m_20194_();
        if (server == null || server.m_129921_() < swapAt) {
            return;
        }
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(ownerUuid);
        // When no active domain is left, the pending swap is discarded.
        if (queue == null || queue.isEmpty()) {
            shrineSkyboxSwapAtServerTick.remove(ownerUuid);
            return;
        }
        // The newest instance in the caster's queue is the one changed. If it is still expanding,
        // or lies in a different dimension from the caster's current level, the swap is postponed.
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return;
        }
        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        // Both the placed skybox blocks and the instance's stored texture are switched. The
        // schedule is removed afterwards, so the swap happens once.
        applyShrineSkyboxTextureToInstance(level, instance, SHRINE_DOMAIN_SKYBOX_TEXTURE);
        shrineSkyboxSwapAtServerTick.remove(ownerUuid);
    }

    private void scheduleShrineDomainDamageStart(ServerPlayer caster) {
        MinecraftServer server = caster.m_20194_();
        if (server == null) {
            return;
        }
        // Damage starts 140 ticks after completion, 30 ticks after the skybox swap. The same tick
        // also bounds every pre-combat lock.
        shrineDomainDamageAtServerTick.put(caster.m_20148_(), server.m_129921_() + SHRINE_PRE_COMBAT_DURATION_TICKS);
    }

    private void tickShrineDomainDamageStart(ServerPlayer owner) {
        UUID ownerUuid = owner.m_20148_();
        Integer damageAt = shrineDomainDamageAtServerTick.get(ownerUuid);
        // Skips when nothing is scheduled or damage has already begun, so beginShrineDomainDamage
        // runs at most once per schedule.
        if (damageAt == null || hasShrineDomainDamageStarted(owner)) {
            return;
        }
        MinecraftServer server = owner.m_20194_();
        if (server == null || server.m_129921_() < damageAt) {
            return;
        }
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(ownerUuid);
        // An empty queue drops the schedule instead of retrying.
        if (queue == null || queue.isEmpty()) {
            shrineDomainDamageAtServerTick.remove(ownerUuid);
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return;
        }
        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        beginShrineDomainDamage(owner, instance);
        shrineDomainDamageAtServerTick.remove(ownerUuid);
    }

    /**
     * Locks are released first. The caster is then marked as started, which enables every
     * damage-gated step. Finally, every target in the sphere gets its slash effect at once.
     */
    private void beginShrineDomainDamage(ServerPlayer owner, AbstractBarrierTechnique.BarrierInstance instance) {
        endPreCombatLock(owner);
        shrineDomainDamageStartedByCaster.add(owner.m_20148_());
        markSlashOnDomainEntities(owner, instance);
    }

    /**
     * A player entering during the frozen phase gets only the time left until damage starts, at
     * least 1. Example: damage at tick 5140 and capture at tick 5100 give 40 ticks; with no
     * schedule, the full 140 is used.
     */
    private int getPreCombatLockRemainingTicks(UUID ownerUuid, MinecraftServer server) {
        Integer damageAt = shrineDomainDamageAtServerTick.get(ownerUuid);
        if (damageAt == null) {
            return SHRINE_PRE_COMBAT_DURATION_TICKS;
        }
        return Math.max(1, damageAt - server.m_129921_());
    }

    /**
     * Called once at completion to catch everyone already inside. tickShrinePreCombatLock keeps
     * capturing late arrivals until damage starts.
     */
    private void beginPreCombatLock(ServerPlayer caster, AbstractBarrierTechnique.BarrierInstance instance) {
        capturePreCombatPlayersInDomain(caster, instance);
        capturePreCombatMobsInDomain(caster, instance);
    }

    /**
     * Each tick before damage starts, newcomers are captured, every player locked by this owner is
     * held in place, and newly entered mobs are paused.
     */
    private void tickShrinePreCombatLock(ServerPlayer owner) {
        if (hasShrineDomainDamageStarted(owner)) {
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(owner);
        if (instance == null || instance.isExpanding()) {
            return;
        }
        // Capture runs before the lock tick, so a player captured on this tick is already held in
        // place on the same tick.
        capturePreCombatPlayersInDomain(owner, instance);
        tickPreCombatPlayerLocksForOwner(owner);
        capturePreCombatMobsInDomain(owner, instance);
    }

    private void capturePreCombatPlayersInDomain(ServerPlayer owner,
                                                 AbstractBarrierTechnique.BarrierInstance instance) {
        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        UUID ownerUuid = owner.m_20148_();
        // findPlayersInsideDomain does not exclude the owner, so the caster is captured as well
        // whenever it is inside the sphere.
        for (ServerPlayer player : findPlayersInsideDomain(level, center, radius, radiusSqr)) {
            UUID playerUuid = player.m_20148_();
            // A player keeps its first lock, so recapturing on every tick does not reset its
            // position, view or remaining time. A player already locked by another owner is
            // skipped too.
            if (preCombatPlayerLockByPlayer.containsKey(playerUuid)) {
                continue;
            }
            MinecraftServer server = owner.m_20194_();
            int lockTicks = server == null
                    ? SHRINE_PRE_COMBAT_DURATION_TICKS
                    : getPreCombatLockRemainingTicks(ownerUuid, server);
            // The lock stores the current position, yaw and pitch. tickPreCombatPlayerLock
            // teleports the player back to them every tick, and the sync asks the client to block
            // input.
            preCombatPlayerLockByPlayer.put(playerUuid,
                    new ShrinePreCombatPlayerLock(ownerUuid, player.m_20182_(),
                            player.m_146908_(), player.m_146909_(), lockTicks));
            ModNetwork.sendPlayerInputLockSync(player, true);
        }
    }

    /**
     * This owner's locked players are collected into a separate list first, so the scan of the map
     * is over before tickPreCombatPlayerLock replaces entries.
     */
    private void tickPreCombatPlayerLocksForOwner(ServerPlayer owner) {
        UUID ownerUuid = owner.m_20148_();
        List<UUID> lockedPlayerUuids = new ArrayList<>();
        for (Map.Entry<UUID, ShrinePreCombatPlayerLock> entry : preCombatPlayerLockByPlayer.entrySet()) {
            if (entry.getValue().ownerUuid().equals(ownerUuid)) {
                lockedPlayerUuids.add(entry.getKey());
            }
        }
        MinecraftServer server = owner.m_20194_();
        if (server == null) {
            return;
        }
        for (UUID playerUuid : lockedPlayerUuids) {
            // Players missing from the server's player list are skipped. Their entries stay until
            // endPreCombatLock removes them.
            ServerPlayer player = server.m_6846_().m_11259_(playerUuid);
            if (player == null) {
                continue;
            }
            tickPreCombatPlayerLock(player);
        }
    }

    private void tickPreCombatPlayerLock(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        ShrinePreCombatPlayerLock lockState = preCombatPlayerLockByPlayer.get(uuid);
        if (lockState == null) {
            return;
        }
        // A lock ends when m_6084_ fails or the countdown reaches 0, and the client input lock is
        // released at that point.
        if (!player.m_6084_() || lockState.remainingTicks() <= 0) {
            preCombatPlayerLockByPlayer.remove(uuid);
            ModNetwork.sendPlayerInputLockSync(player, false);
            return;
        }
        // Zeroing velocity and fall distance and setting f_19864_ before the teleport returns the
        // player to the saved point and view each tick, even after being pushed.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.f_19864_ = true;
        player.f_8906_.m_9774_(lockState.lockPos().f_82479_, lockState.lockPos().f_82480_, lockState.lockPos().f_82481_,
                lockState.lockYaw(), lockState.lockPitch());
        // The decremented record replaces the old one. A 40-tick lock is applied 40 times and
        // released on the 41st call.
        preCombatPlayerLockByPlayer.put(uuid, lockState.decreaseOneTick());
    }

    /**
     * Mob counterpart of the player capture. It runs on every pre-combat tick, so mobs that walk
     * in later are paused too.
     */
    private void capturePreCombatMobsInDomain(ServerPlayer owner,
                                              AbstractBarrierTechnique.BarrierInstance instance) {
        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        UUID ownerUuid = owner.m_20148_();
        for (Mob mob : findPreCombatPauseTargets(level, ownerUuid, center,
                radius, radiusSqr)) {
            pausePreCombatMobAi(ownerUuid, mob);
        }
    }

    /**
     * Same box-then-sphere search as findDomainAttackTargets but limited to Mob, so players and
     * other non-Mob living entities are never paused.
     */
    private static List<Mob> findPreCombatPauseTargets(ServerLevel level, UUID casterUuid,
                                                       BlockPos center, int radius, double radiusSqr) {
        // On each axis the box spans center - radius to center + radius + 1, covering the whole
        // center block. It is only a coarse filter before the sphere test.
        AABB queryBox = new AABB(
                center.m_123341_() - radius,
                center.m_123342_() - radius,
                center.m_123343_() - radius,
                center.m_123341_() + radius + 1.0,
                center.m_123342_() + radius + 1.0,
                center.m_123343_() + radius + 1.0);
        return level.m_6443_(Mob.class, queryBox,
                entity -> entity.m_6084_()
                        && !entity.m_20148_().equals(casterUuid)
                        && !((Entity) entity instanceof SpecialEffectEntity)
                        && isInsideDomainSphere(entity.m_20182_(), center, radiusSqr));
    }

    /**
     * Each entity is paused at most once across all owners; a mob already tracked keeps its first
     * record.
     */
    private void pausePreCombatMobAi(UUID ownerUuid, Mob mob) {
        UUID entityUuid = mob.m_20148_();
        if (preCombatMobPauseByEntity.containsKey(entityUuid)) {
            return;
        }
        // A mob whose m_21525_ already returned true is recorded but left unchanged, so releasing
        // the lock does not alter its flag.
        boolean originNoAi = mob.m_21525_();
        boolean aiPausedByThisLock = false;
        if (!originNoAi) {
            mob.m_21557_(true);
            aiPausedByThisLock = true;
        }
        preCombatMobPauseByEntity.put(entityUuid,
                new ShrinePreCombatMobPause(ownerUuid, aiPausedByThisLock, originNoAi));
    }

    /**
     * Removes only this caster's entries from both maps. Used both when damage starts and when the
     * barrier closes.
     */
    private void endPreCombatLock(ServerPlayer caster) {
        UUID casterUuid = caster.m_20148_();
        MinecraftServer server = caster.m_20194_();
        Iterator<Map.Entry<UUID, ShrinePreCombatPlayerLock>> playerLockIterator =
                preCombatPlayerLockByPlayer.entrySet().iterator();
        while (playerLockIterator.hasNext()) {
            Map.Entry<UUID, ShrinePreCombatPlayerLock> entry = playerLockIterator.next();
            if (!entry.getValue().ownerUuid().equals(casterUuid)) {
                continue;
            }
            // The input-lock release reaches only locked players still in the player list. The
            // entry is removed either way.
            if (server != null) {
                ServerPlayer lockedPlayer = server.m_6846_().m_11259_(entry.getKey());
                if (lockedPlayer != null) {
                    ModNetwork.sendPlayerInputLockSync(lockedPlayer, false);
                }
            }
            playerLockIterator.remove();
        }
        ServerLevel level = caster.m_284548_();
        Iterator<Map.Entry<UUID, ShrinePreCombatMobPause>> iterator = preCombatMobPauseByEntity.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ShrinePreCombatMobPause> entry = iterator.next();
            if (!entry.getValue().ownerUuid().equals(casterUuid)) {
                continue;
            }
            Entity entity = level.m_8791_(entry.getKey());
            // Mobs are looked up in the caster's current level. The flag is restored only when
            // this lock set it; an entity not found there is simply forgotten.
            if (entity instanceof Mob mob && entry.getValue().aiPausedByThisLock()) {
                mob.m_21557_(entry.getValue().originNoAi());
            }
            iterator.remove();
        }
    }

    private boolean hasShrineDomainDamageStarted(ServerPlayer owner) {
        return shrineDomainDamageStartedByCaster.contains(owner.m_20148_());
    }

    /**
     * Switches every JJKZSkyblockEntity among the instance's skybox blocks, skipping positions
     * that hold none, then stores the texture on the instance.
     */
    private static void applyShrineSkyboxTextureToInstance(ServerLevel level,
                                                           AbstractBarrierTechnique.BarrierInstance instance,
                                                           ResourceLocation texture) {
        for (BlockPos pos : instance.getSkyboxBlocks()) {
            if (level.m_7702_(pos) instanceof JJKZSkyblockEntity skyblock) {
                skyblock.setTextureFolder(texture);
            }
        }
        instance.setCustomSkyboxTexture(texture);
    }

    private static void performPhotonCommand(ServerPlayer player, String command) {
        ServerLevel level = player.m_284548_();
        if (level.m_7654_() == null) {
            return;
        }
        CommandSourceStack source = player.m_20203_().m_81325_(2).m_81324_();
        level.m_7654_().m_129892_().m_230957_(source, command);
    }

    /**
     * Overload for effect entities: the command runs only when the entity sits in a ServerLevel
     * that has a server.
     */
    private static void performPhotonCommand(Entity entity, String command) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || level.m_7654_() == null) {
            return;
        }
        CommandSourceStack source = entity.m_20203_().m_81325_(2).m_81324_();
        level.m_7654_().m_129892_().m_230957_(source, command);
    }

    private void scheduleShrineGhostFaceFx(ServerPlayer caster) {
        MinecraftServer server = caster.m_20194_();
        if (server == null) {
            return;
        }
        // The ghost face is due 40 ticks after the charge completes.
        shrineGhostFaceSpawnAtServerTick.put(caster.m_20148_(), server.m_129921_() + SHRINE_GHOST_FACE_SPAWN_DELAY_TICKS);
    }

    /**
     * Spawn and removal are checked independently in the same tick. Each schedule entry is removed
     * before acting, so each fires once.
     */
    private void tickShrineGhostFaceFx(ServerPlayer owner) {
        UUID ownerUuid = owner.m_20148_();
        MinecraftServer server = owner.m_20194_();
        if (server == null) {
            return;
        }
        Integer spawnAt = shrineGhostFaceSpawnAtServerTick.get(ownerUuid);
        if (spawnAt != null && server.m_129921_() >= spawnAt) {
            shrineGhostFaceSpawnAtServerTick.remove(ownerUuid);
            // If the caster fails m_6084_ when the time comes, no ghost face is spawned and no
            // removal is scheduled. The start effect then stays until the barrier closes.
            if (owner.m_6084_()) {
                spawnShrineGhostFaceEntity(owner, server);
            }
        }
        Integer removeAt = shrineGhostFaceRemoveAtServerTick.get(ownerUuid);
        // Example: a ghost face spawned at tick 5040 is removed at 5120, 80 ticks later.
        if (removeAt != null && server.m_129921_() >= removeAt) {
            shrineGhostFaceRemoveAtServerTick.remove(ownerUuid);
            removeShrineGhostFaceForCaster(owner);
        }
    }

    private void spawnShrineGhostFaceEntity(ServerPlayer player, MinecraftServer server) {
        // Any previous ghost face and its pending timers are removed first, so one caster never
        // tracks two faces.
        removeShrineGhostFaceForCaster(player);
        ServerLevel level = player.m_284548_();
        SpecialEffectEntity fx = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (fx == null) {
            return;
        }
        // Placed 4 blocks ahead along the caster's yaw. With yaw 90, horizontalFacingFromYaw gives
        // about (-1, 0, 0), so the face appears 4 blocks toward negative X.
        Vec3 front = horizontalFacingFromYaw(player.m_146908_())
                .m_82490_(SHRINE_GHOST_FACE_FORWARD_DISTANCE);
        Vec3 fxPos = player.m_20182_().m_82549_(front);
        fx.m_7678_(fxPos.f_82479_, fxPos.f_82480_, fxPos.f_82481_, player.m_146908_(), 0.0F);
        // If adding fails, nothing is recorded and the start effect is not removed, so its
        // blindness keeps being refreshed until the barrier closes.
        if (!level.m_7967_(fx)) {
            return;
        }
        performPhotonCommand(fx, SHRINE_GHOST_FACE_FX_COMMAND);
        // The wobble lasts 80 / 2 = 40 ticks with a peak of 5.0, and only the caster receives it.
        ModNetwork.sendScreenShake(player, ScreenShakeKind.SMOOTH_WOBBLE,
                SHRINE_GHOST_FACE_DURATION_TICKS / 2, GHOST_FACE_WOBBLE_MAX_AMPLITUDE);
        // 鬼面出现后，启动特效清理
        removeShrineDomainStartFxFromPlayer(player);
        UUID casterUuid = player.m_20148_();
        shrineGhostFaceEntityByCaster.put(casterUuid, fx.m_20148_());
        // The removal time is counted from the spawn tick. removeShrineGhostFaceForCaster later
        // uses the stored UUID to find the entity.
        shrineGhostFaceRemoveAtServerTick.put(casterUuid, server.m_129921_() + SHRINE_GHOST_FACE_DURATION_TICKS);
    }

    /**
     * Both timers are cleared along with the entity, so calling this before the spawn time cancels
     * a pending ghost face.
     */
    private void removeShrineGhostFaceForCaster(ServerPlayer player) {
        UUID casterUuid = player.m_20148_();
        shrineGhostFaceSpawnAtServerTick.remove(casterUuid);
        shrineGhostFaceRemoveAtServerTick.remove(casterUuid);
        UUID fxUuid = shrineGhostFaceEntityByCaster.remove(casterUuid);
        if (fxUuid == null) {
            return;
        }
        Entity entity = player.m_284548_().m_8791_(fxUuid);
        if (entity == null) {
            return;
        }
        performPhotonCommand(entity, SHRINE_GHOST_FACE_FX_REMOVE_COMMAND);
        // The photon effect is removed before the entity is discarded.
        entity.m_146870_();
    }

    /**
     * 在刚生成的神龛基准点处生成 {@link SpecialEffectEntity} 并播放领域特效。
     */
    private void spawnShrineDomainFxAtShrine(ServerLevel level, DemonSubduingShrineEntity shrine, ServerPlayer player) {
        // The effect entity copies the shrine's position and yaw and is tracked separately, so
        // removeShrineForCaster can discard it together with the shrine.
        SpecialEffectEntity fx = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (fx == null) {
            return;
        }
        Vec3 shrinePos = shrine.m_20182_();
        fx.m_7678_(shrinePos.f_82479_, shrinePos.f_82480_, shrinePos.f_82481_, shrine.m_146908_(), 0.0F);
        if (!level.m_7967_(fx)) {
            return;
        }

        // The effect entity is the command source, so the domain effect stays at the shrine rather
        // than following the caster.
        CommandSourceStack source = fx.m_20203_().m_81325_(2).m_81324_();
        level.m_7654_().m_129892_().m_230957_(source, SHRINE_DOMAIN_FX_COMMAND);

        shrineFxEntityByCaster.put(player.m_20148_(), fx.m_20148_());
    }

    /**
     * 斩击开始时，对领域内且尚未绑定斩击特效的 {@link LivingEntity}
     * 调用 {@link #tryApplyShrineSlashFx} 并记录到领域主人的"已处理集合"。
     * 之后进入领域的实体由 {@link #captureNewDomainAttackTargets(ServerPlayer)} 补绑。
     * <p>
     * 实现用以领域中心为中心、边长约 2×半径 的 AABB 筛实体，再用精确球距判定（避免方形角落错误命中）。
     */
    private void markSlashOnDomainEntities(ServerPlayer caster, AbstractBarrierTechnique.BarrierInstance instance) {
        // Called once from beginShrineDomainDamage. It does nothing while the instance is
        // expanding or lies in a different dimension from the caster's level.
        if (instance.isExpanding()) {
            return;
        }
        ServerLevel level = caster.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        // The marked set is created on first use and shared with captureNewDomainAttackTargets,
        // clearSlashFxForTargetsOutsideDomain and the power-slash restore.
        Set<UUID> marked = shrineSlashTargetsByCaster.computeIfAbsent(caster.m_20148_(),
                k -> ConcurrentHashMap.newKeySet());
        UUID casterUuid = caster.m_20148_();
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;

        // Each target passing the attack filter goes through tryApplyShrineSlashFx, which skips
        // the current power-slash target.
        for (LivingEntity living : findDomainAttackTargets(level, casterUuid, center, radius, radiusSqr)) {
            tryApplyShrineSlashFx(caster, marked, level, living);
        }
    }

    /**
     * 每 tick 刷新一次领域内实体的斩击特效标记，避免后进入领域的生物漏掉斩击特效；
     * 已在标记集合中的目标会被 {@link #tryApplyShrineSlashFx} 跳过。
     */
    private void captureNewDomainAttackTargets(ServerPlayer owner) {
        // Runs every tick after damage starts; since marked targets are skipped, only newcomers
        // get an effect.
        if (!hasShrineDomainDamageStarted(owner)) {
            return;
        }
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return;
        }
        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        Set<UUID> marked = shrineSlashTargetsByCaster.computeIfAbsent(owner.m_20148_(),
                k -> ConcurrentHashMap.newKeySet());
        UUID casterUuid = owner.m_20148_();
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        for (LivingEntity living : findDomainAttackTargets(level, casterUuid, center, radius, radiusSqr)) {
            tryApplyShrineSlashFx(owner, marked, level, living);
        }
    }

    /**
     * 目标移出领域后清除旧特效，防止客户端残留斩痕。
     */
    private void clearSlashFxForTargetsOutsideDomain(ServerPlayer owner) {
        // Runs every tick, even before damage starts, but there is nothing to clear until the
        // marked set fills.
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return;
        }
        Set<UUID> marked = shrineSlashTargetsByCaster.get(owner.m_20148_());
        if (marked == null || marked.isEmpty()) {
            return;
        }

        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }

        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        Iterator<UUID> iterator = marked.iterator();
        while (iterator.hasNext()) {
            UUID targetUuid = iterator.next();
            Entity entity = level.m_8791_(targetUuid);
            // Entries whose entity is no longer found, is not a LivingEntity, or fails m_6084_ are
            // dropped without calling removeShrineSlashFx.
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                iterator.remove();
                continue;
            }
            // Uses the same strict sphere test as the target search, so an entity on the boundary
            // counts as outside. Leaving the set lets it be marked again if it returns.
            if (!isInsideDomainSphere(living.m_20182_(), center, radiusSqr)) {
                removeShrineSlashFx(owner, living);
                iterator.remove();
            }
        }

    }

    /**
     * 每 {@link #SHRINE_SLASH_DAMAGE_INTERVAL_TICKS} tick（0.5 秒）对领域内全部 {@link LivingEntity}
     * 结算一次伤害；有伤害时确保斩击循环音效开启，否则在茈也不再造成伤害时停止循环音效。
     */
    private void tickShrineSlashDamage(ServerPlayer owner) {
        // Area damage waits until the 140-tick start has passed and needs a finished newest
        // instance.
        if (!hasShrineDomainDamageStarted(owner)) {
            return;
        }
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return;
        }
        // The counter holds ticks since the last hit. Values 1 to 9 return; the 10th resets it and
        // deals damage. The first hit therefore lands on the tenth tick, counting the start tick.
        int ticks = shrineSlashDamageTicksByCaster.compute(owner.m_20148_(), (k, v) -> (v == null ? 1 : v + 1));
        if (ticks < SHRINE_SLASH_DAMAGE_INTERVAL_TICKS) {
            return;
        }
        // The counter resets before the dimension check, so a caster in another dimension keeps
        // the 10-tick rhythm but deals nothing.
        shrineSlashDamageTicksByCaster.put(owner.m_20148_(), 0);
        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }

        UUID casterUuid = owner.m_20148_();
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        // Set when at least one m_6469_ call in this pass returns true.
        boolean dealtDamage = false;
        for (LivingEntity living : findDomainAttackTargets(level, casterUuid, center, radius, radiusSqr)) {
            if (dealShrineSlashDamage(owner, level, living)) {
                dealtDamage = true;
            }
        }
        // Any successful hit starts the loop if it is not running. Without a hit, the loop stops
        // only when no ACTIVE power slash still has a valid target, so it survives between
        // power-slash hits.
        if (dealtDamage) {
            ensureShrineSlashLoop(owner, level, center, radius, radiusSqr);
        } else if (isShrineSlashLoopActive(owner) && !isShrineDomainStillDamaging(owner, level, instance, casterUuid)){
            stopShrineSlashLoopForCaster(owner);
        }
    }

    /**
     * Starting has no effect when the loop is already active (a non-empty viewer set);
     * tickShrineSlashLoop keeps the viewers in sync.
     */
    private void ensureShrineSlashLoop(ServerPlayer owner, ServerLevel level, BlockPos center, int radius, double radiusSqr) {
        if (isShrineSlashLoopActive(owner)) {
            return;
        }
        startShrineSlashLoop(owner, level, center, radius, radiusSqr);
    }

    /**
     * Counts as still damaging only while a power slash is ACTIVE and its stored target still
     * passes resolvePowerSlashTarget.
     */
    private boolean isShrineDomainStillDamaging(ServerPlayer owner, ServerLevel level,
                                                AbstractBarrierTechnique.BarrierInstance instance, UUID casterUuid) {
        if (isPowerSlashActive(casterUuid)) {
            PowerSlashState state = powerSlashStateByCaster.get(casterUuid);
            return state != null && state.activeTargetUuid != null
                    && resolvePowerSlashTarget(level, casterUuid, instance, state.activeTargetUuid) != null;
        }
        return false;
    }

    /**
     * Stops the loop when the caster has no finished instance or the instance's dimension has no
     * loaded level. Otherwise it re-syncs listeners to the players currently in the sphere.
     */
    private void tickShrineSlashLoop(ServerPlayer owner) {
        if (!isShrineSlashLoopActive(owner)) {
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(owner);
        if (instance == null) {
            stopShrineSlashLoopForCaster(owner);
            return;
        }
        ServerLevel level = owner.f_8924_.m_129880_(instance.getDimension());
        if (level == null) {
            stopShrineSlashLoopForCaster(owner);
            return;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        syncShrineSlashLoopViewers(owner, level, center, radius, radiusSqr);
    }

    /**
     * The loop counts as active only while at least one viewer is tracked. A sync that finds
     * nobody inside leaves an empty set, which reads as inactive.
     */
    private boolean isShrineSlashLoopActive(ServerPlayer owner) {
        Set<UUID> viewers = shrineSlashLoopViewersByCaster.get(owner.m_20148_());
        return viewers != null && !viewers.isEmpty();
    }

    /**
     * Creates the viewer set, then the sync sends start packets to every player in the sphere.
     */
    private void startShrineSlashLoop(ServerPlayer owner, ServerLevel level, BlockPos center, int radius, double radiusSqr) {
        shrineSlashLoopViewersByCaster.computeIfAbsent(owner.m_20148_(), k -> ConcurrentHashMap.newKeySet());
        syncShrineSlashLoopViewers(owner, level, center, radius, radiusSqr);
    }

    /**
     * Compares tracked viewers with the players in the sphere. A newcomer gets a start packet
     * once, because Set.add returns false for a player already tracked. A player gone from the
     * sphere gets a stop packet if still online and is dropped.
     */
    private void syncShrineSlashLoopViewers(ServerPlayer owner, ServerLevel level, BlockPos center, int radius, double radiusSqr) {
        UUID casterUuid = owner.m_20148_();
        Set<UUID> currentViewers = shrineSlashLoopViewersByCaster.get(casterUuid);
        if (currentViewers == null) {
            return;
        }

        Set<UUID> inside = new HashSet<>();
        for (ServerPlayer player : findPlayersInsideDomain(level, center, radius, radiusSqr)) {
            inside.add(player.m_20148_());
            if (currentViewers.add(player.m_20148_())) {
                ModNetwork.sendShrineSlashLoopSoundStart(player, casterUuid);
            }
        }

        // Iterates a copy, so viewers can be removed from the live set during the loop.
        for (UUID viewerUuid : new HashSet<>(currentViewers)) {
            if (inside.contains(viewerUuid)) {
                continue;
            }
            // The stop packet reaches the viewer only if the server still lists it; the entry is
            // removed regardless.
            ServerPlayer stale = level.m_7654_().m_6846_().m_11259_(viewerUuid);
            if (stale != null) {
                ModNetwork.sendShrineSlashLoopSoundStop(stale, casterUuid);
            }
            currentViewers.remove(viewerUuid);
        }
    }

    /**
     * Removes the whole set and sends stop packets to its viewers who are still online. With no
     * set, it does nothing.
     */
    private void stopShrineSlashLoopForCaster(ServerPlayer caster) {
        UUID casterUuid = caster.m_20148_();
        Set<UUID> viewers = shrineSlashLoopViewersByCaster.remove(casterUuid);
        if (viewers == null || viewers.isEmpty()) {
            return;
        }
        for (UUID viewerUuid : viewers) {
            ServerPlayer player = caster.m_284548_().m_7654_().m_6846_().m_11259_(viewerUuid);
            if (player != null) {
                ModNetwork.sendShrineSlashLoopSoundStop(player, casterUuid);
            }
        }
    }

    /**
     * Returns true only when m_6469_ accepts the hit. The amount comes from
     * ShrineDomainSkillGrowth.slashDamage for the caster, and the source from the caster's
     * m_269291_().m_269425_().
     */
    private boolean dealShrineSlashDamage(ServerPlayer owner, ServerLevel level, LivingEntity target) {
        if (!target.m_6084_()) {
            return false;
        }
        if (!target.m_6469_(owner.m_269291_().m_269425_(), ShrineDomainSkillGrowth.slashDamage(owner))) {
            return false;
        }
        // Checked again after the hit; a target that now fails m_6084_ gets the kill sound at its
        // position.
        if (!target.m_6084_()) {
            playShrineDomainSoundAtEntity(level, target, ModSounds.SLASH_KILL.get());
        }
        return true;
    }

    /**
     * Same as dealShrineSlashDamage, except the amount comes from
     * ShrineDomainSkillGrowth.powerSlashDamage.
     */
    private boolean dealPowerSlashDamage(ServerPlayer owner, ServerLevel level, LivingEntity target) {
        if (!target.m_6084_()) {
            return false;
        }
        if (!target.m_6469_(owner.m_269291_().m_269425_(), ShrineDomainSkillGrowth.powerSlashDamage(owner))) {
            return false;
        }
        if (!target.m_6084_()) {
            playShrineDomainSoundAtEntity(level, target, ModSounds.SLASH_KILL.get());
        }
        return true;
    }

    /**
     * A world sound at the entity's coordinates with no excluded player, so every nearby client
     * hears it.
     */
    private static void playShrineDomainSoundAtEntity(ServerLevel level, LivingEntity entity, SoundEvent sound) {
        level.m_6263_(null,
                entity.m_20185_(),
                entity.m_20186_(),
                entity.m_20189_(),
                sound,
                SoundSource.PLAYERS,
                1.0F,
                1.0F);
    }

    /**
     * Sent to one player only; used for the power-slash start cue heard by the caster and, when
     * the target is a player, by the target.
     */
    private static void playShrineDomainSoundForPlayer(ServerPlayer player, SoundEvent sound) {
        player.m_6330_(sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Runs every tick. Before damage starts it only clears any lingering shake; afterwards every
     * player in the sphere receives a SUSTAINED shake packet on every tick.
     */
    private void tickShrineDomainScreenShake(ServerPlayer owner) {
        if (!hasShrineDomainDamageStarted(owner)) {
            stopShrineDomainScreenShakeForCaster(owner);
            return;
        }
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = queue.peekLast();
        if (instance == null || instance.isExpanding()) {
            return;
        }
        ServerLevel level = owner.m_284548_();
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }

        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        UUID casterUuid = owner.m_20148_();
        // Shaking is on while any attack target exists in the sphere. The amplitude rises from 0.8
        // to 2.0 while a power slash is ACTIVE.
        boolean shouldShake = !findDomainAttackTargets(level, casterUuid, center, radius, radiusSqr).isEmpty();
        float rampTicks = isPowerSlashActive(casterUuid) ? POWER_SLASH_SCREEN_SHAKE_MAX_DEG : SHRINE_ATTACK_SCREEN_SHAKE_MAX_DEG;
        java.util.List<ServerPlayer> players = findPlayersInsideDomain(level, center, radius, radiusSqr);
        Set<UUID> shakingTargets = shrineScreenShakeViewersByCaster.computeIfAbsent(casterUuid, k -> ConcurrentHashMap.newKeySet());
        Set<UUID> inside = new HashSet<>();
        for (ServerPlayer player : players) {
            inside.add(player.m_20148_());
            if (shouldShake) {
                // Each player inside gets either the on packet with the current amplitude or an
                // off packet every tick, so changes in amplitude or target count take effect at
                // once.
                ModNetwork.sendScreenShake(player, ScreenShakeKind.SUSTAINED, 0, rampTicks, true);
            } else {
                ModNetwork.sendScreenShake(player, ScreenShakeKind.SUSTAINED, 0, 0f, false);
            }
        }
        // Tracked players no longer in the sphere get a final off packet if they are still online.
        for (UUID trackedPlayer : new HashSet<>(shakingTargets)) {
            if (!inside.contains(trackedPlayer)) {
                ServerPlayer stale = level.m_7654_().m_6846_().m_11259_(trackedPlayer);
                if (stale != null) {
                    ModNetwork.sendScreenShake(stale, ScreenShakeKind.SUSTAINED, 0, 0f, false);
                }
                shakingTargets.remove(trackedPlayer);
            }
        }
        // The tracked set is rebuilt from this tick's players only while shaking. A quiet tick
        // leaves it empty, because those players already received off packets above.
        shakingTargets.clear();
        if (shouldShake) {
            shakingTargets.addAll(inside);
        }
    }

    /**
     * Sends off packets to every tracked player still online and removes the set. Before damage
     * starts no set exists yet, so the per-tick call returns at once.
     */
    private void stopShrineDomainScreenShakeForCaster(ServerPlayer caster) {
        Set<UUID> shakingTargets = shrineScreenShakeViewersByCaster.remove(caster.m_20148_());
        if (shakingTargets == null || shakingTargets.isEmpty()) {
            return;
        }
        for (UUID trackedPlayer : shakingTargets) {
            ServerPlayer stale = caster.m_284548_().m_7654_().m_6846_().m_11259_(trackedPlayer);
            if (stale != null) {
                ModNetwork.sendScreenShake(stale, ScreenShakeKind.SUSTAINED, 0, 0f, false);
            }
        }
    }

    /**
     * The off packet is sent only when a filter-on was recorded, so cancelling before the last 40
     * ticks of a charge sends nothing.
     */
    private void stopShrineCastFilter(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        if (shrineCastFilterActiveByCaster.remove(uuid) != null) {
            ModNetwork.sendShrineCastFilterSync(player, false);
        }
    }

    /**
     * 领域初始命中判定：统计在领域球内、非施法者、存活的 {@link LivingEntity} 数量，
     * 超过 {@link #PERFECT_SUPPRESSION_TARGET_THRESHOLD} 则：
     * <ol>
     *   <li>在领域中心播放 {@link ModSounds#SHRINE_DOMAIN_PERFECT}</li>
     *   <li>在施法者位置以 {@link #PERFECT_SUPPRESSION_IRON_SOUND_VOLUME} 音量播放
     *       {@link ModSounds#SOUND_EFFECTS_IRON_SOUND}</li>
     *   <li>向施法者发送聊天提示「完美压制」</li>
     *   <li>授予进度 {@code perfect_suppression}</li>
     * </ol>
     */
    private void maybeAnnouncePerfectSuppression(ServerPlayer caster, AbstractBarrierTechnique.BarrierInstance instance) {
        // Runs once at completion, after the pre-combat capture. It counts with the same filter as
        // damage, so players and mobs both count while the caster and effect entities do not.
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;

        ServerLevel level = caster.m_284548_();
        int targetCount = findDomainAttackTargets(level, caster.m_20148_(), center, radius, radiusSqr).size();

        // More than 8 is required: 8 targets do nothing, while 9 trigger the sounds, the message
        // and the advancement.
        if (targetCount <= PERFECT_SUPPRESSION_TARGET_THRESHOLD) {
            return;
        }

        // 1) 领域音效：以领域中心为声源
        double cx = center.m_123341_() + 0.5;
        double cy = center.m_123342_() + 0.5;
        double cz = center.m_123343_() + 0.5;
        level.m_6263_(null, cx, cy, cz, ModSounds.SHRINE_DOMAIN_PERFECT.get(),
                SoundSource.AMBIENT, 1.0f, 1.0f);
        // 2) 在施法者位置播放放大音量的 Iron 音效
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                ModSounds.SOUND_EFFECTS_IRON_SOUND.get(), SoundSource.PLAYERS,
                PERFECT_SUPPRESSION_IRON_SOUND_VOLUME, 1.0f);
        // Passes false as the second argument, while the charge messages pass true.
        caster.m_5661_(Component.m_237113_("完美压制").m_130940_(ChatFormatting.GOLD), false);
        // 3) 成就 perfect_suppression
        grantAdvancement(caster, "perfect_suppression");
    }

    /**
     * Looks up the advancement in the jujutsukaisenzone namespace and returns without effect if
     * the server has none by that id.
     */
    private static void grantAdvancement(ServerPlayer player, String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", path);
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(id);
        if (advancement == null) {
            return;
        }
        PlayerAdvancements progress = player.m_8960_();
        // Awards criteria one by one until the progress reports m_8193_, so an advancement already
        // completed receives nothing.
        for (String criterion : advancement.m_138325_().keySet()) {
            if (!progress.m_135996_(advancement).m_8193_()) {
                progress.m_135988_(advancement, criterion);
            }
        }
    }

    /**
     * 返回当前领域球内的所有玩家（用于音效、屏幕晃动、开战前锁定）。实体类型限定为 {@link ServerPlayer}
     * 让调用方直接拿到网络接收端。
     */
    private List<ServerPlayer> findPlayersInsideDomain(ServerLevel level, BlockPos center, int radius, double radiusSqr) {
        // Scans every player in the level instead of querying a box, using the same strict sphere
        // test. The caster is included whenever it is inside.
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (isInsideDomainSphere(player.m_20182_(), center, radiusSqr)) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * 以领域中心为中心、按半径包围的 AABB 范围筛 {@link LivingEntity}，再用精确球形距离判定，
     * 只保留球内（不含球面）的目标。供绑定斩击特效、结算伤害与震屏等共用，保证查询语义一致。
     */
    private List<LivingEntity> findDomainAttackTargets(ServerLevel level, UUID casterUuid,
                                                                  BlockPos center, int radius, double radiusSqr) {
        // AABB 只做粗筛，最终由 isInsideDomainSphere 精确判定
        AABB queryBox = new AABB(
                center.m_123341_() - radius,
                center.m_123342_() - radius,
                center.m_123343_() - radius,
                center.m_123341_() + radius + 1.0,
                center.m_123342_() + radius + 1.0,
                center.m_123343_() + radius + 1.0);
        // Players, mobs and any other LivingEntity qualify as long as isShrineDomainAttackTarget
        // accepts them.
        return level.m_6443_(LivingEntity.class, queryBox,
                entity -> isShrineDomainAttackTarget(casterUuid, entity, center, radiusSqr));
    }

    /** 领域内可被伏魔神龛结算伤害的统一过滤：除施法者/视觉特效实体外，其它存活实体一律算作目标。 */
    private static boolean isShrineDomainAttackTarget(UUID casterUuid, LivingEntity entity,
                                                      BlockPos center, double radiusSqr) {
        // Candidates must pass m_6084_, differ from the caster by UUID, not be a
        // SpecialEffectEntity, and lie strictly inside the sphere. There is no team or player
        // exclusion, so other players are targets too.
        return entity.m_6084_()
                && !entity.m_20148_().equals(casterUuid)
                // 排除视觉特效实体
                && !((Entity) entity instanceof SpecialEffectEntity)
                && isInsideDomainSphere(entity.m_20182_(), center, radiusSqr);
    }

    private void tryApplyShrineSlashFx(ServerPlayer caster, Set<UUID> marked, ServerLevel level, LivingEntity living) {
        // The current power-slash target is skipped without being marked, so it gets a normal
        // slash only through a later capture once the power slash ends.
        if (isPowerSlashTarget(caster.m_20148_(), living.m_20148_())) {
            return;
        }
        // Marking after mounting means each entity is mounted once per stay inside the domain.
        if (marked.contains(living.m_20148_())) {
            return;
        }
        applyShrineSlashFx(caster, living);
        marked.add(living.m_20148_());
    }

    /**
     * 把领域斩击特效挂到目标实体上，由 {@link OwnerOnlyShrineSlashFx} 负责发送。
     *
     * @param caster     领域主人
     * @param living     即将被斩击特效覆盖的目标实体
     */
    private static void applyShrineSlashFx(ServerPlayer caster, LivingEntity living) {
        OwnerOnlyShrineSlashFx.mountDomainSlash(caster, living);
    }

    /**
     * 领域销毁时把已标记过且仍存活的领域内实体上的斩击特效一并移除。
     */
    private void clearShrineSlashFxForCaster(ServerPlayer caster) {
        // The set is removed first, before endPowerSlashForCaster runs during barrier close. Only
        // entities still found and passing m_6084_ get a removal call.
        Set<UUID> marked = shrineSlashTargetsByCaster.remove(caster.m_20148_());
        if (marked == null || marked.isEmpty()) {
            return;
        }
        ServerLevel level = caster.m_284548_();
        for (UUID targetUuid : marked) {
            Entity entity = level.m_8791_(targetUuid);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                removeShrineSlashFx(caster, living);
            }
        }
    }

    /**
     * 移除单个领域目标的斩击特效，供领域销毁清理、目标离开领域与茈目标切换复用。
     * 走 {@link OwnerOnlyShrineSlashFx#removeDomainSlash}。
     */
    private static void removeShrineSlashFx(ServerPlayer caster, LivingEntity living) {
        OwnerOnlyShrineSlashFx.removeDomainSlash(caster, living);
    }

    /**
     * Runs each tick after damage starts, in one of three phases: cooldown counts down, ACTIVE
     * runs tickActivePowerSlash, and otherwise a valid lock charges toward a new power slash.
     */
    private void tickShrinePowerSlash(ServerPlayer owner) {
        if (!hasShrineDomainDamageStarted(owner)) {
            return;
        }
        AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(owner);
        if (instance == null) {
            return;
        }
        ServerLevel level = owner.f_8924_.m_129880_(instance.getDimension());
        if (level == null) {
            return;
        }

        UUID casterUuid = owner.m_20148_();
        // State is created on first use and kept across phases; only clearPowerSlashStateForCaster
        // on barrier close discards it.
        PowerSlashState state = powerSlashStateByCaster.computeIfAbsent(casterUuid, k -> new PowerSlashState());

        // Cooldown takes priority and sends a cleared HUD each tick. 320 ticks after an end,
        // charging can start again.
        if (state.cooldownTicksRemaining > 0) {
            state.cooldownTicksRemaining--;
            syncPowerSlashChargeHud(owner, false, 0f);
            return;
        }

        if (state.activeTicksRemaining > 0) {
            tickActivePowerSlash(owner, level, instance, state);
            return;
        }

        // 非 ACTIVE 且非 COOLDOWN：读锁定上报决定是否继续蓄力或取消
        LockOnReport report = lockOnReportByCaster.get(casterUuid);
        // No lock, a lock with no target, or an invalid target resets any charge in progress.
        boolean hasLock = report != null && report.locking && report.targetUuid != null;
        if (!hasLock) {
            resetPowerSlashLockCharge(owner, state);
            return;
        }

        LivingEntity target = resolvePowerSlashTarget(level, casterUuid, instance, report.targetUuid);
        if (target == null) {
            resetPowerSlashLockCharge(owner, state);
            return;
        }

        // 目标切换重置计时
        if (state.lockChargeTargetUuid == null || !state.lockChargeTargetUuid.equals(target.m_20148_())) {
            // Switching to a different valid target restarts the charge from 0.
            state.lockChargeTicks = 0;
            state.lockChargeTargetUuid = target.m_20148_();
        }

        // Example: after 30 ticks on the same target the progress is 30 / 60 = 0.5. On the 60th
        // tick it is 1.0, and the power slash starts.
        state.lockChargeTicks++;
        float progress = state.lockChargeTicks / (float) POWER_SLASH_LOCK_CHARGE_TICKS;
        syncPowerSlashChargeHud(owner, true, progress);

        if (state.lockChargeTicks >= POWER_SLASH_LOCK_CHARGE_TICKS) {
            startPowerSlash(owner, level, state, target);
        }
    }

    /**
     * Each ACTIVE tick applies any reported target switch, ends early if the target is no longer
     * valid, and counts down. Every 8 ticks it spends 4 cursed energy and hits the target.
     */
    private void tickActivePowerSlash(ServerPlayer owner, ServerLevel level,
                                      AbstractBarrierTechnique.BarrierInstance instance, PowerSlashState state) {
        // 持续期间检测锁定目标切换 → 热切换
        UUID casterUuid = owner.m_20148_();
        LockOnReport report = lockOnReportByCaster.get(casterUuid);
        if (report != null && report.locking && report.targetUuid != null
                && !report.targetUuid.equals(state.activeTargetUuid)) {
            LivingEntity validNew = resolvePowerSlashTarget(level, casterUuid, instance, report.targetUuid);
            if (validNew != null) {
                retargetActivePowerSlash(owner, level, state, validNew);
            }
        }

        // Validated after any retarget. A target that left the sphere, failed m_6084_ or vanished
        // ends the power slash and starts the full 320-tick cooldown.
        LivingEntity target = resolvePowerSlashTarget(level, casterUuid, instance, state.activeTargetUuid);
        if (target == null) {
            endPowerSlashForCaster(owner, level);
            state.cooldownTicksRemaining = POWER_SLASH_COOLDOWN_TICKS;
            return;
        }

        // Over 160 ticks the interval counter reaches 8 twenty times, so an uninterrupted power
        // slash attempts 20 hits and spends 80 energy.
        state.activeTicksRemaining--;
        state.damageIntervalTicks++;
        if (state.damageIntervalTicks >= POWER_SLASH_DAMAGE_INTERVAL_TICKS) {
            state.damageIntervalTicks = 0;
            // Energy is consumed before the hit. If tryConsume fails, the power slash ends without
            // hitting and the cooldown begins.
            if (!PlayerCursedEnergyData.tryConsume(owner, POWER_SLASH_COST_PER_HIT)) {
                endPowerSlashForCaster(owner, level);
                state.cooldownTicksRemaining = POWER_SLASH_COOLDOWN_TICKS;
                return;
            }
            // A hit that m_6469_ accepts also makes sure the slash loop runs, which keeps
            // tickShrineSlashDamage from stopping it between area hits.
            if (dealPowerSlashDamage(owner, level, target)) {
                BlockPos center = instance.getCenter();
                int radius = instance.getRadius();
                double radiusSqr = radius * (double) radius;
                ensureShrineSlashLoop(owner, level, center, radius, radiusSqr);
            }
        }

        // Normal expiry ends with the same 320-tick cooldown.
        if (state.activeTicksRemaining <= 0) {
            endPowerSlashForCaster(owner, level);
            state.cooldownTicksRemaining = POWER_SLASH_COOLDOWN_TICKS;
        }
    }

    /**
     * Resets the charge fields and begins a fresh 160-tick ACTIVE phase. The interval restarts, so
     * the first hit comes 8 ticks later.
     */
    private void startPowerSlash(ServerPlayer owner, ServerLevel level, PowerSlashState state, LivingEntity target) {
        state.lockChargeTicks = 0;
        state.lockChargeTargetUuid = null;
        state.activeTicksRemaining = POWER_SLASH_DURATION_TICKS;
        state.activeTargetUuid = target.m_20148_();
        state.damageIntervalTicks = 0;

        // The normal slash effect is removed before the power effect is mounted, so the two never
        // overlap. The target stays in the marked set.
        removeShrineSlashFx(owner, target);
        applyPowerSlashFx(owner, target);
        playShrineDomainSoundForPlayer(owner, ModSounds.SHRINE_SLASH_POWER.get());
        if (target instanceof ServerPlayer targetPlayer) {
            playShrineDomainSoundForPlayer(targetPlayer, ModSounds.SHRINE_SLASH_POWER.get());
        }
        // The HUD charge bar is cleared once the power slash begins.
        syncPowerSlashChargeHud(owner, false, 0f);
    }

    /** ACTIVE 中切换锁定目标：卸载旧目标 FX，恢复普通斩击 FX，挂载新目标 FX。 */
    private void retargetActivePowerSlash(ServerPlayer owner, ServerLevel level,
                                          PowerSlashState state, LivingEntity newTarget) {
        // Retargeting to the current target does nothing.
        UUID newTargetUuid = newTarget.m_20148_();
        if (newTargetUuid.equals(state.activeTargetUuid)) {
            return;
        }
        // The old target loses the power effect and gets its normal slash back if it is marked and
        // still a valid target. activeTicksRemaining is untouched, so the remaining time carries
        // over.
        UUID oldTargetUuid = state.activeTargetUuid;
        if (oldTargetUuid != null) {
            Entity oldEntity = level.m_8791_(oldTargetUuid);
            if (oldEntity instanceof LivingEntity oldLiving) {
                removePowerSlashFx(owner, oldLiving);
                restoreNormalSlashFxForTargetIfMarked(owner, level, oldLiving);
            }
        }
        state.activeTargetUuid = newTargetUuid;
        // 新目标如有普通斩击 FX 先拔除，再挂 POWER，避免两套重叠
        removeShrineSlashFx(owner, newTarget);
        applyPowerSlashFx(owner, newTarget);
    }

    private void endPowerSlashForCaster(ServerPlayer owner, ServerLevel level) {
        PowerSlashState state = powerSlashStateByCaster.get(owner.m_20148_());
        // With no state or no active target, it returns at once and sends nothing.
        if (state == null || state.activeTargetUuid == null) {
            return;
        }
        Entity entity = level.m_8791_(state.activeTargetUuid);
        if (entity instanceof LivingEntity living) {
            removePowerSlashFx(owner, living);
            // Restoring needs the marked set; during barrier close that set is already gone, so no
            // normal effect is remounted.
            restoreNormalSlashFxForTargetIfMarked(owner, level, living);
        }
        // No cooldown is set here. Each caller in tickActivePowerSlash sets 320 itself, while
        // barrier close discards the whole state.
        state.activeTicksRemaining = 0;
        state.activeTargetUuid = null;
        state.damageIntervalTicks = 0;
        syncPowerSlashChargeHud(owner, false, 0f);
    }

    /** 当前 caster 是否正处于 ACTIVE（剩余 tick 大于 0）状态。 */
    private boolean isPowerSlashActive(UUID casterUuid) {
        PowerSlashState st = powerSlashStateByCaster.get(casterUuid);
        return st != null && st.activeTicksRemaining > 0;
    }

    /** 该实体是否为当前茈的目标；茈目标不挂普通斩击特效。 */
    private boolean isPowerSlashTarget(UUID casterUuid, UUID entityUuid) {
        PowerSlashState st = powerSlashStateByCaster.get(casterUuid);
        return st != null && st.activeTicksRemaining > 0 && entityUuid.equals(st.activeTargetUuid);
    }

    /** 茈离开目标后，若该目标已被标记且仍在领域内，恢复其普通斩击 FX。 */
    private void restoreNormalSlashFxForTargetIfMarked(ServerPlayer owner, ServerLevel level, LivingEntity target) {
        // Only entities still in the marked set get their normal effect back, and only if they
        // still pass the attack-target filter for the current instance.
        Set<UUID> marked = shrineSlashTargetsByCaster.get(owner.m_20148_());
        if (marked == null || !marked.contains(target.m_20148_())) return;

        AbstractBarrierTechnique.BarrierInstance instance = getActiveBarrierInstance(owner);
        if (instance == null) return;
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        if (isShrineDomainAttackTarget(owner.m_20148_(), target, center, radiusSqr)) {
            applyShrineSlashFx(owner, target);
        }
    }

    /**
     * A cleared HUD is sent only when there was something to reset, so an idle caster does not get
     * a packet every tick.
     */
    private void resetPowerSlashLockCharge(ServerPlayer owner, PowerSlashState state) {
        if (state.lockChargeTicks > 0 || state.lockChargeTargetUuid != null) {
            state.lockChargeTicks = 0;
            state.lockChargeTargetUuid = null;
            syncPowerSlashChargeHud(owner, false, 0f);
        }
    }

    /**
     * Drops all power-slash state, cooldown included, so a new domain starts with no cooldown.
     */
    private void clearPowerSlashStateForCaster(ServerPlayer owner) {
        UUID casterUuid = owner.m_20148_();
        powerSlashStateByCaster.remove(casterUuid);
    }

    /**
     * The single validity test for power-slash targets: the UUID must resolve in the given level
     * to a LivingEntity that passes the same filter as area damage.
     */
    private LivingEntity resolvePowerSlashTarget(ServerLevel level, UUID casterUuid,
                                                 AbstractBarrierTechnique.BarrierInstance instance,
                                                 UUID targetUuid) {
        if (targetUuid == null) {
            return null;
        }
        Entity entity = level.m_8791_(targetUuid);
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = radius * (double) radius;
        if (!isShrineDomainAttackTarget(casterUuid, living, center, radiusSqr)) {
            return null;
        }
        return living;
    }

    /**
     * Only the newest instance counts, and the result is null while it is expanding; power slash,
     * lock-on and the slash loop all wait in that case.
     */
    private AbstractBarrierTechnique.BarrierInstance getActiveBarrierInstance(ServerPlayer owner) {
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

    private static void applyPowerSlashFx(ServerPlayer caster, LivingEntity target) {
        OwnerOnlyShrineSlashFx.mountDomainPowerSlash(caster, target);
    }

    private static void removePowerSlashFx(ServerPlayer caster, LivingEntity target) {
        OwnerOnlyShrineSlashFx.removeDomainPowerSlash(caster, target);
    }

    /**
     * Sent to the owner only: true with the progress while charging, false with 0 otherwise.
     */
    private static void syncPowerSlashChargeHud(ServerPlayer owner, boolean active, float progress) {
        ModNetwork.sendShrinePowerSlashChargeSync(owner, active, progress);
    }

    /** 精确球形距离判定，不含球面本身。 */
    private static boolean isInsideDomainSphere(Vec3 entityPos, BlockPos center, double radiusSqr) {
        // Distances are measured from the middle of the center block. Example: radius 10 gives
        // radiusSqr 100; an offset of (6, 0, 8) has a squared distance of 100 and is outside,
        // because the comparison is strict.
        double dx = entityPos.f_82479_ - (center.m_123341_() + 0.5);
        double dy = entityPos.f_82480_ - (center.m_123342_() + 0.5);
        double dz = entityPos.f_82481_ - (center.m_123343_() + 0.5);
        return dx * dx + dy * dy + dz * dz < radiusSqr;
    }

    /**
     * 计算神龛生成点：领域中心向北偏一定水平距离，高度取施法者当前高度。
     */
    private static Vec3 computeSpawnPositionNorthOfDomainCenter(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        // Y comes from the caster rather than the domain center, so the shrine appears at the
        // caster's current height.
        BlockPos center = instance.getCenter();
        return new Vec3(center.m_123341_() + 0.5, player.m_20186_(), center.m_123343_() + 0.5 - SHRINE_SPAWN_NORTH_DISTANCE);
    }

    /**
     * 移除该玩家对应的神龛实体及其领域特效实体。
     */
    private void removeShrineForCaster(ServerPlayer player) {
        // The shrine and its effect entity are both looked up in the caster's current level; one
        // not found there is only forgotten.
        UUID shrineUuid = shrineEntityByCaster.remove(player.m_20148_());
        if (shrineUuid != null) {
            Entity entity = player.m_284548_().m_8791_(shrineUuid);
            if (entity != null) {
                entity.m_146870_();
            }
        }

        // 移除神龛实体时，领域特效跟随消失
        UUID fxUuid = shrineFxEntityByCaster.remove(player.m_20148_());
        if (fxUuid != null) {
            Entity fxEntity = player.m_284548_().m_8791_(fxUuid);
            if (fxEntity != null) {
                fxEntity.m_146870_();
            }
        }
    }

    /**
     * 把处于自己已展开领域内的施法者传送到神龛顶面边缘：以神龛碰撞箱中心沿给定朝向
     * 与其 XZ 边缘的交点为落点，并清除动量与摔落距离。
     *
     * @return 是否成功传送
     */
    public boolean tryTeleportCasterToShrineTop(ServerPlayer player, float facingYaw) {
        // Requires the technique, a finished instance of the caster's own domain that contains the
        // caster, and a tracked shrine that passes m_6084_.
        if (!hasLearnedTechnique(player) || !isCasterInsideOwnActiveDomain(player)) {
            return false;
        }
        DemonSubduingShrineEntity shrine = getActiveShrineForCaster(player);
        if (shrine == null) {
            return false;
        }

        // Uses the shrine's box from m_20191_. Velocity and fall distance are cleared after the
        // move.
        Vec3 teleportPos = computeShrineTopEdgePosition(shrine.m_20191_(), facingYaw);
        player.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        return true;
    }

    /**
     * 计算神龛顶面上沿给定朝向从中心出发与碰撞箱 XZ 边缘的交点；朝向无效时返回顶面中心。
     */
    private static Vec3 computeShrineTopEdgePosition(AABB shrine, float facingYaw) {
        // The center and half sizes come from the box extents on X and Z; the Y of the result is
        // f_82292_.
        double centerX = (shrine.f_82288_ + shrine.f_82291_) * 0.5;
        double centerZ = (shrine.f_82290_ + shrine.f_82293_) * 0.5;
        double halfX = (shrine.f_82291_ - shrine.f_82288_) * 0.5;
        double halfZ = (shrine.f_82293_ - shrine.f_82290_) * 0.5;
        Vec3 horizontalFacing = horizontalFacingFromYaw(facingYaw);
        double dx = horizontalFacing.f_82479_;
        double dz = horizontalFacing.f_82481_;
        // The ray from the center leaves the box at the nearer face. Example: with halfX 2, halfZ
        // 3 and yaw 45, the direction is (-0.707, 0, 0.707). Then 2 / 0.707 ≈ 2.83 and 3 / 0.707 ≈
        // 4.24, so the point lies 2.83 along the ray, on the negative-X face.
        double edgeDistance = Double.POSITIVE_INFINITY;
        // Components below 1e-6 are ignored to avoid dividing by nearly zero. Yaw 0 therefore uses
        // only the Z face.
        if (Math.abs(dx) > 1.0E-6) {
            edgeDistance = Math.min(edgeDistance, halfX / Math.abs(dx));
        }
        if (Math.abs(dz) > 1.0E-6) {
            edgeDistance = Math.min(edgeDistance, halfZ / Math.abs(dz));
        }
        // For a finite yaw, the sine and cosine cannot both be tiny. Both are skipped only when
        // the direction is NaN, and then the top center is returned.
        if (!Double.isFinite(edgeDistance)) {
            return new Vec3(centerX, shrine.f_82292_, centerZ);
        }
        return new Vec3(centerX + dx * edgeDistance, shrine.f_82292_, centerZ + dz * edgeDistance);
    }

    /** 由 yaw 计算水平朝向单位向量。 */
    private static Vec3 horizontalFacingFromYaw(float yRot) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0); the shrine, caster and ghost-face
        // placements all use this convention.
        double rad = Math.toRadians(yRot);
        return new Vec3(-Math.sin(rad), 0.0, Math.cos(rad));
    }

    /**
     * Stricter than isPlayerInsideOwnDomain, because instances still expanding are ignored.
     */
    private boolean isCasterInsideOwnActiveDomain(ServerPlayer player) {
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        for (AbstractBarrierTechnique.BarrierInstance instance : queue) {
            if (!instance.isExpanding() && isPlayerInsideBarrier(player, instance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no shrine is tracked or when the tracked entity is missing from the
     * caster's current level, is another type, or fails m_6084_.
     */
    private DemonSubduingShrineEntity getActiveShrineForCaster(ServerPlayer player) {
        UUID shrineUuid = shrineEntityByCaster.get(player.m_20148_());
        if (shrineUuid == null) {
            return null;
        }
        Entity entity = player.m_284548_().m_8791_(shrineUuid);
        if (entity instanceof DemonSubduingShrineEntity shrine && shrine.m_6084_()) {
            return shrine;
        }
        return null;
    }

    @Override
    protected boolean hasLearnedTechnique(ServerPlayer player) {
        // Every hasLearnedTechnique gate in this class, including lock-on reports and the
        // shrine-top teleport, resolves through PlayerTechniqueData.isShrine.
        return PlayerTechniqueData.isShrine(player);
    }

    @Override
    public String getTechniqueType() {
        return "shrine_domain";
    }

    /** 领域起手使用黑色 cubemap。 */
    @Override
    protected ResourceLocation getDomainSkyboxTexture() {
        // Returned as the opening texture; tickShrineSkyboxTextureSwap changes the placed blocks
        // to the shrine cubemap 110 ticks after completion.
        return SHRINE_DOMAIN_INITIAL_SKYBOX_TEXTURE;
    }

    @Override
    public ResourceLocation resolveInnateDomainSkyboxTexture(ServerPlayer player) {
        // Reports the final shrine cubemap regardless of the player, independent of the black
        // opening phase.
        return SHRINE_DOMAIN_SKYBOX_TEXTURE;
    }
}
