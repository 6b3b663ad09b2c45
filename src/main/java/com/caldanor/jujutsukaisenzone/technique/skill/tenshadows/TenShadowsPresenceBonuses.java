/*
 * Gives the owner attribute bonuses while particular shikigami are alive, and answers presence
 * questions for other code. refresh removes all seven fixed-UUID modifiers and re-adds those whose
 * shikigami have a living body in the roster. It then clamps health and syncs combat power to the
 * client; clear does the same without re-adding anything. Presence is recomputed from the roster
 * and the level on every call, so refresh must run after roster changes for the modifiers to
 * follow. Dogs, serpent, toad and rabbits add no modifier here and are exposed through the public
 * query methods and constants instead.
 */
package com.caldanor.jujutsukaisenzone.technique.skill.tenshadows;

import com.caldanor.jujutsukaisenzone.player.PlayerCombatPowerData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsRosterData;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.RegistryObject;

public final class TenShadowsPresenceBonuses {
    /**
     * Technique power per living divine dog; see divineDogTechniqueBonus.
     */
    public static final int DIVINE_DOG_TECHNIQUE_POWER_EACH = 15;
    /**
     * Used with MULTIPLY_TOTAL, so while a nue lives the final Attributes.f_22279_ value is
     * multiplied by 1.2.
     */
    public static final double NUE_SPEED_MULTIPLIER = 0.2;
    public static final double SERPENT_POWER_MULTIPLIER = 0.08;
    public static final double ELEPHANT_TECH_PEN = 20;
    public static final double TOAD_MARTIAL_FROM_TECHNIQUE = 0.1;
    public static final double RABBIT_AGGRO_CHANCE = 0.25;
    public static final double DEER_MAX_HEALTH = 20;
    public static final double DEER_REVERSE_EFFICIENCY = 25;
    public static final double OX_PHYS_PEN = 20;
    public static final double TIGER_DOMAIN_CHARGE = 25;
    public static final double MAHORAGA_ARMOR = 100.0;

    /**
     * Fixed modifier UUIDs let refresh and clear find and remove exactly the modifiers added here,
     * so repeated refreshes never stack bonuses.
     */
    private static final UUID NUE_SPEED_UUID = UUID.fromString("b2c3d4e5-2001-4000-8000-000000060001");
    private static final UUID ELEPHANT_TECH_PEN_UUID = UUID.fromString("b2c3d4e5-2002-4000-8000-000000060002");
    private static final UUID DEER_HEALTH_UUID = UUID.fromString("b2c3d4e5-2003-4000-8000-000000060003");
    private static final UUID DEER_REVERSE_UUID = UUID.fromString("b2c3d4e5-2004-4000-8000-000000060004");
    private static final UUID OX_PHYS_PEN_UUID = UUID.fromString("b2c3d4e5-2005-4000-8000-000000060005");
    private static final UUID TIGER_DOMAIN_UUID = UUID.fromString("b2c3d4e5-2006-4000-8000-000000060006");
    private static final UUID MAHORAGA_ARMOR_UUID = UUID.fromString("b2c3d4e5-2007-4000-8000-000000060007");
    /**
     * Name given to every modifier this class adds.
     */
    private static final String MODIFIER_NAME = "jjkz_ten_shadows_presence";

    private TenShadowsPresenceBonuses() {
    }

