/*
 * Holds one installed node, whose family, size, cost, bonuses and tier are fixed and normalised at
 * construction. It is saved to a CompoundTag with save and load, and sent over the network with
 * write and read. Both restore paths rebuild through the constructor, so restored values obey the
 * same bounds. Both also return null, rather than throwing, when the family or id cannot be
 * restored.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * One installed SP node. Bonuses are fixed when the instance is created.
 */
public final class SpNodeInstance {
	private final String instanceId;
	private final SpNodeFamily family;
	private final int size;
	private final int spCost;
	private final int physicalBonus;
	private final int techniqueBonus;
	private final int attributeBonus;
	private final int createdTier;

	/**
	 * A blank id or null family throws IllegalArgumentException, but the other fields are coerced
	 * rather than rejected. Size becomes 1 or 2 (0 becomes 1, 3 becomes 2), spCost is at least 1,
	 * and bonuses and tier are at least 0.
	 */
	public SpNodeInstance(
			String instanceId,
			SpNodeFamily family,
			int size,
			int spCost,
			int physicalBonus,
			int techniqueBonus,
			int attributeBonus,
			int createdTier) {
		if (instanceId == null || instanceId.isBlank()) {
			throw new IllegalArgumentException("instanceId");
		}
		if (family == null) {
			throw new IllegalArgumentException("family");
		}
		this.instanceId = instanceId;
		this.family = family;
		this.size = size <= 1 ? 1 : 2;
		this.spCost = Math.max(1, spCost);
		this.physicalBonus = Math.max(0, physicalBonus);
		this.techniqueBonus = Math.max(0, techniqueBonus);
		this.attributeBonus = Math.max(0, attributeBonus);
		this.createdTier = Math.max(0, createdTier);
	}

	/**
	 * Each call gets a fresh random UUID string as its id, so identical arguments still produce
	 * distinct instances.
	 */
	public static SpNodeInstance create(
			SpNodeFamily family,
			int size,
			int spCost,
			int physicalBonus,
			int techniqueBonus,
			int attributeBonus,
			int createdTier) {
		return new SpNodeInstance(
				UUID.randomUUID().toString(),
				family,
				size,
				spCost,
				physicalBonus,
				techniqueBonus,
				attributeBonus,
				createdTier);
	}

	public String instanceId() {
		return instanceId;
	}

	public SpNodeFamily family() {
		return family;
	}

	public int size() {
		return size;
	}

	public int spCost() {
		return spCost;
	}

	public int physicalBonus() {
		return physicalBonus;
	}

	public int techniqueBonus() {
		return techniqueBonus;
	}

	public int attributeBonus() {
		return attributeBonus;
	}

	public int createdTier() {
		return createdTier;
	}

	/**
	 * The family is stored as its lowercase id for load to resolve through SpNodeFamily.byId.
	 * These keys must stay in step with the ones load reads.
	 */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("id", instanceId);
		tag.m_128359_("family", family.id());
		tag.m_128405_("size", size);
		tag.m_128405_("spCost", spCost);
		tag.m_128405_("phys", physicalBonus);
		tag.m_128405_("tech", techniqueBonus);
		tag.m_128405_("attr", attributeBonus);
		tag.m_128405_("tier", createdTier);
		return tag;
	}

	/**
	 * An unknown family or an empty id gives null, so callers must handle a missing node. The
	 * numeric fields are re-clamped by the constructor.
	 */
	public static SpNodeInstance load(CompoundTag tag) {
		SpNodeFamily family = SpNodeFamily.byId(tag.m_128461_("family"));
		if (family == null) {
			return null;
		}
		String id = tag.m_128461_("id");
		if (id == null || id.isBlank()) {
			return null;
		}
		return new SpNodeInstance(
				id,
				family,
				tag.m_128451_("size"),
				tag.m_128451_("spCost"),
				tag.m_128451_("phys"),
				tag.m_128451_("tech"),
				tag.m_128451_("attr"),
				tag.m_128451_("tier"));
	}

	/**
	 * Fields are written in the exact order read consumes them, so any change must be made on both
	 * sides.
	 */
	public void write(FriendlyByteBuf buffer) {
		buffer.m_130070_(instanceId);
		buffer.m_130070_(family.id());
		buffer.m_130130_(size);
		buffer.m_130130_(spCost);
		buffer.m_130130_(physicalBonus);
		buffer.m_130130_(techniqueBonus);
		buffer.m_130130_(attributeBonus);
		buffer.m_130130_(createdTier);
	}

	public static SpNodeInstance read(FriendlyByteBuf buffer) {
		String id = buffer.m_130277_();
		SpNodeFamily family = SpNodeFamily.byId(buffer.m_130277_());
		int size = buffer.m_130242_();
		int spCost = buffer.m_130242_();
		int phys = buffer.m_130242_();
		int tech = buffer.m_130242_();
		int attr = buffer.m_130242_();
		int tier = buffer.m_130242_();
		// Every field is read before validating, so a rejected node still consumes its whole
		// record and leaves the buffer positioned for the data that follows.
		if (family == null || id.isBlank()) {
			return null;
		}
		return new SpNodeInstance(id, family, size, spCost, phys, tech, attr, tier);
	}
}
