// Stand-in for net.minecraft.world.effect.MobEffects: only the members this mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Holds only these fifteen effects; Minecraft's MobEffects declares every vanilla effect.
 */
public class MobEffects {
    /** The vanilla effects below by id, in order, for whoever fills the effect registry. */
    public static final Map<ResourceLocation, MobEffect> BY_ID = new LinkedHashMap<>();

    /**
     * The modifier UUIDs differ from Minecraft's; amounts and operations match.
     */
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81)
            .m_19472_(Attributes.f_22279_, "5c0b6f3e-2a41-4d8e-9c1a-3f6e2b7d0a11", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19599_ = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217)
            .m_19472_(Attributes.f_22283_, "8e1f2c4d-6b3a-4f5e-a7d9-1c2b3e4f5a62", -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19603_ = register("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0x22FF4C));
    public static final MobEffect f_19604_ = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final MobEffect f_19605_ = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB));
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x99453A));
    public static final MobEffect f_19609_ = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0x7F8392));
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)
            .m_19472_(Attributes.f_22281_, "3d7a9b2e-4c5f-4a1b-8e6d-2f9c0b1a7e53", -4.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19614_ = register("poison", new MobEffect(MobEffectCategory.HARMFUL, 0x4E9331));
    public static final MobEffect f_19615_ = register("wither", new MobEffect(MobEffectCategory.HARMFUL, 0x352A27));
    public static final MobEffect f_19619_ = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final MobEffect f_19620_ = register("levitation", new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final MobEffect f_19591_ = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFEFD1));
    public static final MobEffect f_216964_ = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    private static MobEffect register(String name, MobEffect effect) {
        // Only records the effect in BY_ID; Minecraft's registers it in the built-in mob-effect
        // registry.
        BY_ID.put(new ResourceLocation(name), effect);
        return effect;
    }
}
