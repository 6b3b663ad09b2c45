package com.caldanor.jujutsukaisenzone.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 一颗星星追踪标记——落在方块或实体表面某点。
 *
 * @param kind      方块 / 实体
 * @param dimension 所在维度
 * @param pos       目标的方块坐标
 * @param entityId  目标实体 UUID（方块标记可为 {@code null}）
 * @param type      星星类型
 * @param stacks    叠加层数 ∈ [1, {@value #MAX_STACKS}]
 * @param lastMarkedAt 末次施加/升级的游戏刻
 * @param face 所附着的面；为 {@code null} 时取 {@link #defaultFace(Kind)}
 * @param u    面上横向坐标 ∈ [0,1]
 * @param v    面上纵向坐标 ∈ [0,1]
 */
public record StarMark(
        Kind kind,
        ResourceKey<Level> dimension,
        BlockPos pos,
        @Nullable UUID entityId,
        StarMarkType type,
        int stacks,
        long lastMarkedAt,
        Direction face,
        float u,
        float v
) {
    /** 同目标叠加层数上限。 */
    public static final int MAX_STACKS = 5;

    public StarMark {
        // Stacks are clamped to 1..5, e.g. 0 becomes 1 and 9 becomes 5.
        stacks = Math.max(1, Math.min(MAX_STACKS, stacks));
        // A null face is replaced, so face is never null afterwards; visualKey relies on this.
        face = face == null ? defaultFace(kind) : face;
        // u and v are clamped to [0,1]. NaN passes through unchanged, since both comparisons are
        // false.
        u = clamp01(u);
        v = clamp01(v);
    }

    /** 无显式朝向时的默认面——方块顶面、实体南（+Z）。 */
    public static Direction defaultFace(Kind kind) {
        return kind == Kind.BLOCK ? Direction.UP : Direction.SOUTH;
    }

    /** 把横/纵坐标夹进 [0,1]。 */
    private static float clamp01(float a) {
        return a < 0f ? 0f : (a > 1f ? 1f : a);
    }

    /** 目标种类名（方块 / 实体）——供 UI 列表展示。 */
    public String kindName() {
        return switch (kind) {
            case BLOCK -> "方块";
            case ENTITY -> "实体";
        };
    }

    /** 是否附着在会移动的目标上（实体）。 */
    public boolean mobile() {
        // Any kind other than BLOCK counts as mobile.
        return kind != Kind.BLOCK;
    }

    public boolean hasDecal() {
        return true;
    }

    /**
     * 是否指向同一目标（维度 + 种类 + 坐标/UUID 相同）——不比较 {@link #type}。
     */
    public boolean sameTargetAs(@Nullable StarMark other) {
        if (other == null || kind != other.kind || !dimension.equals(other.dimension)) {
            return false;
        }
        if (kind == Kind.BLOCK) {
            return pos.equals(other.pos);
        }
        // Entity marks with a null entityId never match, not even each other.
        return entityId != null && entityId.equals(other.entityId);
    }

    /**
     * 整颗星的稳定视觉键——包含目标、类型、层数与贴花落点（面/u/v）。
     */
    public String visualKey() {
        // Block targets key on pos and entity targets on the UUID, with "?" when the UUID is null.
        String target = kind == Kind.BLOCK ? "" + pos.m_121878_() : (entityId == null ? "?" : entityId.toString());
        // u and v enter by their float bits. So 0.0 and -0.0 give different keys even though they
        // compare equal as floats.
        return kind.name() + "|" + dimension.m_135782_() + "|" + target + "|" + type.id() + "|" + stacks + "|"
                + face.m_122411_() + "|" + Float.floatToIntBits(u) + "|" + Float.floatToIntBits(v);
    }

    /** 换坐标；其余字段沿用。 */
    public StarMark withPos(BlockPos newPos) {
        return new StarMark(kind, dimension, newPos, entityId, type, stacks, lastMarkedAt, face, u, v);
    }

    /** 换星星类型——层数归 1，时间戳不变。 */
    public StarMark withType(StarMarkType newType) {
        // Changing the type resets stacks to 1.
        return new StarMark(kind, dimension, pos, entityId, newType, 1, lastMarkedAt, face, u, v);
    }

    /** 设层数——<b>不重置时间戳</b>。 */
    public StarMark withStacks(int newStacks) {
        // Goes through the constructor, so the new count is clamped to 1..5.
        return new StarMark(kind, dimension, pos, entityId, type, newStacks, lastMarkedAt, face, u, v);
    }

    /** 满层，并把时间戳刷新为 {@code now}；类型不变。 */
    public StarMark maxed(long now) {
        // Among these copy methods, only maxed moves lastMarkedAt forward.
        return new StarMark(kind, dimension, pos, entityId, type, MAX_STACKS, now, face, u, v);
    }

    /** 一行文本描述目标——UI 列表显示用。 */
    public String targetLabel() {
        return switch (kind) {
            case BLOCK -> "方块 (" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
            // Entity rows show no identifier, only the kind.
            case ENTITY -> "实体";
        };
    }

    /** 目标种类。 */
    public enum Kind {
        /** 方块——按 {@link #pos()} 定位。 */
        BLOCK,
        /** 实体——按 {@link #entityId()} 定位。 */
        ENTITY
    }
}
