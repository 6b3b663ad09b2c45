/*
 * Forge event handlers that keep each player's jujutsu state initialized and mirrored to the
 * client across login, respawn cloning, respawn and dimension change, and that run per-tick server
 * upkeep and passive cursed energy regeneration. Each lifecycle handler first calls
 * PlayerCursedEnergyData.initializeIfAbsent and then the private syncPlayerState, which reapplies
 * grade bonuses, recomputes derived values and sends the synced data. Login, respawn and dimension
 * change sync once at once and again through server.execute, so a second pass runs later on the
 * server thread after the current event has finished. The tick handler works only in the END phase
 * on the server side.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.advancement.GradeAdvancements;
import com.caldanor.jujutsukaisenzone.advancement.HeavenlyRestrictionAdvancements;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.BarrierRulesData;
import com.caldanor.jujutsukaisenzone.player.CursedGradeBonuses;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;
import com.caldanor.jujutsukaisenzone.player.PlayerCombatPowerData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyTraitData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;
import com.caldanor.jujutsukaisenzone.player.PlayerHealthData;
import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData;
import com.caldanor.jujutsukaisenzone.player.PlayerSePenaltyApplier;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerShrineBlackFlashMilestoneData;
import com.caldanor.jujutsukaisenzone.player.PlayerSkillBarConfig;
import com.caldanor.jujutsukaisenzone.player.PlayerSpData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpNodeAttributeApplier;
import com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData;
import com.caldanor.jujutsukaisenzone.player.SpNodeShelfLogic;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.EmotionalReleaseServerLogic;
import com.caldanor.jujutsukaisenzone.technique.SeanceTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.StrengthenTechniqueLearnLogic;
import com.caldanor.jujutsukaisenzone.technique.StrengthenTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDailyUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.domain.AiDomainCasterRegistry;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentAccuseSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentJudgeEntityLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentSoundLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentTrialSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentTrialStackVisuals;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus as static handlers; the private constructor keeps the class
 * from being instantiated.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CursedEnergyEvents {

    private CursedEnergyEvents() {
    }

    /**
     * 玩家登录事件。
     * <p>
     * 初始化咒力数据，并同步服务器状态到客户端。
     * 登录时立即同步一次，并再排入服务器任务队列同步一次，确保客户端收到最新状态。
     * </p>
     *
     * @param event 登录事件
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The entity is initialized before the ServerPlayer check, while syncing and the faction
        // prompt need a ServerPlayer.
        var player = event.getEntity();
        PlayerCursedEnergyData.initializeIfAbsent(player);
        if (player instanceof ServerPlayer serverPlayer) {
            syncPlayerState(serverPlayer);
            // The queued copy runs after this event returns, so the full state is sent a second
            // time once the rest of the login handling on the server thread has run.
            serverPlayer.server.execute(() -> syncPlayerState(serverPlayer));
            // A player who has not chosen a faction yet gets the clickable choice that /jjkz select
            // answers.
            if (!PlayerFactionData.hasFaction(serverPlayer)) {
                FactionEvents.sendFactionChoiceMessage(serverPlayer);
            }
        }
    }

    /**
     * 玩家克隆事件（死亡重生）。
     * <p>
     * 从原玩家对象复制技能解锁进度、技能栏配置和十种影法术契约数据，
     * 然后同步到客户端。
     * </p>
     *
     * @param event 克隆事件
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PlayerCursedEnergyData.initializeIfAbsent(serverPlayer);
            // Only skill progression, skill bar layout and Ten Shadows contracts are copied from
            // the pre-death player object here; the sync that follows sends whatever state the new
            // player object holds.
            SkillUnlockLogic.copyProgressionFrom(serverPlayer, event.getOriginal());
            PlayerSkillBarConfig.copyAllFrom(serverPlayer, event.getOriginal());
            PlayerTenShadowsContractData.copyFrom(serverPlayer, event.getOriginal());
            syncPlayerState(serverPlayer);
        }
    }

    /**
     * 玩家重生事件。
     * <p>
     * 初始化咒力数据，同步状态并将HP恢复到最大值（立即执行一次，
     * 并再排入服务器任务队列执行一次）。
     * </p>
     *
     * @param event 重生事件
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PlayerCursedEnergyData.initializeIfAbsent(serverPlayer);
            syncPlayerState(serverPlayer);
            // In both passes restoreToMax runs after syncPlayerState, so health is filled only
            // after grade bonuses have been reapplied.
            PlayerHealthData.restoreToMax(serverPlayer);
            serverPlayer.server.execute(() -> {
                syncPlayerState(serverPlayer);
                PlayerHealthData.restoreToMax(serverPlayer);
            });
        }
    }

    /**
     * 玩家切换维度事件。
     * <p>
     * 确保跨维度传送后状态正确同步到客户端。
     * </p>
     *
     * @param event 维度变更事件
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PlayerCursedEnergyData.initializeIfAbsent(serverPlayer);
            syncPlayerState(serverPlayer);
            // A cross-dimension move gets the same immediate-plus-queued sync as login, without
            // the faction prompt.
            serverPlayer.server.execute(() -> syncPlayerState(serverPlayer));
        }
    }

    /**
     * 每tick更新玩家状态。
     * <p>
     * 在tick结束阶段执行，主要逻辑：
     * <ol>
     *   <li>应用等级增益（冲刺速度）和抗性效果</li>
     *   <li>同步HP数据</li>
     *   <li>维护各类术式（结界、降灵、强化、领域等）</li>
     *   <li>检查游戏日结束时的术式升级</li>
     *   <li>维护审判相关技能</li>
     *   <li>若开启了结界自动修复，则修补结界缺口</li>
     *   <li>为天与咒缚玩家颁发相应成就</li>
     *   <li>按等级计算间隔自动恢复咒力</li>
     * </ol>
     * </p>
     *
     * @param event tick事件
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both START and END phases and on both sides; filtering to END
        // on the server keeps the upkeep and regeneration to one run per player tick.
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide) {
            return;
        }
        var player = event.player;
        PlayerCursedEnergyData.initializeIfAbsent(player);
        if (player instanceof ServerPlayer serverPlayer) {
            // The rank from getRank feeds only the resistance bonus; regeneration below uses
            // getRawRank instead.
            int rank = PlayerCursedGradeData.getRank(player);
            CursedGradeBonuses.updateSprintSpeedBonus(serverPlayer);
            CursedGradeBonuses.applyResistanceTick(serverPlayer, rank);
            PlayerHealthData.syncFromEntity(serverPlayer);
            BarrierTechniqueServerLogic.staticTickMaintain(serverPlayer);
            SeanceTechniqueServerLogic.tickMaintain(serverPlayer);
            StrengthenTechniqueServerLogic.tickMaintain(serverPlayer);
            EmotionalReleaseServerLogic.tickMaintain(serverPlayer);
            TechniqueDailyUpgradeLogic.checkGameDayEnd(serverPlayer);
            DomainExpansionRouter.tickMaintainAll(serverPlayer);
            JudgmentTrialSkillLogic.tickMaintain(serverPlayer);
            JudgmentTrialSkillLogic.tickPendingVerdictTitles(serverPlayer);
            JudgmentAccuseSkillLogic.tickMaintain(serverPlayer);
            JudgmentAccuseSkillLogic.tickPendingJudgeDismiss(serverPlayer);
            JudgmentJudgeEntityLogic.tickPendingAngryAnimation(serverPlayer);
            JudgmentSoundLogic.tickPendingDeathPenalty(serverPlayer);
            JudgmentTrialStackVisuals.tickForCaster(serverPlayer);
            // The registry tick takes the whole server but sits in a per-player handler, so it is
            // invoked once for every online server player on each tick.
            AiDomainCasterRegistry.tickAll(serverPlayer.getServer());
            // Gap repair runs only while the player's auto-repair rule, keyed by UUID, is on, and
            // patches both the static barrier and all domain barriers.
            if (BarrierRulesData.isAutoRepairBarrier(serverPlayer.getUUID())) {
                BarrierTechniqueServerLogic.staticRepairBarrierGaps(serverPlayer);
                DomainExpansionRouter.repairBarrierGapsAll(serverPlayer);
            }
            // The grant is called on every tick while the restriction flag holds, in addition to
            // each full sync.
            if (PlayerCursedEnergyData.isHeavenlyRestricted(serverPlayer)) {
                HeavenlyRestrictionAdvancements.grant(serverPlayer);
            }
        }
        // 自动恢复咒力
        int interval = CursedGradeBonuses.getRegenIntervalTicks(PlayerCursedGradeData.getRawRank(player));
        // Regeneration gives one point when tickCount is a multiple of the interval; for example,
        // with an interval of 40 the player gains a point on ticks 40, 80, 120 and so on. This
        // part runs for any server-side Player, not only ServerPlayer.
        if (player.tickCount % interval != 0) {
            return;
        }
        int current = PlayerCursedEnergyData.getCurrent(player);
        int max = PlayerCursedEnergyData.getMax(player);
        // A full pool skips both the update and the sync packet.
        if (current >= max) {
            return;
        }
        // For example, 10 of 100 becomes 11; since current is below max here, one step never
        // passes max.
        PlayerCursedEnergyData.setCurrent(player, current + 1);
        if (player instanceof ServerPlayer serverPlayer) {
            // The value is read back after setCurrent rather than sent as current + 1, so the
            // client gets whatever the setter stored.
            ModNetwork.sendCursedEnergySync(serverPlayer, PlayerCursedEnergyData.getCurrent(player), max);
        }
    }

    /**
     * 同步玩家完整状态到客户端。
     * <p>
     * 重新应用等级增益并发送所有相关数据，包括：阵营、等级经验、术式、HP、
     * SP、SE配置、技能解锁、技能栏、成就等。
     * </p>
     *
     * @param serverPlayer 服务器玩家
     */
    private static void syncPlayerState(ServerPlayer serverPlayer) {
        // Grade bonuses are reapplied before health is read and energy recalculated, so the
        // grade-derived values are refreshed before any of them is sent.
        CursedGradeBonuses.applyAll(serverPlayer);
        PlayerHealthData.syncFromEntity(serverPlayer);
        PlayerCursedEnergyData.recalculateAfterGradeChange(serverPlayer);
        if (PlayerCursedEnergyData.isHeavenlyRestricted(serverPlayer)) {
            HeavenlyRestrictionAdvancements.grant(serverPlayer);
        }
        ModNetwork.sendFactionSync(serverPlayer, PlayerFactionData.getFactionId(serverPlayer));
        ModNetwork.sendCursedGradeSync(serverPlayer, PlayerCursedGradeData.getExperience(serverPlayer));
        // The grade-based unlock runs before the strengthen technique's learned state is sent
        // below, so a technique unlocked by this call is included in the same sync.
        StrengthenTechniqueLearnLogic.tryUnlockForGrade(serverPlayer);
        ModNetwork.sendReverseTechniqueSync(serverPlayer, PlayerReverseTechniqueData.hasReverseTechnique(serverPlayer));
        PlayerBarrierTechniqueData.syncToClient(serverPlayer);
        ModNetwork.sendDomainExpansionLearnedSync(serverPlayer, PlayerDomainExpansionData.hasLearned(serverPlayer));
        ModNetwork.sendMeltdownRepairLearnedSync(serverPlayer, PlayerMeltdownRepairData.hasLearned(serverPlayer));
        // Debuffs are refreshed before the brain damage data goes to the client.
        PlayerBrainDamageData.refreshDebuffs(serverPlayer);
        PlayerBrainDamageData.syncToClient(serverPlayer);
        ModNetwork.sendSeanceTechniqueLearnedSync(serverPlayer, PlayerSeanceTechniqueData.hasLearned(serverPlayer),
                PlayerSeanceTechniqueData.getLevel(serverPlayer).getTier());
        ModNetwork.sendStrengthenTechniqueLearnedSync(serverPlayer, PlayerStrengthenTechniqueData.hasLearned(serverPlayer),
                PlayerStrengthenTechniqueData.getLevel(serverPlayer).getTier(),
                PlayerStrengthenTechniqueData.isActive(serverPlayer));
        ModNetwork.sendTechniqueSync(serverPlayer, PlayerTechniqueData.getInnateTechnique(serverPlayer));
        InnateTalentData.syncToClient(serverPlayer);
        PlayerTechniqueIntelData.syncToClient(serverPlayer);
        PlayerSpData.syncToClient(serverPlayer);
        SpNodeShelfLogic.syncWithExperience(serverPlayer);
        PlayerSeLoadoutData.syncToClient(serverPlayer);
        PlayerCursedEnergyTraitData.syncToClient(serverPlayer);
        // SE penalties and SP node attributes are recomputed on every sync, after the loadout and
        // SP data have been sent.
        PlayerSePenaltyApplier.recompute(serverPlayer);
        PlayerSpNodeAttributeApplier.recompute(serverPlayer);
        PlayerCombatPowerData.syncToClient(serverPlayer);
        SkillUnlockLogic.syncToClient(serverPlayer);
        ModNetwork.sendShrineBlackFlashMilestoneSync(serverPlayer,
                PlayerShrineBlackFlashMilestoneData.getCount(serverPlayer));
        TechniqueSkillSetRegistry.syncSkillBarToClient(serverPlayer);
        ModNetwork.sendMimicrySync(serverPlayer);
        GradeAdvancements.syncForPlayer(serverPlayer);
        // Contract data is sent only to players whose innate technique is Ten Shadows.
        if (PlayerTechniqueData.isTenShadows(serverPlayer)) {
            PlayerTenShadowsContractData.syncToClient(serverPlayer);
        }
    }
}
