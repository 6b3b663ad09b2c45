/*
 * Defines eleven node families: three power-row families with no attribute and eight off-axis
 * families, each tied to one attribute registry entry. Each family round-trips through its
 * lowercase id, which SpNodeInstance uses for tag and network storage.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.registry.ModAttributes;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/** SP node family taxonomy. */
public enum SpNodeFamily {
	PHYSICAL_POWER(false, null),
	TECHNIQUE_POWER(false, null),
	BALANCED(false, null),

	BREAK_POTENCY(true, ModAttributes.BREAK_POTENCY),
	PHYSICAL_RESISTANCE(true, ModAttributes.PHYSICAL_RESISTANCE),
	TECHNIQUE_RESISTANCE(true, ModAttributes.TECHNIQUE_RESISTANCE),
	PHYSICAL_PENETRATION(true, ModAttributes.PHYSICAL_PENETRATION),
	TECHNIQUE_PENETRATION(true, ModAttributes.TECHNIQUE_PENETRATION),
	REVERSE_EFFICIENCY(true, ModAttributes.REVERSE_TECHNIQUE_EFFICIENCY),
	DOMAIN_CHARGE(true, ModAttributes.DOMAIN_GAUGE_CHARGE_EFFICIENCY),
	CRIT_CHANCE(true, ModAttributes.CRIT_CHANCE);

	/**
	 * offAxis decides isPowerRow as its exact negation. attribute is null for exactly the three
	 * power-row families.
	 */
	private final boolean offAxis;
	@Nullable
	private final RegistryObject<Attribute> attribute;

	SpNodeFamily(boolean offAxis, @Nullable RegistryObject<Attribute> attribute) {
		this.offAxis = offAxis;
		this.attribute = attribute;
	}

	public boolean isOffAxis() {
		return offAxis;
	}

	public boolean isPowerRow() {
		return !offAxis;
	}

	@Nullable
	public RegistryObject<Attribute> attribute() {
		return attribute;
	}

	public String id() {
		return name().toLowerCase();
	}

	/**
	 * Trims and lowercases before comparing, so " Crit_Chance " resolves to CRIT_CHANCE. Null,
	 * blank or unmatched ids return null rather than throwing.
	 */
	@Nullable
	public static SpNodeFamily byId(String id) {
		if (id == null || id.isBlank()) {
			return null;
		}
		String key = id.trim().toLowerCase();
		for (SpNodeFamily family : values()) {
			if (family.id().equals(key) || family.name().equalsIgnoreCase(key)) {
				return family;
			}
		}
		return null;
	}
}
