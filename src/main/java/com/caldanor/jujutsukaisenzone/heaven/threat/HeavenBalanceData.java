/*
 * Stores heaven pressure per threat id as world SavedData, with the game time of the last
 * increase. Decay is computed when the value is read, from the stored pressure and the idle time,
 * and is not written back on the read path. addPressure applies the decay, adds the amount, clamps
 * the result and resets the activity time. Entries that reach 0 are removed.
 */
package com.caldanor.jujutsukaisenzone.heaven.threat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 周天平衡压力（按威胁键存储的 SavedData）。
 *
 * <p>无新点燃超过 {@link #DECAY_IDLE_TICKS} 后，按 {@link #DECAY_INTERVAL_TICKS} 分级衰减至 0，对策 SE 随门槛失效。</p>
 */
public final class HeavenBalanceData extends SavedData {
    private static final String DATA_NAME = "jujutsukaisenzone_heaven_balance";
    private static final String TAG_THREATS = "threats";
    private static final String TAG_PRESSURE = "pressure";
    private static final String TAG_LAST_ACTIVITY = "lastActivity";

    /**
     * Upper bound for the pressure of any threat.
     */
    public static final int PRESSURE_MAX = 100;

    /** 单次截砍增加的压力。 */
    public static final int PRESSURE_PER_SEVER = 4;

    /** 距离上次点燃后多久开始分级衰减（12000 游戏 tick = 10 分钟）。 */
    public static final int DECAY_IDLE_TICKS = 12000;

    /** 衰减期内每步间隔（每 1200 tick 即 1 分钟压力 -1）。 */
    public static final int DECAY_INTERVAL_TICKS = 1200;

    /**
     * Threat id mapped to its stored pressure, which has not had decay applied yet.
     */
    private final Map<String, ThreatState> threats = new HashMap<>();

    /**
     * Loads the data from the level's data storage under DATA_NAME, or creates an empty instance.
     */
    public static HeavenBalanceData get(ServerLevel level) {
        return level.m_8895_().m_164861_(HeavenBalanceData::load, HeavenBalanceData::new, DATA_NAME);
    }

    /**
     * Missing fields read as 0.
     */
    private static HeavenBalanceData load(CompoundTag root) {
        HeavenBalanceData data = new HeavenBalanceData();
        CompoundTag threatsTag = root.m_128469_(TAG_THREATS);
        for (String threatId : threatsTag.m_128431_()) {
            CompoundTag entry = threatsTag.m_128469_(threatId);
            data.threats.put(threatId, new ThreatState(
                    entry.m_128451_(TAG_PRESSURE),
                    entry.m_128454_(TAG_LAST_ACTIVITY)
            ));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        CompoundTag threatsTag = new CompoundTag();
        for (Map.Entry<String, ThreatState> entry : threats.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_(TAG_PRESSURE, entry.getValue().pressure);
            tag.m_128356_(TAG_LAST_ACTIVITY, entry.getValue().lastActivityGameTime);
            threatsTag.m_128365_(entry.getKey(), tag);
        }
        root.m_128365_(TAG_THREATS, threatsTag);
        return root;
    }

    public int getPressure(ServerLevel level, String threatId) {
        if (threatId == null || threatId.isBlank()) {
            return 0;
        }
        ThreatState state = threats.get(threatId);
        if (state == null) {
            return 0;
        }
        int effective = effectivePressure(state, level.m_46467_());
        // 衰减按存储值与上次点燃时间计算，读路径不写回，仅清除已归零的条目
        if (effective <= 0) {
            // Removing the entry marks the data dirty so the removal is saved.
            threats.remove(threatId);
            this.m_77762_();
        }
        return effective;
    }

    public void addPressure(ServerLevel level, String threatId, int amount) {
        if (level == null || threatId == null || threatId.isBlank() || amount <= 0) {
            return;
        }
        long now = level.m_46467_();
        // A new threat starts at 0 pressure, with the current time as its activity time.
        ThreatState state = threats.computeIfAbsent(threatId, ignored -> new ThreatState(0, now));
        // The decay is folded in before the amount is added. A pressure of 10 that has been idle
        // for 14400 ticks drops to 7, and adding 4 gives 11.
        state.pressure = effectivePressure(state, now);
        state.pressure = Mth.m_14045_(state.pressure + amount, 0, PRESSURE_MAX);
        state.lastActivityGameTime = now;
        if (state.pressure <= 0) {
            threats.remove(threatId);
        }
        this.m_77762_();
    }

    /**
     * 取存储压力经「无新点燃」衰减后的有效值（本方法不写回）。
     */
    private static int effectivePressure(ThreatState state, long now) {
        if (state.pressure <= 0) {
            return 0;
        }
        // Example: at exactly 12000 idle ticks the overdue time is 0, which is one step, so the
        // pressure drops by 1. At 13200 ticks it drops by 2.
        long idle = now - state.lastActivityGameTime;
        if (idle < DECAY_IDLE_TICKS) {
            return state.pressure;
        }
        long overdue = idle - DECAY_IDLE_TICKS;
        int steps = (int) (overdue / DECAY_INTERVAL_TICKS) + 1;
        return Math.max(0, state.pressure - steps);
    }

    private static final class ThreatState {
        private int pressure;
        /** 上次增加压力时的游戏时间。 */
        private long lastActivityGameTime;

        private ThreatState(int pressure, long lastActivityGameTime) {
            this.pressure = pressure;
            this.lastActivityGameTime = lastActivityGameTime;
        }
    }
}
