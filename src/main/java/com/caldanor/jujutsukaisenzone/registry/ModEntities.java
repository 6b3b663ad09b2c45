/*
 * Declares all fourteen entity types of the mod in a single Forge DeferredRegister under the
 * "jujutsukaisenzone" namespace. Each public field holds a RegistryObject whose supplier builds an
 * EntityType from the entity's constructor and a MobCategory. Forge runs the suppliers only when
 * the entity registry event fires, so get() on these fields is usable only after that point.
 * register(IEventBus) attaches the register to the mod bus and must run before that event.
 * ModEntityEvents later reads these same fields to attach attributes and renderers.
 */
package com.caldanor.jujutsukaisenzone.registry;

import com.caldanor.jujutsukaisenzone.entity.BlackHoleEntity;
import com.caldanor.jujutsukaisenzone.entity.ChubukushishiEntity;
import com.caldanor.jujutsukaisenzone.entity.CourtSeatEntity;
import com.caldanor.jujutsukaisenzone.entity.CutsceneActorEntity;
import com.caldanor.jujutsukaisenzone.entity.DemonSubduingShrineEntity;
import com.caldanor.jujutsukaisenzone.entity.GavelProjectileEntity;
import com.caldanor.jujutsukaisenzone.entity.GojoSatoruEntity;
import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.entity.JudgeEntity;
import com.caldanor.jujutsukaisenzone.entity.JujutsuCouncilStaffEntity;
import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.WedgeEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * The namespace string must match the modid in the ModEntityEvents subscriber annotations and
     * in ModItemTags. Every string passed to register below becomes the path of the id, so each
     * one must be unique within this register.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsukaisenzone");

    /**
     * The lambda is a supplier, so no EntityType exists until Forge fires the registry event. The
     * id string is repeated in the final m_20712_ call for each entry, and the two copies are kept
     * identical throughout this class.
     */
    public static final RegistryObject<EntityType<SpecialEffectEntity>> SPECIAL_EFFECT_ENTITY = ENTITY_TYPES.register(
            "special_effect_entity",
            () -> EntityType.Builder.m_20704_(SpecialEffectEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.4F, 0.7F)
                    .m_20702_(10)
                    .m_20712_("special_effect_entity")
    );

    public static final RegistryObject<EntityType<DemonSubduingShrineEntity>> DEMON_SUBDUING_SHRINE = ENTITY_TYPES.register(
            "demon_subduing_shrine",
            () -> EntityType.Builder.m_20704_(DemonSubduingShrineEntity::new, MobCategory.MISC)
                    .m_20699_(10F, 8F)
                    .m_20702_(16)
                    .m_20717_(5)
                    .m_20719_()
                    .m_20712_("demon_subduing_shrine")
    );

    public static final RegistryObject<EntityType<JudgeEntity>> JUDGE = ENTITY_TYPES.register(
            "judge",
            () -> EntityType.Builder.m_20704_(JudgeEntity::new, MobCategory.MISC)
                    .m_20699_(9F, 8.5F)
                    .m_20702_(16)
                    .m_20717_(5)
                    .m_20719_()
                    .m_20712_("judge")
    );

    public static final RegistryObject<EntityType<CourtSeatEntity>> COURT_SEAT = ENTITY_TYPES.register(
            "court_seat",
            () -> EntityType.Builder.m_20704_(CourtSeatEntity::new, MobCategory.MISC)
                    .m_20699_(2F, 1.5F)
                    .m_20702_(16)
                    .m_20717_(5)
                    .m_20719_()
                    .m_20712_("court_seat")
    );

    /**
     * The field name and the registry id differ here. Only the string "chubukushishi" is the
     * registry key that saved worlds and commands see. Renaming the field changes Java references
     * only, while renaming the string changes the id.
     */
    public static final RegistryObject<EntityType<ChubukushishiEntity>> EXECUTION_SCAFFOLD_CIRCLE = ENTITY_TYPES.register(
            "chubukushishi",
            () -> EntityType.Builder.m_20704_(ChubukushishiEntity::new, MobCategory.MISC)
                    .m_20699_(18F, 15F)
                    .m_20702_(16)
                    .m_20717_(5)
                    .m_20719_()
                    .m_20712_("chubukushishi")
    );

    /**
     * The explicit type argument on m_20704_ fixes the builder's generic type, so the chain yields
     * EntityType<GavelProjectileEntity> and matches the field's declared type.
     */
    public static final RegistryObject<EntityType<GavelProjectileEntity>> GAVEL_PROJECTILE = ENTITY_TYPES.register(
            "gavel_projectile",
            () -> EntityType.Builder.<GavelProjectileEntity>m_20704_(GavelProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("gavel_projectile")
    );

    public static final RegistryObject<EntityType<JadeDogEntity>> JADE_DOG = ENTITY_TYPES.register(
            "jade_dog",
            () -> EntityType.Builder.m_20704_(JadeDogEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.7F, 0.95F)
                    .m_20702_(10)
                    .m_20712_("jade_dog")
    );

    /**
     * Mahoraga is one of four CREATURE types, along with the special effect entity, the jade dog
     * and Gojo Satoru. The curse spirit below is the only MONSTER type, and all the others are
     * MISC.
     */
    public static final RegistryObject<EntityType<MahoragaEntity>> MAHORAGA = ENTITY_TYPES.register(
            "mahoraga",
            () -> EntityType.Builder.m_20704_(MahoragaEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.2F, 2.9F)
                    .m_20702_(10)
                    .m_20719_()
                    .m_20712_("mahoraga")
    );

    /**
     * The argument to m_20717_ here is Integer.MAX_VALUE, the largest value any entry in this
     * class passes to that call.
     */
    public static final RegistryObject<EntityType<WedgeEntity>> WEDGE = ENTITY_TYPES.register(
            "wedge",
            () -> EntityType.Builder.m_20704_(WedgeEntity::new, MobCategory.MISC)
                    .m_20699_(2F, 2F)
                    .m_20702_(16)
                    .m_20717_(Integer.MAX_VALUE)
                    .m_20712_("wedge")
    );

    public static final RegistryObject<EntityType<JujutsuCouncilStaffEntity>> JUJUTSU_COUNCIL_STAFF = ENTITY_TYPES.register(
            "jujutsu_council_staff",
            () -> EntityType.Builder.m_20704_(JujutsuCouncilStaffEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20719_()
                    .m_20712_("jujutsu_council_staff")
    );

    public static final RegistryObject<EntityType<CutsceneActorEntity>> CUTSCENE_ACTOR = ENTITY_TYPES.register(
            "cutscene_actor",
            () -> EntityType.Builder.m_20704_(CutsceneActorEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("cutscene_actor")
    );

    public static final RegistryObject<EntityType<GojoSatoruEntity>> GOJO_SATORU = ENTITY_TYPES.register(
            "gojo_satoru",
            () -> EntityType.Builder.m_20704_(GojoSatoruEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.9F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("gojo_satoru")
    );

    /**
     * Like the gavel entry, this one passes an explicit type argument, and its id "blackhole_a"
     * has no underscore between "black" and "hole".
     */
    public static final RegistryObject<EntityType<BlackHoleEntity>> BLACK_HOLE_A = ENTITY_TYPES.register(
            "blackhole_a",
            () -> EntityType.Builder.<BlackHoleEntity>m_20704_(BlackHoleEntity::new, MobCategory.MISC)
                    .m_20699_(2F, 2F)
                    .m_20702_(32)
                    .m_20717_(20)
                    .m_20719_()
                    .m_20712_("blackhole_a")
    );

    /**
     * This is the only entry in the class registered with MobCategory.MONSTER.
     */
    public static final RegistryObject<EntityType<Grade3CurseSpiritAEntity>> GRADE_3_CURSE_SPIRIT_A = ENTITY_TYPES.register(
            "grade_3_curse_spirit_a",
            () -> EntityType.Builder.m_20704_(Grade3CurseSpiritAEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("grade_3_curse_spirit_a")
    );

    /**
     * The private constructor keeps this class a static holder only.
     */
    private ModEntities() {
    }

    /**
     * Call this once with the mod event bus during mod construction. If it is skipped, none of the
     * types are registered and every RegistryObject here stays empty.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }
}
