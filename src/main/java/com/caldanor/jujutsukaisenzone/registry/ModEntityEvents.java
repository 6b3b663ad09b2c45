/*
 * Wires the entity types from ModEntities into the game through two mod-bus listeners. The common
 * listener pairs each living entity type with the attribute set built by its own class. The nested
 * Client class, loaded only on the client side, binds a renderer to every entity type and to the
 * skyblock block entity. Both handlers run after the registries are filled, so the
 * RegistryObject.get() calls succeed.
 */
package com.caldanor.jujutsukaisenzone.registry;

import com.caldanor.jujutsukaisenzone.client.renderer.entity.BlackHoleRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.ChubukushishiRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.CourtSeatRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.CutsceneActorRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.DemonSubduingShrineRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.GavelProjectileRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.GojoSatoruRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.Grade3CurseSpiritARenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.JadeDogRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.JudgeRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.JujutsuCouncilStaffRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.MahoragaRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.entity.WedgeRenderer;
import com.caldanor.jujutsukaisenzone.client.renderer.skyblock.JJKZSkyblockRenderer;
import com.caldanor.jujutsukaisenzone.entity.GojoSatoruEntity;
import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.entity.JujutsuCouncilStaffEntity;
import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.WedgeEntity;

import net.minecraft.client.renderer.entity.ChickenRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityEvents {
    private ModEntityEvents() {
    }

    /**
     * Only seven types receive attributes: the special effect entity, wedge, jade dog, Mahoraga,
     * council staff, curse spirit and Gojo Satoru. The other seven are not given attributes here.
     * Each value comes from the entity class's own factory method and is passed through m_22265_
     * before put. The raw EntityType cast lets put accept the wildcard-typed registry value.
     */
    @SubscribeEvent
    public static void onEntityAttributes(EntityAttributeCreationEvent event) {
        // The special effect entity takes its attributes from SpecialEffectEntity.m_28263_ rather
        // than a createAttributes method.
        event.put((EntityType) ModEntities.SPECIAL_EFFECT_ENTITY.get(), SpecialEffectEntity.m_28263_().m_22265_());
        event.put((EntityType) ModEntities.WEDGE.get(), WedgeEntity.createAttributes().m_22265_());
        // The jade dog likewise uses JadeDogEntity.m_30425_ instead of a createAttributes method.
        event.put((EntityType) ModEntities.JADE_DOG.get(), JadeDogEntity.m_30425_().m_22265_());
        event.put((EntityType) ModEntities.MAHORAGA.get(), MahoragaEntity.createAttributes().m_22265_());
        event.put((EntityType) ModEntities.JUJUTSU_COUNCIL_STAFF.get(), JujutsuCouncilStaffEntity.createAttributes().m_22265_());
        event.put((EntityType) ModEntities.GRADE_3_CURSE_SPIRIT_A.get(), Grade3CurseSpiritAEntity.createAttributes().m_22265_());
        event.put((EntityType) ModEntities.GOJO_SATORU.get(), GojoSatoruEntity.createAttributes().m_22265_());
    }

    /**
     * Setting value = Dist.CLIENT means this class is subscribed only on the client. That keeps
     * the renderer classes it references from being loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Client {
        private Client() {
        }

        /**
         * One renderer is registered for each of the fourteen entity types in ModEntities. A type
         * added there without a line here would have no renderer on the client.
         */
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // The special effect entity is drawn with the vanilla ChickenRenderer rather than a
            // renderer from this mod.
            event.registerEntityRenderer((EntityType) ModEntities.SPECIAL_EFFECT_ENTITY.get(), ChickenRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.DEMON_SUBDUING_SHRINE.get(), DemonSubduingShrineRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.JUDGE.get(), JudgeRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.COURT_SEAT.get(), CourtSeatRenderer::new);
            // EXECUTION_SCAFFOLD_CIRCLE is the "chubukushishi" type, which is why it pairs with
            // ChubukushishiRenderer.
            event.registerEntityRenderer((EntityType) ModEntities.EXECUTION_SCAFFOLD_CIRCLE.get(), ChubukushishiRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.GAVEL_PROJECTILE.get(), GavelProjectileRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.WEDGE.get(), WedgeRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.JADE_DOG.get(), JadeDogRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.MAHORAGA.get(), MahoragaRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.JUJUTSU_COUNCIL_STAFF.get(), JujutsuCouncilStaffRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.CUTSCENE_ACTOR.get(), CutsceneActorRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.GRADE_3_CURSE_SPIRIT_A.get(), Grade3CurseSpiritARenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.GOJO_SATORU.get(), GojoSatoruRenderer::new);
            event.registerEntityRenderer((EntityType) ModEntities.BLACK_HOLE_A.get(), BlackHoleRenderer::new);
            // The block entity renderer is registered in the same event. It depends on
            // ModBlockEntities having already registered JJKZ_SKYBLOCK.
            event.registerBlockEntityRenderer(ModBlockEntities.JJKZ_SKYBLOCK.get(), JJKZSkyblockRenderer::new);
        }
    }
}
