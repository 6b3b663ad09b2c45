/*
 * Pushes a Ten Shadows shikigami's combat stats onto a living entity and keeps a copy so they can
 * be restored later. applyUntamed and applyTamed pick a stat row and send it to applyResolved.
 * Mahoraga always gets MAHORAGA_FIXED, and other shikigami take their row from
 * TenShadowsShikigamiStatsRegistry, or EMPTY when none is loaded. applyTamed first adds
 * owner-based bonuses through resolveTamed. applyResolved sets base health and armor, replaces
 * four UUID-keyed additive modifiers and stores power through LivingCombatStats, then writes
 * TAG_APPLIED and a TAG_SNAPSHOT of the row into the entity's persistent data. reapplyFromEntity
 * reads that snapshot back, so it only acts on entities that went through applyResolved before.
 */
package com.caldanor.jujutsukaisenzone.technique.skill.tenshadows;

import com.caldanor.jujutsukaisenzone.entity.combat.LivingCombatStats;
import com.caldanor.jujutsukaisenzone.player.PlayerCombatPowerData;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.Nullable;

public final class TenShadowsShikigamiStatsApplier {
    /**
     * Persistent-data key marking that applyResolved has run on the entity; reapplyFromEntity and
     * isTenShadowsStatEntity both check it.
     */
    public static final String TAG_APPLIED = "jujutsukaisenzone_ts_stats_applied";
    public static final String TAG_SNAPSHOT = "jujutsukaisenzone_ts_stats_snapshot";

    /**
     * Fixed modifier UUIDs let setModifier find and remove the previous modifier before adding a
     * new one, so repeated applications replace each other instead of stacking.
     */
    private static final UUID PHYS_RES_UUID = UUID.fromString("a1b2c3d4-1001-4000-8000-000000050001");
    private static final UUID TECH_RES_UUID = UUID.fromString("a1b2c3d4-1002-4000-8000-000000050002");
    private static final UUID PHYS_PEN_UUID = UUID.fromString("a1b2c3d4-1003-4000-8000-000000050003");
    private static final UUID TECH_PEN_UUID = UUID.fromString("a1b2c3d4-1004-4000-8000-000000050004");
    private static final String MODIFIER_NAME = "jjkz_ten_shadows_stats";

    /**
     * Used for Mahoraga in both untamed and tamed form, so owner scaling never changes its stats;
     * the reload listener also drops any Mahoraga rows found in data.
     */
    public static final TenShadowsShikigamiStatRow MAHORAGA_FIXED =
            new TenShadowsShikigamiStatRow(120.0, 10.0, 25.0, 25.0, 15.0, 15.0, 60, 60);

    private TenShadowsShikigamiStatsApplier() {}

    public static void applyUntamed(LivingEntity entity, TenShadowsShikigami shikigami) {
        if (entity == null || shikigami == null) return;
        TenShadowsShikigamiStatRow row = shikigami == TenShadowsShikigami.MAHORAGA
                ? MAHORAGA_FIXED
                : TenShadowsShikigamiStatsRegistry.untamed(shikigami);
        // A shikigami with no loaded untamed row still goes through applyResolved with EMPTY, so
        // the entity is tagged and snapshotted anyway.
        if (row == null) {
            row = TenShadowsShikigamiStatRow.EMPTY;
        }
        applyResolved(entity, row);
    }

    public static void applyTamed(LivingEntity entity, TenShadowsShikigami shikigami, @Nullable ServerPlayer owner) {
        if (entity == null || shikigami == null) return;
        if (shikigami == TenShadowsShikigami.MAHORAGA) {
            applyResolved(entity, MAHORAGA_FIXED);
            return;
        }
        TenShadowsShikigamiStatRow base = TenShadowsShikigamiStatsRegistry.tamedBase(shikigami);
        if (base == null) {
            base = TenShadowsShikigamiStatRow.EMPTY;
        }
        applyResolved(entity, resolveTamed(base, owner));
    }

