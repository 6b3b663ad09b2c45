/*
 * Runs the server-side taming ritual for ten-shadows shikigami. A key press either toggles an
 * already tamed shikigami, adds the crosshair target to a per-caster invite draft, or starts a
 * solo or multi-participant session. Sessions live in static concurrent maps keyed by caster, with
 * a reverse map from each participant to its caster that registerSession and unregisterSession
 * keep in step. Event hooks and the two tick methods drive a session to one of four ends: solo
 * tame, solo failure, multi void, or wipe. Each end discards the ritual entities and unregisters
 * the session; in multi sessions a lethal hit puts a participant into false death instead of
 * killing them.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsShikigamiStatsApplier;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * 十影术之调伏仪式：按施术者维护的服务端会话、假死与按键点名。
 */
public final class TenShadowsRitualLogic {
    /**
     * Boolean flag written into the persistent data of every spawned ritual entity. isRitualEntity
     * reads it, and discardOrphanRitualEntity removes flagged entities that no open session still
     * lists.
     */
    public static final String TAG_RITUAL = "jujutsukaisenzone_ten_shadows_ritual";

    /**
     * Ray length in blocks used by resolveCrosshairLiving when the caster points at a target to
     * invite.
     */
    public static final double CROSSHAIR_RANGE = 32.0;
    /**
     * Cap on draft invitees only; the caster is added on top, so a multi session can hold up to 33
     * participants.
     */
    public static final int MAX_INVITEES = 32;
    /** 目标玩家距离达到 48 格时，式神传送追踪。 */
    public static final double TELEPORT_DISTANCE = 48.0;
    /** 式神 2 分钟内未造成伤害则仪式失败或作废（不调伏）。 */
    public static final int NO_DAMAGE_TIMEOUT_TICKS = 2400;

    /** caster -> session。 */
    private static final Map<UUID, TenShadowsRitualSession> BY_CASTER = new ConcurrentHashMap<>();
    /** participant -> caster。 */
    private static final Map<UUID, UUID> PARTICIPANT_TO_CASTER = new ConcurrentHashMap<>();
    /** 开仪式前暂存点名名单。 */
    private static final Map<UUID, InviteDraft> DRAFTS = new ConcurrentHashMap<>();

    /**
     * Static-only holder; all state lives in the static maps.
     */
    private TenShadowsRitualLogic() {
    }

    /**
     * Drops the caster's pending invite list; removing an absent key does nothing.
     */
    public static void clearDraft(UUID casterId) {
        DRAFTS.remove(casterId);
    }

    /**
     * A draft belongs to one shikigami index. The LinkedHashSet keeps the order targets were named
     * in and ignores repeats, so pointing at the same target twice does not raise the count.
     */
    private record InviteDraft(int shikigamiIndex, LinkedHashSet<UUID> invitees) {
    }

    /**
     * May return null. Callers still check isClosed before treating the result as active.
     */
    public static TenShadowsRitualSession getByCaster(UUID casterId) {
        return BY_CASTER.get(casterId);
    }

    /**
     * Two-step lookup through the reverse map; null when the player is not registered in any
     * session.
     */
    public static TenShadowsRitualSession findForParticipant(UUID participantId) {
        UUID casterId = PARTICIPANT_TO_CASTER.get(participantId);
        return casterId == null ? null : BY_CASTER.get(casterId);
    }

    /**
     * True only for a registered session that has not been marked closed.
     */
    public static boolean isInRitual(UUID playerId) {
        TenShadowsRitualSession session = findForParticipant(playerId);
        return session != null && !session.isClosed();
    }

    /**
     * False death counts only inside an open session; a closed session's leftover set is ignored.
     */
    public static boolean isFalseDead(UUID playerId) {
        TenShadowsRitualSession session = findForParticipant(playerId);
        return session != null && !session.isClosed() && session.isFalseDead(playerId);
    }

    // ======================== 按键入口 ========================

    public static void handleShikigamiKey(ServerPlayer player, int shikigamiIndex) {
        // Keys need battle mode, the ten-shadows technique, shikigami mode, a living body and a
        // non-spectator player (see canUseKeys).
        if (!canUseKeys(player)) return;
        // A false-dead participant cannot summon, invite or start anything.
        if (isFalseDead(player.m_20148_())) return;
        TenShadowsShikigami shikigami = TenShadowsShikigami.byIndex(shikigamiIndex);
        // An index with no matching shikigami is ignored.
        if (shikigami == null) return;

        PlayerTenShadowsContractData.ensureInitialized(player);
        // Once a shikigami is tamed, its key summons or dismisses it instead, and any half-built
        // invite list is thrown away.
        if (PlayerTenShadowsContractData.isTamed(player, shikigami)) {
            DRAFTS.remove(player.m_20148_());
            TenShadowsSummonLogic.toggleShikigami(player, shikigamiIndex);
            return;
        }

        // While the caster runs a session, further presses neither invite nor start.
        TenShadowsRitualSession existing = getByCaster(player.m_20148_());
        if (existing != null && !existing.isClosed()) {
            playerMsg(player, "调伏仪式进行中", ChatFormatting.YELLOW);
            return;
        }

        InviteDraft draft = DRAFTS.get(player.m_20148_());
        // The crosshair is resolved fresh on every press, so the same key both adds invitees and
        // starts the ritual.
        LivingEntity crosshair = resolveCrosshairLiving(player, CROSSHAIR_RANGE);

        // A repeat press with the same key starts a multi ritual when the draft for this index is
        // non-empty and the caster aims at nothing or at someone already listed. Example: aim at A
        // (draft {A}), aim at B (draft {A, B}), then press while aiming at the sky to start with A
        // and B.
        if (draft != null && draft.shikigamiIndex() == shikigamiIndex && !draft.invitees().isEmpty()
                && (crosshair == null || draft.invitees().contains(crosshair.m_20148_()))) {
            tryStartMulti(player, shikigami, List.copyOf(draft.invitees()));
            return;
        }

        // Aiming at a target that is not listed adds it to the draft; addInvitee resets the draft
        // if it was built for a different key.
        if (crosshair != null) {
            addInvitee(player, shikigami, crosshair);
            return;
        }

        // With no target in sight and a draft that belongs to another key, the press is refused
        // rather than starting a solo ritual.
        if (draft != null && !draft.invitees().isEmpty()) {
            playerMsg(player, "点名名单属于其他式神键，请用对应键开仪式或重新点名", ChatFormatting.YELLOW);
            return;
        }

        // No draft and no target: the caster faces the shikigami alone.
        tryStartSolo(player, shikigami);
    }

