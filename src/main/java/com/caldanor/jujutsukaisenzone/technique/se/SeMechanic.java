package com.caldanor.jujutsukaisenzone.technique.se;

import net.minecraft.network.chat.Component;

/**
 * Effect handler of one SE, paired with its {@link SeEffectDef} by seId.
 */
public interface SeMechanic {

    /** seId，与 {@link SeEffectDef#seId()} 对齐——两表以此配对。 */
    String seId();

    /** Effect description of this SE. */
    Component effectDescription();
}
