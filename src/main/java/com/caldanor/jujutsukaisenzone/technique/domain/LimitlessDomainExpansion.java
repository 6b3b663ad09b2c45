/*
 * Runs the server side of one domain technique as a single shared subclass of
 * AbstractTechniqueDomain, in three modes read from the caster's domain-mode data: a closed domain
 * behind a 60-tick charge, an instant domain flagged skybox-only and auto-closing, and an open
 * domain behind a 90-tick lead-in. cast only starts a countdown in castingDelayMap or
 * openDomainLeadInMap; tickMaintain counts it down and calls the base cast, and the overridden
 * hooks applyDomainSpecificEffect and onBarrierClosed react when a barrier opens and closes. A
 * closed domain freezes the caster, teleports the living entities inside the sphere to a scatter
 * north of the center, and after 280 ticks swaps the skybox texture and starts an ambient loop. An
 * open domain instead counts how many ticks each entity spends inside. Every lock lives in a
 * UUID-keyed concurrent map that the tick methods re-apply each tick, and when a domain ends, the
 * time spent locked becomes a capped post-domain lock and, for players, brain damage.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.blockentity.JJKZSkyblockEntity;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessDomainSkillGrowth;
import com.caldanor.jujutsukaisenzone.technique.se.LimitlessNearCasterExemptSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Limitless Domain Expansion Technique.
 *
 * Supports the closed (cinematic) domain, the instant domain and the open domain.
 * The closed domain locks the caster, relocates and locks the entities inside the
 * sphere, and swaps the skybox texture once the 280-tick performance has finished.
 */
public final class LimitlessDomainExpansion extends AbstractTechniqueDomain {
    /**
     * The single instance. The constructor is private, so every caster shares the maps declared
     * below, and each map is keyed by caster or target UUID to keep sessions apart.
     */
    private static final LimitlessDomainExpansion INSTANCE = new LimitlessDomainExpansion();

    /** Casting delay time to open the domain (3 seconds = 60 ticks). */
    private static final int CAST_DELAY_TICKS = 60;
    /** 开放领域开启引导时长（tick）。 */
    private static final int OPEN_DOMAIN_LEAD_IN_TICKS = 90;
    private static final int WHITE_OVERLAY_TOTAL_TICKS = 120;
    /** 白帷幕持续时长（tick）。 */
    private static final int WHITE_CURTAIN_TOTAL_TICKS = 105;
    /** 白光淡入时长（tick）。 */
    private static final int WHITE_OVERLAY_FADE_IN_TICKS = 12;
    /** Fade-out part of the white overlay animation (ticks). */
    private static final int WHITE_OVERLAY_FADE_OUT_TICKS = 18;
    private static final float WHITE_OVERLAY_PEAK_ALPHA = 1.0f;
    /** 无量动画节点白光覆盖层作用半径(格)。 */
    private static final double WHITE_OVERLAY_RADIUS = 24.0;

    // ══════════════════════════════════════════════════════════
    // 领域完成（动画结束）触发的屏幕抖动与动态彩
    // ══════════════════════════════════════════════════════════
    /** 屏幕抖动时长（tick）。 */
    private static final int DOMAIN_COMPLETE_SCREEN_SHAKE_TICKS = 18;
    /** 屏幕抖动最大角度（度）。 */
    private static final float DOMAIN_COMPLETE_SCREEN_SHAKE_MAX_DEG = 2.5f;
    /** 动态彩总时长（淡入 + 淡出）。 */
    private static final int POST_DOMAIN_COMPLETION_FLASH_TOTAL_TICKS = 22;
    /**
     * Sent together with the total and peak alpha in
     * sendPostDomainCompletionWhiteFlashNearSphereCenter. The two fades cover 3 + 14 = 17 of the
     * 22 ticks, which leaves 5 ticks outside either fade.
     */
    private static final int POST_DOMAIN_COMPLETION_FLASH_FADE_IN_TICKS = 3;
    private static final int POST_DOMAIN_COMPLETION_FLASH_FADE_OUT_TICKS = 14;
    /**
     * Alpha sent as the flash peak; 1.0 is the top of the usual 0–1 alpha range.
     */
    private static final float POST_DOMAIN_COMPLETION_FLASH_PEAK_ALPHA = 1.0f;
    /** 领域铺开后环境循环音的同步半径（格）。 */
    private static final double LIMITLESS_DOMAIN_AMBIENT_SOUND_SYNC_RADIUS = 64.0;
    /**
     * Passed to setDomainName once, in the constructor.
     */
    private static final String DOMAIN_NAME = "无量空处";

    /**
     * Gives outside callers the shared instance, so they reach the same countdown and lock maps
     * that the tick methods use.
     */
    public static LimitlessDomainExpansion getInstance() {
        return INSTANCE;
    }

    /** 阶段一 skybox 纹理（领域开启到领域完成阶段一） */
    private static final ResourceLocation LIMITLESS_DOMAIN_SKYBOX_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/environment/stat_sky1");
    /** 阶段二 skybox 纹理（领域完成后） */
    private static final ResourceLocation LIMITLESS_DOMAIN_SKYBOX_TEXTURE_AFTER_280 =
        ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/environment/stat_sky2");

    /**
     * Distance in blocks, toward +Z, from the sphere's block center to the light-line anchor in a
     * closed domain. With a center at z = 100, the anchor stands at z = 100 + 0.5 + 22 = 122.5 and
     * faces north, back toward the center.
     */
    private static final double LIGHT_LINE_SOUTH_DISTANCE = 22.0;
    private static final String PHOTON_INKWASH_COMMAND = "photon fx photon:limitless_inkwash entity @s 0 0 0 0 0 0 1 1 1 0 true false none";
    /** 术式瞬息开启：墨晕特效放大倍数（比原 1 倍放大 35%）。 */
    private static final String PHOTON_INKWASH_COMMAND_INSTANT =
        "photon fx photon:limitless_inkwash entity @s 0 0 0 0 0 0 1.35 1.35 1.35 0 true false none";
    /** 开放领域：墨晕放大 3.5 倍。 */
    private static final String PHOTON_INKWASH_COMMAND_OPEN =
        "photon fx photon:limitless_inkwash entity @s 0 0 0 0 0 0 3.5 3.5 3.5 0 true false none";
    /** 技能开启：无量空处立绘特效。 */
    private static final String PHOTON_LIGHT_LINE_COMMAND = "photon fx photon:limitless_light_line entity @s";
    /** 开放领域：立绘放大至 3 倍。 */
    private static final String PHOTON_LIGHT_LINE_COMMAND_OPEN =
        "photon fx photon:limitless_light_line entity @s 0 0 0 0 0 0 3 3 3 0 false false none";
    /** 开放领域：立绘原点在南向外（与领域球心 Z+0.5 的距离）。 */
    private static final double OPEN_DOMAIN_LIGHT_LINE_SOUTH_DISTANCE = 44.0;

    /** Tick offset within the open-domain lead-in for the scan wave ring. */
    private static final int OPEN_DOMAIN_SCAN_WAVE_TICK = 20;
    /** Total animation length of the white shockwave ground ring (ticks). */
    private static final int OPEN_DOMAIN_SCAN_WAVE_TOTAL_TICKS = 70;
    /** Maximum radius of the white shockwave ring in blocks. */
    private static final float OPEN_DOMAIN_SCAN_WAVE_PEAK_RADIUS = 128.0f;
    /** Tick offset within the open-domain lead-in when letterbox black bars appear. */
    private static final int OPEN_DOMAIN_LETTERBOX_TICK = 28;
    /** Total duration of the letterbox bars (ticks). */
    private static final int OPEN_DOMAIN_LETTERBOX_TOTAL_TICKS = 64;
    /** Fade-in portion of the letterbox bars. */
    private static final int OPEN_DOMAIN_LETTERBOX_FADE_IN_TICKS = 10;
    /** Fade-out portion of the letterbox bars (exit animation). */
    private static final int OPEN_DOMAIN_LETTERBOX_FADE_OUT_TICKS = 20;
    /** Fraction of screen height each bar occupies. */
    private static final float OPEN_DOMAIN_LETTERBOX_BAR_FRACTION = 0.12f;
    /** 开启引导中白光帷幕落下的 tick。 */
    private static final int OPEN_DOMAIN_WHITE_CURTAIN_TICK = 40;

    /** Player movement/camera lock duration after cast (14 seconds = 280 ticks). */
    private static final int LOCK_PLAYER_DURATION_TICKS = 280;

    /**
     * Yaw that makes an entity face -Z. The caster, the entities next to it and the light-line
     * anchor face this way, while domain targets are placed 15 blocks north of the center and face
     * SOUTH_YAW, so the two groups face each other across the center.
     */
    private static final float NORTH_YAW = 180.0f;
    /** 域内被锁目标朝向（南）。 */
    private static final float SOUTH_YAW = 0.0f;
    /** Mob relocation offset from the domain center toward north (-Z). */
    private static final double MOB_RELOCATE_NORTH_DISTANCE = 15.0;
    /** Exclude mobs within this distance from target selection (3.0^2 = 9.0). */
    private static final double EXCLUDE_CASTER_RADIUS = 3.0;

    /** Play iron_sound (pitch 1) only when domain-locked mobs **exceed** this count. */
    private static final int PERFECT_CONTROL_LOCKED_TARGET_THRESHOLD = 5;

    /**
     * Volume for the iron sound played at the caster. A volume above 1 widens the range at which
     * the sound can be heard, compared with the 1.0 used for the other sounds here.
     */
    private static final float PERFECT_CONTROL_IRON_SOUND_VOLUME = 5.0f;

    /** Dust steps per server tick while an open domain is up. */
    private static final int OPEN_DOMAIN_FLOOR_PARTICLES_PER_TICK = 28;