    /**
     * Validates the caster and the target, then adds the target's UUID to the caster's draft for
     * this shikigami and notifies both sides.
     */
    private static void addInvitee(ServerPlayer caster, TenShadowsShikigami shikigami, LivingEntity target) {
        if (!canStart(caster, shikigami)) return;
        if (!isValidInvitee(caster, target)) {
            playerMsg(caster, "无法点名该目标", ChatFormatting.YELLOW);
            return;
        }
        if (isInRitual(target.m_20148_())) {
            playerMsg(caster, "目标已在其他调伏仪式中", ChatFormatting.YELLOW);
            return;
        }
        // compute replaces the draft whenever the stored index differs, so naming a target with a
        // different key discards the earlier list.
        InviteDraft draft = DRAFTS.compute(caster.m_20148_(), (id, old) -> {
            if (old == null || old.shikigamiIndex() != shikigami.index()) {
                return new InviteDraft(shikigami.index(), new LinkedHashSet<>());
            }
            return old;
        });
        // At 32 the new target is refused and the draft is left as it was.
        if (draft.invitees().size() >= MAX_INVITEES) {
            playerMsg(caster, "点名已满（最多 " + MAX_INVITEES + "）", ChatFormatting.YELLOW);
            return;
        }
        // Adding a UUID already in the set leaves the size unchanged, and the message reports that
        // same count.
        draft.invitees().add(target.m_20148_());
        playerMsg(caster, "点名 · " + targetName(target) + "（" + draft.invitees().size() + "）· 再按同键开始多人调伏（可对准空处或已点名目标）",
                ChatFormatting.DARK_PURPLE);
        // Only player targets are told they were named; mobs get no notice.
        if (target instanceof ServerPlayer invitedPlayer) {
            playerMsg(invitedPlayer, "你被十影术师点名为调伏仪式参与者", ChatFormatting.DARK_RED);
        }
    }

    // ======================== 开仪式 ========================

