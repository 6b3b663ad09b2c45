/*
 * Moves a slash in a straight line at 10 blocks per tick, carving blocks along a column at each
 * flight step and damaging living entities that the column sweeps over. tick drives
 * SpecialEffectFlight.tickLinear, whose step callback orients the entity and calls tickColumn.
 * tickColumn records each step's position into a per-tick list and erases blocks around it. After
 * the movement, even if it aborted, resolveAndSettleHits tests that list against nearby entities
 * and applies damage, cut marks and a sound once per target. slashType picks the column shape:
 * type 1 runs 7 blocks along the entity's up vector, and type 2 spans 4 blocks on either side
 * across the flight path.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.util.AreaShape;
import com.caldanor.jujutsukaisenzone.entity.util.BlockErase;
import com.caldanor.jujutsukaisenzone.entity.util.GeometryUtils;
import com.caldanor.jujutsukaisenzone.entity.util.SpecialEffectFlight;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyShrineSlashFx;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.scaling.ShrineSkillGrowth;
import com.caldanor.jujutsukaisenzone.technique.se.ShrineFinishCutMarks;
import com.caldanor.jujutsukaisenzone.technique.skill.ShrineCutMarkLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 解（竖斩）与解（横斩）的飞行判定。
 *
 * <p>每 tick 沿飞行方向前进，沿斩列破坏方块并结算命中。</p>
 * <p>flyobj 模式到达终点后直接消失；否则在终点生成到达特效。</p>
 */
public class ShrineKaiArrowBehavior extends EffectBehavior {

    public static final String ID = "shrine_kai_arrow";

    @Nullable
    private UUID ownerUuid;
    /**
     * In flyobj mode the owner-only model visual is attached and the entity's rotation is not
     * updated per step.
     */
    private boolean flyobjMode;
    private boolean photonMounted;
    /** 1 = 竖切（Kai1）, 2 = 横切（Kai2）— 决定方块队列方向和命中检测几何。 */
    private int slashType = 1;

