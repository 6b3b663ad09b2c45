package com.caldanor.jujutsukaisenzone.technique.se;

/** 工作效率：按消耗阈值触发 */
public interface WorkEfficiencySeMechanic extends SeMechanic {
    /** 触发所需的消耗阈值 */
    int triggerConsumeThreshold();
}
