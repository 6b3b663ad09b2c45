/*
 * Pins a living target in place for a fixed span while dealing periodic slash damage, run by a
 * SpecialEffectEntity that calls configure once and then tick every game tick. configure snapshots
 * the target's position and rotation, pauses a mob's AI or sends a player an input-lock packet,
 * and records which of these it did. tick re-applies the snapshot, keeps the carrier on the
 * target, counts damage and lifetime ticks, and calls finish when time runs out or the target is
 * gone. finish and onDiscard undo only the recorded changes and remove the owner-only visual. The
 * NBT methods persist all of this state so a reloaded effect can still release the lock.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyShrineSlashFx;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.scaling.ShrineSkillGrowth;
import com.caldanor.jujutsukaisenzone.technique.skill.ShrineCutMarkLogic;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 八：目标被锁定在原位（无法移动/转头），持续 3 秒并每 5 tick 判定伤害。
 */
public class ShrineHachiBehavior extends EffectBehavior {

    public static final String ID = "shrine_hachi";

    @Nullable
    private UUID ownerUuid;
    @Nullable
    private UUID targetUuid;
    /**
     * Lifetime countdown; the 60 set by configure is 3 seconds at 20 ticks per second. The -1
     * default, also used when the NBT key is missing, is decremented to -2 on the first tick, so
     * finish runs at once.
     */
    private int remainingLifeTicks = -1;
    /**
     * Counts ticks since the last damage roll and is reset to 0 each time it reaches 5.
     */
    private int damageTicks;
    /**
     * True once the owner-only slash visual has been attached, so mountPhoton is tried once and
     * removePhoton only undoes a mount that happened.
     */
    private boolean photonMounted;
    private Vec3 lockPos = Vec3.f_82478_;
    private float lockYaw;
    private float lockXRot;
    /**
     * Set only when this lock turned a mob's AI off; release restores AI only then, so a mob that
     * already had no AI is left as it was.
     */
    private boolean aiPausedByLock;
    /**
     * The mob's no-AI flag as it was before locking, written back on release.
     */
    private boolean originNoAi;
    /**
     * True after the target player was sent an input lock, so release knows to send the matching
     * unlock.
     */
    private boolean playerInputLocked;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner, LivingEntity target) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.targetUuid = target.m_20148_();
        this.remainingLifeTicks = 60;
        this.damageTicks = 0;
        this.photonMounted = false;
        // This snapshot is what applyMovementLock forces back onto the target on every tick.
        this.lockPos = target.m_20182_();
        this.lockYaw = target.m_146908_();
        this.lockXRot = target.m_146909_();
        this.aiPausedByLock = false;
        this.originNoAi = false;
        this.playerInputLocked = false;
        if (target instanceof Mob mob) {
            // Records the prior flag before changing it, so release can put back exactly that
            // value.
            this.originNoAi = mob.m_21525_();
            if (!mob.m_21525_()) {
                mob.m_21557_(true);
                this.aiPausedByLock = true;
            }
        }
        if (target instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            ModNetwork.sendPlayerInputLockSync(serverPlayer, true);
            this.playerInputLocked = true;
        }
        // Applied immediately so the target is pinned before the first tick runs.
        applyMovementLock(target);
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity target = resolveTarget(level);
        // A missing, unloaded or dead target ends the effect early; finish gets null and looks the
        // target up once more to release it.
        if (target == null || !target.m_6084_()) {
            finish(entity, null);
            return;
        }

        entity.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        applyMovementLock(target);
        if (!this.photonMounted) {
            // Mounted on the first tick with a live target; the flag is set even when no owner
            // player is found, so no later attempt is made.
            mountPhoton(target);
            this.photonMounted = true;
        }

        this.damageTicks++;
        // Damage lands on ticks 5, 10, …, 60 of the lifetime, so a target that lasts all 60 ticks
        // takes 12 hits; the 60th-tick hit comes before finish in the same call.
        if (this.damageTicks >= 5) {
            this.damageTicks = 0;
            dealDamage(entity, level, target);
        }

        this.remainingLifeTicks--;
        // finish is given the live target here, so it does not look it up again.
        if (this.remainingLifeTicks <= 0) {
            finish(entity, target);
        }
    }

    @Nullable
    private LivingEntity resolveTarget(ServerLevel level) {
        if (this.targetUuid == null) {
            return null;
        }
        // The UUID is looked up only in this level, so a target that is in another dimension or
        // unloaded resolves to null.
        return level.m_8791_(this.targetUuid) instanceof LivingEntity living ? living : null;
    }

    private void dealDamage(SpecialEffectEntity entity, ServerLevel level, LivingEntity target) {
        LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        float damage = ShrineSkillGrowth.hachiDamage(owner);
        // A random-limb cut mark is tried only when dealCrit returns true, using the same damage
        // value.
        if (TechniqueDamageSources.dealCrit(target, owner, damage, "shrine_hachi")) {
            ShrineCutMarkLogic.applyRandomLimb(owner, target,
                    3.0F, damage);
        }
    }

    /** 强制把目标留在锁定坐标，等价「目标移动/转头无效」。 */
    private void applyMovementLock(LivingEntity target) {
        // Zeroes velocity, sets hurtMarked so the motion change is sent to clients, teleports the
        // target back to the snapshot and resets body, head and pitch rotation. This runs every
        // tick because the target can be pushed or turned between ticks.
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
        target.m_6021_(this.lockPos.f_82479_, this.lockPos.f_82480_, this.lockPos.f_82481_);
        target.m_146922_(this.lockYaw);
        target.m_5618_(this.lockYaw);
        target.m_5616_(this.lockYaw);
        target.m_146926_(this.lockXRot);
        if (target instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            // Sync the locked position and rotation to the client.
            serverPlayer.f_8906_.m_9774_(this.lockPos.f_82479_, this.lockPos.f_82480_, this.lockPos.f_82481_, this.lockYaw, this.lockXRot);
        }
        // Re-asserted every tick, and only for a mob whose AI this lock itself paused.
        if (target instanceof Mob mob && this.aiPausedByLock) {
            mob.m_21557_(true);
        }
    }

    /** Restore target state after 八 lock ends. */
    private void releaseMovementLock(@Nullable LivingEntity target, ServerLevel level) {
        // finish and onDiscard may pass null; one more lookup in this level lets a mob still get
        // its AI restored.
        if (target == null && this.targetUuid != null && level.m_8791_(this.targetUuid) instanceof LivingEntity living) {
            target = living;
        }
        if (target instanceof Mob mob && this.aiPausedByLock) {
            mob.m_21557_(this.originNoAi);
        }
        if (this.playerInputLocked) {
            net.minecraft.server.level.ServerPlayer lockedPlayer = null;
            if (target instanceof net.minecraft.server.level.ServerPlayer sp) {
                lockedPlayer = sp;
            } else if (this.targetUuid != null && level.m_7654_() != null) {
                lockedPlayer = level.m_7654_().m_6846_().m_11259_(this.targetUuid);
            }
            if (lockedPlayer != null) {
                ModNetwork.sendPlayerInputLockSync(lockedPlayer, false);
            }
        }
        // Clearing both flags makes any repeated release call do nothing.
        this.aiPausedByLock = false;
        this.playerInputLocked = false;
    }

    private void mountPhoton(LivingEntity target) {
        ServerPlayer owner = resolveOwnerPlayerFromLevel(target, this.ownerUuid);
        if (owner != null) {
            OwnerOnlyShrineSlashFx.mountHachi(owner, target);
        }
    }

    private void removePhoton(@Nullable LivingEntity target) {
        // Skipped for a dead or missing target, and in that case photonMounted stays true.
        if (!this.photonMounted || target == null || !target.m_6084_()) {
            return;
        }
        ServerPlayer owner = resolveOwnerPlayerFromLevel(target, this.ownerUuid);
        if (owner != null) {
            OwnerOnlyShrineSlashFx.removeHachi(owner, target);
        }
        this.photonMounted = false;
    }

    @Nullable
    private static ServerPlayer resolveOwnerPlayerFromLevel(LivingEntity context, @Nullable UUID ownerUuid) {
        // Resolves through the server's player list, so it finds an online player in any dimension
        // and gives null for an offline one.
        if (ownerUuid == null || !(context.m_9236_() instanceof ServerLevel level) || level.m_7654_() == null) {
            return null;
        }
        return level.m_7654_().m_6846_().m_11259_(ownerUuid);
    }

    private void finish(SpecialEffectEntity entity, @Nullable LivingEntity target) {
        if (entity.m_9236_() instanceof ServerLevel level) {
            if (target == null) {
                target = resolveTarget(level);
            }
            releaseMovementLock(target, level);
        }
        // Called outside the level check because removePhoton resolves the owner from the target's
        // own level.
        removePhoton(target);
        entity.m_146870_();
    }

    @Override
    public void onDiscard(SpecialEffectEntity entity) {
        // Covers removal that does not go through finish; after finish has run, the cleared flags
        // make both calls return without effect.
        if (entity.m_9236_() instanceof ServerLevel level) {
            LivingEntity target = resolveTarget(level);
            releaseMovementLock(target, level);
            removePhoton(target);
        }
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        // All lock bookkeeping is saved, including the AI and input flags, so a reloaded effect
        // can still undo what configure changed.
        tag.m_128405_("RemainingLife", this.remainingLifeTicks);
        tag.m_128405_("DamageTicks", this.damageTicks);
        tag.m_128379_("PhotonMounted", this.photonMounted);
        tag.m_128347_("LockX", this.lockPos.f_82479_);
        tag.m_128347_("LockY", this.lockPos.f_82480_);
        tag.m_128347_("LockZ", this.lockPos.f_82481_);
        tag.m_128350_("LockYaw", this.lockYaw);
        tag.m_128350_("LockXRot", this.lockXRot);
        tag.m_128379_("AiPaused", this.aiPausedByLock);
        tag.m_128379_("OriginNoAi", this.originNoAi);
        tag.m_128379_("InputLocked", this.playerInputLocked);
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
        if (this.targetUuid != null) {
            tag.m_128362_("Target", this.targetUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // A missing key gives -1 life, which finishes on the next tick, and 0 for the counter and
        // rotations.
        this.remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        this.damageTicks = tag.m_128441_("DamageTicks") ? tag.m_128451_("DamageTicks") : 0;
        this.photonMounted = tag.m_128471_("PhotonMounted");
        this.lockPos = new Vec3(tag.m_128459_("LockX"), tag.m_128459_("LockY"), tag.m_128459_("LockZ"));
        this.lockYaw = tag.m_128441_("LockYaw") ? tag.m_128457_("LockYaw") : 0f;
        this.lockXRot = tag.m_128441_("LockXRot") ? tag.m_128457_("LockXRot") : 0f;
        this.aiPausedByLock = tag.m_128471_("AiPaused");
        this.originNoAi = tag.m_128471_("OriginNoAi");
        this.playerInputLocked = tag.m_128471_("InputLocked");
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        this.targetUuid = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
    }
}
