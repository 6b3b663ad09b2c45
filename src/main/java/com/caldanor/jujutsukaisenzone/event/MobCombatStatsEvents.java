/*
 * Registers the reload listener that fills the mob combat stats table. When a non-player living
 * entity joins a server level, the table's four values are applied as additive attribute
 * modifiers, and the entity is then handed to external power scaling. Each stat has a fixed UUID,
 * so applying again replaces the earlier modifier instead of stacking it. An entity with no table
 * entry has all four removed, and Ten Shadows shikigami are skipped here.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.entity.combat.MobCombatStats;
import com.caldanor.jujutsukaisenzone.entity.combat.MobCombatStatsRegistry;
import com.caldanor.jujutsukaisenzone.entity.combat.MobCombatStatsReloadListener;
import com.caldanor.jujutsukaisenzone.heaven.scale.ExternalMobPowerScale;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsShikigamiStatsApplier;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/** 数据驱动怪物战斗属性的重载与应用。*/
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobCombatStatsEvents {

    /**
     * These fixed UUIDs are how setModifier and removeModifier find this class's modifiers again.
     * They differ from the poise-broken UUIDs, so both kinds of modifier can sit on the same
     * resistance attribute at once.
     */
    private static final UUID PHYSICAL_RESISTANCE_UUID =
            UUID.fromString("6b2c9a01-3001-4000-8000-000000000001");
    private static final UUID TECHNIQUE_RESISTANCE_UUID =
            UUID.fromString("6b2c9a01-3002-4000-8000-000000000002");
    private static final UUID PHYSICAL_PENETRATION_UUID =
            UUID.fromString("6b2c9a01-3003-4000-8000-000000000003");
    private static final UUID TECHNIQUE_PENETRATION_UUID =
            UUID.fromString("6b2c9a01-3004-4000-8000-000000000004");

    private static final String MODIFIER_NAME = "jjkz_mob_combat_stats";

    private MobCombatStatsEvents() {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new MobCombatStatsReloadListener());
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Players never take table stats, even if their type had an entry.
        if (!(event.getEntity() instanceof LivingEntity living) || living instanceof Player) {
            return;
        }
        applyFromTable(living);
        // Power scaling runs after the table modifiers are in place and is given the entity's
        // server.
        ExternalMobPowerScale.applyOnJoin(living, living.m_20194_());
    }

    /** 十影式神不经此表; 无表项时也显式清除此前可能残留的修饰符。 */
    public static void applyFromTable(LivingEntity living) {
        if (TenShadowsShikigamiStatsApplier.isTenShadowsStatEntity(living)) {
            return;
        }
        // The lookup is by entity type, so all entities of one type share an entry; null means the
        // type has none.
        MobCombatStats stats = MobCombatStatsRegistry.get(living.m_6095_());
        if (stats == null) {
            clearAll(living);
            return;
        }
        setModifier(living, ModAttributes.PHYSICAL_RESISTANCE, PHYSICAL_RESISTANCE_UUID,
                stats.physicalResistance());
        setModifier(living, ModAttributes.TECHNIQUE_RESISTANCE, TECHNIQUE_RESISTANCE_UUID,
                stats.techniqueResistance());
        setModifier(living, ModAttributes.PHYSICAL_PENETRATION, PHYSICAL_PENETRATION_UUID,
                stats.physicalPenetration());
        setModifier(living, ModAttributes.TECHNIQUE_PENETRATION, TECHNIQUE_PENETRATION_UUID,
                stats.techniquePenetration());
    }

    private static void clearAll(LivingEntity living) {
        removeModifier(living, ModAttributes.PHYSICAL_RESISTANCE, PHYSICAL_RESISTANCE_UUID);
        removeModifier(living, ModAttributes.TECHNIQUE_RESISTANCE, TECHNIQUE_RESISTANCE_UUID);
        removeModifier(living, ModAttributes.PHYSICAL_PENETRATION, PHYSICAL_PENETRATION_UUID);
        removeModifier(living, ModAttributes.TECHNIQUE_PENETRATION, TECHNIQUE_PENETRATION_UUID);
    }

    private static void setModifier(LivingEntity living, RegistryObject<Attribute> attribute,
                                    UUID uuid, double amount) {
        // An entity that lacks the attribute is skipped instead of failing.
        AttributeInstance instance = living.m_21051_(attribute.get());
        if (instance == null) {
            return;
        }
        // Removing by UUID first makes repeat calls idempotent: applying 5.0 twice leaves one +5.0
        // modifier, not +10.0.
        instance.m_22120_(uuid);
        // A zero stat therefore ends with no modifier at all, the same result clearAll gives for
        // that attribute.
        if (amount == 0.0) {
            // 零值不附加修饰符
            return;
        }
        // ADDITION adds the amount to the attribute's base value. For example, a base physical
        // resistance of 10 with an amount of 15 gives 25 before any multiplying modifiers.
        instance.m_22125_(new AttributeModifier(uuid, MODIFIER_NAME, amount,
                AttributeModifier.Operation.ADDITION));
    }

    private static void removeModifier(LivingEntity living, RegistryObject<Attribute> attribute,
                                       UUID uuid) {
        AttributeInstance instance = living.m_21051_(attribute.get());
        if (instance != null) {
            instance.m_22120_(uuid);
        }
    }
}