    public static void tryStartSolo(ServerPlayer caster, TenShadowsShikigami shikigami) {
        // Clears the draft before spawning. If spawning fails, the draft is already gone and no
        // session is registered.
        if (!canStart(caster, shikigami)) return;
        DRAFTS.remove(caster.m_20148_());
        List<UUID> participants = List.of(caster.m_20148_());
        TenShadowsRitualSession session = new TenShadowsRitualSession(
                caster.m_20148_(), shikigami, TenShadowsRitualSession.Mode.SOLO, participants,
                caster.m_9236_().m_46472_());
        // The session is registered only after at least one ritual entity was actually added to
        // the level.
        if (!spawnRitualShikigami(caster, session)) {
            return;
        }
        registerSession(session);
        broadcast(session, Component.m_237113_("调伏仪式 · 单人 · " + shikigami.displayName())
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    public static void tryStartMulti(ServerPlayer caster, TenShadowsShikigami shikigami, List<UUID> inviteeIds) {
        // Every invitee is checked again at start time. Any invitee who is missing, now invalid,
        // or already in another ritual is dropped silently.
        if (!canStart(caster, shikigami)) return;
        LinkedHashSet<UUID> participants = new LinkedHashSet<>();
        participants.add(caster.m_20148_());
        // findLiving searches this level first, then every level, so invitees in other dimensions
        // can still be found and added.
        ServerLevel level = caster.m_284548_();
        for (UUID id : inviteeIds) {
            LivingEntity living = findLiving(level, id);
            if (living == null || !isValidInvitee(caster, living) || isInRitual(id)) {
                continue;
            }
            participants.add(id);
        }
        // A size below two means only the caster survived the filtering.
        if (participants.size() < 2) {
            playerMsg(caster, "没有有效的被点名者，无法开启多人调伏", ChatFormatting.YELLOW);
            return;
        }
        DRAFTS.remove(caster.m_20148_());
        TenShadowsRitualSession session = new TenShadowsRitualSession(
                caster.m_20148_(), shikigami, TenShadowsRitualSession.Mode.MULTI,
                List.copyOf(participants), caster.m_9236_().m_46472_());
        if (!spawnRitualShikigami(caster, session)) {
            return;
        }
        registerSession(session);
        broadcast(session, Component.m_237113_("调伏仪式 · 多人×" + participants.size() + " · " + shikigami.displayName()
                + "（无法调伏；全灭即死）").m_130940_(ChatFormatting.DARK_RED));
        // The caster was already told through the broadcast; every other participant who is a
        // player gets a separate warning.
        for (UUID id : participants) {
            if (id.equals(caster.m_20148_())) continue;
            LivingEntity living = findLiving(level, id);
            if (living instanceof ServerPlayer invitedPlayer) {
                playerMsg(invitedPlayer, "你被强制卷入十种影法术的调伏仪式", ChatFormatting.DARK_RED);
            }
        }
    }

    /**
     * Shared gate for inviting and starting. Each refusal sends the caster a message except the
     * key check, which fails silently.
     */
    private static boolean canStart(ServerPlayer caster, TenShadowsShikigami shikigami) {
        if (!canUseKeys(caster)) return false;
        if (PlayerTenShadowsContractData.isTamed(caster, shikigami)) {
            playerMsg(caster, "该式神已调伏", ChatFormatting.YELLOW);
            return false;
        }
        TenShadowsRitualSession existing = getByCaster(caster.m_20148_());
        if (existing != null && !existing.isClosed()) {
            playerMsg(caster, "已有进行中的调伏仪式", ChatFormatting.YELLOW);
            return false;
        }
        // Also covers a caster who is a participant in someone else's session.
        if (isInRitual(caster.m_20148_())) {
            playerMsg(caster, "已有进行中的调伏仪式", ChatFormatting.YELLOW);
            return false;
        }
        return true;
    }

    private static boolean canUseKeys(ServerPlayer player) {
        return EpicFightCompat.isBattleMode(player)
                && PlayerTechniqueData.isTenShadows(player)
                && PlayerTenShadowsModeData.isShikigamiMode(player)
                && player.m_6084_()
                && !player.m_5833_();
    }

    /**
     * Rejects null, dead or removed entities, the caster, spectator players, and ritual entities.
     * It also rejects entities whose owner tag names this caster, which keeps the caster's own
     * summoned shikigami out.
     */
    private static boolean isValidInvitee(ServerPlayer caster, LivingEntity target) {
        if (target == null || !target.m_6084_() || target.m_213877_()) return false;
        if (target.m_20148_().equals(caster.m_20148_())) return false;
        if (target instanceof ServerPlayer sp && sp.m_5833_()) return false;
        if (isRitualEntity(target)) return false;
        if (target.getPersistentData().m_128403_("jujutsukaisenzone_ten_shadows_owner")
                && target.getPersistentData().m_128342_("jujutsukaisenzone_ten_shadows_owner").equals(caster.m_20148_())
                && !isRitualEntity(target)) {
            return false;
        }
        return true;
    }

    /**
     * Marks damage at registration so the no-damage timeout counts from the start of the ritual.
     * The mark is skipped when no level can be resolved.
     */
    private static void registerSession(TenShadowsRitualSession session) {
        ServerLevel level = resolveRitualLevel(session);
        if (level != null) {
            session.markDamageDealt(level.m_46467_());
        }
        BY_CASTER.put(session.casterId(), session);
        // Reverse entries let participant-side hooks such as isInRitual and onParticipantLethal
        // find this session.
        for (UUID id : session.participantIds()) {
            PARTICIPANT_TO_CASTER.put(id, session.casterId());
        }
    }

    /**
     * markClosed comes first so any code still holding the session object sees it as over. The
     * two-argument removes only clear entries that still point at this session or caster.
     */
    private static void unregisterSession(TenShadowsRitualSession session) {
        session.markClosed();
        BY_CASTER.remove(session.casterId(), session);
        for (UUID id : session.participantIds()) {
            PARTICIPANT_TO_CASTER.remove(id, session.casterId());
        }
    }

    // ======================== 生成 ========================

    private static boolean spawnRitualShikigami(ServerPlayer caster, TenShadowsRitualSession session) {
        ServerLevel level = caster.m_284548_();
        TenShadowsShikigami shikigami = session.shikigami();
        Vec3 look = caster.m_20154_();
        Vec3 base = caster.m_20182_().m_82520_(look.f_82479_ * 2.0, 0.0, look.f_82481_ * 2.0);

        // A spawn count of 8 is capped at 4, and zero or negative counts become 1. Examples: 8
        // gives 4, 2 gives 2, 0 gives 1.
        int count = Math.max(1, shikigami.spawnCount() == 8 ? 4 : shikigami.spawnCount());
        List<UUID> spawned = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Entities are laid out in two columns at x offsets -0.6 and +0.6, with rows 1.2
            // apart. Example: i = 3 gives ox = 0.6 and oz = 1.2. The offsets follow the world axes
            // and are not rotated to the caster's facing.
            double ox = count == 1 ? 0.0 : ((i % 2) * 1.2 - 0.6);
            double oz = count == 1 ? 0.0 : ((i / 2) * 1.2);
            // If the placeholder type does not create a living entity, that slot is skipped.
            Entity created = shikigami.placeholderType().m_20615_(level);
            if (!(created instanceof LivingEntity living)) {
                continue;
            }
            living.m_7678_(base.f_82479_ + ox, caster.m_20186_(), base.f_82481_ + oz, caster.m_146908_(), 0.0f);
            prepareHostile(caster, living, shikigami, i);
            // Only entities the level accepted are recorded on the session.
            if (level.m_7967_(living)) {
                session.addRitualEntity(living.m_20148_());
                spawned.add(living.m_20148_());
                // The session is not registered yet and has no priority target, so the new entity
                // locks onto the nearest participant.
                retarget(living, session, level);
            }
        }
        if (spawned.isEmpty()) {
            playerMsg(caster, "调伏式神生成失败", ChatFormatting.RED);
            return false;
        }
        return true;
    }

    /**
     * Names the entity as untamed, writes the ritual tags, points it at the caster, and applies
     * type-specific setup before the untamed stats.
     */
    private static void prepareHostile(ServerPlayer caster, LivingEntity entity, TenShadowsShikigami shikigami, int spawnIndex) {
        String name = "未调伏·" + shikigami.displayName();
        if (shikigami == TenShadowsShikigami.DIVINE_DOGS) {
            // For divine dogs, the first spawn is named and coloured white and every later spawn
            // black.
            name = spawnIndex == 0 ? "未调伏·玉犬·白" : "未调伏·玉犬·黑";
        }
        entity.m_6593_(Component.m_237113_(name));
        entity.m_20340_(true);

        CompoundTag data = entity.getPersistentData();
        // The owner tag is how event hooks find the session by caster, and the index tag records
        // which shikigami this entity stands for.
        data.m_128379_(TAG_RITUAL, true);
        data.m_128362_("jujutsukaisenzone_ten_shadows_owner", caster.m_20148_());
        data.m_128405_("jujutsukaisenzone_ten_shadows_index", shikigami.index());

        if (entity instanceof Mob mob) {
            mob.m_21530_();
            // This is the same flag that enterFalseDeath sets to true and
            // releaseFalseDeathPresentation sets back to false for mobs.
            mob.m_21557_(false);
            mob.m_6710_(caster);
        }
        // Jade dogs and wolves are both bound to the caster's UUID and given the same 24000 value.
        // Only jade dogs also get the variant and maturity taken from the caster.
        if (entity instanceof JadeDogEntity jadeDog) {
            jadeDog.setWhiteVariant(spawnIndex == 0);
            jadeDog.applyMaturityFromOwner(caster);
            jadeDog.m_7105_(false);
            jadeDog.m_6925_(caster.m_20148_());
            jadeDog.m_7870_(24000);
        } else if (entity instanceof Wolf wolf) {
            wolf.m_7105_(false);
            wolf.m_6925_(caster.m_20148_());
            wolf.m_7870_(24000);
            wolf.m_30397_(spawnIndex == 0 ? net.minecraft.world.item.DyeColor.WHITE : net.minecraft.world.item.DyeColor.BLACK);
        }
        if (entity instanceof Hoglin hoglin) {
            hoglin.m_34564_(true);
        }

        // Stats are applied last, after every type-specific change.
        TenShadowsShikigamiStatsApplier.applyUntamed(entity, shikigami);
    }

    /**
     * Mobs go after the session's priority target first. Otherwise they chase the nearest
     * participant who is alive, not false-dead and in the same level, measured by squared
     * distance. If nobody qualifies, the current target is kept. Entities that are not mobs are
     * left alone.
     */
    private static void retarget(LivingEntity entity, TenShadowsRitualSession session, ServerLevel level) {
        if (!(entity instanceof Mob mob)) {
            return;
        }
        LivingEntity priority = resolvePriorityTarget(session, level);
        if (priority != null) {
            mob.m_6710_(priority);
            maybeTeleportToTarget(mob, priority);
            return;
        }
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (UUID id : session.participantIds()) {
            if (session.isFalseDead(id)) continue;
            LivingEntity living = findLiving(level, id);
            if (living == null || !living.m_6084_() || living.m_9236_() != level) continue;
            double d = mob.m_20280_(living);
            if (d < bestDist) {
                bestDist = d;
                best = living;
            }
        }
        if (best != null) {
            mob.m_6710_(best);
            maybeTeleportToTarget(mob, best);
        }
    }

    @Nullable
    private static LivingEntity resolvePriorityTarget(TenShadowsRitualSession session, ServerLevel level) {
        // The priority target is cleared when it is false-dead, missing, dead or in another level,
        // so the next call falls back to the nearest participant.
        UUID priorityId = session.priorityTargetId();
        if (priorityId == null) {
            return null;
        }
        if (session.isFalseDead(priorityId)) {
            session.setPriorityTargetId(null);
            return null;
        }
        LivingEntity living = findLiving(level, priorityId);
        if (living == null || !living.m_6084_() || living.m_9236_() != level) {
            session.setPriorityTargetId(null);
            return null;
        }
        return living;
    }

    /** 目标为同维度玩家且距离达 48 格时，式神传送到其身旁。 */
    private static void maybeTeleportToTarget(Mob mob, LivingEntity target) {
        if (!(target instanceof ServerPlayer) || mob.m_9236_() != target.m_9236_()) {
            return;
        }
        // The distances are compared squared: 48 × 48 = 2304.
        if (mob.m_20280_(target) < TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
            return;
        }
        // The mob lands 2.5 blocks short of the target, on the line it came from. If the mob
        // already overlaps the target, the target's look vector is used instead, which puts the
        // mob 2.5 blocks behind them.
        Vec3 toward = target.m_20182_().m_82546_(mob.m_20182_());
        if (toward.m_82556_() < 1.0E-4) {
            toward = target.m_20154_();
        }
        toward = toward.m_82541_();
        double tx = target.m_20185_() - toward.f_82479_ * 2.5;
        double tz = target.m_20189_() - toward.f_82481_ * 2.5;
        mob.m_6021_(tx, target.m_20186_(), tz);
    }

    /** 仪式体受击 → 优先追打攻击者。 */
    public static void onRitualEntityAttacked(LivingEntity ritualEntity, LivingEntity attacker) {
        // Client-side calls are ignored. The attacker does not have to be a participant; any
        // outside attacker becomes the priority target.
        if (ritualEntity == null || attacker == null || ritualEntity.m_9236_().f_46443_) {
            return;
        }
        if (!isRitualEntity(ritualEntity)) {
            return;
        }
        CompoundTag data = ritualEntity.getPersistentData();
        if (!data.m_128403_("jujutsukaisenzone_ten_shadows_owner")) {
            return;
        }
        TenShadowsRitualSession session = getByCaster(data.m_128342_("jujutsukaisenzone_ten_shadows_owner"));
        if (session == null || session.isClosed()) {
            return;
        }
        // Hits from other ritual entities and from false-dead participants do not steal priority.
        if (session.isRitualEntity(attacker.m_20148_()) || session.isFalseDead(attacker.m_20148_())) {
            return;
        }
        session.setPriorityTargetId(attacker.m_20148_());
        if (ritualEntity instanceof Mob mob) {
            mob.m_6710_(attacker);
        }
    }

    /** 仪式体造成伤害 → 重置不造成伤害计时。 */
    public static void onRitualEntityDealtDamage(LivingEntity ritualEntity) {
        // Only an entity the open session still lists can reset the timer. A stale entity carrying
        // only the tag cannot keep a ritual alive.
        if (ritualEntity == null || ritualEntity.m_9236_().f_46443_ || !isRitualEntity(ritualEntity)) {
            return;
        }
        CompoundTag data = ritualEntity.getPersistentData();
        if (!data.m_128403_("jujutsukaisenzone_ten_shadows_owner")) {
            return;
        }
        TenShadowsRitualSession session = getByCaster(data.m_128342_("jujutsukaisenzone_ten_shadows_owner"));
        if (session == null || session.isClosed() || !session.isRitualEntity(ritualEntity.m_20148_())) {
            return;
        }
        if (ritualEntity.m_9236_() instanceof ServerLevel level) {
            session.markDamageDealt(level.m_46467_());
        }
    }

    /** 仪式参与者禁止前往仪式维度以外的维度。 */
    public static boolean tryBlockDimensionTravel(Entity entity, ResourceKey<Level> destination) {
        // Returns true when the travel should be blocked. Sessions with no recorded dimension
        // never block travel.
        if (entity == null || entity.m_9236_().f_46443_ || destination == null) {
            return false;
        }
        TenShadowsRitualSession session = findForParticipant(entity.m_20148_());
        if (session == null || session.isClosed() || session.dimension() == null) {
            return false;
        }
        if (destination.equals(session.dimension())) {
            return false;
        }
        if (entity instanceof ServerPlayer player) {
            playerMsg(player, "调伏仪式中无法离开此维度", ChatFormatting.DARK_RED);
        }
        return true;
    }

    public static boolean isRitualEntity(Entity entity) {
        // A missing tag reads as false, so ordinary entities are never treated as ritual entities.
        return entity != null && entity.getPersistentData().m_128471_(TAG_RITUAL);
    }

    // ======================== 死亡 / 调伏 / 全灭 ========================

    public static void onRitualEntityDied(LivingEntity entity) {
        // The ritual ends only when the last listed ritual entity dies. Then a multi session is
        // voided and a solo session grants the tame.
        if (entity.m_9236_().f_46443_ || !isRitualEntity(entity)) return;
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128403_("jujutsukaisenzone_ten_shadows_owner")) return;
        UUID casterId = data.m_128342_("jujutsukaisenzone_ten_shadows_owner");
        TenShadowsRitualSession session = getByCaster(casterId);
        if (session == null || session.isClosed() || !session.isRitualEntity(entity.m_20148_())) return;

        ServerPlayer caster = serverPlayer(session.casterId());
        ServerLevel level = caster != null ? caster.m_284548_() : null;
        if (level != null) {
            // Any other listed entity still alive in the caster's level keeps the ritual going.
            // Example: with two divine dogs, the first death returns here. If the caster is
            // offline, this check is skipped and the first death ends the ritual.
            for (UUID id : session.ritualEntityIds()) {
                Entity other = level.m_8791_(id);
                if (other != null && other.m_6084_() && !other.m_20148_().equals(entity.m_20148_())) {
                    return;
                }
            }
        }
        if (session.isMulti()) {
            voidMultiRitual(session, "式神已被祓除 · 仪式作废（未调伏）");
        } else {
            completeSoloTame(session);
        }
    }