    /**
     * Needs both the applied flag and the snapshot compound, or nothing changes. The stored row is
     * already resolved, so owner scaling is not recomputed and a later data reload does not alter
     * it.
     */
    public static void reapplyFromEntity(LivingEntity entity) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(TAG_APPLIED) || !data.m_128441_(TAG_SNAPSHOT)) {
            return;
        }
        applyResolved(entity, readSnapshot(data.m_128469_(TAG_SNAPSHOT)));
    }

    /**
     * Any one of three checks is enough: stats were applied, the entity carries the ritual flag
     * key, or TenShadowsSummonLogic reports it as friendly-owned.
     */
    public static boolean isTenShadowsStatEntity(LivingEntity entity) {
        if (entity == null) return false;
        CompoundTag data = entity.getPersistentData();
        return data.m_128471_(TAG_APPLIED)
                || data.m_128471_("jujutsukaisenzone_ten_shadows_ritual")
                || TenShadowsSummonLogic.isFriendlyOwned(entity);
    }

    /**
     * Without an owner the base row comes back unchanged. Each stat adds owner power times its
     * per-point rate: physical power feeds health, armor, physical resistance, penetration and
     * power, and technique power feeds the technique stats. Negative owner powers count as 0.
     * Example: base max health 40, owner physical 10 and a rate of 2.0 give 60; a power rate of
     * 0.25 gives 10*0.25=2.5, rounded to 3 and added to base physical power.
     */
    public static TenShadowsShikigamiStatRow resolveTamed(TenShadowsShikigamiStatRow base, @Nullable ServerPlayer owner) {
        if (owner == null) return base;
        TenShadowsOwnerScaling scaling = TenShadowsShikigamiStatsRegistry.ownerScaling();
        int ownerPhys = Math.max(0, PlayerCombatPowerData.physicalPower(owner));
        int ownerTech = Math.max(0, PlayerCombatPowerData.techniquePower(owner));
        return new TenShadowsShikigamiStatRow(
                base.maxHealth() + ownerPhys * scaling.maxHealthPerOwnerPhysical(),
                base.armor() + ownerPhys * scaling.armorPerOwnerPhysical(),
                base.physicalResistance() + ownerPhys * scaling.physicalResistancePerOwnerPhysical(),
                base.techniqueResistance() + ownerTech * scaling.techniqueResistancePerOwnerTechnique(),
                base.physicalPenetration() + ownerPhys * scaling.physicalPenetrationPerOwnerPhysical(),
                base.techniquePenetration() + ownerTech * scaling.techniquePenetrationPerOwnerTechnique(),
                base.physicalPower() + (int) Math.round(ownerPhys * scaling.physicalPowerPerOwnerPhysical()),
                base.techniquePower() + (int) Math.round(ownerTech * scaling.techniquePowerPerOwnerTechnique()));
    }

    private static void applyResolved(LivingEntity entity, TenShadowsShikigamiStatRow row) {
        // Max health is floored at 1 and armor at 0 before being set as base values; setBase skips
        // any attribute the entity lacks.
        setBase(entity, Attributes.f_22276_, Math.max(1.0, row.maxHealth()));
        setBase(entity, Attributes.f_22284_, Math.max(0.0, row.armor()));
        // Runs after the max-health base is set; the second operand uses the same floor of 1, so a
        // row max health of 0.5 still passes 1.
        entity.m_21153_((float) Math.min(entity.m_21233_(), Math.max(1.0, row.maxHealth())));

        // Resistances and penetrations go on as additive modifiers, not base values, so they sit
        // on top of whatever base the attribute already has.
        setModifier(entity, ModAttributes.PHYSICAL_RESISTANCE, PHYS_RES_UUID, row.physicalResistance());
        setModifier(entity, ModAttributes.TECHNIQUE_RESISTANCE, TECH_RES_UUID, row.techniqueResistance());
        setModifier(entity, ModAttributes.PHYSICAL_PENETRATION, PHYS_PEN_UUID, row.physicalPenetration());
        setModifier(entity, ModAttributes.TECHNIQUE_PENETRATION, TECH_PEN_UUID, row.techniquePenetration());
        LivingCombatStats.set(entity, row.physicalPower(), row.techniquePower());

        // Written last, once every stat is in place; the snapshot holds the final resolved row
        // that reapplyFromEntity later reads back.
        CompoundTag data = entity.getPersistentData();
        data.m_128379_(TAG_APPLIED, true);
        data.m_128365_(TAG_SNAPSHOT, writeSnapshot(row));
    }

    /**
     * Key names must match readSnapshot exactly; the six stats are stored as doubles and the two
     * powers as ints, mirroring the row's types.
     */
    private static CompoundTag writeSnapshot(TenShadowsShikigamiStatRow row) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("max_health", row.maxHealth());
        tag.m_128347_("armor", row.armor());
        tag.m_128347_("physical_resistance", row.physicalResistance());
        tag.m_128347_("technique_resistance", row.techniqueResistance());
        tag.m_128347_("physical_penetration", row.physicalPenetration());
        tag.m_128347_("technique_penetration", row.techniquePenetration());
        tag.m_128405_("physical_power", row.physicalPower());
        tag.m_128405_("technique_power", row.techniquePower());
        return tag;
    }

    private static TenShadowsShikigamiStatRow readSnapshot(CompoundTag tag) {
        return new TenShadowsShikigamiStatRow(
                tag.m_128459_("max_health"),
                tag.m_128459_("armor"),
                tag.m_128459_("physical_resistance"),
                tag.m_128459_("technique_resistance"),
                tag.m_128459_("physical_penetration"),
                tag.m_128459_("technique_penetration"),
                tag.m_128451_("physical_power"),
                tag.m_128451_("technique_power"));
    }

    private static void setBase(LivingEntity entity, net.minecraft.world.entity.ai.attributes.Attribute attribute, double value) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(value);
        }
    }

    private static void setModifier(
            LivingEntity entity,
            net.minecraftforge.registries.RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
            UUID uuid,
            double amount) {
        AttributeInstance instance = entity.m_21051_(attribute.get());
        if (instance == null) {
            return;
        }
        // Removal by UUID happens on every call, so an amount of zero clears any earlier bonus.
        instance.m_22120_(uuid);
        // A near-zero amount leaves the modifier removed instead of adding a no-op one
        if (Math.abs(amount) < 1.0E-6) {
            return;
        }
        instance.m_22125_(new AttributeModifier(uuid, MODIFIER_NAME, amount, AttributeModifier.Operation.ADDITION));
    }
}
