/*
 * Starts the mod in stages. The constructor attaches each content registry to the mod event bus,
 * opens the network channels and queues commonSetup. commonSetup then fills the technique
 * skill-set registry, bootstraps the tables, runs the checks, and loads the balance data and
 * voice-line defaults. On the client, ClientModEvents registers the common key skills and every
 * key mapping, then adds the client tick hook and the config screen during client setup. Static
 * registries carry state between these stages, so the order of calls inside each stage matters.
 */
package com.caldanor.jujutsukaisenzone;

import com.caldanor.jujutsukaisenzone.client.MusicPlayerKeyHandler;
import com.caldanor.jujutsukaisenzone.client.QuestJournalKeyHandler;
import com.caldanor.jujutsukaisenzone.client.TechniqueDevelopmentKeyHandler;
import com.caldanor.jujutsukaisenzone.client.TechniqueExpansionKeyHandler;
import com.caldanor.jujutsukaisenzone.client.gui.JjkzModConfigScreen;
import com.caldanor.jujutsukaisenzone.event.TechniqueSkillKeyEvents;
import com.caldanor.jujutsukaisenzone.heaven.HeavenBalance;
import com.caldanor.jujutsukaisenzone.music.ModMusicTracks;
import com.caldanor.jujutsukaisenzone.network.CommandWheelNetwork;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.mimicry.MimicryVoiceLineDefaults;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.registry.ModBlockEntities;
import com.caldanor.jujutsukaisenzone.registry.ModBlocks;
import com.caldanor.jujutsukaisenzone.registry.ModCreativeTabs;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModItems;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.aerial.AerialCombatSkillRegistry;
import com.caldanor.jujutsukaisenzone.technique.commonskill.BarrierTechniqueCommonKeySkill;
import com.caldanor.jujutsukaisenzone.technique.commonskill.CommonKeySkillRegistry;
import com.caldanor.jujutsukaisenzone.technique.commonskill.EmotionalReleaseCommonKeySkill;
import com.caldanor.jujutsukaisenzone.technique.commonskill.MimicryCommonKeySkill;
import com.caldanor.jujutsukaisenzone.technique.commonskill.ReverseTechniqueCommonKeySkill;
import com.caldanor.jujutsukaisenzone.technique.crit.CritSkillPolicy;
import com.caldanor.jujutsukaisenzone.technique.description.TechniqueSkillDescriptions;
import com.caldanor.jujutsukaisenzone.technique.development.MechanicLiberationRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeCostRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsShikigamiMode;
import com.caldanor.jujutsukaisenzone.technique.skillset.JudgmentTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.LimitlessTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.LoveRendezvousTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.RatioTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.ShrineTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;
import com.caldanor.jujutsukaisenzone.technique.skillset.TenShadowsTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.worldgen.ModStructureTypes;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * 模组入口：构造时把各注册表挂到模组总线上并建立网络，其余在通用设置与客户端设置阶段完成。
 */
@Mod(JjkzMod.MODID)
public class JjkzMod
{
    /**
     * The renderer subscriber annotations and the texture locations spell this same namespace as a
     * literal string, so the two must stay equal.
     */
    public static final String MODID = "jujutsukaisenzone";
    private static final Logger LOGGER = LogUtils.getLogger();

    public JjkzMod()
    {
        // The mod bus carries registration and lifecycle events. It is separate from
        // MinecraftForge.EVENT_BUS, which the client tick listener below joins.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModEffects.register(modEventBus);
        ModAttributes.register(modEventBus);
        ModSounds.register(modEventBus);
        ModMusicTracks.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModStructureTypes.register(modEventBus);

        // 发送任何数据包之前注册
        ModNetwork.register();
        CommandWheelNetwork.register();

        // The listener's event type comes from commonSetup's parameter, so the method runs only
        // for FMLCommonSetupEvent. Skill sets and bootstraps therefore run after registration, not
        // inside the constructor.
        modEventBus.addListener(this::commonSetup);
    }