    /**
     * 多人仪式中参与者受致命伤 → 进入假死；全员假死则全灭。
     */
    public static void onParticipantLethal(LivingEntity participant) {
        TenShadowsRitualSession session = findForParticipant(participant.m_20148_());
        if (session == null || session.isClosed()) {
            return;
        }
        // Solo sessions do not use false death; a repeat lethal hit on someone already false-dead
        // is ignored.
        if (!session.isMulti()) {
            return;
        }
        if (session.isFalseDead(participant.m_20148_())) {
            return;
        }
        enterFalseDeath(session, participant);
        if (session.allParticipantsFalseDead()) {
            wipeAll(session);
        }
    }

    /** 参与者真正死亡：多人仪式计入假死名单，单人仪式术师倒下则失败。 */
    public static void onParticipantTrueDeathOutsideFalseDeath(LivingEntity participant) {
        // In a solo session only the caster's death ends the ritual, as a failure.
        TenShadowsRitualSession session = findForParticipant(participant.m_20148_());
        if (session == null || session.isClosed()) {
            return;
        }
        if (!session.isMulti()) {
            if (participant.m_20148_().equals(session.casterId())) {
                failSolo(session, "调伏失败 · 术师倒下");
            }
            return;
        }
        if (!session.isFalseDead(participant.m_20148_())) {
            // A real death is added straight to the false-dead set with no presentation changes,
            // so it counts toward a wipe.
            session.falseDeadIds().add(participant.m_20148_());
        }
        if (session.allParticipantsFalseDead()) {
            wipeAll(session);
        }
    }