    /**
     * Removing everything first means a shikigami that has died or been recalled loses its bonus
     * on the next call with no separate removal step. For example, a living round deer re-adds +20
     * to Attributes.f_22276_ and +25 reverse technique efficiency.
     */
    public static void refresh(ServerPlayer player) {
        if (player == null) {
            return;
        }
        clearModifiers(player);

        if (countAlive(player, TenShadowsShikigami.NUE) > 0) {
            addModifier(player, Attributes.f_22279_, NUE_SPEED_UUID, NUE_SPEED_MULTIPLIER, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
        if (countAlive(player, TenShadowsShikigami.MAX_ELEPHANT) > 0) {
            addModifier(player, ModAttributes.TECHNIQUE_PENETRATION, ELEPHANT_TECH_PEN_UUID, ELEPHANT_TECH_PEN, AttributeModifier.Operation.ADDITION);
        }
        if (countAlive(player, TenShadowsShikigami.ROUND_DEER) > 0) {
            addModifier(player, Attributes.f_22276_, DEER_HEALTH_UUID, DEER_MAX_HEALTH, AttributeModifier.Operation.ADDITION);
            addModifier(player, ModAttributes.REVERSE_TECHNIQUE_EFFICIENCY, DEER_REVERSE_UUID, DEER_REVERSE_EFFICIENCY, AttributeModifier.Operation.ADDITION);
        }
        // After the deer health bonus is added or dropped, current health is clamped so it never
        // stays above the new maximum.
        clampHealthToMax(player);
        if (countAlive(player, TenShadowsShikigami.PIERCING_OX) > 0) {
            addModifier(player, ModAttributes.PHYSICAL_PENETRATION, OX_PHYS_PEN_UUID, OX_PHYS_PEN, AttributeModifier.Operation.ADDITION);
        }
        if (countAlive(player, TenShadowsShikigami.TIGER_FUNERAL) > 0) {
            addModifier(player, ModAttributes.DOMAIN_GAUGE_CHARGE_EFFICIENCY, TIGER_DOMAIN_UUID, TIGER_DOMAIN_CHARGE, AttributeModifier.Operation.ADDITION);
        }
        if (countAlive(player, TenShadowsShikigami.MAHORAGA) > 0) {
            addModifier(player, Attributes.f_22284_, MAHORAGA_ARMOR_UUID, MAHORAGA_ARMOR, AttributeModifier.Operation.ADDITION);
        }

        // The client sync runs once, after every modifier is settled.
        PlayerCombatPowerData.syncToClient(player);
    }

    /**
     * Removes every presence modifier whatever the roster holds, then clamps health and syncs,
     * without counting any shikigami.
     */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        clearModifiers(player);
        clampHealthToMax(player);
        PlayerCombatPowerData.syncToClient(player);
    }

    /**
     * Counts living bodies, not roster entries: two rostered dogs with one dead give 1 × 15 = 15.
     */
    public static int divineDogTechniqueBonus(ServerPlayer player) {
        return countAlive(player, TenShadowsShikigami.DIVINE_DOGS) * DIVINE_DOG_TECHNIQUE_POWER_EACH;
    }

    public static boolean hasSerpent(ServerPlayer player) {
        return countAlive(player, TenShadowsShikigami.GREAT_SERPENT) > 0;
    }

    public static boolean hasToad(ServerPlayer player) {
        return countAlive(player, TenShadowsShikigami.TOAD) > 0;
    }

    public static boolean hasRabbits(ServerPlayer player) {
        return countAlive(player, TenShadowsShikigami.RABBIT_ESCAPE) > 0;
    }

    /**
     * Returns null when the rabbit slot is empty or none of its bodies is alive; otherwise it
     * returns one living rabbit picked by the player's random source with alive.size() as the
     * bound.
     */
    public static LivingEntity pickRandomRabbit(ServerPlayer player) {
        List<UUID> ids = PlayerTenShadowsRosterData.get(player, TenShadowsShikigami.RABBIT_ESCAPE.index());
        if (ids.isEmpty()) {
            return null;
        }
        ServerLevel level = player.m_284548_();
        List<LivingEntity> alive = new ArrayList<>();
        for (UUID id : ids) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                alive.add(living);
            }
        }
        if (alive.isEmpty()) {
            return null;
        }
        return alive.get(player.m_217043_().m_188503_(alive.size()));
    }

    /**
     * Counts roster ids that the player's current level can resolve to an entity passing m_6084_,
     * so unresolved ids count as zero; it returns 0 for a null player or shikigami.
     */
    public static int countAlive(ServerPlayer player, TenShadowsShikigami shikigami) {
        if (player == null || shikigami == null) {
            return 0;
        }
        List<UUID> ids = PlayerTenShadowsRosterData.get(player, shikigami.index());
        if (ids.isEmpty()) {
            return 0;
        }
        ServerLevel level = player.m_284548_();
        int count = 0;
        for (UUID id : ids) {
            Entity entity = level.m_8791_(id);
            if (entity != null && entity.m_6084_()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only ever lowers health; a raised maximum leaves current health unchanged.
     */
    private static void clampHealthToMax(ServerPlayer player) {
        float max = (float) player.m_21133_(Attributes.f_22276_);
        if (player.m_21223_() > max) {
            player.m_21153_(max);
        }
    }

    /**
     * Runs all seven removals unconditionally, whether or not each modifier is present.
     */
    private static void clearModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.f_22279_, NUE_SPEED_UUID);
        removeModifier(player, ModAttributes.TECHNIQUE_PENETRATION, ELEPHANT_TECH_PEN_UUID);
        removeModifier(player, Attributes.f_22276_, DEER_HEALTH_UUID);
        removeModifier(player, ModAttributes.REVERSE_TECHNIQUE_EFFICIENCY, DEER_REVERSE_UUID);
        removeModifier(player, ModAttributes.PHYSICAL_PENETRATION, OX_PHYS_PEN_UUID);
        removeModifier(player, ModAttributes.DOMAIN_GAUGE_CHARGE_EFFICIENCY, TIGER_DOMAIN_UUID);
        removeModifier(player, Attributes.f_22284_, MAHORAGA_ARMOR_UUID);
    }

    /**
     * Removes any modifier with the same UUID before adding, so the new one never meets an
     * existing entry; amounts within 1e-6 of zero and attributes the player lacks are skipped.
     */
    private static void addModifier(
            ServerPlayer player,
            net.minecraft.world.entity.ai.attributes.Attribute attribute,
            UUID uuid,
            double amount,
            AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null || Math.abs(amount) < 1.0E-6) {
            return;
        }
        instance.m_22120_(uuid);
        instance.m_22118_(new AttributeModifier(uuid, MODIFIER_NAME, amount, operation));
    }

    /**
     * Resolves the registry entry with get() and delegates to the plain-attribute overload.
     */
    private static void addModifier(
            ServerPlayer player,
            RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
            UUID uuid,
            double amount,
            AttributeModifier.Operation operation) {
        addModifier(player, attribute.get(), uuid, amount, operation);
    }

    /**
     * Attributes the player has no instance for are ignored.
     */
    private static void removeModifier(ServerPlayer player, net.minecraft.world.entity.ai.attributes.Attribute attribute, UUID uuid) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(uuid);
        }
    }

    private static void removeModifier(ServerPlayer player, RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> attribute, UUID uuid) {
        removeModifier(player, attribute.get(), uuid);
    }
}