    /**
     * Default motion (+z, speed 0, range 1) used until configure or readFromNbt sets the real one.
     */
    private SpecialEffectFlight.LinearMotion motion =
            new SpecialEffectFlight.LinearMotion(new Vec3(0, 0, 1), 0, 1);

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner, double maxRange, Vec3 flightDir, boolean horizontal,
            boolean flyobjMode) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.flyobjMode = flyobjMode;
        this.slashType = horizontal ? 2 : 1;
        this.motion = new SpecialEffectFlight.LinearMotion(
                flightDir, 10.0, maxRange);
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        // Gravity is turned off every tick, on both sides, before the server-only check.
        entity.m_20242_(true);

        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // An entity whose block position is in an unloaded chunk is discarded instead of moving.
        if (!entity.m_9236_().m_46805_(entity.m_20183_())) {
            entity.m_146870_();
            return;
        }

        if (flyobjMode && !photonMounted) {
            mountFlyobjPhoton(entity);
            photonMounted = true;
        }

        // Step positions for this tick only; hits are resolved once per tick against all of them
        // together.
        List<Vec3> columnBases = new ArrayList<>(16);

        try {
            // The speed is set again every tick, so a motion read from NBT also flies at 10 blocks
            // per tick.
            motion.setSpeedPerTick(10.0);

            SpecialEffectFlight.Result result = SpecialEffectFlight.tickLinear(
                    entity, motion,
                    (flying, from, to) -> {
                        if (!flyobjMode) {
                            applyRotation(flying);
                        }
                        tickColumn(flying, columnBases);
                        return false;
                    });

            if (result == SpecialEffectFlight.Result.ABORT_CHUNK_UNLOADED) {
                entity.m_146870_();
                return;
            }
            if (result == SpecialEffectFlight.Result.ARRIVED) {
                arrive(entity);
            }
        } finally {
            // The finally block settles hits even on the unloaded-chunk path and after arrive has
            // discarded the entity, so steps already taken this tick still deal damage.
            resolveAndSettleHits(entity, columnBases);
        }
    }

    // ── arrive ──────────────────────────────────────────────────────────

    private void arrive(SpecialEffectEntity entity) {
        // Flyobj mode ends without an arrival effect.
        if (flyobjMode) {
            removeFlyobjPhoton(entity);
            entity.m_146870_();
            return;
        }
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        Vec3 pos = entity.m_20182_();
        SpecialEffectEntity fx = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(entity.m_9236_());
        if (fx != null) {
            if (owner != null) {
                double dx = owner.m_20185_() - pos.f_82479_;
                double dz = owner.m_20189_() - pos.f_82481_;
                // The arrival effect is turned to face the owner: yaw comes from atan2(-dx, dz)
                // and pitch from the owner's eye height. For example, an owner at eye level 5
                // blocks along +z gives yaw 0 and pitch 0, and an owner along +x gives yaw -90.
                double hd = Math.sqrt(dx * dx + dz * dz);
                float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                float pitch = (float) -Math.toDegrees(Math.atan2(owner.m_20188_() - pos.f_82480_, hd));
                fx.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
            } else {
                // With no owner, the arrow's own rotation is kept.
                fx.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
            }
            ShrineKaiArrivalBehavior arrivalBehavior = new ShrineKaiArrivalBehavior();
            // The arrival behavior gets the same slashType as this arrow.
            arrivalBehavior.configure(owner, slashType);
            fx.attach(arrivalBehavior);
            entity.m_9236_().m_7967_(fx);
        }
        // The arrow is discarded in both branches, after any arrival entity has been added.
        entity.m_146870_();
    }

    // ── per-tick column ──────────────────────────────────────────────────

    private void tickColumn(SpecialEffectEntity entity, List<Vec3> columnBases) {
        // Called once per flight step from the tickLinear callback; the step's position is
        // recorded before blocks are broken, so hits still count it.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Column direction: Kai2 = horizontal (right), Kai1 = vertical (entity up)
        Vec3 columnDir = (slashType == 2) ? getHorizontalColumnDir() : entity.m_20289_(1.0F);

        Vec3 base = entity.m_20182_();
        columnBases.add(base);

        // Break blocks along the column at the current position
        breakBlocksInColumn(level, base, columnDir);
    }

    /** Kai2 horizontal column direction: perpendicular to flight direction, in horizontal plane. */
    private Vec3 getHorizontalColumnDir() {
        // Turns the flight direction 90° in the horizontal plane, mapping (x, z) to (-z, x) and
        // normalising it. For example, flying +z (0,0,1) gives (-1,0,0). A straight up or down
        // flight has no horizontal part, so it falls back to +x.
        Vec3 dir = motion.direction();
        Vec3 cross = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        double len = cross.m_82553_();
        if (len < 1e-8) {
            return new Vec3(1, 0, 0);
        }
        return cross.m_82490_(1.0 / len);
    }

    // ── block break ──────────────────────────────────────────────────────

    private void breakBlocksInColumn(Level level, Vec3 base, Vec3 columnDir) {
        // Builds a capsule of radius 1.5 around the column segment and erases every block inside
        // it except air, blocks outside build height or the world border, and blocks with negative
        // hardness. For type 2 the segment is base ±4 along the column (8 blocks); for type 1 it
        // runs from base to base + 7 along the up vector.
        Vec3 a, b;
        if (slashType == 2) {
            // Kai2: wide column ±4 blocks along horizontal perpendicular
            double half = 4.0;
            a = base.m_82549_(columnDir.m_82490_(-half));
            b = base.m_82549_(columnDir.m_82490_(half));
        } else {
            // Kai1: narrow column 7 blocks along the entity's up-vector
            a = base;
            b = base.m_82549_(columnDir.m_82490_(7.0));
        }
        AreaShape shape = AreaShape.capsule(a, b, 1.5);
        BlockErase.forEach(level, shape, (lvl, pos) -> {
            if (lvl.m_151570_(pos) || !lvl.m_6857_().m_61937_(pos)) {
                return false;
            }
            BlockState state = lvl.m_8055_(pos);
            if (state.m_60795_()) {
                return false;
            }
            // Skip unbreakable blocks (bedrock, barrier, end portal, etc.)
            if (state.m_60800_(lvl, pos) < 0) {
                return false;
            }
            // The block is destroyed without dropping items.
            lvl.m_46961_(pos, false);
            return false;
        });
    }

    // ── hit resolution ───────────────────────────────────────────────────

    private void resolveAndSettleHits(SpecialEffectEntity entity, List<Vec3> columnBases) {
        // With no steps this tick there is nothing to test.
        if (columnBases.isEmpty()) {
            return;
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Column direction matches tickColumn
        Vec3 columnDir = (slashType == 2) ? getHorizontalColumnDir() : entity.m_20289_(1.0F);
        // The squared hit radius, 1.5 squared, matches the radius of the block capsule.
        double rSqr = 2.25;
        LivingEntity owner = resolveOwner(entity, ownerUuid);

        // Fast guard: only query entities near the swept path
        AABB sweep = sweepBox(columnBases, columnDir);
        // One entity query covers the whole tick; the per-sample tests below only check these
        // candidates.
        List<LivingEntity> candidates = level.m_45976_(LivingEntity.class, sweep);
        if (candidates.isEmpty()) {
            return;
        }

        Map<LivingEntity, Vec3> hit = new HashMap<>();
        // Sample points along the column at each base position.
        int from = (slashType == 2) ? -4 : 0;
        int to = (slashType == 2) ? 4 : 7;

        for (Vec3 base : columnBases) {
            for (int i = from; i <= to; i++) {
                Vec3 sample = base.m_82549_(columnDir.m_82490_(i));
                for (LivingEntity target : candidates) {
                    // Each target is hit at most once per tick; the first sample that touches its
                    // bounding box is stored as the hit point for cut marks.
                    if (hit.containsKey(target) || !target.m_6084_()) {
                        continue;
                    }
                    // The owner is skipped, so the slash never hits them.
                    if (owner != null && target.m_20148_().equals(owner.m_20148_())) {
                        continue;
                    }
                    if (GeometryUtils.aabbIntersectsSphere(
                            sample.f_82479_, sample.f_82480_, sample.f_82481_,
                            rSqr, target.m_20191_())) {
                        hit.put(target, sample);
                    }
                }
            }
        }
        if (hit.isEmpty()) {
            return;
        }

        // Damage is computed once per tick and shared by every target hit.
        float damage = ShrineSkillGrowth.kaiColumnDamage(owner);
        SoundEvent hitSfx = (slashType == 2)
                ? ModSounds.SHRINE_SLASH_KAI_2_HIT.get()
                : ModSounds.SHRINE_SLASH_KAI_1_HIT.get();

        for (var entry : hit.entrySet()) {
            LivingEntity target = entry.getKey();
            if (!target.m_6084_()) {
                continue;
            }
            // Cut marks and the hit sound follow only when dealCrit returns true.
            if (!TechniqueDamageSources.dealCrit(target, owner, damage, "shrine_kai")) {
                continue;
            }
            ShrineFinishCutMarks.tryMarkFromKaiHit(owner, target);
            ShrineCutMarkLogic.applyFromKaiHit(owner, target, entry.getValue(), damage);
            // The sound plays at the arrow's position, once for each damaged target.
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    hitSfx, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    /** Bounding box of all column bases, extended along the column and inflated by the hit radius. */
    private AABB sweepBox(List<Vec3> columnBases, Vec3 columnDir) {
        // Starts from the first base, so the list must be non-empty; resolveAndSettleHits returns
        // earlier when it is empty.
        AABB box = new AABB(columnBases.get(0), columnBases.get(0));
        for (int i = 1; i < columnBases.size(); i++) {
            box = box.m_82367_(new AABB(columnBases.get(i), columnBases.get(i)));
        }
        if (slashType == 2) {
            double half = 4.0;
            box = box.m_82369_(columnDir.m_82490_(half)).m_82369_(columnDir.m_82490_(-half));
        } else {
            // Type 1 is extended 8 along the up vector, one block past the last sample offset of
            // 7; the final 1.5 inflation matches the hit radius.
            box = box.m_82369_(columnDir.m_82490_(8));
        }
        return box.m_82400_(1.5);
    }

    // ── rotation ──────────────────────────────────────────────────────────

    private void applyRotation(SpecialEffectEntity entity) {
        // Yaw comes from atan2 of the direction's (x, z) and pitch from atan2 of (y, horizontal
        // length). For example, the direction (0,1,0) gives h = 0, yaw 0 and pitch -90.
        Vec3 dir = motion.direction();
        double h = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        float yaw = (float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * (180.0 / Math.PI));
        float pitch = (float) (-Mth.m_14136_(dir.f_82480_, h) * (180.0 / Math.PI));
        entity.m_146922_(yaw);
        entity.m_146926_(pitch);
        entity.m_5618_(yaw);
        entity.m_5616_(yaw);
    }

    // ── unified model system (flyobj mode only) ──────────────────────────

    private void mountFlyobjPhoton(SpecialEffectEntity entity) {
        ServerPlayer owner = resolveOwnerPlayer(entity, ownerUuid);
        if (owner != null) {
            OwnerOnlyShrineSlashFx.mountFlyobj(owner, entity);
        }
    }

    private void removeFlyobjPhoton(SpecialEffectEntity entity) {
        // Only undoes a mount that happened; the flag is cleared even when the owner player is not
        // found.
        if (!photonMounted) {
            return;
        }
        ServerPlayer owner = resolveOwnerPlayer(entity, ownerUuid);
        if (owner != null) {
            OwnerOnlyShrineSlashFx.removeFlyobj(owner, entity);
        }
        photonMounted = false;
    }

    // ── NBT ──────────────────────────────────────────────────────────────

    @Override
    public void writeToNbt(CompoundTag tag) {
        // Saves the mode, visual flag and slash type, and LinearMotion.writeToNbt adds the flight
        // state to the same tag.
        tag.m_128379_("FlyobjMode", flyobjMode);
        tag.m_128379_("PhotonMounted", photonMounted);
        tag.m_128405_("SlashType", slashType);
        motion.writeToNbt(tag);
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        flyobjMode = tag.m_128471_("FlyobjMode");
        photonMounted = tag.m_128471_("PhotonMounted");
        // A missing SlashType falls back to 1, the vertical slash.
        slashType = tag.m_128441_("SlashType") ? tag.m_128451_("SlashType") : 1;
        motion = SpecialEffectFlight.LinearMotion.readFromNbt(tag);
        ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
