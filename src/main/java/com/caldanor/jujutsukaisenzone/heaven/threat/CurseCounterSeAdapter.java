/*
 * Registers the curse-spirit counter SE feature as a heaven adapter. It is a singleton whose id is
 * ADAPTER_ID and whose description is a fixed text.
 */
package com.caldanor.jujutsukaisenzone.heaven.threat;

import com.caldanor.jujutsukaisenzone.heaven.adapter.HeavenAdapter;

/**
 * 天道对策 SE 与玩家 SE（{@link com.caldanor.jujutsukaisenzone.technique.se.SeMechanic}）同源注册。
 *
 * <ul>
 *   <li>对策 = 普通 SE + {@link com.caldanor.jujutsukaisenzone.heaven.threat.HeavenCounterDef} 天道压力门槛</li>
 * </ul>
 */
public final class CurseCounterSeAdapter implements HeavenAdapter {
    /**
     * The same id string that id() returns.
     */
    public static final String ADAPTER_ID = "curse_counter_se";

    public static final CurseCounterSeAdapter INSTANCE = new CurseCounterSeAdapter();

    private CurseCounterSeAdapter() {
    }

    @Override
    public String id() {
        return ADAPTER_ID;
    }

    @Override
    public String description() {
        return "咒灵对策 SE：维度压力开池 + 等级掷骰资格，效果复用玩家 SE mechanic";
    }
}
