/*
 * Flags whether an SE removes Limitless's exemption near the caster.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

/** 是否移除无下限的近施术者豁免。 */
public interface LimitlessNearCasterExemptSeMechanic extends SeMechanic {

    boolean removesNearCasterExempt();
}
