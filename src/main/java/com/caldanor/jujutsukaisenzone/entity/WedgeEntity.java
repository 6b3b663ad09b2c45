/*
 * A stationary mob that marks a faction. Its faction id is a synced string, saved under
 * "FactionId", and every fourth server tick it sends dust particles in that faction's colour.
 * Static helpers check that an id is one of the three playable factions, and scan the whole level
 * for live wedges of a faction. countInFaction counts them, with an optional wedge left out, and
 * findInFaction returns the first one. Any id outside the three gives no particles, a count of 0
 * and no match.
 */
package com.caldanor.jujutsukaisenzone.entity;

import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;

import java.util.Collections;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/** 阵营楔子实体：不移动、无 AI，按所属阵营周期性显示彩色粒子。 */
public class WedgeEntity extends Mob {

    public static final double MAX_HEALTH = 100.0D;
    /**
     * This limit is not read in this class; countInFaction supplies the count a caller compares
     * against it.
     */
    public static final int MAX_PER_FACTION_PER_DIMENSION = 1;

    /**
     * An empty string means "no faction": it is the registered default, and setFactionId stores it
     * for null.
     */
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.m_135353_(WedgeEntity.class, EntityDataSerializers.f_135030_);

    private static final String TAG_FACTION = "FactionId";
    /**
     * At 20 ticks per second, an interval of 4 gives five bursts a second, each of PARTICLE_COUNT
     * particles.
     */
    private static final int PARTICLE_INTERVAL_TICKS = 4;
    private static final int PARTICLE_COUNT = 8;
    private static final float PARTICLE_SPREAD = 1.25F;
    private static final float DUST_SCALE = 1.15F;

    /**
     * Colour components run from 0 to 1 as red, green and blue, passed straight to
     * DustParticleOptions with DUST_SCALE.
     */
    private static final Vector3f COLOR_SORCERER = new Vector3f(0.25F, 0.45F, 1.0F);
    private static final Vector3f COLOR_CURSE_USER = new Vector3f(1.0F, 0.2F, 0.2F);
    private static final Vector3f COLOR_CURSE_SPIRIT = new Vector3f(0.72F, 0.2F, 1.0F);

    /**
     * Starts at a random value in [0, 100000), so each wedge gets its own offset, and goes up by
     * one every tick.
     */
    public int time;

    public WedgeEntity(EntityType<? extends WedgeEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19850_ = true;
        this.time = this.f_19796_.m_188503_(100000);
        this.m_20242_(true);
        this.m_21557_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FACTION, "");
    }

    public void setFactionId(String factionId) {
        // Null is stored as "", so getFactionId never returns null and matches the default given
        // in m_8097_.
        this.f_19804_.m_135381_(DATA_FACTION, factionId == null ? "" : factionId);
    }

    public String getFactionId() {
        return this.f_19804_.m_135370_(DATA_FACTION);
    }

    /**
     * Only these three exact ids count; null, empty, or any other spelling or case returns false.
     */
    public static boolean isPlayableFaction(@Nullable String factionId) {
        if (factionId == null || factionId.isEmpty()) {
            return false;
        }
        return "sorcerer".equals(factionId)
                || "curse_user".equals(factionId)
                || "curse_spirit".equals(factionId);
    }

    @Nullable
    public static String normalizeSpawnFactionInput(@Nullable String raw) {
        // The raw input is first normalized by PlayerFactionData; anything that does not then
        // match a playable id becomes null, so a non-null result is always one of the three ids.
        String id = PlayerFactionData.normalizeFactionInput(raw);
        return isPlayableFaction(id) ? id : null;
    }

    public static int countInFaction(Level level, String factionId, @Nullable WedgeEntity exclude) {
        if (level.m_5776_() || !isPlayableFaction(factionId)) {
            return 0;
        }
        // The box reaches ±30,000,000 on X and Z, between the level's two height limits, so the
        // query is not tied to any position.
        AABB bounds = new AABB(-30_000_000, level.m_141937_(), -30_000_000,
                30_000_000, level.m_151558_(), 30_000_000);
        return level.m_6443_(WedgeEntity.class, bounds,
                wedge -> wedge.m_6084_() && wedge != exclude
                        && factionId.equals(wedge.getFactionId())).size();
    }

    @Nullable
    public static WedgeEntity findInFaction(Level level, String factionId) {
        if (level.m_5776_() || !isPlayableFaction(factionId)) {
            return null;
        }
        AABB bounds = new AABB(-30_000_000, level.m_141937_(), -30_000_000,
                30_000_000, level.m_151558_(), 30_000_000);
        // With several live wedges of one faction, the result is simply the first the level
        // returns.
        for (WedgeEntity wedge : level.m_6443_(WedgeEntity.class, bounds, LivingEntity::m_6084_)) {
            if (factionId.equals(wedge.getFactionId())) {
                return wedge;
            }
        }
        return null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_(TAG_FACTION, getFactionId());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The loaded id goes through setFactionId, so it is synced again, and a null is turned
        // into "".
        setFactionId(tag.m_128461_(TAG_FACTION));
    }

    @Override
    protected void m_8099_() {
        // 不注册任何 AI 目标
    }

    @Nullable
    public static DustParticleOptions dustParticleForFaction(String factionId) {
        // factionId must not be null, because a switch on a null String throws
        // NullPointerException. An empty or unknown id gives null, and m_8119_ then shows no
        // particles.
        Vector3f color = switch (factionId) {
            case "sorcerer" -> COLOR_SORCERER;
            case "curse_user" -> COLOR_CURSE_USER;
            case "curse_spirit" -> COLOR_CURSE_SPIRIT;
            default -> null;
        };
        return color == null ? null : new DustParticleOptions(color, DUST_SCALE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.time++;

        // The modulo gates the burst to ticks 0, 4, 8 and so on of this entity's own count, and
        // only while f_46443_ is false.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % PARTICLE_INTERVAL_TICKS == 0) {
            String factionId = getFactionId();
            DustParticleOptions dust = dustParticleForFaction(factionId);
            if (dust != null && this.m_9236_() instanceof ServerLevel serverLevel) {
                double x = this.m_20185_();
                // Particles centre at 55% of the entity's height and spread ±1.25 on each axis,
                // with speed 0.015.
                double y = this.m_20186_() + this.m_20206_() * 0.55D;
                double z = this.m_20189_();
                serverLevel.m_8767_(dust, x, y, z, PARTICLE_COUNT,
                        PARTICLE_SPREAD, PARTICLE_SPREAD, PARTICLE_SPREAD, 0.015D);
            }
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }

    public boolean showsBottom() {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        // There is no equipment: the setter below drops every stack, so each slot reads as the
        // empty stack.
        return java.util.Collections.emptyList();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }
}
