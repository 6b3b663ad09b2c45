/*
 * Declares the mod's custom entity attributes in a deferred register, attaches them to entity
 * types when the attribute modification event fires on the mod bus, and turns percentage
 * attributes into multipliers for game logic. register(modEventBus) must run first so the registry
 * objects resolve before onEntityAttributeModification calls get() on them. Resistance and
 * penetration go to every type the event lists. The efficiency, crit and break attributes go only
 * to f_20532_ and the Gojo Satoru type, and the Gojo Satoru type also receives the Epic Fight
 * attributes.
 */
package com.caldanor.jujutsukaisenzone.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.world.entity.ai.attribute.EpicFightAttributes;

/**
 * Custom universal attributes for entities.
 * Handles the addition of attributes and applies attribute modifications to specific entities.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModAttributes {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "jujutsukaisenzone");

    /**
     * The range runs from -100 to 100 with a default of 0, so resistance may go negative, unlike
     * the penetration attributes below, which bottom out at 0.
     */
    public static final RegistryObject<Attribute> PHYSICAL_RESISTANCE = ATTRIBUTES.register("physical_resistance",
            () -> new RangedAttribute("attribute.name.jujutsukaisenzone.physical_resistance",
                    0.0, -100.0, 100.0).m_22084_(true));

    public static final RegistryObject<Attribute> TECHNIQUE_RESISTANCE = ATTRIBUTES.register("technique_resistance",
            () -> new RangedAttribute("attribute.name.jujutsukaisenzone.technique_resistance",
                    0.0, -100.0, 100.0).m_22084_(true));

    public static final RegistryObject<Attribute> PHYSICAL_PENETRATION = ATTRIBUTES.register("physical_penetration",
            () -> new RangedAttribute("attribute.name.jujutsukaisenzone.physical_penetration",
                    0.0, 0.0, 100.0).m_22084_(true));

    public static final RegistryObject<Attribute> TECHNIQUE_PENETRATION = ATTRIBUTES.register("technique_penetration",
            () -> new RangedAttribute("attribute.name.jujutsukaisenzone.technique_penetration",
                    0.0, 0.0, 100.0).m_22084_(true));

    // Efficiency attributes are percentages with a baseline of 100.
    public static final RegistryObject<Attribute> REVERSE_TECHNIQUE_EFFICIENCY = ATTRIBUTES.register("reverse_technique_efficiency",
            () -> new RangedAttribute("attribute.name.jujutsukaisenzone.reverse_technique_efficiency",
                    100.0, 0.0, 500.0).m_22084_(true));

    /**
     * Uses the same 0 to 500 range as reverse technique efficiency, so efficiencyMultiplier
     * returns at most 5.0.
     */
    public static final RegistryObject<Attribute> DOMAIN_GAUGE_CHARGE_EFFICIENCY = ATTRIBUTES.register("domain_gauge_charge_efficiency",
            () -> new RangedAttribute("attribute.name.jujutsukaisenzone.domain_gauge_charge_efficiency",
                    100.0, 0.0, 500.0).m_22084_(true));

    /**
     * Defaults to 5 and is capped at 60 by its range; no method in this class converts it to a
     * multiplier, unlike the efficiency attributes.
     */
    public static final RegistryObject<Attribute> CRIT_CHANCE = ATTRIBUTES.register("crit_chance",
            () -> new RangedAttribute("attribute.name.jujutsukaisenzone.crit_chance",
                    5.0, 0.0, 60.0).m_22084_(true));

    /**
     * Defaults to 0, unlike the efficiency attributes, so breakPotency returns 0.0 for an entity
     * at the base value; the cap of 150 gives at most 1.5.
     */
    public static final RegistryObject<Attribute> BREAK_POTENCY = ATTRIBUTES.register("break_potency",
            () -> new RangedAttribute("attribute.name.jujutsukaisenzone.break_potency",
                    0.0, 0.0, 150.0).m_22084_(true));

    private ModAttributes() {
    }

    public static void register(IEventBus modEventBus) {
        // Attaches the deferred register to the bus so the attributes are created during registry
        // events; until then, get() on these objects cannot return an attribute.
        ATTRIBUTES.register(modEventBus);
    }

    /** Returns {@link #REVERSE_TECHNIQUE_EFFICIENCY} as a multiplier (100% = 1.0). */
    public static double reverseTechniqueEfficiencyMultiplier(@Nullable LivingEntity entity) {
        return efficiencyMultiplier(entity, REVERSE_TECHNIQUE_EFFICIENCY);
    }

    /** Returns {@link #DOMAIN_GAUGE_CHARGE_EFFICIENCY} as a multiplier (100% = 1.0). */
    public static double domainGaugeChargeEfficiencyMultiplier(@Nullable LivingEntity entity) {
        return efficiencyMultiplier(entity, DOMAIN_GAUGE_CHARGE_EFFICIENCY);
    }

    /** Returns {@link #BREAK_POTENCY} as a multiplier (100% = 1.0). */
    public static double breakPotency(@Nullable LivingEntity entity) {
        // Reuses the efficiency conversion even though this attribute's baseline is 0; for
        // example, a value of 75 gives 0.75.
        return efficiencyMultiplier(entity, BREAK_POTENCY);
    }

    /**
     * Falls back to a neutral 1.0 when the entity is null or has no instance of this attribute,
     * for example an entity type that never received it in the modification event. Otherwise it
     * takes the instance's value, raises anything below 0 to 0, and divides by 100, so 250 becomes
     * 2.5.
     */
    private static double efficiencyMultiplier(@Nullable LivingEntity entity, RegistryObject<Attribute> attribute) {
        if (entity == null) return 1D;
        AttributeInstance instance = entity.m_21051_(attribute.get());
        if (instance == null) return 1D;
        return Math.max(0D, instance.m_22135_()) / 100D;
    }

    @SubscribeEvent
    public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        // getTypes() supplies the entity types the event covers, so each one gets the four
        // resistance and penetration attributes at their defaults.
        event.getTypes().forEach(entityType -> {
            event.add(entityType, PHYSICAL_RESISTANCE.get());
            event.add(entityType, TECHNIQUE_RESISTANCE.get());
            event.add(entityType, PHYSICAL_PENETRATION.get());
            event.add(entityType, TECHNIQUE_PENETRATION.get());
        });
        // Players get the techniques-relevant attributes on top of the universal set.
        event.add(EntityType.f_20532_, REVERSE_TECHNIQUE_EFFICIENCY.get());
        event.add(EntityType.f_20532_, DOMAIN_GAUGE_CHARGE_EFFICIENCY.get());
        event.add(EntityType.f_20532_, CRIT_CHANCE.get());
        event.add(EntityType.f_20532_, BREAK_POTENCY.get());

        // GojoSatoru gets the techniques-relevant attributes plus the Epic Fight combat attributes.
        event.add(ModEntities.GOJO_SATORU.get(), REVERSE_TECHNIQUE_EFFICIENCY.get());
        event.add(ModEntities.GOJO_SATORU.get(), DOMAIN_GAUGE_CHARGE_EFFICIENCY.get());
        event.add(ModEntities.GOJO_SATORU.get(), CRIT_CHANCE.get());
        event.add(ModEntities.GOJO_SATORU.get(), BREAK_POTENCY.get());
        // These attributes come from Epic Fight's own registry, so that mod must be loaded for the
        // get() calls to resolve.
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.WEIGHT.get());
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.ARMOR_NEGATION.get());
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.IMPACT.get());
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.MAX_STRIKES.get());
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.STUN_ARMOR.get());
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.OFFHAND_ATTACK_SPEED.get());
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.OFFHAND_MAX_STRIKES.get());
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.OFFHAND_ARMOR_NEGATION.get());
        event.add(ModEntities.GOJO_SATORU.get(), EpicFightAttributes.OFFHAND_IMPACT.get());
    }
}