    /**
     * Runs once per launch on both client and dedicated server, after the registries attached in
     * the constructor have been filled.
     */
    private void commonSetup(final FMLCommonSetupEvent event)
    {
        // Registered before any bootstrap below, so anything that reads TechniqueSkillSetRegistry
        // during bootstrap sees all six sets. Each set is a shared singleton INSTANCE.
        TechniqueSkillSetRegistry.register(LimitlessTechniqueSkillSet.INSTANCE);
        TechniqueSkillSetRegistry.register(ShrineTechniqueSkillSet.INSTANCE);
        TechniqueSkillSetRegistry.register(JudgmentTechniqueSkillSet.INSTANCE);
        TechniqueSkillSetRegistry.register(RatioTechniqueSkillSet.INSTANCE);
        TechniqueSkillSetRegistry.register(TenShadowsTechniqueSkillSet.INSTANCE);
        TechniqueSkillSetRegistry.register(LoveRendezvousTechniqueSkillSet.INSTANCE);

        // The bootstraps run one after another in this order. SeEffectRegistry.validate comes only
        // after both the effect and mechanic bootstraps have run.
        AerialCombatSkillRegistry.bootstrap();
        TenShadowsShikigamiMode.bootstrap();
        TechniqueSkillDescriptions.bootstrap();
        SkillUpgradeCostRegistry.bootstrap();
        MechanicLiberationRegistry.bootstrap();
        SpNodeRegistry.bootstrap();
        SeEffectRegistry.bootstrap();
        SeMechanicRegistry.bootstrap();
        SeEffectRegistry.validate();
        // 全部技能集注册之后才能自检
        CritSkillPolicy.validate();

        // Runs after every validation, so a check that throws stops setup before these two steps.
        HeavenBalance.bootstrap();
        MimicryVoiceLineDefaults.register();

        // Config 类加载时读取本地配置文件
        if (Config.logDirtBlock)
            LOGGER.info("Config loaded: {}{}", Config.magicNumberIntroduction, Config.magicNumber);
    }

    /**
     * Dist.CLIENT keeps this class and its key-handler references from loading on a dedicated
     * server. Bus.MOD means its methods receive mod-bus events such as key-mapping registration
     * and client setup.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents
    {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event)
        {
            // Tick events travel on the game bus, so this listener goes on
            // MinecraftForge.EVENT_BUS rather than the mod bus. The false argument means ticks
            // cancelled by another listener are not delivered.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class,
                    CommonKeySkillRegistry::onClientTick);

            // Gives the mod list's config button a factory that opens JjkzModConfigScreen with the
            // current screen as its parent. The Minecraft argument is ignored.
            ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> JjkzModConfigScreen.create(parent)));
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event)
        {
            // 按键映射在客户端设置之前注册，通用按键技能须先登记
            CommonKeySkillRegistry.register(ReverseTechniqueCommonKeySkill.INSTANCE);
            CommonKeySkillRegistry.register(BarrierTechniqueCommonKeySkill.INSTANCE);
            CommonKeySkillRegistry.register(MimicryCommonKeySkill.INSTANCE);
            CommonKeySkillRegistry.register(EmotionalReleaseCommonKeySkill.INSTANCE);
            // Passes the event on so the registry can add one mapping for each of the four skills
            // registered just above.
            CommonKeySkillRegistry.registerKeyMappings(event);
            // These handlers each expose a static KeyMapping field, and each field is registered
            // directly with the event.
            event.register(QuestJournalKeyHandler.KEY_MAPPING);
            event.register(TechniqueDevelopmentKeyHandler.KEY_MAPPING);
            event.register(TechniqueDevelopmentKeyHandler.SKILL_BAR_CONFIG_KEY_MAPPING);
            event.register(MusicPlayerKeyHandler.KEY_MAPPING);
            event.register(TechniqueExpansionKeyHandler.KEY_MAPPING);
            event.register(TechniqueSkillKeyEvents.KEY_ADJUST_MODE);
            event.register(TechniqueSkillKeyEvents.KEY_ADJUST_TIER_DOWN);
            event.register(TechniqueSkillKeyEvents.KEY_ADJUST_TIER_UP);
        }
    }
}
