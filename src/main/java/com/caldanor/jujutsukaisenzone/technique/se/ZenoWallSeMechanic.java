package com.caldanor.jujutsukaisenzone.technique.se;

/** 芝诺之壁：外推冲量 */
public interface ZenoWallSeMechanic extends SeMechanic {
    /** 施加的外推冲量 */
    double outwardImpulse();

    /** 是否同时推动自身 */
    boolean pushesOwner();
}
