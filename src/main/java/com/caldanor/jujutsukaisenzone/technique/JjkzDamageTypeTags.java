/*
 * Declares one damage type tag key, jujutsukaisenzone:is_technique, for other code to test damage
 * types against. Which types belong to the tag comes from tag data, not from this class.
 */
package com.caldanor.jujutsukaisenzone.technique;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Damage types tagged {@code #jujutsukaisenzone:is_technique}.
 */
public final class JjkzDamageTypeTags {
    public static final TagKey<DamageType> IS_TECHNIQUE = TagKey.m_203882_(
            Registries.f_268580_,
            new ResourceLocation("jujutsukaisenzone", "is_technique"));

    private JjkzDamageTypeTags() {}
}
