/*
 * Declares the mod's items as static RegistryObject handles on one Forge DeferredRegister under
 * the namespace jujutsukaisenzone, and attaches that register to the mod event bus. Each register
 * call stores only a name and a supplier. Forge runs the suppliers later, during its registry
 * event, so the item objects and anything they read are built after class loading. register must
 * be called before that event fires; otherwise none of these entries exist and the fields' get()
 * has nothing to return.
 */
package com.caldanor.jujutsukaisenzone.registry;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.item.BarrierStudybookItem;
import com.caldanor.jujutsukaisenzone.item.BrainRecoveryItem;
import com.caldanor.jujutsukaisenzone.item.CursedEnergyJadeItem;
import com.caldanor.jujutsukaisenzone.item.CursedObjectGrade;
import com.caldanor.jujutsukaisenzone.item.CursedObjectItem;
import com.caldanor.jujutsukaisenzone.item.DomainStudybookItem;
import com.caldanor.jujutsukaisenzone.item.LimitlessTechniqueBinderItem;
import com.caldanor.jujutsukaisenzone.item.LoveRendezvousTechniqueBinderItem;
import com.caldanor.jujutsukaisenzone.item.RatioTechniqueBinderItem;
import com.caldanor.jujutsukaisenzone.item.ReverseStudybookItem;
import com.caldanor.jujutsukaisenzone.item.SlashTechniqueSukunaBinderItem;
import com.caldanor.jujutsukaisenzone.item.SmGavelWeaponItem;
import com.caldanor.jujutsukaisenzone.item.SoulStudybookItem;
import com.caldanor.jujutsukaisenzone.item.TechniqueIntelligenceItem;
import com.caldanor.jujutsukaisenzone.item.TenShadowsTechniqueBinderItem;
import com.caldanor.jujutsukaisenzone.item.TrialTechniqueBinderItem;
import com.caldanor.jujutsukaisenzone.talent.InnateTalent;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 物品注册。
 *
 * <p>除了基础物品以外，这里还集中维护领域秘卷、术式宿主物品和所有诅咒物品。</p>
 */
public final class ModItems {
    /**
     * The private constructor stops instances being created; the class holds only static registry
     * entries.
     */
    private ModItems() {
    }

    /**
     * 物品注册表。
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsukaisenzone");

    /**
     * The registry name string, not the Java field name, becomes the item's id inside the
     * jujutsukaisenzone namespace. Changing a string therefore changes the id that saved stacks
     * refer to. Each technique binder, like the gavel and the executioner's sword below, passes
     * m_41487_(1) on its properties.
     */
    public static final RegistryObject<Item> INNATE_TECHNIQUE_LIMITLESS = ITEMS.register("innate_technique_limitless",
            () -> new LimitlessTechniqueBinderItem(new Item.Properties().m_41487_(1)));

    /**
     * The block is read inside the supplier because ModBlocks.JJKZ_SKYBLOCK holds no block until
     * block registration has run. Forge registers blocks before items, so calling get() here at
     * field initialisation instead would fail.
     */
    public static final RegistryObject<Item> JJKZ_SKYBLOCK = ITEMS.register("jjkz_skyblock",
            () -> new BlockItem(ModBlocks.JJKZ_SKYBLOCK.get(), new Item.Properties()));

