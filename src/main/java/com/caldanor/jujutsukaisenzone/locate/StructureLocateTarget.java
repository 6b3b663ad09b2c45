/*
 * Describes one structure that guidance can aim at: an id, a single structure key or a structure
 * tag to search by, an optional template piece, a display name and the distance that counts as
 * arrival. Instances are immutable, and the two constants are ready-made targets.
 * PlayerLocateGuidance copies id, displayName and arriveDistance into each session and passes the
 * whole target to StructureLocator for the search.
 */
package com.caldanor.jujutsukaisenzone.locate;

import com.caldanor.jujutsukaisenzone.worldgen.ModStructures;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * 可被坐标引导寻找的结构目标。
 * <p>
 * 两种寻址策略（至少提供其一）：
 * <ul>
 *   <li>{@link #hostStructure}：单个固定结构（如 {@link ModStructures#PLAINS_LIAISON_OFFICE}）。</li>
 *   <li>{@link #structureTag}：结构标签（如 {@link StructureTags#f_215889_}（原版 VILLAGE））。</li>
 * </ul>
 */
public final class StructureLocateTarget {

    /** 连络所结构目标。 */
    public static final StructureLocateTarget PLAINS_LIAISON_OFFICE =
            new StructureLocateTarget(
                    "liaison_office",
                    ModStructures.PLAINS_LIAISON_OFFICE,
                    null,
                    null,
                    /* displayName */ "连络所",
                    /* arriveDistance */ 8.0D);

    /** 最近的原版村庄。 */
    public static final StructureLocateTarget NEAREST_VILLAGE =
            new StructureLocateTarget(
                    "village",
                    null,
                    StructureTags.f_215889_,
                    null,
                    /* displayName */ "村庄",
                    /* arriveDistance */ 32.0D);

    /**
     * Becomes Session.targetId, which MainQuestLogic.onLocateArrived receives on arrival; the
     * constants use "liaison_office" and "village".
     */
    private final String id;
    @Nullable
    private final ResourceKey<Structure> hostStructure;
    @Nullable
    private final TagKey<Structure> structureTag;
    @Nullable
    private final ResourceLocation templatePiece;
    private final String displayName;
    /**
     * Arrival radius; PlayerLocateGuidance compares it squared, so 32 means a squared distance of
     * at most 1024.
     */
    private final double arriveDistance;

    public StructureLocateTarget(
            String id,
            @Nullable ResourceKey<Structure> hostStructure,
            @Nullable TagKey<Structure> structureTag,
            @Nullable ResourceLocation templatePiece,
            String displayName,
            double arriveDistance) {
        // At least one of the two search keys is required; both may be set.
        if (hostStructure == null && structureTag == null) {
            throw new IllegalArgumentException("StructureLocateTarget needs hostStructure or structureTag");
        }
        this.id = id;
        this.hostStructure = hostStructure;
        this.structureTag = structureTag;
        this.templatePiece = templatePiece;
        this.displayName = displayName;
        this.arriveDistance = arriveDistance;
    }

    /**
     * Shortcut for a single fixed structure with no tag and arrive distance 8.0, so a null
     * hostStructure here fails the other constructor's check with IllegalArgumentException.
     */
    public StructureLocateTarget(
            String id,
            ResourceKey<Structure> hostStructure,
            @Nullable ResourceLocation templatePiece,
            String displayName) {
        this(id, hostStructure, null, templatePiece, displayName, 8.0D);
    }

    public String id() {
        return id;
    }

    @Nullable
    public ResourceKey<Structure> hostStructure() {
        return hostStructure;
    }

    @Nullable
    public TagKey<Structure> structureTag() {
        return structureTag;
    }

    @Nullable
    public ResourceLocation templatePiece() {
        return templatePiece;
    }

    public String displayName() {
        return displayName;
    }

    public double arriveDistance() {
        return arriveDistance;
    }
}