    /**
     * Clears the player's draft. A caster logging out ends their session; a participant logging
     * out from a multi session counts as false-dead.
     */
    public static void onLogout(ServerPlayer player) {
        DRAFTS.remove(player.m_20148_());
        TenShadowsRitualSession asCaster = getByCaster(player.m_20148_());
        if (asCaster != null && !asCaster.isClosed()) {
            if (asCaster.isMulti()) {
                voidMultiRitual(asCaster, "术师离线 · 仪式作废");
            } else {
                failSolo(asCaster, "调伏中断 · 术师离线");
            }
            return;
        }
        TenShadowsRitualSession asParticipant = findForParticipant(player.m_20148_());
        if (asParticipant != null && !asParticipant.isClosed() && asParticipant.isMulti()) {
            asParticipant.falseDeadIds().add(player.m_20148_());
            if (asParticipant.allParticipantsFalseDead()) {
                wipeAll(asParticipant);
            }
        }
    }

    /**
     * The caster is fetched before teardown. The tame is granted only if the caster is online;
     * otherwise the session still closes and the tame is not recorded.
     */
    private static void completeSoloTame(TenShadowsRitualSession session) {
        ServerPlayer caster = serverPlayer(session.casterId());
        discardRitualEntities(session);
        unregisterSession(session);
        if (caster != null) {
            PlayerTenShadowsContractData.grantTamed(caster, session.shikigami());
            playerMsg(caster, "调伏成功 · " + session.shikigami().displayName(), ChatFormatting.GREEN);
        }
    }

