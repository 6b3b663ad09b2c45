/*
 * Supplies GeckoLib resources for the judge entity. Geometry follows the judge base name and the
 * texture is a fixed file. The animation file is chosen on each call from the entity's angry
 * state, between two full locations held as constants.
 */
package com.caldanor.jujutsukaisenzone.client.model.entity;

import com.caldanor.jujutsukaisenzone.entity.JudgeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class JudgeModel extends DefaultedEntityGeoModel<JudgeEntity>
{
    /**
     * The animation constants below spell out the full animations/entity/....animation.json paths
     * for the same short names passed to the alternate animation calls in the constructor.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                    "textures/entity/judge_texture22222.png");
    private static final ResourceLocation APPEARS_ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                    "animations/entity/judge_appears_animation.animation.json");
    private static final ResourceLocation ANGRY_ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone",
                    "animations/entity/judge_angry_animation.animation.json");

    public JudgeModel()
    {
        super(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "judge"));
        // 附加登场动画与愤怒状态动画文件
        withAltAnimations(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "judge_appears_animation"));
        withAltAnimations(ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "judge_angry_animation"));
    }

    /**
     * Ignores the entity and returns the same texture constant every time.
     */
    @Override
    public ResourceLocation getTextureResource(JudgeEntity animatable)
    {
        return TEXTURE;
    }

    /**
     * Each alternate animation call replaces the path of the one before, so the file is picked
     * here: the angry file while the judge is angry, the appearance file otherwise.
     */
    @Override
    public ResourceLocation getAnimationResource(JudgeEntity animatable)
    {
        return animatable.shouldPlayAngryAnimation() ? ANGRY_ANIMATIONS : APPEARS_ANIMATIONS;
    }
}
