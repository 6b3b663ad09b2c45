/*
 * Keeps a per-entity queue of heaven counter SE ids as a string list in persistent data, plus a
 * flag that marks whether the roll has happened. ensureRolled rolls once through rollAndStore;
 * later calls only trim the queue to the grade's capacity with enforceCap. rollAndStore picks
 * distinct counter definitions by weight and adds each through offer. offer rejects unknown,
 * duplicate or conflicting ids and drops the oldest entries once the queue is over capacity.
 */
package com.caldanor.jujutsukaisenzone.heaven.threat;

import com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * 咒灵实体上的天道 SE 资格队列（{@code jjkz_heaven_eligible_se}）。
 *
 * <p>写入仅在服务端进行；数量上限由咒灵等级决定（{@link HeavenGradeOdds#slotCap}）。</p>
 */
public final class CurseSpiritHeavenSe {
    /**
     * Boolean flag that is set as soon as a roll starts, whether or not it yields any SE.
     */
    private static final String TAG_ROLLED = "jjkz_heaven_se_rolled";
    private static final String TAG_ELIGIBLE = "jjkz_heaven_eligible_se";

    private CurseSpiritHeavenSe() {
    }

    public static boolean isRolled(LivingEntity entity) {
        return entity != null && entity.getPersistentData().m_128471_(TAG_ROLLED);
    }

    /**
     * Wraps a freshly read copy, so the list does not change when the entity's data changes later.
     */
    public static List<String> eligibleIds(LivingEntity entity) {
        return Collections.unmodifiableList(readQueue(entity));
    }

    public static boolean isEligible(LivingEntity entity, String seId) {
        if (seId == null || seId.isBlank()) {
            return false;
        }
        return readQueue(entity).contains(seId);
    }

    /**
     * The entity argument is not used; the capacity depends only on the grade.
     */
    public static int slotCap(LivingEntity entity, CursedSpiritGrade grade) {
        return HeavenGradeOdds.slotCap(grade);
    }

    /**
     * 追加一条资格；超过 {@link #slotCap} 时丢弃最旧条目。
     *
     * @return 是否实际写入队列
     */
    public static boolean offer(LivingEntity entity, String seId, CursedSpiritGrade grade) {
        // Calls on a client-side level are rejected, so the queue is only written on the server.
        if (entity == null || entity.m_9236_().f_46443_ || seId == null || seId.isBlank()) {
            return false;
        }
        int cap = HeavenGradeOdds.slotCap(grade);
        if (cap <= 0) {
            return false;
        }
        if (SeMechanicRegistry.find(seId).isEmpty()) {
            return false;
        }
        List<String> queue = readQueue(entity);
        // An id that is already queued is rejected and keeps its current position.
        if (queue.contains(seId)) {
            return false;
        }
        if (SeMechanicRegistry.hasNarrowInterfaceConflict(queue, seId)) {
            return false;
        }
        queue.add(seId);
        // The oldest entries are dropped: with a capacity of 2 and a queue of [a, b], offering c
        // leaves [b, c].
        while (queue.size() > cap) {
            queue.remove(0);
        }
        writeQueue(entity, queue);
        return true;
    }

    /**
     * 将队列裁剪到当前等级容量。
     */
    public static void enforceCap(LivingEntity entity, CursedSpiritGrade grade) {
        if (entity == null || entity.m_9236_().f_46443_) {
            return;
        }
        int cap = HeavenGradeOdds.slotCap(grade);
        List<String> queue = readQueue(entity);
        // A capacity of 0 or less empties the queue, and only writes when there was something to
        // clear.
        if (cap <= 0) {
            if (!queue.isEmpty()) {
                writeQueue(entity, List.of());
            }
            return;
        }
        if (queue.size() <= cap) {
            return;
        }
        while (queue.size() > cap) {
            queue.remove(0);
        }
        writeQueue(entity, queue);
    }

    /**
     * 仅当从未掷过骰时掷一次并写入队列；已掷过则裁剪到当前容量。
     */
    public static void ensureRolled(LivingEntity entity, CursedSpiritGrade grade) {
        if (entity == null || entity.m_9236_().f_46443_) {
            return;
        }
        // An entity that has already rolled is never rolled again; only its queue is trimmed, so a
        // lower grade shrinks the queue.
        if (isRolled(entity)) {
            enforceCap(entity, grade);
            return;
        }
        rollAndStore(entity, grade, entity.m_217043_());
    }

    public static void rollAndStore(LivingEntity entity, CursedSpiritGrade grade, RandomSource random) {
        if (entity == null || random == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        // The flag is set and the queue cleared before the chance check, so a failed roll still
        // counts as rolled.
        data.m_128379_(TAG_ROLLED, true);
        writeQueue(entity, List.of());

        float chance = HeavenGradeOdds.chanceAtLeastOne(grade);
        int cap = HeavenGradeOdds.slotCap(grade);
        // The float roll lies in [0, 1) and passes only below the chance; at GRADE_2 that means a
        // roll under 0.40.
        if (chance <= 0.0F || cap <= 0 || random.m_188501_() >= chance) {
            return;
        }

        List<HeavenCounterDef> pool = new ArrayList<>(HeavenCounterRegistry.allList());
        if (pool.isEmpty()) {
            return;
        }
        // The target count lies between 1 and cap; with a capacity of 3 it is 1, 2 or 3.
        int want = 1 + random.m_188503_(cap);
        for (int n = 0; n < want && !pool.isEmpty(); n++) {
            HeavenCounterDef chosen = pickWeighted(pool, random);
            if (chosen == null) {
                break;
            }
            // The chosen definition leaves the pool, so it cannot be drawn twice in the same roll.
            pool.remove(chosen);
            SeMechanic mechanic = SeMechanicRegistry.find(chosen.seId()).orElse(null);
            if (mechanic == null) {
                continue;
            }
            // offer can still refuse, for example on a conflict, so fewer than want entries may
            // end up queued.
            offer(entity, chosen.seId(), grade);
        }
    }

    /**
     * Always returns a new mutable list, so callers can edit it before writeQueue.
     */
    private static List<String> readQueue(LivingEntity entity) {
        if (entity == null) {
            return new ArrayList<>();
        }
        CompoundTag data = entity.getPersistentData();
        // 9 = ListTag, 8 = StringTag
        if (!data.m_128425_(TAG_ELIGIBLE, 9)) {
            return new ArrayList<>();
        }
        ListTag list = data.m_128437_(TAG_ELIGIBLE, 8);
        List<String> ids = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            String id = list.m_128778_(i);
            // Blank or null entries are skipped when the queue is read.
            if (id != null && !id.isBlank()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static void writeQueue(LivingEntity entity, List<String> queue) {
        CompoundTag data = entity.getPersistentData();
        // An empty queue removes the tag instead of storing an empty list.
        if (queue == null || queue.isEmpty()) {
            data.m_128473_(TAG_ELIGIBLE);
            return;
        }
        ListTag list = new ListTag();
        for (String seId : queue) {
            if (seId != null && !seId.isBlank()) {
                list.add(StringTag.m_129297_(seId));
            }
        }
        if (list.isEmpty()) {
            data.m_128473_(TAG_ELIGIBLE);
        } else {
            data.m_128365_(TAG_ELIGIBLE, list);
        }
    }

    /**
     * Walks the cumulative weights. With weights 1 and 3 the total is 4: a roll of 0 picks the
     * first entry and rolls 1 to 3 pick the second. A total of 0 or less returns null.
     */
    private static HeavenCounterDef pickWeighted(List<HeavenCounterDef> pool, RandomSource random) {
        int total = 0;
        for (HeavenCounterDef def : pool) {
            total += def.weight();
        }
        if (total <= 0) {
            return null;
        }
        int roll = random.m_188503_(total);
        int acc = 0;
        for (HeavenCounterDef def : pool) {
            acc += def.weight();
            if (roll < acc) {
                return def;
            }
        }
        return pool.get(pool.size() - 1);
    }
}
