/*
 * Stores a player's star marks as a list of compound tags under one persistent-data key, plus a
 * separate number for the mark type chosen for creation. Every operation parses the whole stored
 * list through read, edits that fresh copy and writes it back through save. save drops the key
 * when the list is empty, and it resends the full list to the client only for a ServerPlayer and
 * only when sync is requested. put overwrites a mark that has the same target, or appends one and
 * then evicts the least recently marked entries beyond MAX_MARKS. Entries that fail to parse are
 * skipped, so they disappear from storage the next time the list is saved.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * 玩家星标数据入口，用 PersistentData 保存星标列表，并在服务端变更时同步给客户端。
 */
public final class PlayerStarMarkData {
    private static final String TAG_ROOT = "jujutsukaisenzone_star_marks";
    private static final String TAG_SELECTED = "jujutsukaisenzone_star_mark_selected";
    private static final String KEY_KIND = "kind";
    private static final String KEY_DIMENSION = "dimension";
    private static final String KEY_POS = "pos";
    private static final String KEY_ENTITY = "entity";
    private static final String KEY_STAR = "star";
    private static final String KEY_STACKS = "stacks";
    private static final String KEY_MARKED_AT = "marked";
    private static final String KEY_FACE = "face";
    private static final String KEY_U = "u";
    private static final String KEY_V = "v";

    /** 单个玩家同时持有的星标数量上限，超出后淘汰最久未标记的星标。 */
    public static final int MAX_MARKS = 32;

    private PlayerStarMarkData() {
    }

    /** 当前选中的创建用星标类型。 */
    public static StarMarkType getSelected(Player player) {
        // The stored number is passed to StarMarkType.cycle as a step count from index 0 rather
        // than used as an index directly, so cycle decides how any stored number maps onto a type.
        return StarMarkType.cycle(0, player.getPersistentData().m_128451_(TAG_SELECTED));
    }

    public static void setSelected(Player player, StarMarkType type) {
        player.getPersistentData().m_128405_(TAG_SELECTED, StarMarkType.indexOf(type));
    }

    /** 按方向切换选中的星标类型，返回新选中值。 */
    public static StarMarkType cycleSelected(Player player, int delta) {
        // The current value goes through getSelected first, so the delta is applied to the type
        // cycle produced. The result is stored before it is returned.
        StarMarkType next = StarMarkType.cycle(StarMarkType.indexOf(getSelected(player)), delta);
        setSelected(player, next);
        return next;
    }

    public static List<StarMark> getAll(Player player) {
        // Returns a newly built list on every call, so changing it does not touch stored data
        // unless it is passed back through replaceAll.
        return read(player);
    }

    /** 读取指定类型的全部星标。 */
    public static List<StarMark> getByType(Player player, StarMarkType type) {
        // Reparses the whole stored list on each call, and countOfType pays the same cost just to
        // get a size.
        List<StarMark> result = new ArrayList<>();
        for (StarMark mark : read(player)) {
            if (mark.type() == type) {
                result.add(mark);
            }
        }
        return result;
    }

    /** 指定类型当前已持有的星标数量。 */
    public static int countOfType(Player player, StarMarkType type) {
        return getByType(player, type).size();
    }

    /** 查找与候选标记指向同一目标的已有星标。 */
    @Nullable
    public static StarMark findTarget(Player player, StarMark target) {
        // Returns the first match in stored order, or null when no stored mark has the same
        // target.
        for (StarMark mark : read(player)) {
            if (mark.sameTargetAs(target)) {
                return mark;
            }
        }
        return null;
    }

    /** {@link #put} 的结果：是否覆盖了同目标旧星标，以及因上限被淘汰的旧星标列表。 */
    public record PutOutcome(boolean replaced, List<StarMark> evicted) {
    }