    private static void failSolo(TenShadowsRitualSession session, String message) {
        discardRitualEntities(session);
        unregisterSession(session);
        ServerPlayer caster = serverPlayer(session.casterId());
        if (caster != null) {
            playerMsg(caster, message, ChatFormatting.RED);
        }
    }

    /** 多人仪式作废：解除所有参与者的假死表现，存活者生命设为 1。 */
    private static void voidMultiRitual(TenShadowsRitualSession session, String message) {
        // Repeat calls do nothing once the session is closed.
        if (session.isClosed()) {
            return;
        }
        // The level and the participant list are captured before unregistering, and every
        // participant is then released from false death.
        ServerLevel level = resolveRitualLevel(session);
        discardRitualEntities(session);
        List<UUID> participants = List.copyOf(session.participantIds());
        unregisterSession(session);
        for (UUID id : participants) {
            LivingEntity living = level == null ? null : findLiving(level, id);
            if (living == null) {
                continue;
            }
            releaseFalseDeathPresentation(living);
            if (living.m_6084_()) {
                living.m_21153_(1.0F);
            }
            if (living instanceof ServerPlayer sp) {
                playerMsg(sp, message, ChatFormatting.GOLD);
            }
        }
    }

    /**
     * Adds the participant to the false-dead set, pins them at 1 health with zero velocity, and
     * locks players' input or disables mobs' AI. It also drops mobs' aggression toward them and
     * sends the false-death sync.
     */
    private static void enterFalseDeath(TenShadowsRitualSession session, LivingEntity living) {
        session.falseDeadIds().add(living.m_20148_());
        // The priority target is cleared so ritual mobs fall back to the nearest participant who
        // is still up on the next retarget.
        if (living.m_20148_().equals(session.priorityTargetId())) {
            session.setPriorityTargetId(null);
        }
        living.m_21153_(1.0F);
        living.m_20256_(Vec3.f_82478_);
        if (living instanceof ServerPlayer player) {
            ModNetwork.sendPlayerInputLockSync(player, true);
            playerMsg(player, "假死 · 调伏仪式（离体观战，等待最终裁决）", ChatFormatting.DARK_GRAY);
        }
        if (living instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_6710_(null);
        }
        // 清除附近以其为目标的生物仇恨，并同步假死状态
        clearAggressorsTargeting(living);
        ModNetwork.sendTenShadowsFalseDeathSync(living, true);
        broadcast(session, Component.m_237113_(targetName(living) + " 进入假死").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Undoes false death for one participant: removes them from the set, releases the
     * presentation, and optionally sets a living entity back to 1 health.
     */
    private static void clearFalseDeath(TenShadowsRitualSession session, LivingEntity living, boolean setHpOne) {
        session.falseDeadIds().remove(living.m_20148_());
        releaseFalseDeathPresentation(living);
        if (setHpOne && living.m_6084_()) {
            living.m_21153_(1.0f);
        }
    }

    /**
     * Reverses the input lock, the AI flag and the false-death sync, without touching the session
     * sets.
     */
    private static void releaseFalseDeathPresentation(LivingEntity living) {
        if (living instanceof ServerPlayer player) {
            ModNetwork.sendPlayerInputLockSync(player, false);
        }
        if (living instanceof Mob mob) {
            mob.m_21557_(false);
        }
        ModNetwork.sendTenShadowsFalseDeathSync(living, false);
    }

    /** 假死保持：生命不低于 1、钉住不动、定期清仇恨。 */
    public static void tickFalseDeadParticipants() {
        // Iterating over copies lets sessions end or sets change during the pass. Sessions whose
        // caster is offline are skipped for that tick.
        for (TenShadowsRitualSession session : List.copyOf(BY_CASTER.values())) {
            if (session.isClosed() || !session.isMulti()) {
                continue;
            }
            ServerPlayer caster = serverPlayer(session.casterId());
            ServerLevel level = caster != null ? caster.m_284548_() : null;
            if (level == null) {
                continue;
            }
            for (UUID id : List.copyOf(session.falseDeadIds())) {
                LivingEntity living = findLiving(level, id);
                if (living == null || !living.m_6084_()) {
                    continue;
                }
                if (living.m_21223_() < 1.0F) {
                    living.m_21153_(1.0F);
                }
                living.m_20256_(Vec3.f_82478_);
                living.f_19864_ = true;
                if (living instanceof ServerPlayer player) {
                    player.m_20256_(Vec3.f_82478_);
                }
                // Aggression is cleared once every 20 ticks of the entity's own tick count, not
                // every tick.
                if (living.f_19797_ % 20 == 0) {
                    clearAggressorsTargeting(living);
                }
            }
        }
    }

    /**
     * Drops the target of every mob within 48 blocks of the victim's bounding box whose target has
     * the victim's UUID.
     */
    public static void clearAggressorsTargeting(LivingEntity victim) {
        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        AABB box = victim.m_20191_().m_82400_(48.0);
        for (Mob mob : level.m_45976_(Mob.class, box)) {
            LivingEntity target = mob.m_5448_();
            if (target != null && target.m_20148_().equals(victim.m_20148_())) {
                clearMobTarget(mob);
            }
        }
    }

    public static void clearMobTarget(Mob mob) {
        mob.m_6710_(null);
        // Wardens also have two brain memories erased, since clearing the plain target alone
        // leaves their brain state untouched.
        if (mob instanceof Warden warden) {
            warden.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            warden.m_6274_().m_21936_(MemoryModuleType.f_217782_);
        }
    }

    /**
     * Kills every living participant. False-dead participants are first released from their
     * presentation; other players only have their input unlocked.
     */
    private static void wipeAll(TenShadowsRitualSession session) {
        if (session.isClosed()) {
            return;
        }
        ServerLevel level = resolveRitualLevel(session);
        discardRitualEntities(session);
        broadcast(session, Component.m_237113_("调伏仪式终结 · 全员覆灭").m_130940_(ChatFormatting.DARK_RED));
        List<UUID> participants = List.copyOf(session.participantIds());
        // The false-dead set is copied before unregistering, so the loop can tell who needs the
        // full release.
        Set<UUID> wasFalseDead = Set.copyOf(session.falseDeadIds());
        unregisterSession(session);
        for (UUID id : participants) {
            LivingEntity living = level == null ? null : findLiving(level, id);
            if (living == null) {
                continue;
            }
            if (wasFalseDead.contains(id)) {
                releaseFalseDeathPresentation(living);
            } else if (living instanceof ServerPlayer player) {
                ModNetwork.sendPlayerInputLockSync(player, false);
            }
            if (living.m_6084_()) {
                living.m_6074_();
            }
        }
    }

    /**
     * Without a level, the chunk tracker is released with null and the entity IDs are dropped
     * without removing any entities.
     */
    private static void discardRitualEntities(TenShadowsRitualSession session) {
        ServerLevel level = resolveRitualLevel(session);
        if (level == null) {
            session.chunkTracker().releaseAll(null);
            session.ritualEntityIds().clear();
            return;
        }
        for (UUID id : List.copyOf(session.ritualEntityIds())) {
            session.chunkTracker().releaseEntity(level, id);
            Entity entity = level.m_8791_(id);
            if (entity == null) {
                // If the entity is not in the ritual level, every other level is searched as a
                // fallback.
                entity = findLiving(level, id);
            }
            if (entity != null) {
                entity.m_146870_();
            }
        }
        session.chunkTracker().releaseAll(level);
        session.ritualEntityIds().clear();
        // Clearing the priority target leaves nothing for a later retarget to chase.
        session.setPriorityTargetId(null);
    }

    /** 优先取术师所在世界，术师不在线时取仪式维度。 */
    @Nullable
    private static ServerLevel resolveRitualLevel(TenShadowsRitualSession session) {
        ServerPlayer caster = serverPlayer(session.casterId());
        if (caster != null) {
            return caster.m_284548_();
        }
        net.minecraft.server.MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server or no recorded dimension, the result is null, and callers skip level
        // work.
        if (server != null && session.dimension() != null) {
            return server.m_129880_(session.dimension());
        }
        return null;
    }

    /**
     * Discards a flagged entity with no owner tag, whose owner has no open session, or that the
     * session no longer lists.
     */
    public static void discardOrphanRitualEntity(LivingEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_ || !isRitualEntity(entity)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128403_("jujutsukaisenzone_ten_shadows_owner")) {
            entity.m_146870_();
            return;
        }
        UUID ownerId = data.m_128342_("jujutsukaisenzone_ten_shadows_owner");
        TenShadowsRitualSession session = getByCaster(ownerId);
        if (session == null || session.isClosed() || !session.isRitualEntity(entity.m_20148_())) {
            entity.m_146870_();
        }
    }

    // ======================== Tick ========================

    public static void tickSessions() {
        // Each session is handled in order: unload-based false death (which may wipe), then the
        // timeout (which may end it), then a chunk-tracker tick and retarget for each living
        // ritual entity.
        for (TenShadowsRitualSession session : List.copyOf(BY_CASTER.values())) {
            if (session.isClosed()) {
                continue;
            }
            ServerLevel level = resolveRitualLevel(session);
            if (level == null) {
                continue;
            }
            tickUnloadFalseDeath(session, level);
            // tickUnloadFalseDeath may have wiped the session, so it is checked again.
            if (session.isClosed()) {
                continue;
            }
            if (tickNoDamageTimeout(session, level)) {
                continue;
            }
            for (UUID entityId : List.copyOf(session.ritualEntityIds())) {
                Entity entity = level.m_8791_(entityId);
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    session.chunkTracker().tick(level, entity);
                    retarget(living, session, level);
                }
            }
        }
    }