    /**
     * One shared particle option, reused for every dust puff: white (1, 1, 1) at a scale of 1.15.
     */
    private static final DustParticleOptions OPEN_DOMAIN_FLOOR_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.15f);

    // Scatter spacing multiplier for mobs assigned to the same relocation anchor.
    private static final double MOB_SCATTER_SPACING = 1.75;

    /**
     * After barrier collapse: each domain-locked tick counts as three post-collapse lock ticks,
     * capped at this value.
     */
    private static final int POST_DOMAIN_LOCK_MAX_TICKS = 1800;

    /**
     * Pool for garbled style 0; appendRandomChars draws 10 to 20 characters from it at random,
     * with repeats.
     */
    private static final char[] GARBLED_SYMBOL_CHARS =
        "\u2345\u2307\u2349\u23da\u22c9\u235f\u238b\u235c\u2365\u233f\u2341\u2342\u235b\u2385\u2316\u2362\u2369\u2387\u2368\u233e\u2374\u2376\u22d3\u236b\u2363\u230c\u232d\u234a\u234e\u2301\u2306\u237c"
            .toCharArray();
    /**
     * Pool for garbled style 1, from which 12 to 24 characters are drawn.
     */
    private static final char[] GARBLED_MIXED_CHARS =
        "\u00c3\u00c7\u00a4\u00ba\u00aa\u00c6\u00d8\u00df\u00b5\u00f1\u00fe\u00e6\u00bf\u00a1\u20ac\u00a3\u00a5\u00a7\u00a9\u00ae\u2122\u2020\u2021\u00b0\u2022\u00b7\u00b6\u2044\u00a1\u2039\u203a\ufb01\ufb02\u2030\u2021\u00b7\u00b6\u2022\u2039\u203a\ufb01\ufb02\u2021\u00b0\u00b70123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();
    /**
     * Pool for the default garbled style (index 3), from which 8 to 18 characters are drawn.
     */
    private static final char[] GARBLED_CN_CHARS =
        "\u93bb\u612c\u5f47\u6fb6\u8fab\u89e6\u951b\u5c83\u7ecb\u5b2a\u7c2d\u5bee\u509a\u7236\u9350\u546d\u74e8\u6d93\u5d88\u51bb\u951b\u582c\u7d35\u951b\u590a\u5d4e\u74a7\u950b\u6f75"
            .toCharArray();
    /**
     * Used whole by garbled style 2: one of these lines is appended exactly as written.
     */
    private static final String[] GARBLED_CRASH_LINES = {
        "0x7F8A3B2C: 0xDEADBEEF 0xCAFEBABE 0x0D15EA5E 0x8BADF00D",
        "\u2592\u2592\u2592\u2592\u2592\u2592\u2592\u2592\u2592\u2592 \u2588\u2593\u2592\u2591 \u2588\u2593\u2592\u2591 \u2588\u2593\u2592\u2591 [NULL][SIGSEGV]"
    };
    /**
     * Must equal the number of branches in sendGarbledDomainChat's switch: nextInt(4) yields 0 to
     * 3, and 3 lands on the default branch.
     */
    private static final int GARBLED_STYLE_COUNT = 4;

    /**
     * Pending casting delay: caster uuid -> remaining ticks.
     */
    private final ConcurrentMap<UUID, Integer> castingDelayMap = new ConcurrentHashMap<>();

    /**
     * 开放领域开启引导：caster uuid -> 剩余服务器 tick。
     * <p>
     * 引导期间再次施放会中断引导；到点后才真正开启领域。
     */
    private final ConcurrentMap<UUID, Integer> openDomainLeadInMap = new ConcurrentHashMap<>();

    /**
     * Active player-lock state: player uuid -> lock info.
     */
    private final ConcurrentMap<UUID, PlayerLockState> playerLockMap = new ConcurrentHashMap<>();

    /**
     * Mobs inside barrier domain (locked): mob uuid -> lock info.
     */
    private final ConcurrentMap<UUID, MobLockState> mobLockMap = new ConcurrentHashMap<>();

    /**
     * Domain-locked mobs after barrier collapse — kept locked for 3× the domain-lock ticks (capped).
     */
    private final ConcurrentMap<UUID, PostDomainMobLockState> postDomainMobLockMap = new ConcurrentHashMap<>();

    /** Non-player entities that stood next to the caster when the domain started, locked in place. */
    private final ConcurrentMap<UUID, NearCasterMobLockState> nearCasterMobLockMap = new ConcurrentHashMap<>();
    /**
     * AI-cast Limitless: 施法瞬间冻结施法角色当前位置/朝向；
     * 蓄力/展开期间保持冻结，之后再倒计时解除。
     */
    private final ConcurrentMap<UUID, NearCasterMobLockState> aiCasterPoseLockMap = new ConcurrentHashMap<>();

    /**
     * Entities within 3 blocks of the caster when the domain starts — never relocated or pose-locked during that session.
     * Keyed by technique caster UUID.
     */
    private final ConcurrentMap<UUID, Set<UUID>> limitlessSessionMobWhitelist = new ConcurrentHashMap<>();

    /** After 280 ticks, Limitless swaps barrier skybox texture for in-world performance. */
    private final ConcurrentMap<UUID, Integer> limitlessSkyboxSwapAtServerTick = new ConcurrentHashMap<>();

    /**
     * Server tick threshold: end of the Limitless performance (280 ticks).
     * Domain-locked mobs keep their anchor pose and the domain cannot be dismissed until this tick.
     */
    private final ConcurrentMap<UUID, Integer> limitlessDomainDismissUnlockServerTick = new ConcurrentHashMap<>();

    /**
     * Open domain: accumulated dwell ticks of each entity inside the sphere, per caster.
     * Settled when the entity leaves or the domain closes.
     */
    private final ConcurrentMap<UUID, ConcurrentMap<UUID, Integer>> openDomainDwellByCaster = new ConcurrentHashMap<>();

    /** Entities that have already been exited/settled for the current open-domain session. */
    private final ConcurrentMap<UUID, Set<UUID>> openDomainSettledByCaster = new ConcurrentHashMap<>();

    /**
     * Static, so it is shared no matter which player's tick runs. It holds the last server tick on
     * which post-domain and near-caster locks were processed, so that several casters ticking in
     * the same server tick process those global maps only once. The start value of -1 never equals
     * a real tick count, so the first call always runs.
     */
    private static int lastPostDomainLockProcessedServerTick = -1;

    /** Radius (blocks) for broadcasting visual symbol-burst (FX-only). */
    private static final double GARBLED_BURST_SYNC_RADIUS = 48.0;

    /**
     * Private, so INSTANCE is the only object and all state stays in one place.
     */
    private LimitlessDomainExpansion() {
        setDomainName(DOMAIN_NAME);
    }

    /**
     * Player entry point once a barrier exists. The mode flags set in configureDomainInstance pick
     * which branch runs.
     */
    @Override
    protected void applyDomainSpecificEffect(
        ServerPlayer player,
        AbstractBarrierTechnique.BarrierInstance instance
    ) {
        // An open domain skips everything below: no teleport, no caster input lock and no delayed
        // skybox swap. It only starts the dwell-tracking session.
        if (instance.isOpenDomain()) {
            beginOpenDomainSession(player, instance);
            return;
        }
        // An instant domain adds nothing here. Its one extra effect is the inkwash spawned in
        // onInstantDomainHalfProgress.
        if (instance.isAutoCloseOnComplete() || instance.isSkyboxOnlyExpand()) {
            return;
        }
        // From this line on the domain is closed. The shake and curtain lift reach players within
        // 24 blocks of the caster.
        broadcastLimitlessDomainCompleteScreenShake(player, player.m_284548_());
        broadcastDomainWhiteCurtainElevate(player, player.m_284548_());
        // Sent only to the caster, with the caster's position at this moment.
        ModNetwork.sendLimitlessDomainCmdCamSetupA(player, player.m_20182_());
        // Apart from the anchor, this also input-locks the caster for 280 ticks at its current
        // position and pitch.
        spawnLimitlessLightLineEntity(player, instance);
        // Must run before relocation. Once a whitelist entry exists, the exclusion check keeps out
        // only its members instead of using its live 3-block distance fallback, and
        // lockSessionWhitelistedCasters later freezes those same members in place.
        populateLimitlessSessionMobWhitelist(player);
        int domainLockedTargets = relocateAndLockDomainMobs(player, instance);
        // Receives the number of entities actually moved; only a count of 6 or more has any
        // effect.
        maybeAnnouncePerfectControl(player, instance, domainLockedTargets);
        lockSessionWhitelistedCasters(player);
        // The skybox swap and the dismiss unlock both target the current server tick + 280. A cast
        // at tick 1000 swaps the skybox and allows dismissal from tick 1280.
        scheduleLimitlessSkyboxTextureSwapAfterCutscene(player);
        // Also ends the anchor-pose window that isLimitlessDomainMobAnchorPoseExpired reads for
        // domain-locked entities and for those captured later.
        scheduleLimitlessDomainDismissUnlockAfterPerformance(player);
    }

    /**
     * Generic caster entry point. Players get exactly the player path, and non-player casters get
     * the same steps without the camera packet or the caster input lock.
     */
    @Override
    protected void applyDomainSpecificEffect(
        DomainCaster caster,
        AbstractBarrierTechnique.BarrierInstance instance
    ) {
        ServerPlayer player = caster.player();
        if (player != null) {
            // Delegates so that a player caster passed as a DomainCaster behaves the same as a
            // direct call.
            applyDomainSpecificEffect(player, instance);
            return;
        }
        ServerLevel level = caster.level();
        if (level == null) {
            return;
        }
        if (instance.isOpenDomain()) {
            beginOpenDomainSession(caster, instance);
            return;
        }
        if (instance.isAutoCloseOnComplete() || instance.isSkyboxOnlyExpand()) {
            return;
        }
        // These variants measure range from the caster's position. The non-player caster itself is
        // already held by the pose lock from beginAiCasterPoseLock.
        broadcastLimitlessDomainCompleteScreenShakeAt(caster, level);
        broadcastDomainWhiteCurtainElevateAt(caster, level);
        spawnLimitlessLightLineEntity(caster, instance);
        populateLimitlessSessionMobWhitelist(caster);
        int domainLockedTargets = relocateAndLockDomainMobs(caster, instance);
        maybeAnnouncePerfectControl(caster, instance, domainLockedTargets);
        lockSessionWhitelistedCasters(caster);
        // No dismiss-unlock tick is scheduled on this path, so canDismissLimitlessDomainNow and
        // the anchor-pose check see no entry for this caster.
        scheduleLimitlessSkyboxTextureSwapAfterCutscene(caster);
    }

    @Override
    protected boolean hasLearnedTechnique(ServerPlayer player) {
        // The learned-technique check for players depends only on PlayerTechniqueData.
        return PlayerTechniqueData.isLimitless(player);
    }

    @Override
    protected boolean hasLearnedDomainExpansion(DomainCaster caster) {
        // For non-player casters, AiTechniqueStats.has stands in for the learned-domain check.
        return caster.player() != null
            ? super.hasLearnedDomainExpansion(caster)
            : AiTechniqueStats.has(caster.entity());
    }

    @Override
    protected boolean hasLearnedBarrierTechnique(DomainCaster caster) {
        // Same rule as hasLearnedDomainExpansion, applied to the barrier-technique check.
        return caster.player() != null
            ? super.hasLearnedBarrierTechnique(caster)
            : AiTechniqueStats.has(caster.entity());
    }

    @Override
    protected void onInstantDomainHalfProgress(ServerPlayer player, ServerLevel level,
                                               AbstractBarrierTechnique.BarrierInstance instance) {
        // Instant mode's only inkwash, at 1.35 scale and centered on the sphere.
        spawnLimitlessInkwashAnchorAtSphereCenter(level, instance, PHOTON_INKWASH_COMMAND_INSTANT);
    }

    @Override
    public String getTechniqueType() {
        // Identifier string for this technique type.
        return "limitless_domain";
    }

    @Override
    protected ResourceLocation getDomainSkyboxTexture() {
        // Phase-one texture. In a closed domain it stays until tickLimitlessSkyboxTextureSwap
        // replaces it after 280 ticks.
        return LIMITLESS_DOMAIN_SKYBOX_TEXTURE;
    }

    @Override
    public ResourceLocation resolveInnateDomainSkyboxTexture(ServerPlayer player) {
        // Always the phase-two texture, the same one the open and instant modes set from the
        // start.
        return LIMITLESS_DOMAIN_SKYBOX_TEXTURE_AFTER_280;
    }

    @Override
    protected double getMaintainCostReduction(ServerPlayer player) {
        // The upkeep reduction comes from LimitlessDomainSkillGrowth.
        return LimitlessDomainSkillGrowth.maintainCostReduction(player);
    }

    @Override
    protected void onBarrierClosed(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        // Looks up the level by the barrier's dimension, not the player's current one, so the
        // cleanup reaches the world that holds the sphere even after the player has changed
        // dimension.
        ServerLevel level = player.m_20194_().m_129880_(instance.getDimension());
        if (level == null) {
            return;
        }
        // 演出途中被强制关闭：立刻解除全部表演闭锁并撤回蓄力表现。
        if (isLimitlessForcedCloseDuringPerformance(player)) {
            MinecraftServer server = level.m_7654_();
            if (server != null) {
                releaseAllLimitlessPerformanceLocks(player, server);
            }
            // Stops the charge animation and the expansion sound, and clears the white overlay for
            // players within 24 blocks.
            cancelLimitlessChargeClientPresentation(player);
        }
        // Sent to every player in the level, with no radius, so a player who has walked out of the
        // 64-block start radius still stops the loop bound to this caster.
        broadcastLimitlessDomainAmbientSoundStop(level, player.m_20148_());
        // Removes the light-line and inkwash anchors left inside the sphere, so their effects do
        // not outlive the barrier.
        removeSpecialEffectEntitiesInsideBarrierSphere(level, instance);
        if (instance.isOpenDomain()) {
            // true settles every entity still counted as inside: each gets brain damage if it is a
            // player, and a post-domain lock.
            endOpenDomainSession(player, instance, true);
        }
        // The base close runs last, after the domain-specific cleanup.
        super.onBarrierClosed(player, instance);
    }

    /**
     * 本次被关闭的领域是否为「演出途中被强制中断」（仍在展开或 280 tick 演出未结束）。
     */
    private boolean isLimitlessForcedCloseDuringPerformance(ServerPlayer player) {
        // The inverse of the dismiss check: a close counts as forced exactly when the caster could
        // not have dismissed the domain right now.
        return !canDismissLimitlessDomainNow(player);
    }

    @Override
    protected void onBarrierClosed(DomainCaster caster, AbstractBarrierTechnique.BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            // Player casters get the full player close, including the open-domain settlement that
            // this path does not do.
            onBarrierClosed(player, instance);
            return;
        }
        ServerLevel level = caster.level();
        if (level == null) {
            return;
        }
        // AI 施法者关闭领域时总是释放闭锁与环境音。
        MinecraftServer server = level.m_7654_();
        if (server != null) {
            // No dismiss-unlock tick is ever scheduled for non-player casters and their owner
            // locks are not turned into post-domain locks, so every performance lock is released
            // at once here.
            releaseAllLimitlessPerformanceLocks(caster, server);
        }
        broadcastLimitlessDomainAmbientSoundStop(level, caster.uid());
        removeSpecialEffectEntitiesInsideBarrierSphere(level, instance);
        super.onBarrierClosed(caster, instance);
    }

    /**
     * 统一强制解除 Limitless 全部表演闭锁（施展方输入锁 / 会话白名单锁 / 域内生物闭锁）。
     */
    private void releaseAllLimitlessPerformanceLocks(ServerPlayer caster, MinecraftServer server) {
        UUID casterUuid = caster.m_20148_();
        ServerLevel serverLevel = caster.m_284548_();
        // 1) 施展者自身输入锁
        playerLockMap.remove(casterUuid);
        ModNetwork.sendPlayerInputLockSync(caster, false);
        // 2) 会话白名单：玩家输入锁 + 近身生物闭锁
        Set<UUID> whitelist = limitlessSessionMobWhitelist.get(casterUuid);
        if (whitelist != null) {
            for (UUID targetId : whitelist) {
                if (playerLockMap.remove(targetId) != null) {
                    ServerPlayer sp = server.m_6846_().m_11259_(targetId);
                    if (sp != null) {
                        ModNetwork.sendPlayerInputLockSync(sp, false);
                    }
                }
                NearCasterMobLockState nearState = nearCasterMobLockMap.remove(targetId);
                if (nearState != null) {
                    releaseNearCasterMobLock(targetId, nearState, server);
                }
            }
        }
        // 3) 领域内生物占位闭锁
        List<UUID> mobToRemove = new ArrayList<>();
        // Only this caster's entries are released; locks held by other casters' domains are
        // untouched.
        for (Map.Entry<UUID, MobLockState> entry : mobLockMap.entrySet()) {
            if (!entry.getValue().ownerUuid().equals(casterUuid)) {
                continue;
            }
            // Restores the mob's earlier NoAI value only if this lock had set it, and sends an
            // input unlock to player targets.
            releaseMobLock(entry.getKey(), entry.getValue(), serverLevel);
            mobToRemove.add(entry.getKey());
        }
        // Removal waits until after the scan, so the loop above only reads the map.
        for (UUID id : mobToRemove) {
            mobLockMap.remove(id);
        }
    }

    /** AI 实体施法者版本：另外解除施法者自身的姿态锁（按 caster uuid 精确解除）。 */
    private void releaseAllLimitlessPerformanceLocks(DomainCaster caster, MinecraftServer server) {
        UUID casterUuid = caster.uid();
        ServerLevel serverLevel = caster.level();
        // The caster's own pose lock is released first, and releaseAiCasterPoseLock also restores
        // its NoAI flag. Non-player casters never enter playerLockMap, so there is no caster input
        // lock to drop.
        NearCasterMobLockState casterPose = aiCasterPoseLockMap.get(casterUuid);
        if (casterPose != null) {
            releaseAiCasterPoseLock(casterUuid, casterPose, server);
        }
        Set<UUID> whitelist = limitlessSessionMobWhitelist.get(casterUuid);
        if (whitelist != null) {
            for (UUID targetId : whitelist) {
                if (playerLockMap.remove(targetId) != null) {
                    ServerPlayer sp = server.m_6846_().m_11259_(targetId);
                    if (sp != null) {
                        ModNetwork.sendPlayerInputLockSync(sp, false);
                    }
                }
                NearCasterMobLockState nearState = nearCasterMobLockMap.remove(targetId);
                if (nearState != null) {
                    releaseNearCasterMobLock(targetId, nearState, server);
                }
            }
        }
        List<UUID> mobToRemove = new ArrayList<>();
        for (Map.Entry<UUID, MobLockState> entry : mobLockMap.entrySet()) {
            if (!entry.getValue().ownerUuid().equals(casterUuid)) {
                continue;
            }
            releaseMobLock(entry.getKey(), entry.getValue(), serverLevel);
            mobToRemove.add(entry.getKey());
        }
        for (UUID id : mobToRemove) {
            mobLockMap.remove(id);
        }
    }
    /** 无量空处施法蓄力或开放领域开启引导中（服务端计时阶段）。 */
    public boolean isCastingPending(UUID casterUuid) {
        // True from the start of a closed charge or an open lead-in until the countdown ends or is
        // cancelled; a null UUID gives false.
        return casterUuid != null
            && (castingDelayMap.containsKey(casterUuid) || openDomainLeadInMap.containsKey(casterUuid));
    }

    @Override
    protected void configureDomainInstance(
        ServerPlayer player,
        AbstractBarrierTechnique.BarrierInstance instance) {
        // Open mode shows the phase-two texture from the start, since only the closed path runs
        // the 280-tick swap.
        if (PlayerDomainModeData.isOpen(player)) {
            instance.setOpenDomain(true);
            instance.setCustomSkyboxTexture(LIMITLESS_DOMAIN_SKYBOX_TEXTURE_AFTER_280);
            return;
        }
        // Closed mode leaves the instance as it is, and its texture changes later in
        // tickLimitlessSkyboxTextureSwap.
        if (!PlayerDomainModeData.isInstant(player)) {
            return;
        }
        // Instant mode expands only the skybox and closes itself on completion. Its charge
        // animation starts here because this mode skips the 60-tick delay.
        instance.setSkyboxOnlyExpand(true);
        instance.setAutoCloseOnComplete(true);
        instance.setCustomSkyboxTexture(LIMITLESS_DOMAIN_SKYBOX_TEXTURE_AFTER_280);
        EpicFightCompat.playLimitlessDomainChargeAnimation(player);
    }

    @Override
    protected void configureDomainInstance(
        DomainCaster caster,
        AbstractBarrierTechnique.BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            // Player casters are configured from their own mode data instead of AiDomainModeData.
            configureDomainInstance(player, instance);
            return;
        }
        LivingEntity entity = caster.entity();
        // Same three-way choice as the player version, read from AiDomainModeData for the entity.
        if (AiDomainModeData.isOpen(entity)) {
            instance.setOpenDomain(true);
            instance.setCustomSkyboxTexture(LIMITLESS_DOMAIN_SKYBOX_TEXTURE_AFTER_280);
            return;
        }
        if (!AiDomainModeData.isInstant(entity)) {
            return;
        }
        instance.setSkyboxOnlyExpand(true);
        instance.setAutoCloseOnComplete(true);
        instance.setCustomSkyboxTexture(LIMITLESS_DOMAIN_SKYBOX_TEXTURE_AFTER_280);
        EpicFightCompat.playLimitlessDomainChargeAnimation(entity);
    }

    @Override
    protected void onInstantDomainHalfProgress(DomainCaster caster, ServerLevel level,
                                               AbstractBarrierTechnique.BarrierInstance instance) {
        ServerPlayer player = caster.player();
        if (player != null) {
            // Player casters take the player overload, so both paths spawn the same 1.35-scale
            // inkwash.
            onInstantDomainHalfProgress(player, level, instance);
            return;
        }
        spawnLimitlessInkwashAnchorAtSphereCenter(level, instance, PHOTON_INKWASH_COMMAND_INSTANT);
    }

    @Override
    public void cast(DomainCaster caster) {
        // Players go to the player cast, which also handles dismissal, chat feedback and the
        // meltdown check.
        ServerPlayer player = caster.player();
        if (player != null) {
            cast(player);
            return;
        }
        UUID uuid = caster.uid();
        ServerLevel level = caster.level();
        if (level == null) {
            return;
        }
        LivingEntity entity = caster.entity();
        // Instant mode first cancels any countdown left from another mode, then opens the domain
        // at once with no delay.
        if (AiDomainModeData.isInstant(entity)) {
            if (castingDelayMap.containsKey(uuid)) {
                castingDelayMap.remove(uuid);
                EpicFightCompat.stopLimitlessDomainChargeAnimation(entity);
            }
            if (openDomainLeadInMap.containsKey(uuid)) {
                openDomainLeadInMap.remove(uuid);
                EpicFightCompat.stopLimitlessDomainChargeAnimation(entity);
            }
            // A non-player caster that already has a domain just returns; this path has no dismiss
            // branch.
            if (DomainExpansionRouter.hasActiveDomain(uuid)) {
                return;
            }
            if (DomainExpansionRouter.isPositionInAnyDomain(level, caster.blockPosition())) {
                return;
            }
            if (!hasLearnedDomainExpansion(caster)) {
                return;
            }
            Vec3 pos = caster.position();
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                ModSounds.LIMITLESS_INSTANT_DOMAIN.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            super.cast(caster);
            // Tracked only if the base cast really produced a domain, so a failed attempt
            // registers nothing.
            if (entity != null && DomainExpansionRouter.hasActiveDomain(uuid)) {
                AiDomainCasterRegistry.track(entity);
            }
            return;
        }
        // Open mode: casting again during the 90-tick lead-in cancels it and does nothing more.
        if (AiDomainModeData.isOpen(entity)) {
            if (openDomainLeadInMap.containsKey(uuid)) {
                openDomainLeadInMap.remove(uuid);
                EpicFightCompat.stopLimitlessDomainChargeAnimation(entity);
                return;
            }
            if (castingDelayMap.containsKey(uuid)) {
                castingDelayMap.remove(uuid);
                EpicFightCompat.stopLimitlessDomainChargeAnimation(entity);
            }
            if (DomainExpansionRouter.hasActiveDomain(uuid)) {
                return;
            }
            if (DomainExpansionRouter.isPositionInAnyDomain(level, caster.blockPosition())) {
                return;
            }
            if (!hasLearnedDomainExpansion(caster)) {
                return;
            }
            // The lead-in begins at 90 and is counted down in tickOpenDomainLeadIn(DomainCaster),
            // which opens the domain at 0.
            openDomainLeadInMap.put(uuid, OPEN_DOMAIN_LEAD_IN_TICKS);
            Vec3 pos = caster.position();
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                ModSounds.LIMITLESS_OPEN_DOMAIN.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            EpicFightCompat.playLimitlessDomainChargeAnimation(entity);
            // Registered as soon as the lead-in starts, whereas the instant path registers only
            // after a domain exists.
            if (entity != null) {
                AiDomainCasterRegistry.track(entity);
            }
            return;
        }
        // Closed mode: casting again during the 60-tick charge cancels it.
        if (castingDelayMap.containsKey(uuid)) {
            castingDelayMap.remove(uuid);
            EpicFightCompat.stopLimitlessDomainChargeAnimation(entity);
            return;
        }
        if (DomainExpansionRouter.hasActiveDomain(uuid)) {
            return;
        }
        if (DomainExpansionRouter.isPositionInAnyDomain(level, caster.blockPosition())) {
            return;
        }
        if (!hasLearnedDomainExpansion(caster)) {
            return;
        }
        Vec3 pos = caster.position();
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
            ModSounds.LIMITLESS_DOMAIN_EXPANSION.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        // AI 实体施放同样落下白帷幕。
        broadcastDomainWhiteCurtainAt(caster, level, WHITE_CURTAIN_TOTAL_TICKS);
        EpicFightCompat.playLimitlessDomainChargeAnimation(caster.entity());
        // Freezes the caster at the position where the sound played, before the charge is stored.
        beginAiCasterPoseLock(caster, pos);
        // Counted down by tickCastingDelay; the domain opens on the 60th tick.
        castingDelayMap.put(uuid, CAST_DELAY_TICKS);
        LivingEntity casterEntity = caster.entity();
        if (casterEntity != null) {
            AiDomainCasterRegistry.track(casterEntity);
        }
    }

    /** AI 域技能：蓄力起手时立即锁住施法者位置与俯仰角。 */
    private void beginAiCasterPoseLock(DomainCaster caster, Vec3 lockPos) {
        LivingEntity entity = caster.entity();
        if (entity == null) {
            return;
        }
        // The earlier NoAI value is recorded, and the flag is set only when it was clear. Release
        // can then put back exactly what was there and never clears a flag this lock did not set.
        boolean originNoAi = false;
        boolean aiPausedByThisLock = false;
        if (entity instanceof Mob mob) {
            originNoAi = mob.m_21525_();
            if (!originNoAi) {
                mob.m_21557_(true);
                aiPausedByThisLock = true;
            }
        }
        // 280 is counted only once the windup is over, so the lock lasts the charge, the expansion
        // and then 280 more ticks.
        aiCasterPoseLockMap.put(caster.uid(), new NearCasterMobLockState(
            lockPos,
            entity.m_146909_(),
            LOCK_PLAYER_DURATION_TICKS,
            aiPausedByThisLock,
            originNoAi));
        // Applied at once so that the caster cannot move before its first pose-lock tick.
        applyCasterStyleLockToNonPlayerLiving(entity, lockPos, entity.m_146909_());
    }

    /**
     * AI 域技能姿态锁 tick：蓄力/展开期间保持锁定且不计时；
     * 之后按剩余 tick 倒计时解除；施法者消失或死亡时立刻解除。
     */
    private void tickAiCasterPoseLock(DomainCaster caster) {
        NearCasterMobLockState state = aiCasterPoseLockMap.get(caster.uid());
        if (state == null) {
            return;
        }
        LivingEntity entity = caster.entity();
        // A missing or dead caster ends the lock at once, even in the middle of the windup.
        if (entity == null || !entity.m_6084_()) {
            releaseAiCasterPoseLock(caster.uid(), state, caster.server());
            return;
        }
        // NoAI is set again every tick, but only while this lock owns the flag.
        if (entity instanceof Mob mob && state.aiPausedByThisLock()) {
            mob.m_21557_(true);
        }
        applyCasterStyleLockToNonPlayerLiving(entity, state.lockPos(), state.lockXRot());
        // During the charge, the lead-in or the expansion the pose is enforced without counting
        // down.
        if (isAiCasterPerformanceWindup(caster.uid())) {
            return;
        }
        // Starting from 280, the value reaches 0 on the 280th tick after the windup, and the lock
        // is then released.
        int remainingAfter = state.remainingTicks() - 1;
        if (remainingAfter <= 0) {
            releaseAiCasterPoseLock(caster.uid(), state, caster.server());
        } else {
            aiCasterPoseLockMap.put(caster.uid(), state.withRemainingTicks(remainingAfter));
        }
    }

    /**
     * 前摇窗口：施法蓄力 / 开放领域引导中，或该施法者有领域仍在展开。
     */
    private boolean isAiCasterPerformanceWindup(UUID casterUuid) {
        if (casterUuid == null) {
            return false;
        }
        // A pending charge or lead-in counts as windup before any barrier exists.
        if (castingDelayMap.containsKey(casterUuid) || openDomainLeadInMap.containsKey(casterUuid)) {
            return true;
        }
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(casterUuid);
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        // Any expanding instance in this caster's queue counts, not only the newest one.
        for (AbstractBarrierTechnique.BarrierInstance instance : queue) {
            if (instance != null && instance.isExpanding()) {
                return true;
            }
        }
        return false;
    }

    private void releaseAiCasterPoseLock(UUID casterUuid, NearCasterMobLockState state, MinecraftServer server) {
        // The entry is removed even when server is null, so the tick stops enforcing the pose;
        // only the NoAI restore needs the server.
        aiCasterPoseLockMap.remove(casterUuid);
        if (server == null) {
            return;
        }
        // 仅在本锁暂停过 AI 时恢复施法者原有的 NoAI 状态。
        if (findLivingEntity(server, casterUuid) instanceof Mob mob && state.aiPausedByThisLock()) {
            mob.m_21557_(state.originNoAi());
        }
    }

    @Override
    public void cast(ServerPlayer player) {
        // Dead players and players outside battle mode are ignored, including for dismissal.
        if (!player.m_6084_() || !isInBattleMode(player)) {
            return;
        }

        // Casting while standing inside one's own sphere dismisses the domain instead. Dismissal
        // is refused while the domain is expanding or before the 280-tick unlock, and is otherwise
        // passed to the base cast.
        if (isPlayerInsideOwnDomain(player)) {
            if (!canDismissLimitlessDomainNow(player)) {
                player.m_5661_(Component.m_237113_("「无量空处」暂无法解除")
                    .m_130940_(ChatFormatting.RED), true);
                return;
            }
            super.cast(DomainCaster.of(player));
            return;
        }

        UUID uuid = player.m_20148_();

        // Checked after the dismiss branch, so a meltdown blocks only new domains and never
        // dismissal.
        if (TechniqueMeltdownEffect.blockDomainExpansion(player)) {
            return;
        }

        // Instant mode first cancels a pending closed charge, including its client sound,
        // animation and overlay, then checks and opens at once.
        if (PlayerDomainModeData.isInstant(player)) {
            if (castingDelayMap.containsKey(uuid)) {
                castingDelayMap.remove(uuid);
                EpicFightCompat.stopLimitlessDomainChargeAnimation(player);
                cancelLimitlessChargeClientPresentation(player);
            }
            if (!canBeginLimitlessDomainCast(player)) {
                return;
            }
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.LIMITLESS_INSTANT_DOMAIN.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            super.cast(DomainCaster.of(player));
            return;
        }

        // Open mode: a second cast during the lead-in cancels it and stops its sound for everyone
        // in the level.
        if (PlayerDomainModeData.isOpen(player)) {
            if (openDomainLeadInMap.containsKey(uuid)) {
                openDomainLeadInMap.remove(uuid);
                EpicFightCompat.stopLimitlessDomainChargeAnimation(player);
                stopOpenDomainLeadInSound(player);
                player.m_5661_(Component.m_237113_("「无量空处」已取消")
                    .m_130940_(ChatFormatting.YELLOW), true);
                return;
            }
            // Switching to open mode during a closed charge drops that charge before the lead-in
            // starts.
            if (castingDelayMap.containsKey(uuid)) {
                castingDelayMap.remove(uuid);
                EpicFightCompat.stopLimitlessDomainChargeAnimation(player);
                cancelLimitlessChargeClientPresentation(player);
            }
            if (!canBeginLimitlessDomainCast(player)) {
                return;
            }
            openDomainLeadInMap.put(uuid, OPEN_DOMAIN_LEAD_IN_TICKS);
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.LIMITLESS_OPEN_DOMAIN.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            EpicFightCompat.playLimitlessDomainChargeAnimation(player);
            return;
        }

        // Closed mode: a second cast during the 60-tick charge cancels it, with feedback to the
        // player.
        if (castingDelayMap.containsKey(uuid)) {
            castingDelayMap.remove(uuid);
            EpicFightCompat.stopLimitlessDomainChargeAnimation(player);
            cancelLimitlessChargeClientPresentation(player);
            player.m_5661_(Component.m_237113_("「无量空处」已取消")
                .m_130940_(ChatFormatting.YELLOW), true);
            return;
        }

        if (DomainExpansionRouter.isPositionInAnyDomain(player.m_284548_(), player.m_20183_())) {
            player.m_5661_(Component.m_237113_("无法展开领域，因为领域对抗还没做")
                .m_130940_(ChatFormatting.RED), true);
            return;
        }

        if (!hasLearnedDomainExpansion(player)) {
            player.m_5661_(Component.m_237113_("尚未习得领域展开")
                .m_130940_(ChatFormatting.RED), true);
            return;
        }

        // Unlike the two checks above, this failure sends the player no message.
        if (!hasLearnedTechnique(player)) {
            return;
        }

        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            ModSounds.LIMITLESS_DOMAIN_EXPANSION.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        // The curtain reaches players within 24 blocks and lasts 105 ticks. The domain itself
        // opens 60 ticks later through tickCastingDelay.
        broadcastDomainWhiteCurtain(player, WHITE_CURTAIN_TOTAL_TICKS);
        castingDelayMap.put(uuid, CAST_DELAY_TICKS);
        EpicFightCompat.playLimitlessDomainChargeAnimation(player);
    }

    /**
     * Shared precondition for the instant and open modes. It is the same chain of three checks as
     * the closed path, with a message for the first two only.
     */
    private boolean canBeginLimitlessDomainCast(ServerPlayer player) {
        if (DomainExpansionRouter.isPositionInAnyDomain(player.m_284548_(), player.m_20183_())) {
            player.m_5661_(Component.m_237113_("无法展开领域，因为领域对抗还没做")
                .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        if (!hasLearnedDomainExpansion(player)) {
            player.m_5661_(Component.m_237113_("尚未习得领域展开")
                .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        return hasLearnedTechnique(player);
    }

    /**
     * 领域开启白帷幕：同步给施法者 24 格内的玩家。
     */
    private static void broadcastDomainWhiteCurtain(ServerPlayer caster, int durationTicks) {
        // Distances are compared squared: 24 × 24 = 576, so no square root is needed.
        double radiusSqr = 24.0 * 24.0;
        for (ServerPlayer nearby : caster.m_284548_().m_6907_()) {
            if (nearby.m_20280_(caster) > radiusSqr) {
                continue;
            }
            ModNetwork.sendDomainWhiteCurtainSync(nearby, durationTicks);
        }
    }

    /** {@link #broadcastDomainWhiteCurtain} 的通用 {@link DomainCaster} 版本。 */
    private static void broadcastDomainWhiteCurtainAt(DomainCaster caster, ServerLevel level, int durationTicks) {
        // Range is measured from the caster's position instead of from a player entity.
        double radiusSqr = 24.0 * 24.0;
        Vec3 center = caster.position();
        for (ServerPlayer nearby : level.m_6907_()) {
            if (nearby.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) > radiusSqr) {
                continue;
            }
            ModNetwork.sendDomainWhiteCurtainSync(nearby, durationTicks);
        }
    }

    /** 开放领域中段：黑色电影幕布上下合拢。 */
    private static void broadcastCinematicLetterbox(ServerPlayer caster) {
        // Same 24-block range as the other lead-in broadcasts.
        double radiusSqr = 24.0 * 24.0;
        for (ServerPlayer nearby : caster.m_284548_().m_6907_()) {
            if (nearby.m_20280_(caster) > radiusSqr) {
                continue;
            }
            // The last argument is true only for the caster's own client, so the caster and
            // onlookers can be told apart.
            ModNetwork.sendCinematicLetterboxSync(nearby, OPEN_DOMAIN_LETTERBOX_TOTAL_TICKS,
                OPEN_DOMAIN_LETTERBOX_FADE_IN_TICKS, OPEN_DOMAIN_LETTERBOX_FADE_OUT_TICKS,
                OPEN_DOMAIN_LETTERBOX_BAR_FRACTION, nearby.m_20148_().equals(caster.m_20148_()));
        }
    }

    /** 开放领域中段：白色地面冲击波环。 */
    private static void broadcastDomainScanWave(ServerPlayer caster) {
        // The wave's center is fixed at the caster's position on the tick it fires; it does not
        // follow the caster afterwards.
        double centerX = caster.m_20185_();
        double centerY = caster.m_20186_();
        double centerZ = caster.m_20189_();
        double radiusSqr = 24.0 * 24.0;
        for (ServerPlayer nearby : caster.m_284548_().m_6907_()) {
            if (nearby.m_20280_(caster) > radiusSqr) {
                continue;
            }
            // The packet carries the caster's UUID along with the 70-tick length and the 128-block
            // peak radius.
            ModNetwork.sendDomainScanWaveSync(nearby, caster.m_20148_(), centerX, centerY, centerZ,
                OPEN_DOMAIN_SCAN_WAVE_TOTAL_TICKS, OPEN_DOMAIN_SCAN_WAVE_PEAK_RADIUS);
        }
    }

    /** {@link #broadcastDomainScanWave} 的通用版本。 */
    private static void broadcastDomainScanWaveAt(DomainCaster caster, ServerLevel level) {
        Vec3 pos = caster.position();
        double radiusSqr = 24.0 * 24.0;
        for (ServerPlayer nearby : level.m_6907_()) {
            if (nearby.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) > radiusSqr) {
                continue;
            }
            // A non-player caster's position stands in for the player position.
            ModNetwork.sendDomainScanWaveSync(nearby, caster.uid(), pos.f_82479_, pos.f_82480_, pos.f_82481_,
                OPEN_DOMAIN_SCAN_WAVE_TOTAL_TICKS, OPEN_DOMAIN_SCAN_WAVE_PEAK_RADIUS);
        }
    }

    /** {@link #broadcastCinematicLetterbox} 的通用版本。 */
    private static void broadcastCinematicLetterboxAt(DomainCaster caster, ServerLevel level) {
        Vec3 pos = caster.position();
        double radiusSqr = 24.0 * 24.0;
        // 非玩家施法者：所有接收者均不是施法者本人。
        for (ServerPlayer nearby : level.m_6907_()) {
            if (nearby.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) > radiusSqr) {
                continue;
            }
            ModNetwork.sendCinematicLetterboxSync(nearby, OPEN_DOMAIN_LETTERBOX_TOTAL_TICKS,
                OPEN_DOMAIN_LETTERBOX_FADE_IN_TICKS, OPEN_DOMAIN_LETTERBOX_FADE_OUT_TICKS,
                OPEN_DOMAIN_LETTERBOX_BAR_FRACTION, false);
        }
    }

    /**
     * 取消开放领域开启引导时，向同世界所有玩家停掉仍在播放的开启音效。
     */
    private static void stopOpenDomainLeadInSound(ServerPlayer caster) {
        // Stops this one sound in the PLAYERS category; other sounds keep playing.
        ClientboundStopSoundPacket stop = new ClientboundStopSoundPacket(
            ModSounds.LIMITLESS_OPEN_DOMAIN.get().m_11660_(), SoundSource.PLAYERS);
        // Every player in the caster's level gets the stop, with no radius.
        for (ServerPlayer sp : caster.m_284548_().m_6907_()) {
            sp.f_8906_.m_9829_(stop);
        }
    }

    /**
     * Undoes what a closed charge started: the animation, the expansion sound (for everyone in the
     * level) and the white overlay (within 24 blocks).
     */
    private static void cancelLimitlessChargeClientPresentation(ServerPlayer caster) {
        EpicFightCompat.stopLimitlessDomainChargeAnimation(caster);
        ServerLevel level = caster.m_284548_();
        ClientboundStopSoundPacket stopExpansion = new ClientboundStopSoundPacket(
            ModSounds.LIMITLESS_DOMAIN_EXPANSION.get().m_11660_(), SoundSource.PLAYERS);
        for (ServerPlayer sp : level.m_6907_()) {
            sp.f_8906_.m_9829_(stopExpansion);
        }
        double radiusSqr = WHITE_OVERLAY_RADIUS * WHITE_OVERLAY_RADIUS;
        for (ServerPlayer nearby : level.m_6907_()) {
            if (nearby.m_20280_(caster) > radiusSqr) {
                continue;
            }
            // false with alpha 0 turns the overlay off for that player.
            ModNetwork.sendWhiteOverlaySync(nearby, false, 0.0f);
        }
    }

    /**
     * Tick the casting delay countdown for this player.
     * When the countdown reaches 0, open the domain.
     */
    public void tickCastingDelay(ServerPlayer player) {
        // Wraps the player as a DomainCaster so that both caster kinds share one countdown.
        tickCastingDelay(DomainCaster.of(player));
    }

    public void tickCastingDelay(DomainCaster caster) {
        UUID uuid = caster.uid();
        Integer remaining = castingDelayMap.get(uuid);
        if (remaining == null) {
            return;
        }

        // Dying or leaving battle mode during the charge cancels it: players get a red message,
        // and non-player casters lose their pose lock too.
        if (!caster.alive() || !caster.inBattleMode()) {
            castingDelayMap.remove(uuid);
            ServerPlayer casterPlayer = caster.player();
            if (casterPlayer != null) {
                EpicFightCompat.stopLimitlessDomainChargeAnimation(casterPlayer);
                casterPlayer.m_5661_(Component.m_237113_("「无量空处」展开蓄力中断")
                    .m_130940_(ChatFormatting.RED), true);
            } else if (caster.entity() != null) {
                EpicFightCompat.stopLimitlessDomainChargeAnimation(caster.entity());
                NearCasterMobLockState casterPose = aiCasterPoseLockMap.get(uuid);
                if (casterPose != null) {
                    releaseAiCasterPoseLock(uuid, casterPose, caster.server());
                }
            }
            return;
        }

        // Put at 60: the first call stores 59, and the call that reads 1 opens the domain, so it
        // opens on the 60th tick.
        int newRemaining = remaining - 1;
        if (newRemaining <= 0) {
            castingDelayMap.remove(uuid);
            // Only the base cast runs here. The closed-domain effects follow later through
            // applyDomainSpecificEffect.
            super.cast(caster);
        } else {
            castingDelayMap.put(uuid, newRemaining);
        }
    }

    /**
     * 开放领域开启引导 tick：按引导进度依次播放扫描波、电影黑边与白帷幕；
     * 倒计时结束后开启领域并播放完成表现（{@link #playOpenDomainCompletionPresentation}）；
     * 施法者死亡、退出战斗模式或切换模式时中断引导。
     */
    private void tickOpenDomainLeadIn(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        Integer remaining = openDomainLeadInMap.get(uuid);
        if (remaining == null) {
            return;
        }
        // Leaving open mode during the lead-in cancels it just as death or leaving battle mode
        // does.
        if (!player.m_6084_() || !isInBattleMode(player) || !PlayerDomainModeData.isOpen(player)) {
            openDomainLeadInMap.remove(uuid);
            EpicFightCompat.stopLimitlessDomainChargeAnimation(player);
            stopOpenDomainLeadInSound(player);
            player.m_5661_(Component.m_237113_("「无量空处」展开中断")
                .m_130940_(ChatFormatting.RED), true);
            return;
        }
        int newRemaining = remaining - 1;
        if (newRemaining <= 0) {
            openDomainLeadInMap.remove(uuid);
            // If the base cast creates no open instance, the null check below skips the completion
            // effects.
            super.cast(DomainCaster.of(player));
            BarrierInstance instance = currentOpenDomainInstance(player);
            if (instance != null) {
                playOpenDomainCompletionPresentation(player, instance);
            }
            return;
        }
        openDomainLeadInMap.put(uuid, newRemaining);
        // Lead-in step: starting at 90, the first tick leaves 89, so elapsed is 1. The scan wave
        // fires at elapsed 20 (70 left), the letterbox at 28, the curtain at 40, and the domain
        // opens on the 90th tick.
        int elapsed = OPEN_DOMAIN_LEAD_IN_TICKS - newRemaining;
        if (elapsed == OPEN_DOMAIN_SCAN_WAVE_TICK) {
            playOpenDomainScanWave(player);
        }
        if (elapsed == OPEN_DOMAIN_LETTERBOX_TICK) {
            broadcastCinematicLetterbox(player);
        }
        if (elapsed == OPEN_DOMAIN_WHITE_CURTAIN_TICK) {
            broadcastDomainWhiteCurtain(player, WHITE_CURTAIN_TOTAL_TICKS);
        }
    }

    /** AI 开放领域开启引导 tick：与玩家引导同样的节点表现，并于末尾触发完成表现。 */
    private void tickOpenDomainLeadIn(DomainCaster caster) {
        UUID uuid = caster.uid();
        Integer remaining = openDomainLeadInMap.get(uuid);
        if (remaining == null) {
            return;
        }
        LivingEntity entity = caster.entity();
        ServerLevel level = caster.level();
        // A missing, dead or level-less caster, or one no longer in open mode, ends the lead-in
        // silently.
        if (entity == null || !entity.m_6084_() || level == null || !AiDomainModeData.isOpen(entity)) {
            openDomainLeadInMap.remove(uuid);
            EpicFightCompat.stopLimitlessDomainChargeAnimation(entity);
            return;
        }
        int newRemaining = remaining - 1;
        if (newRemaining <= 0) {
            openDomainLeadInMap.remove(uuid);
            super.cast(caster);
            // Looked up by UUID because a non-player caster has no ServerPlayer.
            BarrierInstance instance = currentOpenDomainInstance(uuid);
            if (instance != null) {
                playOpenDomainCompletionPresentation(caster, instance);
            }
            return;
        }
        openDomainLeadInMap.put(uuid, newRemaining);
        int elapsed = OPEN_DOMAIN_LEAD_IN_TICKS - newRemaining;
        if (elapsed == OPEN_DOMAIN_SCAN_WAVE_TICK) {
            broadcastDomainScanWaveAt(caster, level);
        }
        if (elapsed == OPEN_DOMAIN_LETTERBOX_TICK) {
            broadcastCinematicLetterboxAt(caster, level);
        }
        if (elapsed == OPEN_DOMAIN_WHITE_CURTAIN_TICK) {
            broadcastDomainWhiteCurtainAt(caster, level, WHITE_CURTAIN_TOTAL_TICKS);
        }
    }

    /** 引导走完后该施法者此刻的开放领域实例（队尾），否则为 null。 */
    private BarrierInstance currentOpenDomainInstance(ServerPlayer player) {
        // Player form of the lookup below.
        return currentOpenDomainInstance(player.m_20148_());
    }

    private BarrierInstance currentOpenDomainInstance(UUID casterUuid) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(casterUuid);
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        // The newest instance is the last in the queue. An older open instance behind a newer one
        // of another kind gives null.
        BarrierInstance instance = queue.peekLast();
        return instance != null && instance.isOpenDomain() ? instance : null;
    }

    /**
     * 开放领域引导结束时的完成表现：白帷幕抬起、南侧立绘锚点与球心墨晕特效。
     */
    private void playOpenDomainCompletionPresentation(ServerPlayer player, BarrierInstance instance) {
        playOpenDomainCompletionPresentation(DomainCaster.of(player), instance);
    }

    private void playOpenDomainCompletionPresentation(DomainCaster caster, BarrierInstance instance) {
        ServerLevel level = caster.level();
        if (level == null) {
            return;
        }
        // Lifts the curtain dropped at elapsed 40. Here that is 50 ticks later, within its
        // 105-tick length.
        broadcastDomainWhiteCurtainElevateAt(caster, level);
        // The open domain's light line stands 44 blocks south at 3× scale, twice the closed
        // domain's 22 blocks.
        spawnLightLineAnchor(caster, instance, OPEN_DOMAIN_LIGHT_LINE_SOUTH_DISTANCE, PHOTON_LIGHT_LINE_COMMAND_OPEN);
        spawnLimitlessInkwashAnchorAtSphereCenter(level, instance, PHOTON_INKWASH_COMMAND_OPEN);
    }

    /** 开启引导中段的扫描波。 */
    private void playOpenDomainScanWave(ServerPlayer player) {
        // Player form of the scan-wave broadcast.
        broadcastDomainScanWave(player);
    }

    public boolean isCasting(ServerPlayer player) {
        // Same test as isCastingPending, taking a player instead of a UUID.
        return castingDelayMap.containsKey(player.m_20148_())
                || openDomainLeadInMap.containsKey(player.m_20148_());
    }

    public void clearCastingState(UUID uuid) {
        // Clears only the two countdowns; a non-player caster's pose lock is not touched.
        castingDelayMap.remove(uuid);
        openDomainLeadInMap.remove(uuid);
    }

    @Override
    public void resetSessionState() {
        // Clears the countdowns and the pose locks before the base reset. The other lock and
        // session maps are not cleared here.
        castingDelayMap.clear();
        openDomainLeadInMap.clear();
        aiCasterPoseLockMap.clear();
        super.resetSessionState();
    }

    @Override
    public void closeAllForPlayer(ServerPlayer player) {
        // Clearing the countdowns first keeps a pending charge or lead-in from opening a new
        // domain after the close.
        clearCastingState(player.m_20148_());
        super.closeAllForPlayer(player);
    }

    @Override
    public void tickMaintain(ServerPlayer player) {
        // Players always take the one shared player tick path.
        tickMaintainPlayerSide(player);
    }

    private void tickMaintainPlayerSide(ServerPlayer player) {
        // Global post-domain and near-caster locks run first, at most once per server tick,
        // whichever caster's tick comes first.
        tickPostDomainLocksOncePerServerTick(player);
        boolean instant = hasInstantDomainInstance(player);
        boolean open = hasOpenDomainInstance(player);
        // Only closed domains input-lock players and capture newcomers. Open domains lock through
        // tickOpenDomainPresence, and instant domains lock nothing.
        if (!instant && !open) {
            tickPlayerLockState(player);
            captureNewDomainIntruders(player);
        }
        if (!instant) {
            // Runs for closed and open domains alike, because open-domain dwell locks are kept in
            // mobLockMap too.
            tickLockedMobs(player);
        }
        tickDomainSureHitGarbledVisuals(player);
        // The countdowns run before the base maintain, so a domain opened by them is maintained in
        // the same tick.
        tickCastingDelay(player);
        tickOpenDomainLeadIn(player);
        super.tickMaintain(DomainCaster.of(player));
        if (!instant && !open) {
            // The 280-tick swap applies only to closed domains. Instant and open instances already
            // carry the phase-two texture.
            tickLimitlessSkyboxTextureSwap(player);
        }
        // Runs last, so it sees the queue after the base maintain may have removed a barrier this
        // tick.
        clearOwnerMobLocksIfDomainClosed(player);
    }

    private boolean hasOpenDomainInstance(ServerPlayer player) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        // Any open instance in the queue counts, not only the newest.
        for (BarrierInstance instance : queue) {
            if (instance.isOpenDomain()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasInstantDomainInstance(ServerPlayer player) {
        // Player form of the UUID overload below.
        return hasInstantDomainInstance(player.m_20148_());
    }

    private boolean hasInstantDomainInstance(UUID casterUuid) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(casterUuid);
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        for (BarrierInstance instance : queue) {
            // An instance is treated as instant if either instant flag is set.
            if (instance.isAutoCloseOnComplete() || instance.isSkyboxOnlyExpand()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tickMaintain(DomainCaster caster) {
        ServerPlayer player = caster.player();
        if (player != null) {
            tickMaintainPlayerSide(player);
            return;
        }
        // Non-player order: lead-in, charge, pose lock, base maintain, then skybox swap. Intruder
        // capture, locked-mob ticking and the global lock pass happen only on the player path.
        tickOpenDomainLeadIn(caster);
        tickCastingDelay(caster);
        tickAiCasterPoseLock(caster);
        super.tickMaintain(caster);
        if (!hasInstantDomainInstance(caster.uid())) {
            tickLimitlessSkyboxTextureSwap(caster);
        }
    }

    /** True when the player's position is inside one of their own active barrier spheres. */
    private boolean isPlayerInsideOwnDomain(ServerPlayer player) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        // Uses the base class's barrier test on each of the player's instances; any match means a
        // recast will try to dismiss.
        for (BarrierInstance instance : queue) {
            if (isPlayerInsideBarrier(player, instance)) {
                return true;
            }
        }
        return false;
    }

    /** Domain cast complete — screen shake for players within 24 blocks. */
    private static void broadcastLimitlessDomainCompleteScreenShake(ServerPlayer caster, ServerLevel level) {
        // Player form of the position-based shake below.
        broadcastLimitlessDomainCompleteScreenShakeAt(DomainCaster.of(caster), level);
    }

    /** {@link #broadcastLimitlessDomainCompleteScreenShake} 的通用版本。 */
    private static void broadcastLimitlessDomainCompleteScreenShakeAt(DomainCaster caster, ServerLevel level) {
        double radiusSqr = 24.0 * 24.0;
        Vec3 center = caster.position();
        for (ServerPlayer nearby : level.m_6907_()) {
            if (nearby.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) > radiusSqr) {
                continue;
            }
            // A decaying shake of 18 ticks with a peak of 2.5 degrees, for players within 24
            // blocks.
            ModNetwork.sendScreenShake(nearby, ScreenShakeKind.DECAY, DOMAIN_COMPLETE_SCREEN_SHAKE_TICKS,
                    DOMAIN_COMPLETE_SCREEN_SHAKE_MAX_DEG);
        }
    }

    /** 领域完成时白帷幕升起。 */
    private static void broadcastDomainWhiteCurtainElevate(ServerPlayer caster, ServerLevel level) {
        // Player form of the curtain-lift broadcast.
        broadcastDomainWhiteCurtainElevateAt(DomainCaster.of(caster), level);
    }

    /** {@link #broadcastDomainWhiteCurtainElevate} 的通用版本。 */
    private static void broadcastDomainWhiteCurtainElevateAt(DomainCaster caster, ServerLevel level) {
        double radiusSqr = 24.0 * 24.0;
        Vec3 center = caster.position();
        for (ServerPlayer nearby : level.m_6907_()) {
            if (nearby.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) > radiusSqr) {
                continue;
            }
            // The lift packet carries no duration, only the recipient.
            ModNetwork.sendDomainWhiteCurtainElevateSync(nearby);
        }
    }

    private void spawnLimitlessLightLineEntity(ServerPlayer player, BarrierInstance instance) {
        // Uses the 22-block distance and scale-1 light line, unlike the open domain's 44 blocks
        // and 3× scale.
        spawnLightLineAnchor(player, instance, LIGHT_LINE_SOUTH_DISTANCE, PHOTON_LIGHT_LINE_COMMAND);
        // The caster is locked at its current position and pitch for 280 ticks;
        // tickPlayerLockState forces the yaw north each tick.
        playerLockMap.put(player.m_20148_(), new PlayerLockState(
            new Vec3(player.m_20185_(), player.m_20186_(), player.m_20189_()),
            player.m_146909_(),
            LOCK_PLAYER_DURATION_TICKS
        ));
        ModNetwork.sendPlayerInputLockSync(player, true);
    }

    private void spawnLimitlessLightLineEntity(DomainCaster caster, BarrierInstance instance) {
        // A non-player caster gets only the anchor; its freeze comes from the pose lock.
        spawnLightLineAnchor(caster, instance, LIGHT_LINE_SOUTH_DISTANCE, PHOTON_LIGHT_LINE_COMMAND);
    }

    /**
     * 在球心 XZ 向南偏移 {@code southDistance}、施法者 Y 处生成朝北的特效锚点实体，
     * 并以该实体为执行者运行给定的 photon 命令。
     */
    private static void spawnLightLineAnchor(ServerPlayer player, BarrierInstance instance,
                                             double southDistance, String photonCommand) {
        // Player form of the anchor spawn.
        spawnLightLineAnchor(DomainCaster.of(player), instance, southDistance, photonCommand);
    }

    private static void spawnLightLineAnchor(DomainCaster caster, BarrierInstance instance,
                                             double southDistance, String photonCommand) {
        // The anchor's height is the caster's Y, not the sphere center's.
        spawnLightLineAnchorAt(caster.level(), instance, caster.position().f_82480_, southDistance, photonCommand);
    }

    /** 在给定 Y 处生成立绘锚点并执行命令的核心。 */
    private static void spawnLightLineAnchorAt(ServerLevel level, BarrierInstance instance,
                                               double spawnY, double southDistance, String photonCommand) {
        if (level == null) {
            return;
        }
        // A null from the entity type means nothing is spawned and no command runs.
        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        BlockPos center = instance.getCenter();
        // X and Z come from the block center plus 0.5, and Z adds southDistance. A center of (10,
        // 64, 20) with 22 puts the anchor at (10.5, casterY, 42.5).
        double spawnX = center.m_123341_() + 0.5;
        double spawnZ = center.m_123343_() + 0.5 + southDistance;
        entity.m_7678_(spawnX, spawnY, spawnZ, NORTH_YAW, 0.0f);
        // If the entity cannot be added, the command is skipped, because "@s" would have no entity
        // in the world.
        if (!level.m_7967_(entity)) {
            return;
        }
        // The command runs as the anchor with permission level 2, so it can use commands that need
        // that level.
        CommandSourceStack commandSource = entity.m_20203_().m_81325_(2).m_81324_();
        level.m_7654_().m_129892_().m_230957_(commandSource, photonCommand);
    }

    private void tickPlayerLockState(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        PlayerLockState lockState = playerLockMap.get(uuid);
        if (lockState == null) {
            return;
        }

        // Releases once 280 ticks have passed or the player has died, and sends the client its
        // unlock.
        if (!player.m_6084_() || lockState.remainingTicks() <= 0) {
            playerLockMap.remove(uuid);
            ModNetwork.sendPlayerInputLockSync(player, false);
            return;
        }

        Vec3 lockPos = lockState.lockPos();
        float lockXRot = lockState.lockXRot();

        // Enforce movement lock.
        player.m_20256_(Vec3.f_82478_);
        // Velocity is zeroed and flagged for sending, so the client does not predict movement away
        // from the lock.
        player.f_19864_ = true;

        // Enforce camera lock (yaw fixed north, pitch from cast moment).
        player.f_8906_.m_9774_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_, NORTH_YAW, lockXRot);

        // Records are immutable, so the decremented copy must be put back. From 280 the count
        // reaches 0 after 280 ticks, and the next call releases.
        playerLockMap.put(uuid, lockState.decreaseOneTick());
    }

    private int relocateAndLockDomainMobs(ServerPlayer caster, BarrierInstance instance) {
        // Player form of the relocation below.
        return relocateAndLockDomainMobs(DomainCaster.of(caster), instance);
    }

    private int relocateAndLockDomainMobs(DomainCaster caster, BarrierInstance instance) {
        ServerLevel level = caster.level();
        if (level == null) {
            return 0;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        // Sphere tests compare squared distances against this value.
        double radiusSqr = (double) radius * radius;
        UUID casterUuid = caster.uid();

        // The box spans center − r to center + r + 1, so it is centered on the block center (+0.5)
        // with a half-width of r + 0.5 and covers the whole sphere.
        AABB queryBox = new AABB(
            center.m_123341_() - radius,
            center.m_123342_() - radius,
            center.m_123343_() - radius,
            center.m_123341_() + radius + 1.0,
            center.m_123342_() + radius + 1.0,
            center.m_123343_() + radius + 1.0
        );

        // Candidates are living, not effect anchors, not the caster, not exempt near the caster,
        // not already locked by any domain, and strictly inside the sphere.
        List<LivingEntity> candidates = level.m_6443_(
            LivingEntity.class,
            queryBox,
            entity -> entity != null
                && entity.m_6084_()
                && !((Object) entity instanceof SpecialEffectEntity)
                && !entity.m_20148_().equals(casterUuid)
                && !isExcludedFromBeingLimitlessDomainMobTarget(caster, casterUuid, entity)
                && !mobLockMap.containsKey(entity.m_20148_())
                && isInsideDomainSphere(entity.m_20182_(), center, radiusSqr)
        );

        // With no candidates nothing moves, and the zero count keeps maybeAnnouncePerfectControl
        // silent.
        if (candidates.isEmpty()) {
            return 0;
        }

        // All relocations are based on the sphere center moved 15 blocks north, at the caster's Y.
        // A center of (10, 64, 20) gives the anchor (10.5, casterY, 5.5).
        Vec3 anchor = new Vec3(
            center.m_123341_() + 0.5,
            caster.position().f_82480_,
            center.m_123343_() + 0.5 - MOB_RELOCATE_NORTH_DISTANCE
        );
        // Positions are given out in candidate order: the first candidate stands on the anchor and
        // the rest spiral outward.
        List<Vec3> targetPositions = buildScatterPositions(anchor, candidates.size());

        for (int i = 0; i < candidates.size(); i++) {
            LivingEntity target = candidates.get(i);
            Vec3 targetPos = targetPositions.get(i);
            registerLivingEntityInDomainMobLock(caster, target, targetPos, level);
        }

        // The filter already applied the same exclusion test the register method repeats, so this
        // count equals the number of entities locked.
        return candidates.size();
    }

    private static void maybeAnnouncePerfectControl(ServerPlayer caster, BarrierInstance instance,
                                                    int domainLockedTargetCount) {
        // Player form of the perfect-control check.
        maybeAnnouncePerfectControl(DomainCaster.of(caster), instance, domainLockedTargetCount);
    }

    private static void maybeAnnouncePerfectControl(DomainCaster caster, BarrierInstance instance,
                                                    int domainLockedTargetCount) {
        // The check is strictly greater, so 5 locked targets give nothing and 6 trigger it.
        if (domainLockedTargetCount <= PERFECT_CONTROL_LOCKED_TARGET_THRESHOLD) {
            return;
        }
        ServerLevel level = caster.level();
        if (level == null) {
            return;
        }
        BlockPos center = instance.getCenter();
        double cx = center.m_123341_() + 0.5;
        double cy = center.m_123342_() + 0.5;
        double cz = center.m_123343_() + 0.5;
        // The ambient sound plays at the sphere center; the iron sound below plays at the caster.
        level.m_6263_(null, cx, cy, cz, ModSounds.LIMITLESS_DOMAIN_PERFECT_AMBIENT.get(),
            SoundSource.AMBIENT, 1.0f, 1.0f);
        Vec3 pos = caster.position();
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
            ModSounds.SOUND_EFFECTS_IRON_SOUND.get(), SoundSource.PLAYERS, PERFECT_CONTROL_IRON_SOUND_VOLUME, 1.0f);
        // Only a player caster gets the chat line and the advancement.
        ServerPlayer player = caster.player();
        if (player != null) {
            player.m_5661_(Component.m_237113_("完美控制").m_130940_(ChatFormatting.GOLD), false);
            grantAdvancement(player, "perfect_control");
        }
    }

    private static void grantAdvancement(ServerPlayer player, String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", name);
        // An id the server does not know gives null, and nothing is granted.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(id);
        if (advancement == null) {
            return;
        }
        PlayerAdvancements progress = player.m_8960_();
        // Awards each criterion until the advancement reports done. The check before each award
        // stops the loop from awarding more once it is done.
        for (String criterion : advancement.m_138325_().keySet()) {
            if (!progress.m_135996_(advancement).m_8193_()) {
                progress.m_135988_(advancement, criterion);
            }
        }
    }

    /**
     * Closed-domain upkeep: locks any living entity that enters the newest sphere after it has
     * fully spread, appending it to the scatter spiral.
     */
    private void captureNewDomainIntruders(ServerPlayer owner) {
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        BarrierInstance instance = queue.peekLast();
        if (instance == null) {
            return;
        }
        // 瞬息领域：不捕获域内生物。
        if (instance.isAutoCloseOnComplete() || instance.isSkyboxOnlyExpand()) {
            return;
        }
        ServerLevel level = owner.m_284548_();
        // Only runs when the owner is in the barrier's dimension, because the search uses the
        // owner's level.
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        // 扩域中：不捕获、不传送，等领域完全铺开后再扫描球内新进入的生物。
        if (instance.isExpanding()) {
            // While the sphere is still expanding, nothing is captured or teleported;
            // relocateAndLockDomainMobs has already handled everything inside at completion.
            return;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = (double) radius * radius;
        UUID ownerUuid = owner.m_20148_();
        // The owner's current lock count becomes the next spiral index. With 4 entities locked,
        // the newcomer gets index 4: angle 4 × 137.508° and distance 1.75 × √4 = 3.5 blocks from
        // the anchor.
        int nextScatterIndex = countMobLocksForOwner(ownerUuid);

        // The anchor uses the owner's current Y, so a captured entity lands at the owner's present
        // height.
        Vec3 anchor = new Vec3(
            center.m_123341_() + 0.5,
            owner.m_20186_(),
            center.m_123343_() + 0.5 - MOB_RELOCATE_NORTH_DISTANCE
        );

        AABB queryBox = new AABB(
            center.m_123341_() - radius,
            center.m_123342_() - radius,
            center.m_123343_() - radius,
            center.m_123341_() + radius + 1.0,
            center.m_123342_() + radius + 1.0,
            center.m_123343_() + radius + 1.0
        );

        // Unlike the initial relocation, this filter does not drop already-locked entities; the
        // loop below skips them.
        List<LivingEntity> inside = level.m_6443_(
            LivingEntity.class,
            queryBox,
            entity -> entity != null
                && entity.m_6084_()
                && !((Object) entity instanceof SpecialEffectEntity)
                && !entity.m_20148_().equals(ownerUuid)
                && !isExcludedFromBeingLimitlessDomainMobTarget(owner, ownerUuid, entity)
                && isInsideDomainSphere(entity.m_20182_(), center, radiusSqr)
        );

        for (LivingEntity target : inside) {
            if (mobLockMap.containsKey(target.m_20148_())) {
                continue;
            }
            // Builds the spiral up to the needed index and takes the last point, so every newcomer
            // gets a fresh spot.
            Vec3 targetPos = buildScatterPositions(anchor, nextScatterIndex + 1).get(nextScatterIndex);
            nextScatterIndex++;
            registerLivingEntityInDomainMobLock(owner, target, targetPos, level);
        }
    }

    private int countMobLocksForOwner(UUID ownerUuid) {
        int n = 0;
        // Counts every lock this owner holds, including those from the first relocation.
        for (MobLockState s : mobLockMap.values()) {
            if (s.ownerUuid().equals(ownerUuid)) {
                n++;
            }
        }
        return n;
    }

    /** Snapshots entities within 3 blocks of the caster so they are never treated as domain mobs this session. */
    private void populateLimitlessSessionMobWhitelist(ServerPlayer caster) {
        // Player form of the whitelist snapshot.
        populateLimitlessSessionMobWhitelist(DomainCaster.of(caster));
    }

    private void populateLimitlessSessionMobWhitelist(DomainCaster caster) {
        // The caster's set is created if missing and cleared even when the exemption is removed,
        // so an entry always exists afterwards. That switches the exclusion check from its live
        // 3-block fallback to membership only.
        Set<UUID> set = limitlessSessionMobWhitelist.computeIfAbsent(caster.uid(),
            k -> ConcurrentHashMap.newKeySet());
        set.clear();
        // An equipped mechanic that removes the exemption leaves the set empty, so no entity is
        // spared near the caster.
        if (removesNearCasterExempt(caster)) {
            return;
        }
        ServerLevel level = caster.level();
        if (level == null) {
            return;
        }
        Vec3 pos = caster.position();
        double excludeRadiusSqr = EXCLUDE_CASTER_RADIUS * EXCLUDE_CASTER_RADIUS;
        // The box grown by 3 blocks is only a coarse search. The squared-distance test (9) keeps
        // only entities within a true 3-block radius.
        AABB queryBox = new AABB(pos, pos).m_82400_(EXCLUDE_CASTER_RADIUS);
        List<LivingEntity> nearby = level.m_6443_(
            LivingEntity.class,
            queryBox,
            candidate -> candidate != null
                && candidate.m_6084_()
                && !((Object) candidate instanceof SpecialEffectEntity)
                && !candidate.m_20148_().equals(caster.uid())
                && candidate.m_20238_(pos) <= excludeRadiusSqr
        );
        // Only UUIDs are stored, a snapshot of this moment; later arrivals are not added.
        for (LivingEntity entity : nearby) {
            set.add(entity.m_20148_());
        }
    }

    private boolean isLimitlessSessionWhitelisted(UUID casterUuid, UUID entityUuid) {
        Set<UUID> set = limitlessSessionMobWhitelist.get(casterUuid);
        // A caster with no set never whitelists anyone.
        return set != null && set.contains(entityUuid);
    }

    /**
     * Domain-session 范围/传送阶段排除：会话白名单，或尚无白名单时 3 格内的实体。
     */
    private boolean isExcludedFromBeingLimitlessDomainMobTarget(ServerPlayer caster, UUID casterUuid,
                                                                LivingEntity entity) {
        // The mechanic that removes the exemption overrides everything, so no entity is excluded.
        if (removesNearCasterExempt(caster)) {
            return false;
        }
        if (isLimitlessSessionWhitelisted(casterUuid, entity.m_20148_())) {
            return true;
        }
        // The distance fallback applies only while the caster has no whitelist entry, for example
        // in an open domain, which never fills one. It uses the live distance to the player
        // (within 3 blocks).
        if (!limitlessSessionMobWhitelist.containsKey(casterUuid)) {
            return entity.m_20280_(caster) <= EXCLUDE_CASTER_RADIUS * EXCLUDE_CASTER_RADIUS;
        }
        return false;
    }

    private boolean isExcludedFromBeingLimitlessDomainMobTarget(DomainCaster caster, UUID casterUuid,
                                                                LivingEntity entity) {
        // Same rules as the player overload, with the distance measured from the caster's
        // position.
        if (removesNearCasterExempt(caster)) {
            return false;
        }
        if (isLimitlessSessionWhitelisted(casterUuid, entity.m_20148_())) {
            return true;
        }
        if (!limitlessSessionMobWhitelist.containsKey(casterUuid)) {
            Vec3 pos = caster.position();
            return entity.m_20238_(pos) <= EXCLUDE_CASTER_RADIUS * EXCLUDE_CASTER_RADIUS;
        }
        return false;
    }

    /** 已装备的 SE 机制去除 3 格身侧豁免。 */
    private static boolean removesNearCasterExempt(ServerPlayer caster) {
        // false when no such mechanic is equipped.
        return SeMechanicRegistry.findEquipped(caster, LimitlessNearCasterExemptSeMechanic.class)
                .map(LimitlessNearCasterExemptSeMechanic::removesNearCasterExempt)
                .orElse(false);
    }

    private static boolean removesNearCasterExempt(DomainCaster caster) {
        ServerPlayer player = caster.player();
        // Non-player casters never equip one, so their exemption always stands.
        return player != null && removesNearCasterExempt(player);
    }

    private void registerLivingEntityInDomainMobLock(
        ServerPlayer caster,
        LivingEntity target,
        Vec3 targetPos,
        ServerLevel level
    ) {
        // The exclusion is checked again here, so callers that skip the filter still cannot lock
        // an exempt entity.
        if (isExcludedFromBeingLimitlessDomainMobTarget(caster, caster.m_20148_(), target)) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        int serverTick = server != null ? server.m_129921_() : 0;
        // After the 280-tick unlock, new captures are not teleported, though targetPos is still
        // stored as their lock position.
        boolean enforceAnchorPose = !isLimitlessDomainMobAnchorPoseExpired(caster.m_20148_(), serverTick);
        // Lingering post-domain and near-caster locks are released before the new lock reads NoAI.
        // Otherwise originNoAi would record the value an older lock had set instead of the
        // entity's own.
        PostDomainMobLockState lingeringPost = postDomainMobLockMap.remove(target.m_20148_());
        if (lingeringPost != null && server != null) {
            releasePostDomainMobLock(target.m_20148_(), lingeringPost, server);
        }
        NearCasterMobLockState lingeringNear = nearCasterMobLockMap.remove(target.m_20148_());
        if (lingeringNear != null && server != null) {
            releaseNearCasterMobLock(target.m_20148_(), lingeringNear, server);
        }
        if (enforceAnchorPose) {
            lockEntityToSouth(target, targetPos);
        }
        boolean aiPausedByThisLock = false;
        boolean originNoAi = false;
        if (target instanceof Mob mob) {
            originNoAi = mob.m_21525_();
            if (!originNoAi) {
                mob.m_21557_(true);
                aiPausedByThisLock = true;
            }
        }
        // Player targets get an input lock; their position is held by teleport in tickLockedMobs.
        if (target instanceof ServerPlayer targetPlayer) {
            ModNetwork.sendPlayerInputLockSync(targetPlayer, true);
        }
        // 12 ticks of blindness, renewed on every locked tick.
        applyLockBlindness(target);
        // The elapsed count starts at 0 and tickLockedMobs raises it each tick, setting the brain
        // damage and post-lock length at close.
        mobLockMap.put(
            target.m_20148_(),
            new MobLockState(caster.m_20148_(), targetPos, aiPausedByThisLock, originNoAi, 0)
        );
    }

    private void registerLivingEntityInDomainMobLock(
        DomainCaster caster,
        LivingEntity target,
        Vec3 targetPos,
        ServerLevel level
    ) {
        // Same steps as the player overload; the owner is recorded by caster UUID.
        if (isExcludedFromBeingLimitlessDomainMobTarget(caster, caster.uid(), target)) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        int serverTick = server != null ? server.m_129921_() : 0;
        boolean enforceAnchorPose = !isLimitlessDomainMobAnchorPoseExpired(caster.uid(), serverTick);
        PostDomainMobLockState lingeringPost = postDomainMobLockMap.remove(target.m_20148_());
        if (lingeringPost != null && server != null) {
            releasePostDomainMobLock(target.m_20148_(), lingeringPost, server);
        }
        NearCasterMobLockState lingeringNear = nearCasterMobLockMap.remove(target.m_20148_());
        if (lingeringNear != null && server != null) {
            releaseNearCasterMobLock(target.m_20148_(), lingeringNear, server);
        }
        if (enforceAnchorPose) {
            lockEntityToSouth(target, targetPos);
        }
        boolean aiPausedByThisLock = false;
        boolean originNoAi = false;
        if (target instanceof Mob mob) {
            originNoAi = mob.m_21525_();
            if (!originNoAi) {
                mob.m_21557_(true);
                aiPausedByThisLock = true;
            }
        }
        if (target instanceof ServerPlayer targetPlayer) {
            ModNetwork.sendPlayerInputLockSync(targetPlayer, true);
        }
        applyLockBlindness(target);
        mobLockMap.put(
            target.m_20148_(),
            new MobLockState(caster.uid(), targetPos, aiPausedByThisLock, originNoAi, 0)
        );
    }

    /**
     * Session whitelist entities (those next to the caster at domain start): locked in place
     * for the performance; players get an input lock, other entities a near-caster lock.
     */
    private void lockSessionWhitelistedCasters(ServerPlayer caster) {
        // Player form of the whitelist freeze.
        lockSessionWhitelistedCasters(DomainCaster.of(caster));
    }

    private void lockSessionWhitelistedCasters(DomainCaster caster) {
        ServerLevel level = caster.level();
        if (level == null) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        // A missing or empty whitelist freezes no one; for example, an exemption-removing mechanic
        // leaves it empty.
        Set<UUID> whitelist = limitlessSessionMobWhitelist.get(caster.uid());
        if (whitelist == null || whitelist.isEmpty()) {
            return;
        }
        for (UUID targetId : whitelist) {
            // The caster is never part of its own whitelist freeze.
            if (targetId.equals(caster.uid())) {
                continue;
            }
            // Only entities found in the caster's own level, and still alive, are frozen.
            if (!(level.m_8791_(targetId) instanceof LivingEntity target) || !target.m_6084_()) {
                continue;
            }
            Vec3 lockPos = new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_());
            float lockXRot = target.m_146909_();
            // Older locks are released first, so the NoAI value read below is the entity's own.
            PostDomainMobLockState lingeringPost = postDomainMobLockMap.remove(target.m_20148_());
            if (lingeringPost != null && server != null) {
                releasePostDomainMobLock(target.m_20148_(), lingeringPost, server);
            }
            NearCasterMobLockState lingeringNear = nearCasterMobLockMap.remove(target.m_20148_());
            if (lingeringNear != null && server != null) {
                releaseNearCasterMobLock(target.m_20148_(), lingeringNear, server);
            }
            if (target instanceof ServerPlayer sp) {
                // Players are frozen through playerLockMap for 280 ticks at their own position and
                // pitch, and get the input-lock packet.
                playerLockMap.put(sp.m_20148_(), new PlayerLockState(lockPos, lockXRot, LOCK_PLAYER_DURATION_TICKS));
                ModNetwork.sendPlayerInputLockSync(sp, true);
                continue;
            }
            boolean originNoAi = false;
            boolean aiPausedByThisLock = false;
            if (target instanceof Mob mob) {
                originNoAi = mob.m_21525_();
                if (!originNoAi) {
                    mob.m_21557_(true);
                    aiPausedByThisLock = true;
                }
            }
            // Non-players get a near-caster lock, which tickNearCasterMobLocks counts down from
            // 280 once per server tick.
            nearCasterMobLockMap.put(
                target.m_20148_(),
                new NearCasterMobLockState(lockPos, lockXRot, LOCK_PLAYER_DURATION_TICKS, aiPausedByThisLock, originNoAi)
            );
            // Applied at once, so the entity is held from this tick on, facing north with its
            // pitch kept.
            applyCasterStyleLockToNonPlayerLiving(target, lockPos, lockXRot);
        }
    }

    private void scheduleLimitlessSkyboxTextureSwapAfterCutscene(ServerPlayer caster) {
        // Player form of the skybox-swap schedule.
        scheduleLimitlessSkyboxTextureSwapAfterCutscene(DomainCaster.of(caster));
    }

    private void scheduleLimitlessSkyboxTextureSwapAfterCutscene(DomainCaster caster) {
        MinecraftServer server = caster.server();
        if (server == null) {
            return;
        }
        // An absolute server tick. At tick 1000 it stores 1280, and tickLimitlessSkyboxTextureSwap
        // compares against it.
        limitlessSkyboxSwapAtServerTick.put(caster.uid(),
            server.m_129921_() + LOCK_PLAYER_DURATION_TICKS);
    }

    private void scheduleLimitlessDomainDismissUnlockAfterPerformance(ServerPlayer caster) {
        MinecraftServer server = caster.m_20194_();
        if (server == null) {
            return;
        }
        // Same target tick as the skybox swap. The entry stays after the swap, because the dismiss
        // and anchor-pose checks read it until the domain closes.
        limitlessDomainDismissUnlockServerTick.put(caster.m_20148_(),
            server.m_129921_() + LOCK_PLAYER_DURATION_TICKS);
    }

    /** {@code false} while the domain is expanding or the Limitless cinematic is still playing. */
    private boolean canDismissLimitlessDomainNow(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            // With no server to read time from, dismissal is allowed.
            return true;
        }
        UUID uuid = player.m_20148_();
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(uuid);
        BarrierInstance instance = queue != null ? queue.peekLast() : null;
        // Only the newest instance's expansion blocks dismissal.
        if (instance != null && instance.isExpanding()) {
            return false;
        }
        Integer unlockAt = limitlessDomainDismissUnlockServerTick.get(uuid);
        // Blocked strictly before the stored tick. With an unlock at 1280, tick 1279 is refused
        // and tick 1280 is allowed.
        if (unlockAt != null && server.m_129921_() < unlockAt) {
            return false;
        }
        return true;
    }

    private boolean isLimitlessDomainMobAnchorPoseExpired(UUID casterUuid, int serverTick) {
        Integer unlockAt = limitlessDomainDismissUnlockServerTick.get(casterUuid);
        // With no entry the pose is never expired, so the anchor stays enforced.
        return unlockAt != null && serverTick >= unlockAt;
    }

    private void tickLimitlessSkyboxTextureSwap(ServerPlayer owner) {
        // Player form of the swap tick.
        tickLimitlessSkyboxTextureSwap(DomainCaster.of(owner));
    }

    private void tickLimitlessSkyboxTextureSwap(DomainCaster caster) {
        UUID ownerUuid = caster.uid();
        Integer swapAt = limitlessSkyboxSwapAtServerTick.get(ownerUuid);
        if (swapAt == null) {
            return;
        }
        MinecraftServer server = caster.server();
        if (server == null || server.m_129921_() < swapAt) {
            return;
        }
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(ownerUuid);
        // With no domain left, both schedules are dropped, so a later domain does not inherit
        // them.
        if (queue == null || queue.isEmpty()) {
            limitlessSkyboxSwapAtServerTick.remove(ownerUuid);
            limitlessDomainDismissUnlockServerTick.remove(ownerUuid);
            return;
        }
        BarrierInstance instance = queue.peekLast();
        // An instance still expanding postpones the swap; the check is repeated every tick until
        // it passes.
        if (instance == null || instance.isExpanding()) {
            return;
        }
        ServerLevel level = caster.level();
        if (level == null || !instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        // Order on the swap tick: texture, scale-1 inkwash, white flash, ambient loop start.
        applyLimitlessSkyboxTextureToInstance(level, instance, LIMITLESS_DOMAIN_SKYBOX_TEXTURE_AFTER_280);
        spawnLimitlessInkwashAnchorAtSphereCenter(level, instance, PHOTON_INKWASH_COMMAND);
        sendPostDomainCompletionWhiteFlashNearSphereCenter(level, instance);
        broadcastLimitlessDomainAmbientSoundStart(level, instance, ownerUuid);
        // Only the swap entry is removed, so the swap fires once. The dismiss-unlock entry stays.
        limitlessSkyboxSwapAtServerTick.remove(ownerUuid);
    }

    /**
     * 动态彩：向领域球心 24 格内的玩家发送全屏闪白动画。
     */
    private static void sendPostDomainCompletionWhiteFlashNearSphereCenter(ServerLevel level, BarrierInstance instance) {
        // Range is measured from the sphere's block center, not the caster.
        BlockPos c = instance.getCenter();
        double cx = c.m_123341_() + 0.5;
        double cy = c.m_123342_() + 0.5;
        double cz = c.m_123343_() + 0.5;
        double radiusSqr = 24.0 * 24.0;
        for (ServerPlayer nearby : level.m_6907_()) {
            double dx = nearby.m_20185_() - cx;
            double dy = nearby.m_20186_() - cy;
            double dz = nearby.m_20189_() - cz;
            // Players more than 24 blocks from the center are skipped; the range is compared
            // squared (576).
            if (dx * dx + dy * dy + dz * dz > radiusSqr) {
                continue;
            }
            ModNetwork.sendFullScreenWorldFlashAnimationSync(
                    nearby,
                    POST_DOMAIN_COMPLETION_FLASH_TOTAL_TICKS,
                    POST_DOMAIN_COMPLETION_FLASH_FADE_IN_TICKS,
                    POST_DOMAIN_COMPLETION_FLASH_FADE_OUT_TICKS,
                    POST_DOMAIN_COMPLETION_FLASH_PEAK_ALPHA
            );
        }
    }

    /**
     * 领域铺开后：向球心 64 格内的玩家推送以 caster uuid 绑定的循环环境音，声源位于球心。
     */
    private static void broadcastLimitlessDomainAmbientSoundStart(ServerLevel level, BarrierInstance instance,
                                                                  UUID casterUuid) {
        BlockPos c = instance.getCenter();
        double cx = c.m_123341_() + 0.5;
        double cy = c.m_123342_() + 0.5;
        double cz = c.m_123343_() + 0.5;
        // 64 × 64 = 4096 squared blocks.
        double radiusSqr = LIMITLESS_DOMAIN_AMBIENT_SOUND_SYNC_RADIUS * LIMITLESS_DOMAIN_AMBIENT_SOUND_SYNC_RADIUS;
        for (ServerPlayer nearby : level.m_6907_()) {
            double dx = nearby.m_20185_() - cx;
            double dy = nearby.m_20186_() - cy;
            double dz = nearby.m_20189_() - cz;
            if (dx * dx + dy * dy + dz * dz > radiusSqr) {
                continue;
            }
            // The caster UUID tags the loop, so the stop message can name it.
            ModNetwork.sendLimitlessDomainAmbientSoundStart(nearby, casterUuid, cx, cy, cz);
        }
    }

    private static void broadcastLimitlessDomainAmbientSoundStop(ServerLevel level, UUID casterUuid) {
        // No radius, so every listener in the level receives the stop.
        for (ServerPlayer nearby : level.m_6907_()) {
            ModNetwork.sendLimitlessDomainAmbientSoundStop(nearby, casterUuid);
        }
    }

    private static void spawnLimitlessInkwashAnchorAtSphereCenter(ServerLevel level, BarrierInstance instance,
                                                                  String photonCommand) {
        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        BlockPos center = instance.getCenter();
        double x = center.m_123341_() + 0.5;
        double y = center.m_123342_() + 0.5;
        double z = center.m_123343_() + 0.5;
        // Placed on the block center with yaw 0.
        entity.m_7678_(x, y, z, 0.0f, 0.0f);
        // If the anchor cannot be added, its command is not run.
        if (!level.m_7967_(entity)) {
            return;
        }
        // Same command source as the light-line anchor: the anchor itself at permission level 2.
        CommandSourceStack commandSource = entity.m_20203_().m_81325_(2).m_81324_();
        MinecraftServer server = level.m_7654_();
        if (server != null) {
            server.m_129892_().m_230957_(commandSource, photonCommand);
        }
    }

    /**
     * 解除整域时：立刻移除所有仍在领域球内的特效实体。
     */
    private static void removeSpecialEffectEntitiesInsideBarrierSphere(ServerLevel level, BarrierInstance instance) {
        BlockPos c = instance.getCenter();
        int radius = instance.getRadius();
        double cx = c.m_123341_() + 0.5;
        double cy = c.m_123342_() + 0.5;
        double cz = c.m_123343_() + 0.5;
        double radiusSquared = (double) radius * radius;
        // The box is centered on the block center with half-width r; the strict test below keeps
        // only entities inside the sphere.
        AABB box = new AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
        for (SpecialEffectEntity entity : level.m_45976_(SpecialEffectEntity.class, box)) {
            if (!entity.m_6084_()) {
                continue;
            }
            double dx = entity.m_20185_() - cx;
            double dy = entity.m_20186_() - cy;
            double dz = entity.m_20189_() - cz;
            // An anchor exactly on the sphere surface is kept.
            if (dx * dx + dy * dy + dz * dz < radiusSquared) {
                entity.m_146870_();
            }
        }
    }

    private static void applyLimitlessSkyboxTextureToInstance(
        ServerLevel level,
        BarrierInstance instance,
        ResourceLocation texture
    ) {
        // Every skybox block that holds a JJKZSkyblockEntity gets the new texture folder; other
        // positions are skipped.
        for (BlockPos pos : instance.getSkyboxBlocks()) {
            if (level.m_7702_(pos) instanceof JJKZSkyblockEntity be) {
                be.setTextureFolder(texture);
            }
        }
        // The texture is also stored on the instance, where broadcastOpenDomainCubemap reads it.
        instance.setCustomSkyboxTexture(texture);
    }

    private void tickLockedMobs(ServerPlayer owner) {
        ServerLevel level = owner.m_284548_();
        UUID ownerUuid = owner.m_20148_();
        MinecraftServer server = level.m_7654_();
        int serverTick = server != null ? server.m_129921_() : 0;
        // Open domains never move or rotate their locked targets; only closed domains enforce the
        // anchor, and only until the 280-tick unlock.
        boolean openDomain = hasOpenDomainInstance(owner);
        // 开放领域不强制锚点姿态；封闭领域仅在 280 tick 演出期间强制。
        boolean enforceAnchorPose = !openDomain
            && !isLimitlessDomainMobAnchorPoseExpired(ownerUuid, serverTick);
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, MobLockState> entry : mobLockMap.entrySet()) {
            MobLockState lockState = entry.getValue();
            if (!lockState.ownerUuid().equals(ownerUuid)) {
                continue;
            }

            // The lookup searches only the owner's level, so a target that died or is in another
            // level is released and dropped.
            if (!(level.m_8791_(entry.getKey()) instanceof LivingEntity target) || !target.m_6084_()) {
                releaseMobLock(entry.getKey(), lockState, level);
                toRemove.add(entry.getKey());
                continue;
            }

            // A target can become excluded later. With no whitelist entry, one that ends up within
            // 3 blocks of the owner is released.
            if (isExcludedFromBeingLimitlessDomainMobTarget(owner, ownerUuid, target)) {
                releaseMobLock(entry.getKey(), lockState, level);
                toRemove.add(entry.getKey());
                continue;
            }

            if (enforceAnchorPose) {
                lockEntityToSouth(target, lockState.lockPos());
            }
            applyLockBlindness(target);
            // NoAI is set again each tick, but only where this lock set it.
            if (target instanceof Mob mob && lockState.aiPausedByThisLock()) {
                mob.m_21557_(true);
            }
            // Records are immutable, so the incremented copy is put back. After 100 ticks the
            // count reads 100.
            mobLockMap.put(entry.getKey(), lockState.withIncrementedDomainTicks());
        }

        for (UUID uuid : toRemove) {
            mobLockMap.remove(uuid);
        }
    }

    /**
     * When all of the owner's barriers are gone, each domain-locked mob is kept locked for
     * 3× its domain-lock ticks (capped at {@link #POST_DOMAIN_LOCK_MAX_TICKS}); players also take brain damage.
     */
    private void clearOwnerMobLocksIfDomainClosed(ServerPlayer owner) {
        // Does nothing while any barrier remains. After the close it clears this owner's session
        // maps; further calls find no owner entries.
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.m_20148_());
        if (queue != null && !queue.isEmpty()) {
            return;
        }
        limitlessSessionMobWhitelist.remove(owner.m_20148_());
        limitlessSkyboxSwapAtServerTick.remove(owner.m_20148_());
        MinecraftServer closeServer = owner.m_20194_();
        int serverTickAtClose = closeServer != null ? closeServer.m_129921_() : 0;
        // Read and removed together, so whether the pose had expired is judged at the moment of
        // closing.
        Integer dismissUnlockAt = limitlessDomainDismissUnlockServerTick.remove(owner.m_20148_());
        boolean anchorPoseExpiredAtClose =
            dismissUnlockAt != null && serverTickAtClose >= dismissUnlockAt;
        List<UUID> toRelease = new ArrayList<>();
        for (Map.Entry<UUID, MobLockState> entry : mobLockMap.entrySet()) {
            if (!entry.getValue().ownerUuid().equals(owner.m_20148_())) {
                continue;
            }
            MobLockState state = entry.getValue();
            LivingEntity locked = findLivingEntity(owner.m_20194_(), entry.getKey());
            if (locked instanceof ServerPlayer victim) {
                // Player victims take brain damage based on their elapsed locked ticks.
                PlayerBrainDamageData.addFromLimitlessDomainDwell(victim, state.domainLockElapsedTicks(), false);
            }
            // Post-lock length is three times the locked ticks, capped at 1800. 100 ticks give
            // 300, 700 give 1800 (not 2100), and 0 releases at once.
            int postTicks = Math.min(state.domainLockElapsedTicks() * 3, POST_DOMAIN_LOCK_MAX_TICKS);
            if (postTicks > 0) {
                // Targets that were still held in the anchor pose when the domain closed keep
                // being held there during the post-domain lock.
                boolean enforcePostAnchorPose = !anchorPoseExpiredAtClose;
                postDomainMobLockMap.put(entry.getKey(), new PostDomainMobLockState(
                    state.lockPos(), postTicks, state.aiPausedByThisLock(), state.originNoAi(),
                    enforcePostAnchorPose));
            } else {
                releaseMobLock(entry.getKey(), state, owner.m_284548_());
            }
            // Every owner entry leaves mobLockMap, either converted to a post-domain lock or
            // released.
            toRelease.add(entry.getKey());
        }
        for (UUID uuid : toRelease) {
            mobLockMap.remove(uuid);
        }
    }

    /**
     * Holds a target in place each tick: zero velocity, teleport to the lock position, and the
     * yaw, body and head all turned to face south.
     */
    private void lockEntityToSouth(LivingEntity entity, Vec3 lockPos) {
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19864_ = true;
        entity.m_6021_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_);
        // 朝南（yaw 0 = SOUTH_YAW）。
        entity.m_146922_(SOUTH_YAW);
        entity.m_5618_(SOUTH_YAW);
        entity.m_5616_(SOUTH_YAW);

        // Players also get a connection teleport with their own pitch kept, because a server-side
        // position change alone does not move the client.
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_8906_.m_9774_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_,
                SOUTH_YAW, serverPlayer.m_146909_());
        }
    }

    private void applyLockBlindness(LivingEntity entity) {
        // Blindness for 12 ticks, with no ambient marker, no particles and no icon. It is renewed
        // each locked tick, so it ends about 12 ticks after the last one.
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 12, 0, false, false, false));
    }

    private void sendGarbledDomainChat(ServerPlayer player) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // 2 + nextInt(3) gives 2, 3 or 4 segments.
        int segmentCount = 2 + random.nextInt(3); // 2..4
        StringBuilder builder = new StringBuilder(128);
        for (int i = 0; i < segmentCount; i++) {
            if (i > 0) {
                // Segments after the first are separated by two spaces.
                builder.append("  ");
            }
            int style = random.nextInt(GARBLED_STYLE_COUNT);
            switch (style) {
                case 0 -> appendRandomChars(builder, GARBLED_SYMBOL_CHARS, 10, 20, random);
                case 1 -> appendRandomChars(builder, GARBLED_MIXED_CHARS, 12, 24, random);
                case 2 -> builder.append(GARBLED_CRASH_LINES[random.nextInt(GARBLED_CRASH_LINES.length)]);
                default -> appendRandomChars(builder, GARBLED_CN_CHARS, 8, 18, random);
            }
        }
        // Sent to that one player as a white system message.
        player.m_213846_(Component.m_237113_(builder.toString()).m_130940_(ChatFormatting.WHITE));
    }

    private void applyDomainGarbledFx(LivingEntity target) {
        // Only players get chat; every target gets the visual burst.
        if (target instanceof ServerPlayer targetPlayer) {
            sendGarbledDomainChat(targetPlayer);
        }
        broadcastGarbledBurstAround(target);
    }

    /**
     * Domain sure-hit visuals: every living target inside the sphere gets a garbled symbol burst;
     * players also receive garbled system chat.
     */
    private void tickDomainSureHitGarbledVisuals(ServerPlayer owner) {
        // Runs every tick, so each target gets a burst, and each player a chat line, once per tick
        // while inside.
        Deque<BarrierInstance> queue = ACTIVE_DOMAINS.get(owner.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return;
        }
        BarrierInstance instance = queue.peekLast();
        if (instance == null) {
            return;
        }
        boolean instantOrOpen = instance.isOpenDomain() || instance.isAutoCloseOnComplete()
            || instance.isSkyboxOnlyExpand();
        // 封闭领域展开期间不显示；瞬息与开放领域展开期间也显示。
        if (instance.isExpanding() && !instantOrOpen) {
            return;
        }
        ServerLevel level = owner.m_284548_();
        // Only runs when the owner stands in the barrier's dimension, since the search uses the
        // owner's level.
        if (!instance.getDimension().equals(level.m_46472_())) {
            return;
        }
        BlockPos center = instance.getCenter();
        int radius = instance.getRadius();
        double radiusSqr = (double) radius * radius;
        UUID ownerUuid = owner.m_20148_();
        // 开放领域：已结算的目标不再显示。
        Set<UUID> openSettled = instance.isOpenDomain()
            ? openDomainSettledByCaster.get(ownerUuid) : null;
        AABB queryBox = new AABB(
            center.m_123341_() - radius,
            center.m_123342_() - radius,
            center.m_123343_() - radius,
            center.m_123341_() + radius + 1.0,
            center.m_123342_() + radius + 1.0,
            center.m_123343_() + radius + 1.0
        );
        for (LivingEntity target : level.m_6443_(
            LivingEntity.class,
            queryBox,
            LivingEntity::m_6084_
        )) {
            if (target.m_20148_().equals(ownerUuid)) {
                continue;
            }
            if ((Object) target instanceof SpecialEffectEntity) {
                continue;
            }
            // The same exclusion as for locking, so exempt entities see no effects.
            if (isExcludedFromBeingLimitlessDomainMobTarget(owner, ownerUuid, target)) {
                continue;
            }
            if (!isInsideDomainSphere(target.m_20182_(), center, radiusSqr)) {
                continue;
            }
            // A target already settled in this open session is skipped even if it comes back
            // inside.
            if (openSettled != null && openSettled.contains(target.m_20148_())) {
                continue;
            }
            applyDomainGarbledFx(target);
        }
    }

    private void broadcastGarbledBurstAround(LivingEntity target) {
        // Does nothing outside a server level.
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        double x = target.m_20185_();
        // The burst is placed at 65% of the target's height. A target 1.8 blocks tall gets it 1.17
        // blocks above its feet.
        double y = target.m_20186_() + target.m_20206_() * 0.65;
        double z = target.m_20189_();
        // 48 × 48 = 2304 squared blocks.
        double radiusSqr = GARBLED_BURST_SYNC_RADIUS * GARBLED_BURST_SYNC_RADIUS;
        for (ServerPlayer nearby : level.m_6907_()) {
            if (nearby.m_20275_(x, y, z) > radiusSqr) {
                continue;
            }
            ModNetwork.sendLimitlessDomainGarbledBurst(nearby, x, y, z);
        }
    }

    private void appendRandomChars(StringBuilder builder, char[] sourceChars, int minLen, int maxLen,
                                   ThreadLocalRandom random) {
        // The length is inclusive of both ends: for 10 and 20, nextInt(11) adds 0 to 10.
        int len = minLen + random.nextInt(maxLen - minLen + 1);
        for (int i = 0; i < len; i++) {
            // Characters are drawn with replacement, so repeats can occur.
            builder.append(sourceChars[random.nextInt(sourceChars.length)]);
        }
    }

    private void tickPostDomainLocksOncePerServerTick(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // Without a server there is no tick to compare, so nothing runs.
        if (server == null) {
            return;
        }
        int tick = server.m_129921_();
        // Guards the global pass, because every player caster calls this method each tick.
        if (tick == lastPostDomainLockProcessedServerTick) {
            return;
        }
        lastPostDomainLockProcessedServerTick = tick;
        // Both maps are global, covering every caster, not just this player.
        tickPostDomainLocks(server);
        tickNearCasterMobLocks(server);
    }

    private void tickPostDomainLocks(MinecraftServer server) {
        if (postDomainMobLockMap.isEmpty()) {
            return;
        }
        List<UUID> toRemove = new ArrayList<>();
        // Each post-domain lock is counted down once per server tick until released.
        for (Map.Entry<UUID, PostDomainMobLockState> entry : postDomainMobLockMap.entrySet()) {
            UUID uuid = entry.getKey();
            PostDomainMobLockState state = entry.getValue();
            LivingEntity target = findLivingEntity(server, uuid);
            // A missing or dead target is released and removed.
            if (target == null || !target.m_6084_()) {
                releasePostDomainMobLock(uuid, state, server);
                toRemove.add(uuid);
                continue;
            }
            int remainingAfter = state.remainingTicks() - 1;
            // The anchor is held only for entities whose domain closed during the 280-tick
            // performance; open-domain settlements always pass false.
            if (state.enforceAnchorPose()) {
                lockEntityToSouth(target, state.lockPos());
            }
            applyLockBlindness(target);
            if (target instanceof Mob mob && state.aiPausedByThisLock()) {
                mob.m_21557_(true);
            }
            // Post-lock targets keep getting the chat and burst effects.
            applyDomainGarbledFx(target);
            // Starting from 300, the lock is released on the 300th tick.
            if (remainingAfter <= 0) {
                releasePostDomainMobLock(uuid, state, server);
                toRemove.add(uuid);
            } else {
                postDomainMobLockMap.put(uuid, state.withRemainingTicks(remainingAfter));
            }
        }
        for (UUID uuid : toRemove) {
            postDomainMobLockMap.remove(uuid);
        }
    }

    private static LivingEntity findLivingEntity(MinecraftServer server, UUID uuid) {
        // Searches every loaded level and returns the first living match; null if none.
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    private void tickNearCasterMobLocks(MinecraftServer server) {
        if (nearCasterMobLockMap.isEmpty()) {
            return;
        }
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, NearCasterMobLockState> entry : nearCasterMobLockMap.entrySet()) {
            UUID uuid = entry.getKey();
            NearCasterMobLockState state = entry.getValue();
            LivingEntity target = findLivingEntity(server, uuid);
            // Players here are released at once; their freeze is handled by playerLockMap.
            if (target == null || !target.m_6084_() || target instanceof ServerPlayer) {
                releaseNearCasterMobLock(uuid, state, server);
                toRemove.add(uuid);
                continue;
            }
            // Starting from 280, release comes on the 280th tick.
            int remainingAfter = state.remainingTicks() - 1;
            applyCasterStyleLockToNonPlayerLiving(target, state.lockPos(), state.lockXRot());
            if (target instanceof Mob mob && state.aiPausedByThisLock()) {
                mob.m_21557_(true);
            }
            if (remainingAfter <= 0) {
                releaseNearCasterMobLock(uuid, state, server);
                toRemove.add(uuid);
            } else {
                nearCasterMobLockMap.put(uuid, state.withRemainingTicks(remainingAfter));
            }
        }
        for (UUID uuid : toRemove) {
            nearCasterMobLockMap.remove(uuid);
        }
    }

    /**
     * Unlike lockEntityToSouth, this faces north and also sets the stored pitch.
     */
    private void applyCasterStyleLockToNonPlayerLiving(LivingEntity entity, Vec3 lockPos, float lockXRot) {
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19864_ = true;
        entity.m_6021_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_);
        entity.m_146922_(NORTH_YAW);
        entity.m_5618_(NORTH_YAW);
        entity.m_5616_(NORTH_YAW);
        entity.m_146926_(lockXRot);
    }

    private void releaseNearCasterMobLock(UUID targetUuid, NearCasterMobLockState state, MinecraftServer server) {
        LivingEntity target = findLivingEntity(server, targetUuid);
        // NoAI is restored only if this lock set it.
        if (target instanceof Mob mob && state.aiPausedByThisLock()) {
            mob.m_21557_(state.originNoAi());
        }
    }

    private void releasePostDomainMobLock(UUID targetUuid, PostDomainMobLockState state, MinecraftServer server) {
        LivingEntity target = findLivingEntity(server, targetUuid);
        if (target instanceof Mob mob && state.aiPausedByThisLock()) {
            mob.m_21557_(state.originNoAi());
        }
        // Players get an input unlock. If no living entity was found, the online player list is
        // checked, so an online player whose entity is not found still gets the unlock.
        if (target instanceof ServerPlayer targetPlayer) {
            ModNetwork.sendPlayerInputLockSync(targetPlayer, false);
        } else {
            ServerPlayer onlinePlayer = server.m_6846_().m_11259_(targetUuid);
            if (onlinePlayer != null) {
                ModNetwork.sendPlayerInputLockSync(onlinePlayer, false);
            }
        }
    }

    private void releaseMobLock(UUID targetUuid, MobLockState lockState, ServerLevel fallbackLevel) {
        // Looks up the target in every level of the server.
        LivingEntity target = findLivingEntity(fallbackLevel.m_7654_(), targetUuid);
        if (target != null) {
            if (target instanceof Mob mob && lockState.aiPausedByThisLock()) {
                mob.m_21557_(lockState.originNoAi());
            }
            if (target instanceof ServerPlayer targetPlayer) {
                ModNetwork.sendPlayerInputLockSync(targetPlayer, false);
            }
        } else {
            // The fallback covers players not found in any level while locked: their client input
            // lock is still cleared.
            ServerPlayer onlinePlayer = fallbackLevel.m_7654_().m_6846_().m_11259_(targetUuid);
            if (onlinePlayer != null) {
                ModNetwork.sendPlayerInputLockSync(onlinePlayer, false);
            }
        }
    }

    @Override
    protected void tickOpenDomainMaintenance(ServerPlayer player, BarrierInstance instance) {
        // Every tick: dwell counting, floor dust, and a fresh cubemap packet, so players entering
        // sync range pick it up.
        tickOpenDomainPresence(player, instance);
        spawnOpenDomainFloorParticles(player, instance);
        broadcastOpenDomainCubemap(player, instance, true);
    }

    /**
     * 开放领域：每 tick 在球内随机地表位置生成白色尘埃粒子（超出球体的采样点跳过）。
     */
    private void spawnOpenDomainFloorParticles(ServerPlayer caster, BarrierInstance instance) {
        ServerLevel level = caster.m_284548_();
        // No particles if the owner is in another dimension.
        if (!level.m_46472_().equals(instance.getDimension())) {
            return;
        }
        BlockPos center = instance.getCenter();
        double radius = instance.getRadius();
        double radiusSqr = radius * radius;
        double cx = center.m_123341_() + 0.5;
        double cy = center.m_123342_() + 0.5;
        double cz = center.m_123343_() + 0.5;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < OPEN_DOMAIN_FLOOR_PARTICLES_PER_TICK; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root makes the samples spread evenly over the disk's area; without it
            // they would cluster near the center.
            double dist = Math.sqrt(random.nextDouble()) * radius;
            double x = cx + Math.cos(angle) * dist;
            double z = cz + Math.sin(angle) * dist;
            int blockX = (int) Math.floor(x);
            int blockZ = (int) Math.floor(z);
            // The sample sits just above the highest motion-blocking, non-leaf block in that
            // column.
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
            double y = surfaceY + 0.08;
            double dx = x - cx;
            double dy = y - cy;
            double dz = z - cz;
            // A surface point outside the sphere, for example far below the center, is skipped, so
            // fewer than 28 puffs may appear.
            if (dx * dx + dy * dy + dz * dz >= radiusSqr) {
                continue;
            }
            // One particle per sample, spread 0.18 horizontally and 0.02 vertically.
            level.m_8767_(OPEN_DOMAIN_FLOOR_DUST, x, y, z, 1, 0.18, 0.02, 0.18, 0.0);
        }
    }

    private void beginOpenDomainSession(ServerPlayer caster, BarrierInstance instance) {
        UUID casterUuid = caster.m_20148_();
        // Fresh maps clear any dwell and settled state left from an earlier open session.
        openDomainDwellByCaster.put(casterUuid, new ConcurrentHashMap<>());
        openDomainSettledByCaster.put(casterUuid, ConcurrentHashMap.newKeySet());
        broadcastOpenDomainCubemap(caster, instance, true);
        // The first presence pass runs here instead of waiting for the next maintain tick.
        tickOpenDomainPresence(caster, instance);
    }

    private void beginOpenDomainSession(DomainCaster caster, BarrierInstance instance) {
        ServerPlayer player = caster.player();
        // Non-player casters start no dwell session here.
        if (player != null) {
            beginOpenDomainSession(player, instance);
        }
    }

    private void endOpenDomainSession(ServerPlayer caster, BarrierInstance instance, boolean settleRemaining) {
        UUID casterUuid = caster.m_20148_();
        if (settleRemaining) {
            ConcurrentMap<UUID, Integer> dwellMap = openDomainDwellByCaster.get(casterUuid);
            if (dwellMap != null) {
                // Iterates over a copy because settling removes entries from dwellMap.
                for (Map.Entry<UUID, Integer> entry : Set.copyOf(dwellMap.entrySet())) {
                    settleOpenDomainAftermathOnce(caster, entry.getKey(), entry.getValue());
                }
            }
        }
        openDomainDwellByCaster.remove(casterUuid);
        openDomainSettledByCaster.remove(casterUuid);
        // false tells clients in range to turn the open-domain cubemap off.
        broadcastOpenDomainCubemap(caster, instance, false);
    }

    private void tickOpenDomainPresence(ServerPlayer caster, BarrierInstance instance) {
        ServerLevel level = caster.m_284548_();
        if (!level.m_46472_().equals(instance.getDimension())) {
            return;
        }
        UUID casterUuid = caster.m_20148_();
        // Created if missing, so a maintain tick that runs without a begun session still works.
        ConcurrentMap<UUID, Integer> dwellMap =
            openDomainDwellByCaster.computeIfAbsent(casterUuid, key -> new ConcurrentHashMap<>());
        Set<UUID> settled = openDomainSettledByCaster.computeIfAbsent(casterUuid,
            key -> ConcurrentHashMap.newKeySet());
        BlockPos center = instance.getCenter();
        double radius = instance.getRadius();
        double radiusSqr = radius * radius;
        // The block's center (center + 0.5); the box grows from it by the radius.
        Vec3 centerVec = Vec3.m_82512_(center);
        AABB box = new AABB(centerVec, centerVec).m_82400_(radius);
        Set<UUID> inside = ConcurrentHashMap.newKeySet();

        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (living.m_20148_().equals(casterUuid) || (Object) living instanceof SpecialEffectEntity) {
                continue;
            }
            if (isExcludedFromBeingLimitlessDomainMobTarget(caster, casterUuid, living)) {
                continue;
            }
            if (!isInsideDomainSphere(living.m_20182_(), center, radiusSqr)) {
                continue;
            }
            UUID id = living.m_20148_();
            inside.add(id);
            // A settled entity still counts as inside but is not counted again or locked again
            // this session.
            if (settled.contains(id)) {
                continue;
            }
            // Adds 1 per tick inside. After 40 ticks, dwellMap holds 40 for that entity.
            dwellMap.merge(id, 1, Integer::sum);
            // Locks the entity on its first counted tick; later calls return early because it is
            // already in mobLockMap.
            registerOpenDomainEffectLock(caster, living, level);
        }

        // Anything counted last time but not found inside now has left or died, and is settled
        // with its dwell total.
        for (UUID id : Set.copyOf(dwellMap.keySet())) {
            if (inside.contains(id)) {
                continue;
            }
            Integer dwell = dwellMap.remove(id);
            if (dwell != null) {
                settleOpenDomainAftermathOnce(caster, id, dwell);
            }
        }
    }

    private void registerOpenDomainEffectLock(ServerPlayer caster, LivingEntity target, ServerLevel level) {
        // An entity already locked by any domain is left alone.
        if (mobLockMap.containsKey(target.m_20148_())) {
            return;
        }
        if (isExcludedFromBeingLimitlessDomainMobTarget(caster, caster.m_20148_(), target)) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        // Lingering locks are released first, so NoAI is read from the entity's own state.
        PostDomainMobLockState lingeringPost = postDomainMobLockMap.remove(target.m_20148_());
        if (lingeringPost != null && server != null) {
            releasePostDomainMobLock(target.m_20148_(), lingeringPost, server);
        }
        NearCasterMobLockState lingeringNear = nearCasterMobLockMap.remove(target.m_20148_());
        if (lingeringNear != null && server != null) {
            releaseNearCasterMobLock(target.m_20148_(), lingeringNear, server);
        }
        boolean aiPausedByThisLock = false;
        boolean originNoAi = false;
        if (target instanceof Mob mob) {
            originNoAi = mob.m_21525_();
            if (!originNoAi) {
                mob.m_21557_(true);
                aiPausedByThisLock = true;
            }
        }
        if (target instanceof ServerPlayer targetPlayer) {
            ModNetwork.sendPlayerInputLockSync(targetPlayer, true);
        }
        applyLockBlindness(target);
        mobLockMap.put(
                target.m_20148_(),
                new MobLockState(caster.m_20148_(), target.m_20182_(), aiPausedByThisLock, originNoAi, 0)
        );
    }

    private void settleOpenDomainAftermathOnce(ServerPlayer caster, UUID targetId, int dwellTicks) {
        UUID casterUuid = caster.m_20148_();
        Set<UUID> settled = openDomainSettledByCaster.computeIfAbsent(casterUuid,
            key -> ConcurrentHashMap.newKeySet());
        // add returns false if the target is already in the set, so each target settles only once
        // per session.
        if (!settled.add(targetId)) {
            return;
        }
        ConcurrentMap<UUID, Integer> dwellMap = openDomainDwellByCaster.get(casterUuid);
        if (dwellMap != null) {
            dwellMap.remove(targetId);
        }
        // Removing the open lock here leaves a single post-domain lock to take its place.
        MobLockState priorLock = mobLockMap.remove(targetId);
        MinecraftServer server = caster.m_20194_();
        LivingEntity living = findLivingEntity(server, targetId);
        if (living instanceof ServerPlayer victim) {
            PlayerBrainDamageData.addFromLimitlessDomainDwell(victim, dwellTicks, false);
        }
        // Dwell × 3, capped at 1800. A 40-tick dwell gives a 120-tick post lock, with no anchor
        // pose.
        int postTicks = Math.min(dwellTicks * 3, POST_DOMAIN_LOCK_MAX_TICKS);
        if (postTicks > 0 && living != null && living.m_6084_()) {
            boolean aiPausedByUs = priorLock != null && priorLock.aiPausedByThisLock();
            boolean originNoAi = priorLock != null && priorLock.originNoAi();
            // With no earlier lock, for example an entity excluded while inside, the AI pause and
            // player input lock are applied here.
            if (priorLock == null) {
                if (living instanceof Mob mob) {
                    originNoAi = mob.m_21525_();
                    if (!originNoAi) {
                        mob.m_21557_(true);
                        aiPausedByUs = true;
                    }
                }
                if (living instanceof ServerPlayer targetPlayer) {
                    ModNetwork.sendPlayerInputLockSync(targetPlayer, true);
                }
            }
            Vec3 lockPos = priorLock != null ? priorLock.lockPos() : living.m_20182_();
            postDomainMobLockMap.put(targetId, new PostDomainMobLockState(
                lockPos, postTicks, aiPausedByUs, originNoAi, false));
        } else if (priorLock != null) {
            releaseMobLock(targetId, priorLock, caster.m_284548_());
        }
    }

    private void broadcastOpenDomainCubemap(ServerPlayer caster, BarrierInstance instance, boolean active) {
        ServerLevel level = caster.m_284548_();
        BlockPos center = instance.getCenter();
        double cx = center.m_123341_() + 0.5;
        double cy = center.m_123342_() + 0.5;
        double cz = center.m_123343_() + 0.5;
        int radius = instance.getRadius();
        ResourceLocation texture = instance.getCustomSkyboxTexture() != null
            ? instance.getCustomSkyboxTexture()
            : LIMITLESS_DOMAIN_SKYBOX_TEXTURE_AFTER_280;
        // The sync range is the radius + 32, but at least 96. A 50-block sphere syncs within 96,
        // an 80-block one within 112.
        double syncRadius = Math.max(radius + 32.0, 96.0);
        double syncRadiusSqr = syncRadius * syncRadius;
        for (ServerPlayer nearby : level.m_6907_()) {
            double dx = nearby.m_20185_() - cx;
            double dy = nearby.m_20186_() - cy;
            double dz = nearby.m_20189_() - cz;
            if (dx * dx + dy * dy + dz * dz > syncRadiusSqr) {
                continue;
            }
            ModNetwork.sendOpenDomainCubemapSync(nearby, active, cx, cy, cz, radius, texture);
        }
    }

    private boolean isInsideDomainSphere(Vec3 entityPos, BlockPos center, double radiusSqr) {
        double dx = entityPos.f_82479_ - (center.m_123341_() + 0.5);
        double dy = entityPos.f_82480_ - (center.m_123342_() + 0.5);
        double dz = entityPos.f_82481_ - (center.m_123343_() + 0.5);
        // Strictly inside: an entity exactly radius away from the block center is outside.
        return dx * dx + dy * dy + dz * dz < radiusSqr;
    }

    /**
     * Build anchor positions for relocated mobs around a base anchor.
     * Entity #0 uses anchor exactly. Others are spiral-scattered to avoid overlap.
     */
    private List<Vec3> buildScatterPositions(Vec3 anchor, int count) {
        List<Vec3> positions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                positions.add(anchor);
                continue;
            }
            double angle = Math.toRadians(i * 137.508); // Golden angle scatter.
            double distance = MOB_SCATTER_SPACING * Math.sqrt((double) i);
            double x = anchor.f_82479_ + Math.cos(angle) * distance;
            double z = anchor.f_82481_ + Math.sin(angle) * distance;
            positions.add(new Vec3(x, anchor.f_82480_, z));
        }
        return positions;
    }

    private record PlayerLockState(Vec3 lockPos, float lockXRot, int remainingTicks) {
        /**
         * Returns a copy with one tick fewer; the caller must store it.
         */
        private PlayerLockState decreaseOneTick() {
            return new PlayerLockState(lockPos, lockXRot, remainingTicks - 1);
        }
    }

    private record MobLockState(UUID ownerUuid, Vec3 lockPos, boolean aiPausedByThisLock, boolean originNoAi,
                                int domainLockElapsedTicks) {
        /**
         * Returns a copy with one more locked tick; tickLockedMobs stores it each tick.
         */
        private MobLockState withIncrementedDomainTicks() {
            return new MobLockState(ownerUuid, lockPos, aiPausedByThisLock, originNoAi, domainLockElapsedTicks + 1);
        }
    }

    private record PostDomainMobLockState(Vec3 lockPos, int remainingTicks, boolean aiPausedByThisLock, boolean originNoAi,
                                          boolean enforceAnchorPose) {
        /**
         * Keeps every field except the remaining ticks.
         */
        private PostDomainMobLockState withRemainingTicks(int ticks) {
            return new PostDomainMobLockState(lockPos, ticks, aiPausedByThisLock, originNoAi, enforceAnchorPose);
        }
    }

    private record NearCasterMobLockState(Vec3 lockPos, float lockXRot, int remainingTicks, boolean aiPausedByThisLock,
                                          boolean originNoAi) {
        private NearCasterMobLockState withRemainingTicks(int ticks) {
            // Keeps every field except the remaining ticks; the position, pitch and NoAI values
            // carry over.
            return new NearCasterMobLockState(lockPos, lockXRot, ticks, aiPausedByThisLock, originNoAi);
        }
    }
}
