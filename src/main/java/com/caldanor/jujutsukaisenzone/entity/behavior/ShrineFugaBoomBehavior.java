/*
 * Runs the blast left by the projectile. On its first server tick it attaches a Photon effect.
 * Each tick it then erases a spherical shell of blocks, working outward to BOOM_BLOCK_BREAK_RADIUS
 * under a per-tick block budget. For the first 60 ticks after configure, it also damages every
 * living entity except the caster whose box meets a sphere of BOOM_RADIUS. The entity is discarded
 * only once the life counter has run out and block clearing has finished, so a slow clear can
 * outlast 60 ticks. All counters and the clearing radius are saved, so a reload resumes the blast
 * where it stopped.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.api.mimicry.MimicryVoiceLineEvents;
import com.caldanor.jujutsukaisenzone.api.mimicry.MimicryVoiceLines;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.data.ShrineFugaConfig;
import com.caldanor.jujutsukaisenzone.entity.util.AreaShape;
import com.caldanor.jujutsukaisenzone.entity.util.BlockErase;
import com.caldanor.jujutsukaisenzone.entity.util.GeometryUtils;
import com.caldanor.jujutsukaisenzone.photon.PhotonFxCommands;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * 푸가 폭발 행동. 폭발 중심에 Photon 파티클을 부착하고, 반경 15블록까지 블록을 껍질 단위로 점차 지우며,
 * 중심 반경 30블록 구형 판정으로 데미지를 가한다.
 */
public class ShrineFugaBoomBehavior extends EffectBehavior {

    public static final String ID = "shrine_fuga_boom";

