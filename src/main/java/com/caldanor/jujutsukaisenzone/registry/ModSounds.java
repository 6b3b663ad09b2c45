/*
 * Declares every sound event of the mod as a static RegistryObject in one DeferredRegister for the
 * jujutsukaisenzone namespace, covering technique cues, domain expansions, character lines and
 * quest dialogue. Most entries go through the private register helper, which builds each event
 * from its id alone. The two entries that need an explicit audible distance build their event
 * inline with a range argument. Field initialisers only queue suppliers; the events exist only
 * once register(IEventBus) has attached the register to the mod bus and the bus has fired
 * registration, so callers must resolve the objects after that point.
 */
package com.caldanor.jujutsukaisenzone.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Must stay declared above every field that calls register. Static initialisers run top to
     * bottom, so a field placed before this one would see SOUND_EVENTS as null and fail class
     * loading. The namespace string here must match the one that the helper and the inline
     * suppliers put into each ResourceLocation.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jujutsukaisenzone");

    // ───────────── 苍/赫/紫 准备 ─────────────
    public static final RegistryObject<SoundEvent> LIMITLESS_BLUE_INHALE = register("jutsushiki.limitless.blue_inhale");
    public static final RegistryObject<SoundEvent> LIMITLESS_AKA_SHORT_CHARGE = register("jutsushiki.limitless.aka_short_charge");
    public static final RegistryObject<SoundEvent> LIMITLESS_MURASAKI_MINI = register("jutsushiki.limitless.murasaki_mini");
    public static final RegistryObject<SoundEvent> LIMITLESS_REMOTE_MURASAKI = register("jutsushiki.limitless.remote_murasaki");

    /**
     * Ids use dots inside the path, so each dotted id is the sound's full registry path under the
     * namespace. DeferredRegister rejects a second entry with the same id, so every string in this
     * class must be distinct.
     */
    public static final RegistryObject<SoundEvent> LIMITLESS_DOMAIN_EXPANSION        = register("domain.limitless_domain_expantion");
    public static final RegistryObject<SoundEvent> LIMITLESS_INSTANT_DOMAIN          = register("domain.limitless_instant_domain");
    public static final RegistryObject<SoundEvent> LIMITLESS_OPEN_DOMAIN             = register("domain.limitless_open_domain");
    public static final RegistryObject<SoundEvent> LIMITLESS_DOMAIN_CENTER_AMBIENT   = register("domain.limitless_domain_sound");
    public static final RegistryObject<SoundEvent> SOUND_EFFECTS_IRON_SOUND          = register("sound_effects.iron_sound");
    public static final RegistryObject<SoundEvent> LIMITLESS_DOMAIN_PERFECT_AMBIENT  = register("domain.limitless_domain_perfect"); 

    /**
     * Each id here is both the registry name and the ResourceLocation path. Renaming a constant
     * changes nothing at runtime, but changing the string changes which sound name the game looks
     * up.
     */
    public static final RegistryObject<SoundEvent> SHRINE_DOMAIN_EXPANSION =
            register("domain.shrine_domain_expension");
    public static final RegistryObject<SoundEvent> SHRINE_SLASH            = register("domain.shrine_slash");
    public static final RegistryObject<SoundEvent> SHRINE_SLASH_POWER      = register("domain.shrine_slash_power");
    public static final RegistryObject<SoundEvent> SLASH_KILL              = register("domain.slash_kill");
    public static final RegistryObject<SoundEvent> SHRINE_DOMAIN_PERFECT =
            register("domain.shrine_perfect");
    public static final RegistryObject<SoundEvent> JUDGMENT_DOMAIN_PERFECT =
            register("domain.chubukushishi_perfect");
    public static final RegistryObject<SoundEvent> JUDGMENT_DOMAIN_HOLD_A_COURT_SESSION =
            register("domain.hold_a_court_session");
    public static final RegistryObject<SoundEvent> JUDGMENT_DOMAIN_LAYING_STONE_TILES =
            register("domain.laying_stone_tiles");        
    public static final RegistryObject<SoundEvent> JUDGMENT_BIG_SUBTITLE_SHOW =
            register("jutsushiki.judge.big_subtitle_show");
    public static final RegistryObject<SoundEvent> JUDGMENT_CONFISCATION =
            register("jutsushiki.judge.confiscation");      
    public static final RegistryObject<SoundEvent> JUDGMENT_DEATH_PENALTY =
            register("jutsushiki.judge.death_penalty");
    public static final RegistryObject<SoundEvent> JUDGMENT_EXECUTION =
            register("jutsushiki.judge.execution");               
    public static final RegistryObject<SoundEvent> SHRINE_SLASH_KAI_1_FIRE =
            register("jutsushiki.shrine.slash_kai_1_fire");
    public static final RegistryObject<SoundEvent> SHRINE_SLASH_KAI_1_HIT =
            register("jutsushiki.shrine.slash_kai_1_hit");
    public static final RegistryObject<SoundEvent> SHRINE_SLASH_KAI_2_FIRE =
            register("jutsushiki.shrine.slash_kai_2_fire");
    public static final RegistryObject<SoundEvent> SHRINE_SLASH_KAI_2_HIT =
            register("jutsushiki.shrine.slash_kai_2_hit");
    public static final RegistryObject<SoundEvent> SHRINE_SLASH_KAI_FLYOBJ =
            register("jutsushiki.shrine.slash_kai_flyobj");
    public static final RegistryObject<SoundEvent> SHRINE_SLASH_HACHI =
            register("jutsushiki.shrine.slash_hachi");   
    public static final RegistryObject<SoundEvent> SHRINE_FUGA_START =
            register("jutsushiki.shrine.fuga_start");
    public static final RegistryObject<SoundEvent> SHRINE_FUGA_FIRE =
            register("jutsushiki.shrine.fuga_fire");
    /**
     * Built inline, not through the helper, so that the event carries an explicit range of 55
     * blocks. The id string appears twice, once as the registry name and once as the
     * ResourceLocation path, and both copies must be changed together.
     */
    public static final RegistryObject<SoundEvent> SHRINE_FUGA_BOOM =
            SOUND_EVENTS.register("jutsushiki.shrine.fuga_boom", () ->
                    SoundEvent.m_262856_(
                            ResourceLocation.fromNamespaceAndPath(
                                    "jujutsukaisenzone",
                                    "jutsushiki.shrine.fuga_boom"
                            ),
                            55.0F // 距离衰减范围（方块数）
                    ));
    public static final RegistryObject<SoundEvent> BLACK_FLASH =
            register("sound_effects.black_flash");  

    /**
     * Uses the same inline pattern as SHRINE_FUGA_BOOM, but with a 32-block range. Here too the
     * registry name and the ResourceLocation path are written separately and must stay equal.
     */
    public static final RegistryObject<SoundEvent> STAR_MARK =
            SOUND_EVENTS.register("jutsushiki.love_rendezvous.star_mark", () ->
                    SoundEvent.m_262856_(
                            ResourceLocation.fromNamespaceAndPath(
                                    "jujutsukaisenzone",
                                    "jutsushiki.love_rendezvous.star_mark"
                            ),
                            32.0F // 距离衰减范围（方块数）
                    ));
    public static final RegistryObject<SoundEvent> SUKUNA_HMPH =
            register("character.sukuna.hmph");
    public static final RegistryObject<SoundEvent> SUKUNA_KAI =
            register("character.sukuna.kai");        
    public static final RegistryObject<SoundEvent> SUKUNA_FUGA =
            register("character.sukuna.fuga"); 
    public static final RegistryObject<SoundEvent> SUKUNA_ZONGAI_TANOSHIMETA =
            register("character.sukuna.zongai_tanoshimeta");             
        
    // Quest
    public static final RegistryObject<SoundEvent> QUEST_TASK_BRIEF =
        register("quest.task_brief");
    /**
     * Quest voice lines are keyed by chapter and talk index; for example, quest.main_1_1.talk.3 is
     * the line numbered 3 in main_1_1. Only the indices registered here can be fetched through
     * this class.
     */
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_1 =
        register("quest.main_1_1.talk.1");    
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_2 =
        register("quest.main_1_1.talk.2");   
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_3 =
        register("quest.main_1_1.talk.3");   
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_4 =
        register("quest.main_1_1.talk.4");   
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_5 =
        register("quest.main_1_1.talk.5");  
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_7 =
        register("quest.main_1_1.talk.7");   
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_8 =
        register("quest.main_1_1.talk.8");   
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_10 =
        register("quest.main_1_1.talk.10");   
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_1_TALK_11 =
        register("quest.main_1_1.talk.11");                    

    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_3_TALK_1 =
        register("quest.main_1_3.talk.1");
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_3_TALK_3 =
        register("quest.main_1_3.talk.3");  
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_3_TALK_4 =
        register("quest.main_1_3.talk.4");  
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_3_TALK_5 =
        register("quest.main_1_3.talk.5");     
    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_3_TALK_6 =
        register("quest.main_1_3.talk.6");          

    public static final RegistryObject<SoundEvent> QUEST_MAIN_1_2_GHOST_AMBIENT =
        register("quest.main_1_2.ghost_ambient");       
    public static final RegistryObject<SoundEvent> QUEST_FALL_DOWN =
        register("quest.fall_down");       
    public static final RegistryObject<SoundEvent> QUEST_SQUEEZE_AND_POP =
        register("quest.squeeze_and_pop"); 
    public static final RegistryObject<SoundEvent> QUEST_TINNITUS =
            register("quest.tinnitus"); 
    public static final RegistryObject<SoundEvent> QUEST_NOTINVADE_OPEN =
            register("quest.notinvade_open");        
    /**
     * Attaches the register to the given bus, which must be the mod event bus during mod
     * construction. Until that bus fires registration, the RegistryObject fields hold no value and
     * calling get() on them throws.
     */
    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }

    /**
     * Queues a supplier that builds the event from the namespace and the same id used as the
     * registry name, with no range argument, unlike the two inline entries. The supplier runs only
     * when registration fires, not when the field is initialised.
     */
    private static RegistryObject<SoundEvent> register(String id) {
        return SOUND_EVENTS.register(id, () ->
                SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(
                        "jujutsukaisenzone", id)));
    }

    /**
     * The private constructor keeps this class a holder for static registrations only.
     */
    private ModSounds() {}
}
