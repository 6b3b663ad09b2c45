/*
 * Reads and writes which innate talent an entity has, and applies that talent's effects. Server
 * players keep the id and source in their JjkzPlayerDataStorage entry. Client-side players read a
 * mirror that applyClient stores under the CLIENT_TAG keys after a sync. Every other living entity
 * keeps a compound under TAG_ROOT in its persistent data. set is the server-side write path, and
 * the billing and genius helpers change numbers only when get reports the matching talent.
 */
package com.caldanor.jujutsukaisenzone.talent;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.CursedGradeBonuses;
import com.caldanor.jujutsukaisenzone.player.JjkzPlayerDataStorage;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class InnateTalentData {
    public static final String TAG_ROOT = "jujutsukaisenzone_innate_talent";
    public static final String TAG_ID = "id";
    public static final String TAG_SOURCE = "source";

    public static final String CLIENT_TAG_ID = "jujutsukaisenzone_innate_talent_id";
    public static final String CLIENT_TAG_SOURCE = "jujutsukaisenzone_innate_talent_source";

    /**
     * Fixed UUIDs identify each talent's modifier, so refreshModifiers can find and remove it on a
     * later call.
     */
    private static final UUID IRON_BODY_UUID = UUID.fromString("6b2c9a01-7001-4000-8000-000000000001");
    private static final UUID AGILE_UUID = UUID.fromString("6b2c9a01-7002-4000-8000-000000000002");

    /** 铁躯：物理抗性 +30 */
    public static final double IRON_BODY_PHYSICAL_RESISTANCE = 30.0D;
    /** 矫健：移动速度 +20%（MULTIPLY_TOTAL） */
    public static final double AGILE_SPEED_MULTIPLIER = 0.2D;

    private InnateTalentData() {
    }

    /**
     * Players are routed through getPlayer, so the TAG_ROOT compound is read only for non-player
     * entities. A missing id ends up as null through byId.
     */
    @Nullable
    public static InnateTalent get(LivingEntity entity) {
        if (entity instanceof Player player) {
            return getPlayer(player);
        }
        return InnateTalent.byId(entity.getPersistentData().m_128469_(TAG_ROOT).m_128461_(TAG_ID));
    }

    public static InnateTalentSource getSource(LivingEntity entity) {
        if (entity instanceof Player player) {
            return getPlayerSource(player);
        }
        return InnateTalentSource.byName(entity.getPersistentData().m_128469_(TAG_ROOT).m_128461_(TAG_SOURCE));
    }

    public static boolean is(LivingEntity entity, InnateTalent talent) {
        return talent != null && talent == get(entity);
    }

    public static boolean isEmpty(LivingEntity entity) {
        return get(entity) == null;
    }

    /**
     * For server players the storage entry is written before refreshModifiers runs, because
     * refreshModifiers reads the new talent back through is. The grade bonuses and energy
     * recalculation come next, and the sync to the client is sent last.
     */
    public static void set(LivingEntity entity, @Nullable InnateTalent talent, InnateTalentSource source) {
        if (entity == null) {
            return;
        }
        // A null talent always stores source NONE, whatever source was passed in.
        InnateTalentSource resolved = talent == null ? InnateTalentSource.NONE : source;
        if (entity instanceof ServerPlayer player) {
            JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
            data.innateTalentId = talent == null ? "" : talent.id();
            data.innateTalentSource = resolved.name();
            JjkzPlayerDataStorage.get(player).m_77762_();
            refreshModifiers(player);
            CursedGradeBonuses.applyAll(player);
            PlayerCursedEnergyData.recalculateAfterGradeChange(player);
            syncToClient(player);
            return;
        }
        // The whole root is replaced, so clearing a talent leaves an empty compound, which get
        // reads as no talent.
        CompoundTag root = new CompoundTag();
        if (talent != null) {
            root.m_128359_(TAG_ID, talent.id());
            root.m_128359_(TAG_SOURCE, resolved.name());
        }
        entity.getPersistentData().m_128365_(TAG_ROOT, root);
        refreshModifiers(entity);
    }

    /**
     * This is the client-side counterpart of syncToClient. Nulls are stored as empty strings,
     * which byId and byName map to null and NONE.
     */
    public static void applyClient(Player player, String id, String source) {
        player.getPersistentData().m_128359_(CLIENT_TAG_ID, id == null ? "" : id);
        player.getPersistentData().m_128359_(CLIENT_TAG_SOURCE, source == null ? "" : source);
    }

    public static void syncToClient(ServerPlayer player) {
        InnateTalent talent = getPlayer(player);
        InnateTalentSource source = getPlayerSource(player);
        ModNetwork.sendInnateTalentSync(player, talent == null ? "" : talent.id(), source.name());
    }

    /** 六眼：咒力消耗降为 10%（向下取整） */
    public static int billCursedEnergy(LivingEntity entity, int amount) {
        if (amount <= 0) {
            return 0;
        }
        if (!is(entity, InnateTalent.SIX_EYES)) {
            return amount;
        }
        return (int) Math.floor(amount * 0.10D);
    }

    /** 天才：所需次数减半（向上取整，最少 1） */
    public static int geniusRequiredReads(LivingEntity entity, int base) {
        if (!is(entity, InnateTalent.GENIUS)) {
            return base;
        }
        // For example, base 5 gives (5+1)/2 = 3 and base 1 gives 1. For genius holders only, a
        // base of 0 or below becomes 1.
        return Math.max(1, (base + 1) / 2);
    }

    /** 天才：费用减半（向上取整，最少 1） */
    public static int geniusHalveCost(LivingEntity entity, int value) {
        if (value <= 0 || !is(entity, InnateTalent.GENIUS)) {
            return value;
        }
        // Unlike geniusRequiredReads, non-positive values pass through unchanged. A value of 7
        // becomes (7+1)/2 = 4.
        return Math.max(1, (value + 1) / 2);
    }

    /** 天才：学习概率翻倍 */
    public static double geniusLearnChance(LivingEntity entity, double base) {
        return is(entity, InnateTalent.GENIUS) ? base * 2.0D : base;
    }

    /** 天才：每日升级获得翻倍 */
    public static int geniusDailyUpgradeGain(LivingEntity entity, int base) {
        return is(entity, InnateTalent.GENIUS) ? base * 2 : base;
    }

    /**
     * Each modifier is removed by its UUID and re-added only if the talent is present, so repeated
     * calls never stack bonuses and losing a talent drops its bonus. Entities lacking either
     * attribute skip that part.
     */
    public static void refreshModifiers(LivingEntity entity) {
        AttributeInstance physical = entity.m_21051_(ModAttributes.PHYSICAL_RESISTANCE.get());
        if (physical != null) {
            physical.m_22120_(IRON_BODY_UUID);
            if (is(entity, InnateTalent.IRON_BODY)) {
                physical.m_22118_(new AttributeModifier(
                        IRON_BODY_UUID,
                        "jjkz_talent_iron_body",
                        IRON_BODY_PHYSICAL_RESISTANCE,
                        AttributeModifier.Operation.ADDITION));
            }
        }

        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(AGILE_UUID);
            if (is(entity, InnateTalent.AGILE)) {
                // MULTIPLY_TOTAL scales the final value by 1 + 0.2, so a value of 0.1 becomes
                // 0.12.
                speed.m_22118_(new AttributeModifier(
                        AGILE_UUID,
                        "jjkz_talent_agile",
                        AGILE_SPEED_MULTIPLIER,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @Nullable
    private static InnateTalent getPlayer(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return InnateTalent.byId(JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).innateTalentId);
        }
        return InnateTalent.byId(player.getPersistentData().m_128461_(CLIENT_TAG_ID));
    }

    private static InnateTalentSource getPlayerSource(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return InnateTalentSource.byName(JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).innateTalentSource);
        }
        return InnateTalentSource.byName(player.getPersistentData().m_128461_(CLIENT_TAG_SOURCE));
    }
}
