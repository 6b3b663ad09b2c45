package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 원격 보라 시작 단계의 좌·우 보조구 행동.
 *
 * <p>유지 단계에서는 시전자 시선 중심 좌표의 좌측 또는 우측에 머무르고, 수렴 단계가 시작되면
 * 중심 좌표를 향해 틱마다 일정 거리씩 이동한다. 시전자가 없거나 죽으면 사라진다.</p>
 */
public final class LimitlessRemoteMurasakiStartOrbBehavior extends EffectBehavior {

    /**
     * Each orb instance follows a single owner and a single side, and it only keeps or moves its
     * position on the server.
     */
    public static final String ID = "limitless_remote_murasaki_start_orb";

    public enum Side {
        LEFT,
        RIGHT
    }

    @Nullable
    private UUID ownerUuid;
    private Side side = Side.LEFT;
    private boolean converging;

    /**
     * 행동 식별자를 반환한다.
     */
    @Override
    public String id() {
        return ID;
    }

    /**
     * 엔티티가 추적할 시전자와 좌우 구분을 설정한다.
     */
    public void configure(@Nullable LivingEntity owner, Side side) {
        // configure also resets the phase to holding, so reconfiguring an orb that was converging
        // sends it back to its side position.
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.side = side;
        this.converging = false;
    }

    /**
     * 유지 단계에서 수렴 단계로 바뀌며 보조구를 보라구 중심으로 이동시킨다.
     */
    public void beginConverge() {
        this.converging = true;
    }

    /**
     * 매 틱 엔티티의 최종 좌표를 직접 배치한다.
     */
    @Override
    public void tick(SpecialEffectEntity entity) {
        // On a client level the tick does nothing, so the position is only ever placed on the
        // server.
        if (!(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        // If the owner is missing or dead, the orb removes itself instead of staying where it is.
        if (owner == null || !owner.m_6084_()) {
            entity.m_146870_();
            return;
        }

        Vec3 target = converging
                ? LimitlessRemoteMurasakiBehavior.startCenterPosition(owner)
                : sideHoldPosition(owner);
        // Converging moves at most 0.125 blocks per tick. Starting 2.5 blocks to the side, it
        // reaches the center in 20 ticks if the owner stands still. Holding snaps straight to the
        // target every tick.
        if (converging) {
            moveToward(entity, target, 0.125D);
        } else {
            entity.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
        }
        // Rotation is copied from the owner every tick in both phases.
        entity.m_146922_(owner.m_146908_());
        entity.m_146926_(owner.m_146909_());
    }

    /**
     * 시전자 시선 중심에서 좌우 2.5블록 떨어진 보조구 좌표를 계산한다.
     */
    private Vec3 sideHoldPosition(LivingEntity owner) {
        Vec3 center = LimitlessRemoteMurasakiBehavior.startCenterPosition(owner);
        Vec3 lateral = horizontalRight(owner).m_82490_(2.5D);
        // The right vector is negated for LEFT, so the two orbs sit 5 blocks apart.
        if (side == Side.LEFT) {
            lateral = lateral.m_82490_(-1.0D);
        }
        return center.m_82549_(lateral);
    }

    /**
     * 한 틱에 이동 가능한 거리만큼 목표를 향해 전진한다.
     */
    private static void moveToward(SpecialEffectEntity entity, Vec3 target, double maxStep) {
        Vec3 pos = entity.m_20182_();
        Vec3 delta = target.m_82546_(pos);
        double dist = delta.m_82553_();
        // Within 0.05 blocks the orb snaps onto the target, which also avoids dividing by a
        // near-zero distance below.
        if (dist < 0.05D) {
            entity.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            return;
        }
        double step = Math.min(maxStep, dist);
        // Scaling delta by step/dist makes the move exactly step long. For example, dist 1.0 and
        // step 0.125 moves 1/8 of delta.
        Vec3 next = pos.m_82549_(delta.m_82490_(step / dist));
        entity.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    /**
     * 시전자 시선 방향 3블록 앞의 중심 좌표를 계산한다.
     */
    static Vec3 startCenterPosition(LivingEntity owner) {
        // The center is raised to 45% of the owner's height (0.81 for a height of 1.8) and placed
        // 3 blocks along the view direction.
        Vec3 base = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.45D, 0.0D);
        return base.m_82549_(viewDirection(owner).m_82490_(3.0D));
    }

    /**
     * 보는 방향을 수평면에 투영해 플레이어의 우측 벡터를 계산한다.
     */
    static Vec3 horizontalRight(LivingEntity owner) {
        Vec3 look = viewDirection(owner);
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // When looking straight up or down, the horizontal part vanishes, so the yaw in degrees
        // (times pi/180) is used instead.
        if (flat.m_82556_() < 1.0e-8D) {
            float yawRad = owner.m_146908_() * 0.017453292F;
            flat = new Vec3(-Mth.m_14031_(yawRad), 0.0D, Mth.m_14089_(yawRad));
        }
        flat = flat.m_82541_();
        // Mapping (x, z) to (-z, x) turns the flat vector 90 degrees around Y. For example, (0, 0,
        // 1) becomes (-1, 0, 0).
        return new Vec3(-flat.f_82481_, 0.0D, flat.f_82479_);
    }

    private static Vec3 viewDirection(LivingEntity owner) {
        Vec3 view = owner.m_20252_(1.0F);
        if (view.m_82556_() < 1.0e-8D) {
            view = owner.m_20154_();
        }
        return view.m_82541_();
    }

    /**
     * 좌우 기준, 수렴 상태와 시전자를 저장한다.
     */
    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128359_("Side", side.name());
        tag.m_128379_("Converging", converging);
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    /**
     * 저장된 좌우 기준과 수렴 상태를 복원한다.
     */
    @Override
    public void readFromNbt(CompoundTag tag) {
        // A missing key falls back to LEFT. A stored name other than LEFT or RIGHT makes valueOf
        // throw.
        side = tag.m_128441_("Side") ? Side.valueOf(tag.m_128461_("Side")) : Side.LEFT;
        converging = tag.m_128471_("Converging");
        ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
