package com.caldanor.jujutsukaisenzone.technique.se;

/** 维修的成本与脑域增益倍率。 */
public interface MeltdownRepairSeMechanic extends SeMechanic {

    /** 维修成本倍率。 */
    double repairCostMultiplier();

    /** 脑域增益倍率。 */
    double repairBrainGainMultiplier();
}