    /**
     * Each technique binder has its own item class. Adding a new technique means adding a class
     * and an entry here with the same m_41487_(1) properties.
     */
    public static final RegistryObject<Item> SLASH_TECHNIQUE_SUKUNA = ITEMS.register("slash_technique_sukuna",
            () -> new SlashTechniqueSukunaBinderItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> TRIAL_TECHNIQUE = ITEMS.register("trial_technique",
            () -> new TrialTechniqueBinderItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> LOVE_RENDEZVOUS = ITEMS.register("love_rendezvous",
            () -> new LoveRendezvousTechniqueBinderItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RATIO_TECHNIQUE = ITEMS.register("ratio_technique",
            () -> new RatioTechniqueBinderItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> TEN_SHADOWS_TECHNIQUE = ITEMS.register("ten_shadows_technique",
            () -> new TenShadowsTechniqueBinderItem(new Item.Properties().m_41487_(1)));

    /**
     * The gavel gets a dedicated class, while the executioner's sword below is a plain Item with
     * no behaviour beyond the base class.
     */
    public static final RegistryObject<Item> SM_GAVEL_WEAPON = ITEMS.register("sm_gavel_weapon",
            () -> new SmGavelWeaponItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> EXECUTIONERS_SWORD = ITEMS.register("executioners_sword",
            () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * The four studybooks and the intelligence item pass bare Item.Properties with no m_41487_
     * call. They keep the defaults rather than the 1, 16, 20 or 64 values used by the other
     * entries.
     */
    public static final RegistryObject<Item> REVERSE_STUDYBOOK = ITEMS.register("reverse_studybook",
            () -> new ReverseStudybookItem(new Item.Properties()));

    public static final RegistryObject<Item> BARRIER_STUDYBOOK = ITEMS.register("barrier_studybook",
            () -> new BarrierStudybookItem(new Item.Properties()));

    public static final RegistryObject<Item> DOMAIN_STUDYBOOK = ITEMS.register("domain_studybook",
            () -> new DomainStudybookItem(new Item.Properties()));

    public static final RegistryObject<Item> SOUL_STUDYBOOK = ITEMS.register("soul_studybook",
            () -> new SoulStudybookItem(new Item.Properties()));

    public static final RegistryObject<Item> TECHNIQUE_INTELLIGENCE = ITEMS.register("technique_intelligence",
            () -> new TechniqueIntelligenceItem(new Item.Properties()));

    /**
     * Every cursed object is a CursedObjectItem built from properties, a literal Chinese display
     * string and a CursedObjectGrade. The entries differ only in registry name, string and grade,
     * apart from the one noted below. Of the 27 cursed objects here, 17 are COMMON, 6 are RARE and
     * 4 are SPECIAL.
     */
    public static final RegistryObject<Item> CURSED_OBJECT_RUSTY_POCKET_WATCH = ITEMS.register("cursed_object_rusty_pocket_watch",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "生锈怀表", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_BROKEN_GETA = ITEMS.register("cursed_object_broken_geta",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "断掉的木屐", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_TORN_FAN = ITEMS.register("cursed_object_torn_fan",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "破扇", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_OLD_PIPE = ITEMS.register("cursed_object_old_pipe",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "旧烟管", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_CRACKED_ABACUS = ITEMS.register("cursed_object_cracked_abacus",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "裂纹算盘", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_WARPED_MIRROR = ITEMS.register("cursed_object_warped_mirror",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "歪手镜", CursedObjectGrade.COMMON));

    /**
     * This is the first non-COMMON entry. Grades are interleaved through the list rather than
     * grouped, so position here says nothing about grade.
     */
    public static final RegistryObject<Item> CURSED_OBJECT_WORN_DOLL = ITEMS.register("cursed_object_worn_doll",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "某人的破旧玩偶", CursedObjectGrade.RARE));

    public static final RegistryObject<Item> CURSED_OBJECT_CRACKED_PHONE = ITEMS.register("cursed_object_cracked_phone",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "碎屏的手机", CursedObjectGrade.RARE));

    /**
     * SPECIAL is used here, for the cracked urn, for the proof of the strongest and for the finger
     * at the end of the list.
     */
    public static final RegistryObject<Item> CURSED_OBJECT_NAMELESS_PORTRAIT = ITEMS.register("cursed_object_nameless_portrait",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "无名遗像", CursedObjectGrade.SPECIAL));

    public static final RegistryObject<Item> CURSED_OBJECT_DRIED_FLOWERS = ITEMS.register("cursed_object_dried_flowers",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "干枯的献花", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_BROKEN_DIARY = ITEMS.register("cursed_object_broken_diary",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "钥匙断了的日记本", CursedObjectGrade.RARE));

    public static final RegistryObject<Item> CURSED_OBJECT_BLOODIED_BANDAGE = ITEMS.register("cursed_object_bloodied_bandage",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "渗血的创可贴", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_SINGLE_BENTO = ITEMS.register("cursed_object_single_bento",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "一人份便当盒", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_COLD_WEDDING_RING = ITEMS.register("cursed_object_cold_wedding_ring",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "冰凉的结婚戒指", CursedObjectGrade.RARE));

    public static final RegistryObject<Item> CURSED_OBJECT_TORN_STUDENT_ID = ITEMS.register("cursed_object_torn_student_id",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "撕破的学生证", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_CRACKED_URN = ITEMS.register("cursed_object_cracked_urn",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "裂痕累累的骨灰盒", CursedObjectGrade.SPECIAL));

    public static final RegistryObject<Item> CURSED_OBJECT_MELTED_ICE_PACK = ITEMS.register("cursed_object_melted_ice_pack",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "半融的冰袋", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_LOOSE_EARPLUGS = ITEMS.register("cursed_object_loose_earplugs",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "填料脱落的耳塞", CursedObjectGrade.COMMON));

    /**
     * Each RARE entry passes m_41487_(64), the same value as the COMMON ones. Grade and that value
     * vary independently.
     */
    public static final RegistryObject<Item> CURSED_OBJECT_CHIPPED_CUTTING_BOARD = ITEMS.register("cursed_object_chipped_cutting_board",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "缺口的俎板", CursedObjectGrade.RARE));

    public static final RegistryObject<Item> CURSED_OBJECT_STAR_EARRING = ITEMS.register("cursed_object_star_earring",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "掉钻的星形耳环", CursedObjectGrade.RARE));

    public static final RegistryObject<Item> CURSED_OBJECT_PROOF_OF_THE_STRONGEST = ITEMS.register("cursed_object_proof_of_the_strongest",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "最强的证明", CursedObjectGrade.SPECIAL));

    public static final RegistryObject<Item> CURSED_OBJECT_FILLED_TIMESHEET = ITEMS.register("cursed_object_filled_timesheet",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "填满的工时单", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_DAMAGED_LEATHER_WATCH = ITEMS.register("cursed_object_damaged_leather_watch",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "损坏的皮质手表", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_LEAD_WAIST_GUARD = ITEMS.register("cursed_object_lead_waist_guard",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "灌铅的护腰", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_CLEAN_GAUZE_ROLL = ITEMS.register("cursed_object_clean_gauze_roll",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "干净的纱布卷", CursedObjectGrade.COMMON));

    public static final RegistryObject<Item> CURSED_OBJECT_CAUTERIZED_COTTON = ITEMS.register("cursed_object_cauterized_cotton",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(64), "烧焦的止血棉", CursedObjectGrade.COMMON));

    /**
     * This is the only cursed object that passes 20 to m_41487_ instead of 64.
     */
    public static final RegistryObject<Item> CURSED_OBJECT_SUKUNA_FINGER = ITEMS.register("cursed_object_sukuna_finger",
            () -> new CursedObjectItem(new Item.Properties().m_41487_(20), "两面宿傩的手指", CursedObjectGrade.SPECIAL));

    /**
     * Each jade passes m_41487_(16) followed by one or more InnateTalent values. Clangorous and
     * matte carry one talent each, while dense and iridescent carry two. SIX_EYES appears in both
     * two-talent jades.
     */
    public static final RegistryObject<Item> CURSED_ENERGY_JADE_CLANGOROUS = ITEMS.register("cursed_energy_jade_clangorous",
            () -> new CursedEnergyJadeItem(new Item.Properties().m_41487_(16), InnateTalent.IRON_BODY));

    /**
     * The talents are passed in the order GENIUS after SIX_EYES. Iridescent instead lists SIX_EYES
     * second, after AGILE.
     */
    public static final RegistryObject<Item> CURSED_ENERGY_JADE_DENSE = ITEMS.register("cursed_energy_jade_dense",
            () -> new CursedEnergyJadeItem(new Item.Properties().m_41487_(16), InnateTalent.SIX_EYES, InnateTalent.GENIUS));

    public static final RegistryObject<Item> CURSED_ENERGY_JADE_MATTE = ITEMS.register("cursed_energy_jade_matte",
            () -> new CursedEnergyJadeItem(new Item.Properties().m_41487_(16), InnateTalent.HEAVENLY_RESTRICTION));

    public static final RegistryObject<Item> CURSED_ENERGY_JADE_IRIDESCENT = ITEMS.register("cursed_energy_jade_iridescent",
            () -> new CursedEnergyJadeItem(new Item.Properties().m_41487_(16), InnateTalent.AGILE, InnateTalent.SIX_EYES));

    /**
     * The heal amount is passed as a supplier that reads Config.domainBrainFoodHealMinor when
     * called, instead of as a number copied when the item is built. A value loaded into Config
     * after registration is therefore seen on any later call. The last argument is a translation
     * key, unlike the literal display strings given to cursed objects.
     */
    public static final RegistryObject<Item> BRAIN_SOOTHING_CANDY = ITEMS.register("brain_soothing_candy",
            () -> new BrainRecoveryItem(new Item.Properties().m_41487_(16),
                    () -> Config.domainBrainFoodHealMinor,
                    "item.jujutsukaisenzone.brain_soothing_candy.desc"));

    /**
     * This entry has the same shape as the candy, but it reads the major heal field and uses its
     * own description key. The candy and the pill both pass m_41487_(16).
     */
    public static final RegistryObject<Item> BRAIN_CALMING_PILL = ITEMS.register("brain_calming_pill",
            () -> new BrainRecoveryItem(new Item.Properties().m_41487_(16),
                    () -> Config.domainBrainFoodHealMajor,
                    "item.jujutsukaisenzone.brain_calming_pill.desc"));

    /**
     * Attaches ITEMS to the mod event bus so that Forge's registry event runs every supplier
     * above. It must be called during mod setup, before that event fires, for the RegistryObject
     * fields to resolve.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
