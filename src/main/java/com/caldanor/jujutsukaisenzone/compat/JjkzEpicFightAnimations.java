/*
 * Registers the mod's Epic Fight animations on the mod event bus. registerAnimations hands build
 * to the animation registry event as a builder callback, and build fills each public static field
 * with an accessor. Each accessor pairs a resource name with a factory that constructs the
 * animation on the biped armature. The fields are null until that callback has run, so other code
 * must read them only after registration. Thirteen fields hold the technique-cast type and one
 * holds the hold-last-frame type.
 */
package com.caldanor.jujutsukaisenzone.compat;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.gameasset.Armatures;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JjkzEpicFightAnimations {
    /**
     * None of these fields is final, because they can only be assigned inside build, after the
     * registry event supplies a builder. Code that plays them must not cache a value read before
     * that point, since it would still be null.
     */
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> LIMITLESS_DOMAIN_CHARGE;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> SHRINE_DOMAIN_EXPANSION;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> SLASH_KAI_1;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> SLASH_KAI_2;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> SLASH_HACHI;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> FUGA_CHARGE;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> AKA_SHORT;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> REMOTE_MURASAKI_START;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> REMOTE_MURASAKI_FIRE;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> JUDGMENT_DOMAIN_LOOKDOWN;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> SWING_THE_GAVEL;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> FLYING_TURN;
    public static AnimationManager.AnimationAccessor<JjkzTechniqueCastAnimation> FLYING_TURN_KICK;
    public static AnimationManager.AnimationAccessor<JjkzHoldLastFrameAnimation> THE_PLAYER_FELL_TO_THE_GROUND;

    private JjkzEpicFightAnimations() {
    }

    @SubscribeEvent
    public static void registerAnimations(AnimationManager.AnimationRegistryEvent event) {
        // Passes the builder callback to the event under the mod id string, rather than building
        // the animations here. Each name given to nextAccessor in build is paired with that id.
        event.newBuilder("jujutsukaisenzone", JjkzEpicFightAnimations::build);
    }

    private static void build(AnimationManager.AnimationBuilder builder) {
        // The resource name string does not have to match the field name. Renaming the field is
        // harmless, but changing the string changes which animation asset the accessor points to.
        LIMITLESS_DOMAIN_CHARGE = builder.nextAccessor(
                "epicfight_animation_wuliang",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        SHRINE_DOMAIN_EXPANSION = builder.nextAccessor(
                "fukumamizushi",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        SLASH_KAI_1 = builder.nextAccessor(
                "slash_kai_1",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        SLASH_KAI_2 = builder.nextAccessor(
                "slash_kai_2",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        SLASH_HACHI = builder.nextAccessor(
                "slash_hachi",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        FUGA_CHARGE = builder.nextAccessor(
                "fuga",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        AKA_SHORT = builder.nextAccessor(
                "aka_short",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        REMOTE_MURASAKI_START = builder.nextAccessor(
                "remote_murasaki_start",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        REMOTE_MURASAKI_FIRE = builder.nextAccessor(
                "remote_murasaki_fire",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        // The resource name here is shorter than the field name. Keep the string as it is when
        // renaming the field.
        JUDGMENT_DOMAIN_LOOKDOWN = builder.nextAccessor(
                "lookdown",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        SWING_THE_GAVEL = builder.nextAccessor(
                "swing_the_gavel",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        FLYING_TURN = builder.nextAccessor(
                "flying_turn",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        FLYING_TURN_KICK = builder.nextAccessor(
                "flying_turn_kick",
                accessor -> new JjkzTechniqueCastAnimation(accessor, Armatures.BIPED));
        // This is the only accessor built with JjkzHoldLastFrameAnimation, so this is the only
        // animation that freezes on its final pose instead of playing through.
        THE_PLAYER_FELL_TO_THE_GROUND = builder.nextAccessor(
                "the_player_fell_to_the_ground",
                accessor -> new JjkzHoldLastFrameAnimation(accessor, Armatures.BIPED));
    }
}