    /** @return true 若因超时已结束会话 */
    private static boolean tickNoDamageTimeout(TenShadowsRitualSession session, ServerLevel level) {
        // Example: last damage at game time 1000 and now 3400 gives 2400, which reaches the
        // timeout and ends the session.
        long elapsed = level.m_46467_() - session.lastDamageGameTime();
        if (elapsed < NO_DAMAGE_TIMEOUT_TICKS) {
            return false;
        }
        if (session.isMulti()) {
            voidMultiRitual(session, "仪式作废 · 式神超时未造成伤害（未调伏）");
        } else {
            failSolo(session, "调伏失败 · 式神超时未造成伤害");
        }
        return true;
    }

    /** 非玩家参与者脱离加载区 → 假死。 */
    private static void tickUnloadFalseDeath(TenShadowsRitualSession session, ServerLevel level) {
        if (!session.isMulti()) {
            return;
        }
        // Iterates over a copy and rechecks isClosed on each pass, because a wipe partway through
        // closes the session.
        for (UUID id : List.copyOf(session.participantIds())) {
            if (session.isFalseDead(id) || session.isClosed()) {
                continue;
            }
            LivingEntity living = findLiving(level, id);
            if (living instanceof ServerPlayer) {
                // 玩家参与者不按加载区判定
                continue;
            }
            // A non-player participant that cannot be found in any level is added to the
            // false-dead set without any presentation changes.
            if (living == null) {
                session.falseDeadIds().add(id);
                broadcast(session, Component.m_237113_("非玩家参与者脱离加载区 · 假死").m_130940_(ChatFormatting.GRAY));
                if (session.allParticipantsFalseDead()) {
                    wipeAll(session);
                }
                continue;
            }
            // A participant found in a level where the check on its block position fails enters
            // full false death.
            if (living.m_9236_() instanceof ServerLevel entityLevel
                    && !entityLevel.m_143340_(living.m_20183_())) {
                enterFalseDeath(session, living);
                if (session.allParticipantsFalseDead()) {
                    wipeAll(session);
                }
            }
        }
    }

