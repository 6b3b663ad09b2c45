package com.caldanor.jujutsukaisenzone.technique.se;

/** 领域槽充能方式。 */
public interface DomainGaugeSeMechanic extends SeMechanic {

    /** 体术充能比例。 */
    float martialChargeRatio();
}
