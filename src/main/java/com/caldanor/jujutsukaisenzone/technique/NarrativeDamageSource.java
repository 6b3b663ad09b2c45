/*
 * A damage source that carries a fixed narrative message id. Its message id lookup first asks
 * TechniqueDamageSources for a display override on this instance and falls back to the fixed id.
 */
package com.caldanor.jujutsukaisenzone.technique;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Damage source whose narrative identity can stay constant while skill logic changes.
 */
public final class NarrativeDamageSource extends DamageSource {

    private final String narrativeMsgId;

    public NarrativeDamageSource(Holder<DamageType> combatType,
                                 @Nullable Entity directEntity,
                                 @Nullable Entity causingEntity,
                                 String narrativeMsgId) {
        super(combatType, directEntity, causingEntity);
        this.narrativeMsgId = narrativeMsgId;
    }

    @Override
    public String m_19385_() {
        String overlay = TechniqueDamageSources.peekDisplayMsgId(this);
        // A null overlay means there is no override, so the id given to the constructor is used.
        return overlay != null ? overlay : narrativeMsgId;
    }

    public String narrativeMsgId() {
        return narrativeMsgId;
    }
}