    /**
     * 放置一颗星标：同一目标已有星标时覆盖；否则追加，
     * 持有数量超过 {@link #MAX_MARKS} 时淘汰最久未标记的旧星标。返回本次放置的结果。
     */
    public static PutOutcome put(Player player, StarMark mark) {
        List<StarMark> marks = read(player);
        boolean replaced = false;
        // Only the first mark with the same target is overwritten, and it keeps its position in
        // the list. The incoming mark's own stacks and lastMarkedAt replace the old values.
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).sameTargetAs(mark)) {
                marks.set(i, mark);
                replaced = true;
                break;
            }
        }
        // Replacing a mark leaves the count unchanged, so eviction only runs after an append.
        List<StarMark> evicted = List.of();
        if (!replaced) {
            marks.add(mark);
            // The new mark is passed as exclude so it is never chosen as a victim, even when its
            // lastMarkedAt is the smallest. For example, with 32 marks held, appending a 33rd
            // evicts the oldest of the other 32.
            evicted = evictOverflow(marks, mark);
        }
        // The list is saved and synced even when nothing was evicted.
        save(player, marks, true);
        return new PutOutcome(replaced, evicted);
    }

    /** 持有数量超限时，按"最久未标记"淘汰旧星标；与 exclude 同目标的星标不被淘汰。 */
    public static List<StarMark> evictOverflow(List<StarMark> marks, @Nullable StarMark exclude) {
        // At or below the cap the list is left as it is and an immutable empty list is returned,
        // so callers cannot add to the result.
        if (marks.size() <= MAX_MARKS) {
            return List.of();
        }
        List<StarMark> evicted = new ArrayList<>();
        // The passed list is changed in place, losing one oldest mark per pass until its size
        // equals MAX_MARKS. The returned list holds the removed marks in removal order.
        while (marks.size() > MAX_MARKS) {
            evicted.add(marks.remove(oldestIndex(marks, exclude)));
        }
        return evicted;
    }

    private static int oldestIndex(List<StarMark> marks, @Nullable StarMark exclude) {
        // Linear scan for the smallest lastMarkedAt that skips marks sharing exclude's target. The
        // comparison is strict, so on a tie the lower index wins. The result is -1 when every mark
        // is skipped.
        int victim = -1;
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).sameTargetAs(exclude)) {
                continue;
            }
            if (victim < 0 || marks.get(i).lastMarkedAt() < marks.get(victim).lastMarkedAt()) {
                victim = i;
            }
        }
        return victim;
    }

    public static void remove(Player player, StarMark target) {
        List<StarMark> marks = read(player);
        // Removes every mark aimed at the target, not just the first, and writes and syncs only if
        // at least one was removed.
        if (marks.removeIf(mark -> mark.sameTargetAs(target))) {
            save(player, marks, true);
        }
    }

    /**
     * 移除指定类型的全部星标。
     *
     * @return 实际移除数量；为 0 时不写 NBT、不同步。
     */
    public static int removeByType(Player player, StarMarkType type) {
        List<StarMark> marks = read(player);
        int before = marks.size();
        marks.removeIf(mark -> mark.type() == type);
        int removed = before - marks.size();
        if (removed > 0) {
            save(player, marks, true);
        }
        return removed;
    }

    /** 整表替换星标；仅在结构签名发生变化时同步。 */
    public static void replaceAll(Player player, List<StarMark> marks) {
        // visualKey 全部一致时只写本地数据，不重发整表同步。
        List<StarMark> previous = read(player);
        // The sync is skipped only when both lists have the same length and equal visualKey at
        // every index. Order counts, so the same marks in a different order still trigger a sync.
        save(player, marks, !sameVisual(previous, marks));
    }

    /**
     * 清空全部星标。
     *
     * @return 原有的星标数量；为 0 时不写 NBT、不同步。
     */
    public static int clearAll(Player player) {
        int removed = read(player).size();
        if (removed > 0) {
            save(player, Collections.emptyList(), true);
        }
        return removed;
    }

    public static int count(Player player) {
        return read(player).size();
    }

    private static List<StarMark> read(Player player) {
        // 10 = CompoundTag 的 NBT 类型 ID
        ListTag list = player.getPersistentData().m_128437_(TAG_ROOT, 10);
        // An empty tag list gives a new mutable list, because callers such as put add to the
        // result.
        if (list.isEmpty()) {
            return new ArrayList<>();
        }
        List<StarMark> result = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            // A malformed entry is skipped rather than failing the whole read.
            StarMark mark = parse(list.m_128728_(i));
            if (mark != null) {
                result.add(mark);
            }
        }
        return result;
    }

    private static void save(Player player, List<StarMark> marks, boolean sync) {
        // An empty list removes the root key instead of writing an empty list under it.
        if (marks.isEmpty()) {
            player.getPersistentData().m_128473_(TAG_ROOT);
        } else {
            ListTag list = new ListTag();
            for (StarMark mark : marks) {
                list.add(toTag(mark));
            }
            player.getPersistentData().m_128365_(TAG_ROOT, list);
        }
        // Any other player only has its local data rewritten, with nothing sent over the network.
        if (sync && player instanceof ServerPlayer serverPlayer) {
            ModNetwork.sendStarMarksSync(serverPlayer, marks);
        }
    }

    /** 两份列表逐项的 visualKey 是否一致。 */
    private static boolean sameVisual(List<StarMark> a, List<StarMark> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).visualKey().equals(b.get(i).visualKey())) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    private static StarMark parse(CompoundTag tag) {
        // An entry without a parseable dimension id or a stored position is discarded.
        ResourceLocation dimensionId = ResourceLocation.m_135820_(tag.m_128461_(KEY_DIMENSION));
        if (dimensionId == null || !tag.m_128441_(KEY_POS)) {
            return null;
        }
        StarMark.Kind kind;
        try {
            kind = StarMark.Kind.valueOf(tag.m_128461_(KEY_KIND));
        } catch (IllegalArgumentException e) {
            // 未知类型的条目直接丢弃，不影响其它星标。
            return null;
        }
        UUID entityId = parseUuid(tag.m_128461_(KEY_ENTITY));
        // Only BLOCK marks may lack an entity id. Any other kind with an empty or malformed UUID
        // string is dropped.
        if (kind != StarMark.Kind.BLOCK && entityId == null) {
            return null;
        }
        StarMarkType type = StarMarkType.byId(tag.m_128461_(KEY_STAR));
        // Entries saved without these fields fall back to 1 stack, u and v of 0.5, and the kind's
        // default face.
        int stacks = tag.m_128441_(KEY_STACKS) ? tag.m_128451_(KEY_STACKS) : 1;
        long lastMarkedAt = tag.m_128454_(KEY_MARKED_AT);
        // 缺少落点字段时按类型取默认落点。
        Direction face = StarMark.defaultFace(kind);
        if (tag.m_128441_(KEY_FACE)) {
            face = Direction.m_122376_(tag.m_128445_(KEY_FACE));
        }
        float u = tag.m_128441_(KEY_U) ? tag.m_128457_(KEY_U) : 0.5F;
        float v = tag.m_128441_(KEY_V) ? tag.m_128457_(KEY_V) : 0.5F;
        return new StarMark(kind, ResourceKey.m_135785_(Registries.f_256858_, dimensionId),
            BlockPos.m_122022_(tag.m_128454_(KEY_POS)), entityId, type, stacks, lastMarkedAt, face, u, v);
    }

    private static CompoundTag toTag(StarMark mark) {
        // Every field is written, including face and u/v, so a saved entry always takes the
        // explicit branches in parse. A null entity id is stored as an empty string, which
        // parseUuid turns back into null.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(KEY_KIND, mark.kind().name());
        tag.m_128359_(KEY_DIMENSION, mark.dimension().m_135782_().toString());
        tag.m_128356_(KEY_POS, mark.pos().m_121878_());
        tag.m_128359_(KEY_ENTITY, mark.entityId() == null ? "" : mark.entityId().toString());
        tag.m_128359_(KEY_STAR, mark.type().id());
        tag.m_128405_(KEY_STACKS, mark.stacks());
        tag.m_128356_(KEY_MARKED_AT, mark.lastMarkedAt());
        tag.m_128344_(KEY_FACE, (byte) mark.face().m_122411_());
        tag.m_128350_(KEY_U, mark.u());
        tag.m_128350_(KEY_V, mark.v());
        return tag;
    }

    @Nullable
    private static UUID parseUuid(String raw) {
        // Null, empty or malformed strings give null instead of throwing, and parse then decides
        // by kind whether a missing id is acceptable.
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
