package com.caldanor.jujutsukaisenzone.technique.se;

/** 标记接口：免疫肢解流血。 */
public interface DismembermentBleedImmuneSeMechanic extends SeMechanic {
}
