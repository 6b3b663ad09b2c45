package com.caldanor.jujutsukaisenzone.technique.se;

/** 斩痕上限加成；{@link #softCapMax()} 为 SE 模块上限。 */
public interface CutMarkCapSeMechanic extends SeMechanic {

    /**
     * Same shape as CutMarkCapBonusSeMechanic; keep the two consistent.
     */
    float extraCapPerMaxHealth();

    int softCapMax();
}