    // ======================== 工具 ========================

    private static void broadcast(TenShadowsRitualSession session, Component message) {
        // Resolves participants through the caster's level. If the caster is offline, nobody
        // receives the message.
        ServerPlayer caster = serverPlayer(session.casterId());
        ServerLevel level = caster != null ? caster.m_284548_() : null;
        for (UUID id : session.participantIds()) {
            LivingEntity living = level == null ? null : findLiving(level, id);
            if (living instanceof ServerPlayer sp) {
                // The overlay flag is true here, as in playerMsg.
                sp.m_5661_(message, true);
            }
        }
    }

    private static void playerMsg(ServerPlayer player, String text, ChatFormatting color) {
        player.m_5661_(Component.m_237113_(text).m_130940_(color), true);
    }

    private static String targetName(LivingEntity living) {
        // Uses the custom name first, then the profile name for players, then the entity's default
        // name.
        if (living.m_8077_()) {
            return living.m_7770_().getString();
        }
        if (living instanceof ServerPlayer player) {
            return player.m_36316_().getName();
        }
        return living.m_7755_().getString();
    }

    /**
     * Null when no server is running or the player is not online.
     */
    private static ServerPlayer serverPlayer(UUID id) {
        net.minecraft.server.MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        return server.m_6846_().m_11259_(id);
    }

    /**
     * Checks the hint level first, then every level on the server; an entity that is not living
     * counts as not found.
     */
    private static LivingEntity findLiving(ServerLevel hint, UUID id) {
        if (hint == null || id == null) {
            return null;
        }
        Entity local = hint.m_8791_(id);
        if (local instanceof LivingEntity living) {
            return living;
        }
        for (ServerLevel level : hint.m_7654_().m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof LivingEntity found) {
                return found;
            }
        }
        return null;
    }

    /** 准星命中的活体（用于点名追加）；未命中返回 null。 */
    public static LivingEntity resolveCrosshairLiving(ServerPlayer player, double maxDistance) {
        // Casts from the eyes along the look vector. The search box is the player's bounding box
        // stretched by the look vector times the range and grown by one block.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(maxDistance)).m_82400_(1.0);
        // Only living, non-removed, pickable entities that are neither the player nor a spectator
        // can be hit. The distance limit is passed squared.
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, searchBox,
                entity -> entity instanceof LivingEntity candidate
                        && candidate.m_6084_()
                        && !candidate.m_213877_()
                        && !candidate.m_20148_().equals(player.m_20148_())
                        && !(candidate instanceof ServerPlayer sp && sp.m_5833_())
                        && entity.m_6087_(),
                maxDistance * maxDistance);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }
}