    @Nullable
    private UUID ownerUuid;
    /**
     * -1 marks an unconfigured behavior. With -1, no damage is dealt (the damage counter is not
     * positive), and the entity is discarded as soon as clearing finishes.
     */
    private int remainingLifeTicks = -1;
    private int remainingDamageTicks = -1;
    private boolean photonMounted;
    /**
     * Radius of the core already cleared; it moves outward by one shell each time a shell is
     * finished.
     */
    private double blockClearInnerRadius;
    private boolean blockClearFinished;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.remainingLifeTicks = 60;
        this.remainingDamageTicks = 60;
        this.photonMounted = false;
        this.blockClearInnerRadius = 0.0;
        this.blockClearFinished = false;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The flag is saved to NBT, so after a reload the mount command is not sent again.
        if (!photonMounted) {
            mountBoomPhoton(entity);
            photonMounted = true;
        }
        tickBlockClear(entity, serverLevel);
        if (remainingDamageTicks > 0) {
            damageLivingInSphere(entity, serverLevel);
            remainingDamageTicks--;
        }
        remainingLifeTicks--;
        // remainingLifeTicks keeps falling below zero while clearing continues; only both
        // conditions together end the entity.
        if (remainingLifeTicks <= 0 && blockClearFinished) {
            entity.m_146870_();
        }
    }

    /**
     * Example with a shell step of 0.75: inner 0 scans 0–0.75. If fewer blocks than the budget are
     * removed, inner becomes 0.75 and the next tick scans 0.75–1.5. If the budget is hit, inner
     * stays where it is and the same shell is scanned again; blocks already turned to air are
     * skipped there, so the count picks up the rest.
     */
    private void tickBlockClear(SpecialEffectEntity entity, ServerLevel serverLevel) {
        if (blockClearFinished) {
            return;
        }
        double maxRadius = ShrineFugaConfig.BOOM_BLOCK_BREAK_RADIUS;
        if (blockClearInnerRadius >= maxRadius) {
            blockClearFinished = true;
            return;
        }
        double cx = entity.m_20185_();
        double cy = entity.m_20186_();
        double cz = entity.m_20189_();
        // 틱당 내부 경계를 0.75씩 바깥으로 넓히고, 한 틱에 최대 600블록까지 제거
        double shellOuter = Math.min(maxRadius, blockClearInnerRadius + ShrineFugaConfig.BOOM_BLOCK_CLEAR_SHELL_STEP);
        double innerSqr = blockClearInnerRadius * blockClearInnerRadius;
        double outerSqr = shellOuter * shellOuter;
        int budget = ShrineFugaConfig.BOOM_BLOCK_CLEAR_MAX_BLOCKS_PER_TICK;

        int cleared = clearBlockShell(serverLevel, cx, cy, cz, innerSqr, outerSqr, budget);
        // A full budget means the shell may still hold blocks, so the radius advances only on a
        // short count. A shell with exactly the budget left therefore takes one extra, empty pass.
        if (cleared < budget) {
            blockClearInnerRadius = shellOuter;
            if (blockClearInnerRadius >= maxRadius) {
                blockClearFinished = true;
            }
        }
    }

    private static int clearBlockShell(ServerLevel level, double cx, double cy, double cz,
                                       double innerRadiusSqr, double outerRadiusSqr, int maxBlocks) {
        // A one-element array lets the lambda update the count.
        int[] cleared = new int[]{0};
        // The shape covers the whole outer sphere; the inner core is excluded block by block below
        // rather than by the shape.
        AreaShape shell = AreaShape.sphere(cx, cy, cz, Math.sqrt(outerRadiusSqr));
        BlockErase.forEach(level, shell, (blockLevel, pos) -> {
            // Positions outside the build height or the world border are skipped.
            if (blockLevel.m_151570_(pos)
                    || !blockLevel.m_6857_().m_61937_(pos)) {
                return false;
            }
            // Any block cube touching the inner sphere counts as already handled. On the first
            // shell innerRadiusSqr is 0, so this test is skipped and the centre block is included.
            if (innerRadiusSqr > 0.0D
                    && GeometryUtils.blockCubeIntersectsSphere(cx, cy, cz, innerRadiusSqr,
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
                return false;
            }
            BlockState state = blockLevel.m_8055_(pos);
            // Air and blocks with negative destroy speed (unbreakable ones such as bedrock) are
            // left alone and do not use up the budget.
            if (state.m_60795_() || state.m_60800_(blockLevel, pos) < 0.0F) {
                return false;
            }
            // Flag 2 sends the change to clients without triggering neighbour updates.
            blockLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            cleared[0]++;
            return cleared[0] >= maxBlocks;
        });
        return cleared[0];
    }

    /**
     * Runs on each tick while remainingDamageTicks is positive, so a target inside the sphere is
     * hurt once per tick for up to 60 ticks. The damage value is recomputed every tick from the
     * currently resolved owner.
     */
    private void damageLivingInSphere(SpecialEffectEntity entity, ServerLevel level) {
        double cx = entity.m_20185_();
        double cy = entity.m_20186_();
        double cz = entity.m_20189_();
        double radius = ShrineFugaConfig.BOOM_RADIUS;
        double radiusSqr = radius * radius;
        // A cube with half-width equal to the radius pre-filters candidates; the sphere test below
        // trims its corners.
        AABB query = new AABB(cx, cy, cz, cx, cy, cz).m_82400_(radius);
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        float ratio = SkillUpgradeLogic.scaleRatio(owner, "shrine", "shrine_fuga", 20.0F);
        float damage = SkillDamageResolver.technique(owner, ratio);

        for (LivingEntity target : level.m_45976_(LivingEntity.class, query)) {
            if (!target.m_6084_()) {
                continue;
            }
            if (!GeometryUtils.aabbIntersectsSphere(cx, cy, cz, radiusSqr, target.m_20191_())) {
                continue;
            }
            if (owner != null && target.m_20148_().equals(owner.m_20148_())) {
                continue;
            }
            DamageSource source = TechniqueDamageSources.techniqueSource(level, owner);
            // Players and other entities take the same hit. Only non-players are discarded at once
            // when the hit leaves them dead.
            if (target instanceof Player) {
                TechniqueDamageSources.runWithTypeCrit(SkillDamageType.TECHNIQUE, "shrine_fuga", () ->
                        target.m_6469_(source, damage));
                continue;
            }
            TechniqueDamageSources.runWithTypeCrit(SkillDamageType.TECHNIQUE, "shrine_fuga", () ->
                    target.m_6469_(source, damage));
            if (!target.m_6084_()) {
                target.m_146870_();
            }
        }
    }

    private static void mountBoomPhoton(SpecialEffectEntity entity) {
        if (entity.m_20194_() == null) {
            return;
        }
        PhotonFxCommands.perform(entity,
                "photon fx photon:fuga_boom entity @s");
    }

    @Override
    public void onDiscard(SpecialEffectEntity entity) {
        // The voice line is attempted whenever the blast ends, even if the Photon effect was never
        // mounted.
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        if (owner instanceof ServerPlayer player) {
            MimicryVoiceLines.tryPlay(player, MimicryVoiceLineEvents.SHRINE_FUGA_BOOM_END);
        }
        if (!photonMounted || entity.m_20194_() == null) {
            return;
        }
        PhotonFxCommands.perform(entity,
                "photon fx remove entity @s false photon:fuga_boom");
        // Clearing the flag stops a second removal command if onDiscard runs again.
        photonMounted = false;
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("RemainingLife", remainingLifeTicks);
        tag.m_128405_("RemainingDamage", remainingDamageTicks);
        tag.m_128379_("PhotonMounted", photonMounted);
        tag.m_128347_("BlockClearInnerRadius", blockClearInnerRadius);
        tag.m_128379_("BlockClearFinished", blockClearFinished);
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // Missing keys fall back: life to -1, and damage to the restored life value, so a tag
        // without RemainingDamage keeps dealing damage for the remaining life.
        remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        remainingDamageTicks = tag.m_128441_("RemainingDamage")
                ? tag.m_128451_("RemainingDamage")
                : remainingLifeTicks;
        photonMounted = tag.m_128471_("PhotonMounted");
        blockClearInnerRadius = tag.m_128441_("BlockClearInnerRadius")
                ? tag.m_128459_("BlockClearInnerRadius")
                : 0.0;
        blockClearFinished = tag.m_128471_("BlockClearFinished");
        ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
