package com.caldanor.jujutsukaisenzone.technique.se;

/** 按脑域档位微调领域充能效率的 SE。 */
public interface DomainChargeCurveSeMechanic extends SeMechanic {

    /**
     * 按档位调整充能效率。
     *
     * @param brainTier 自身脑域档。
     * @param current   当前效率。
     */
    double adjustBrainTierEfficiency(int brainTier, double current);
}
