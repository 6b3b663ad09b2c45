/*
 * Builds the mod's "/jjkz" command tree when Forge fires its command-registration event and sends
 * each subcommand to a handler. Handlers read or change per-player data holders, flip server-wide
 * rules in ModRules, spawn entities at the command source, or push client-side visual and camera
 * effects through the network senders. Most cheat and debug branches are gated by a requires
 * predicate calling m_6761_(2) on the source. The data, select, ask, domainTrial, locate, quest,
 * falltest and shackle branches, the bare "stats" view and the bare "modRules" summary carry no
 * such gate. Each handler replies in chat and returns 1 when it acted and 0 when it refused. The
 * static ASK_CATEGORIES table is filled once at class load and shapes both the nodes of the "ask"
 * tree and the text it prints.
 */
package com.caldanor.jujutsukaisenzone.command;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.RushIntoTheZoneClimaxEffect;
import com.caldanor.jujutsukaisenzone.entity.BlackHoleEntity;
import com.caldanor.jujutsukaisenzone.entity.DemonSubduingShrineEntity;
import com.caldanor.jujutsukaisenzone.entity.JujutsuCouncilStaffEntity;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.StaffRole;
import com.caldanor.jujutsukaisenzone.entity.WedgeEntity;
import com.caldanor.jujutsukaisenzone.gameplay.CurseSpiritSpawnGrade;
import com.caldanor.jujutsukaisenzone.gameplay.ModRules;
import com.caldanor.jujutsukaisenzone.gameplay.TengenWedgeBarrierLogic;
import com.caldanor.jujutsukaisenzone.gameplay.TengenWedgeCurseSpiritSpawns;
import com.caldanor.jujutsukaisenzone.gameplay.TengenWedgeStartResult;
import com.caldanor.jujutsukaisenzone.locate.PlayerLocateGuidance;
import com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget;
import com.caldanor.jujutsukaisenzone.music.ModMusic;
import com.caldanor.jujutsukaisenzone.music.ModMusicTrack;
import com.caldanor.jujutsukaisenzone.music.ModMusicTracks;
import com.caldanor.jujutsukaisenzone.music.MusicPriority;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.MainQuest13CmdCamS2CPacket;
import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.CombatPowerStats;
import com.caldanor.jujutsukaisenzone.player.CursedEnergyTrait;
import com.caldanor.jujutsukaisenzone.player.CursedGradeBonuses;
import com.caldanor.jujutsukaisenzone.player.JjkzPlayerDataDisplay;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerCombatPowerData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyTraitData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;
import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;
import com.caldanor.jujutsukaisenzone.player.PlayerQualityPoolData;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData;
import com.caldanor.jujutsukaisenzone.player.SeEquippedEntry;
import com.caldanor.jujutsukaisenzone.player.SeanceTechniqueLevel;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestDef;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestDefs;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestLogic;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestStatus;
import com.caldanor.jujutsukaisenzone.registry.JjkzLivingEntitySummons;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.technique.DomainExpansionServerLogic;
import com.caldanor.jujutsukaisenzone.technique.MeltdownRepairLearnLogic;
import com.caldanor.jujutsukaisenzone.technique.TechniqueAtkObjShackle;
import com.caldanor.jujutsukaisenzone.technique.crit.CritRules;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;
import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainTrialLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the class on the Forge event bus, so the static onRegisterCommands method below is
 * called whenever the server rebuilds its command dispatcher.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JjkzCommands {

    /**
     * Holds tutorial text as category name → (topic name → answer). Because both levels are
     * LinkedHashMaps, the category list printed by "ask", the order of the child nodes and the
     * topic lists all follow the order of insertion in the static block. The static block is the
     * only code that writes to this map; buildAskBranch reads it once per registration.
     */
    private static final Map<String, Map<String, String>> ASK_CATEGORIES = new LinkedHashMap<>();

    /** 调试：暴击率加成修饰符，重登后自动移除。 */
    private static final UUID CRIT_DEBUG_CHANCE_UUID = UUID.fromString("7f3a9c21-5d64-4b8e-9a10-2c6e5b4d8f03");

    static {
        // Topics for the "入门必看" (getting started) category. Each key becomes a literal node under
        // "ask", so a key must be a single command word with no spaces.
        Map<String, String> newPlayer = new LinkedHashMap<>();
        newPlayer.put("阵营选择", "可用 /jjkz select。需要教程帮助时使用 /jjkz ask。");
        newPlayer.put("生得术式", "不会随阵营选择自动觉醒。");
        newPlayer.put("天与咒缚", "咒力换超强肉体；肉体换咒力的咒缚可能在后续加入。");
        newPlayer.put("咒力", "蓝条。");
        newPlayer.put("咒术等级", "击杀生物升级。");
        newPlayer.put("查看个人数据（常用）", "/jjkz data 可查看阵营、咒力、术式、各技能等级等");
        ASK_CATEGORIES.put("入门必看", newPlayer);

        // Combat topics. Each answer is one line of chat, except the hotkey entry below, which
        // executeAsk splits line by line.
        Map<String, String> combat = new LinkedHashMap<>();
        combat.put("战斗模式", "进入 Epic Fight 战斗模式后，体术与术式输入才会生效；黑闪、招式槽、释放情绪等皆依赖此状态。");
        combat.put("招式组", "九个招式槽分三组，Tab+1/2/3 切换当前组，1/2/3 释放组内招式；支持蓄力的槽位长按后可最大输出。");
        combat.put("技能快捷配置", "默认 I 键打开配置界面，将术式开发中已解锁的招式拖入九个槽位，战斗时即由此调用。");
        combat.put("术式开发", "默认 Y 键打开技能树，满足前置与术式情报门槛即可解锁新招式；情报作门槛，解锁后不消耗。");
        combat.put("释放情绪", "默认 Z 键按住蓄力，在战斗模式下将情绪转化为咒力回流。");
        combat.put("特别招式", "Shift/Ctrl/Alt 配合数字键触发的变体招式，不占独立槽位，具体组合因生得术式而异。");
        // The text block's incidental indentation is already removed by the compiler, and strip()
        // trims the leading and trailing whitespace. executeAsk later splits on '\n' and prints
        // each non-blank line as its own chat message, so each physical line here shows up as a
        // separate line in chat.
        combat.put("快捷键", """
                默认键位可于「咒术回战：ZONE」改绑，组合逻辑不变。
                界面：Y 术式开发，I 技能栏配置。
                通用：G 按住反转术式，Ctrl+G 按住修补结界/领域；B 结界术，Alt+B 领域展开（已在自有领域内则解除），Shift+B 结界规则；O 降灵拟态，Z 按住释放情绪。
                招式：1/2/3 释放，Tab+1/2/3 切组，Shift/Ctrl/Alt+数字键为特别招式。
                调节模式：中键循环切换（施法距离/结界半径；生得术式为星间飞行时另有「星星标记」），侧键4/5调档或切换标记；三个键均可改键。
                星间飞行：槽位1 星标——近战命中实体 / 看向方块按技能键即打上当前标记（同一目标至多一个；超出 32 格、换维度、方块被破坏或目标消失即解除）；槽位2 牵引——把当前标记的目标拉向自己；槽位3 禁行——展开星域，域内之星必须按顺序经过才能靠近下一颗（接触星点解锁它和它的邻居，逐级推进；五颗走完后不再受限），无时限，半径与结界共用「结界半径」档位，Shift+技能键把星域锚在释放点，Ctrl+技能键解除星域。
                战斗模式切换见 Epic Fight 设置。X 键预留未实装。""".strip());
        // Registered after its topics are filled. Because the map keeps insertion order, this is
        // the second category listed by "/jjkz ask".
        ASK_CATEGORIES.put("战斗方法", combat);

        // Topics describing how each learnable technique is acquired in play. These are text only;
        // the command handlers never read them.
        Map<String, String> learning = new LinkedHashMap<>();
        learning.put("反转术式的习得方法", "在拥有一定咒力总量的基础上，游走于生死边缘时容易顿悟，可学习《咒力流动反转理论》提升顿悟成功率");
        learning.put("结界术的习得方法",
                "将咒力铺成一方封闭的帐，需要先读懂空间的语法。《结界的构建与要术》读至三遍，念头才会在醒来的那一刻成形。");
        learning.put("降灵术的习得方法",
                "生者借亡者残响短暂拟合他术——此道须在地狱研读《灵魂研究手册》，待咒力与残响在意识里重合三遍，门扉自开。");
        learning.put("领域展开的习得方法",
                "须先能构筑结界，且已觉醒生得术式；在入睡或濒死之际，意识有时会沉入自己的「生得领域」。研读《虚构空间的具象化》可让那次漂流更容易发生。");
        ASK_CATEGORIES.put("技法学习", learning);

        // Item-acquisition topics, stored last so they appear as the final category.
        Map<String, String> items = new LinkedHashMap<>();
        items.put("四本理论书",
                "《咒力流动反转理论》《结界的构建与要术》《虚构空间的具象化》《灵魂研究手册》——可在世界各地的结构宝箱中偶然发现，亦可向大师级图书管理员购得；每次补货随机陈列一种，以金锭或钻石交换，每轮限购一本。");
        items.put("术式情报", "击杀怪物时有概率掉落；对已觉醒生得术式者，右键使用可纳入术式开发所用的情报（每次二十点）。");
        ASK_CATEGORIES.put("物品获取", items);
    }

    /**
     * Private constructor, since the class only holds static registration code and handlers.
     */
    private JjkzCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Runs on every command registration, including each datapack reload, so the whole tree
        // and the ask nodes are rebuilt from ASK_CATEGORIES each time.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // One root literal "jjkz". Every child below is attached with then(), and sibling order
        // only affects how Brigadier lists and suggests them.
        dispatcher.register(Commands.m_82127_("jjkz")
                .then(Commands.m_82127_("data")
                        .executes(ctx -> executeShowPlayerData(ctx.getSource().m_81375_())))
                .then(Commands.m_82127_("domainTrial")
                        .then(Commands.m_82127_("start")
                                .executes(ctx -> {
                                    // Ungated. Asks JudgmentDomainTrialLogic to start a trial for
                                    // the caller and turns its boolean result into a chat notice
                                    // plus a 0 or 1 return.
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    if (!JudgmentDomainTrialLogic.tryStartTrial(player)) {
                                        player.m_213846_(Component.m_237113_("当前无法开始审判。"));
                                        return 0;
                                    }
                                    return 1;
                                })))
                .then(buildAskBranch())
                .then(Commands.m_82127_("select")
                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                .executes(ctx -> {
                                    // StringArgumentType.word() allows only one unquoted token, so
                                    // a faction name that contains a space cannot be typed here.
                                    // The Chinese aliases are single tokens and still parse.
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String arg = StringArgumentType.getString(ctx, "faction");
                                    return executeSelect(player, arg);
                                })))
                .then(buildFactionCheatBranch())
                .then(buildCurseLevelCheatBranch())
                .then(buildReverseTechniqueCheatBranch())
                .then(buildMeltdownRepairCheatBranch())
                .then(buildCursedEnergyCheatBranch())
                .then(buildTechniqueIntelCheatBranch())
                .then(buildCombatPowerBranch())
                .then(buildCritChanceCheatBranch())
                .then(buildSpCheatBranch())
                .then(buildSpNodeCheatBranch())
                .then(buildSeCheatBranch())
                .then(buildTraitCheatBranch())
                .then(buildBarrierTechniqueCheatBranch())
                .then(buildSeanceTechniqueCheatBranch())
                .then(buildStrengthenTechniqueCheatBranch())
                .then(buildDomainExpansionCheatBranch())
                .then(buildTenShadowsCheatBranch())
                .then(buildSpecialEffectBranch())
                .then(buildBlackholeABranch())
                .then(buildLivingEntityBranch())
                .then(buildDemonSubduingShrineBranch())
                .then(buildTengenWedgeBranch())
                .then(buildWedgeSpawnBranch())
                .then(buildCurseSpiritSpawnBranch())
                .then(buildCouncilStaffBranch())
                .then(buildLocateBranch())
                .then(buildQuestBranch())
                .then(buildMusicBranch())
                .then(buildWhiteOverlayBranch())
                .then(buildWhiteCurtainBranch())
                .then(buildSpaceWarpBranch())
                .then(buildRushIntoTheZoneClimaxBranch())
                .then(buildModRulesBranch())
                .then(buildDomainSphereDebugBranch())
                .then(buildShackleBranch())
                .then(buildFallTestBranch())
        );
    }

    /**
     * Self-service faction choice that works only once. A player who already has a faction is sent
     * to the gated "faction" cheat branch, which overwrites without this check.
     */
    private static int executeSelect(ServerPlayer player, String arg) {
        if (PlayerFactionData.hasFaction(player)) {
            player.m_213846_(Component.m_237113_("你已选择过阵营，如需修改请使用作弊指令。"));
            return 0;
        }
        // normalizeFactionInput maps free-form input to a canonical id and returns null for
        // anything it does not recognise. Null is reported and stops the command before any data
        // is written.
        String id = PlayerFactionData.normalizeFactionInput(arg);
        if (id == null) {
            player.m_213846_(Component.m_237113_("未知的阵营，请从聊天中点击选项。"));
            return 0;
        }
        // The reply reads the display name back from the canonical id, not the raw input, so an
        // alias typed by the player shows up under its canonical name.
        PlayerFactionData.setFaction(player, id);
        player.m_213846_(Component.m_237113_("你已加入阵营：【" + PlayerFactionData.getDisplayName(id) + "】"));
        return 1;
    }

    /**
     * Viewer and subject are the same player, so "/jjkz data" only ever shows the caller's own
     * data.
     */
    private static int executeShowPlayerData(ServerPlayer player) {
        JjkzPlayerDataDisplay.sendToViewer(player, player);
        return 1;
    }

    /**
     * Operator-only faction overwrite. Each of the four faction ids is registered twice, under an
     * English literal and a Chinese literal, and both resolve to the same id string. Unlike
     * executeSelect, this path skips both the "already chosen" check and normalisation.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildFactionCheatBranch() {
        LiteralArgumentBuilder<CommandSourceStack> faction = Commands.m_82127_("faction")
                .requires(source -> source.m_6761_(2));
        faction.then(factionLiteral("sorcerer", "sorcerer"));
        faction.then(factionLiteral("咒术师", "sorcerer"));
        faction.then(factionLiteral("curse_user", "curse_user"));
        faction.then(factionLiteral("诅咒师", "curse_user"));
        faction.then(factionLiteral("curse_spirit", "curse_spirit"));
        faction.then(factionLiteral("咒灵", "curse_spirit"));
        faction.then(factionLiteral("civilian", "civilian"));
        faction.then(factionLiteral("平民", "civilian"));
        return faction;
    }

    /**
     * Builds one literal whose command captures a fixed faction id. The literal text and the
     * stored id are separate, which is what lets several aliases share one id.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> factionLiteral(String literal, String factionId) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeFactionCheatById(ctx.getSource().m_81375_(), factionId));
    }

    /**
     * Writes the faction without checking what the player had before, then confirms it with the
     * display name of the id.
     */
    private static int executeFactionCheatById(ServerPlayer player, String factionId) {
        PlayerFactionData.setFaction(player, factionId);
        player.m_213846_(Component.m_237113_("阵营已设为：【" + PlayerFactionData.getDisplayName(factionId) + "】"));
        return 1;
    }

    /**
     * "curseLevel set <rank>" has five Chinese rank literals and five English aliases. Every alias
     * passes the matching Chinese key, so experienceForCheatRank only ever receives one of five
     * strings.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCurseLevelCheatBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("curseLevel")
                .requires(source -> source.m_6761_(2));
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        set.then(curseLevelLiteral("四级", "四级"));
        set.then(curseLevelLiteral("三级", "三级"));
        set.then(curseLevelLiteral("二级", "二级"));
        set.then(curseLevelLiteral("一级", "一级"));
        set.then(curseLevelLiteral("特级", "特级"));
        set.then(curseLevelLiteral("grade_4", "四级"));
        set.then(curseLevelLiteral("grade_3", "三级"));
        set.then(curseLevelLiteral("grade_2", "二级"));
        set.then(curseLevelLiteral("grade_1", "一级"));
        set.then(curseLevelLiteral("special", "特级"));
        root.then(set);
        return root;
    }

    /**
     * The literal the player types and the rank key passed on differ for the English aliases. For
     * example, "grade_2" calls executeCurseLevelSet with "二级".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> curseLevelLiteral(String literal, String rankKey) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeCurseLevelSet(ctx.getSource().m_81375_(), rankKey));
    }

    /**
     * Sets the rank indirectly. The rank key is turned into an experience total, that total is
     * stored, and the rank shown is then worked out again from the stored data.
     */
    private static int executeCurseLevelSet(ServerPlayer player, String rankKey) {
        int xp = PlayerCursedGradeData.experienceForCheatRank(rankKey);
        // A negative result from experienceForCheatRank means the key is unknown. Nothing is
        // written in that case and the command returns 0.
        if (xp < 0) {
            player.m_213846_(Component.m_237113_("未知的等级。"));
            return 0;
        }
        PlayerCursedGradeData.setExperience(player, xp);
        // The rank is read back after setExperience rather than taken from the key, so the message
        // shows whatever rank PlayerCursedGradeData actually derives from the new experience.
        int rank = PlayerCursedGradeData.getRank(player);
        player.m_213846_(Component.m_237113_("咒术经验已设为 " + xp
                + "（咒术等级：" + PlayerCursedGradeData.getRankDisplayName(rank) + "）"));
        return 1;
    }

    /**
     * Operator-only grant that sets the learned flag directly. It checks no prerequisite and has
     * no matching revoke subcommand.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildReverseTechniqueCheatBranch() {
        return Commands.m_82127_("reverseTechnique")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("grant")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            PlayerReverseTechniqueData.setLearned(player, true);
                            player.m_213846_(Component.m_237113_("已习得反转术式（当前为作弊获取）。"));
                            return 1;
                        }));
    }

    /**
     * Grant and revoke for meltdown repair. Both sides check the current state first, so repeating
     * a grant or revoke reports the state and returns 0 without writing.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildMeltdownRepairCheatBranch() {
        return Commands.m_82127_("meltdownRepair")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("grant")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            if (PlayerMeltdownRepairData.hasLearned(player)) {
                                player.m_213846_(Component.m_237113_("你已经习得了修复术式熔断。"));
                                return 0;
                            }
                            // Grant also requires MeltdownRepairLearnLogic.meetsPrerequisite. The
                            // refusal text says this is the reverse technique, so
                            // "reverseTechnique grant" has to run first when cheating a fresh
                            // player.
                            if (!MeltdownRepairLearnLogic.meetsPrerequisite(player)) {
                                player.m_213846_(Component.m_237113_("需要先习得反转术式才能解锁修复术式熔断。"));
                                return 0;
                            }
                            PlayerMeltdownRepairData.setLearned(player, true);
                            player.m_213846_(Component.m_237113_("已习得修复术式熔断（当前为作弊获取）。"));
                            return 1;
                        }))
                .then(Commands.m_82127_("revoke")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // Revoke refuses when the flag is already false. Even so,
                            // setLearned(false) below is only reached for a player who held the
                            // skill.
                            if (!PlayerMeltdownRepairData.hasLearned(player)) {
                                player.m_213846_(Component.m_237113_("你尚未习得修复术式熔断。"));
                                return 0;
                            }
                            PlayerMeltdownRepairData.setLearned(player, false);
                            player.m_213846_(Component.m_237113_("已撤销修复术式熔断。"));
                            return 1;
                        }));
    }

    /**
     * Sets a debug bonus on the mod's crit-chance attribute through one fixed-UUID ADDITION
     * modifier. The argument accepts 0 to 1000, and 0 clears the bonus without adding a new one.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCritChanceCheatBranch() {
        return Commands.m_82127_("critChance")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("points", DoubleArgumentType.doubleArg(0, 1000))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            double points = DoubleArgumentType.getDouble(ctx, "points");
                            // The attribute instance is looked up from the registry object. If the
                            // player has no instance of it, the command replies and returns 0
                            // before touching any modifier.
                            AttributeInstance instance = player.m_21051_(ModAttributes.CRIT_CHANCE.get());
                            if (instance == null) {
                                player.m_213846_(Component.m_237113_("无法读取暴击几率属性。"));
                                return 0;
                            }
                            // The old modifier is always removed by its fixed UUID first. Repeated
                            // calls therefore replace the bonus instead of stacking. For example,
                            // "critChance 10" followed by "critChance 30" leaves +30, not +40.
                            instance.m_22120_(CRIT_DEBUG_CHANCE_UUID);
                            // A modifier is added only for a positive value. Passing 0 leaves the
                            // attribute with the debug bonus removed.
                            if (points > 0) {
                                instance.m_22118_(new AttributeModifier(
                                        CRIT_DEBUG_CHANCE_UUID,
                                        "jjkz_debug_crit_chance",
                                        points,
                                        AttributeModifier.Operation.ADDITION
                                ));
                            }
                            // CritRules.critChance returns a fraction, scaled here to a percentage
                            // for display. The final chance is read back after the modifier
                            // change, so any clamping inside CritRules shows up in the printed
                            // value.
                            float chance = CritRules.critChance(player) * 100f;
                            // The two message forms match the two branches above: an added bonus,
                            // or a plain removal when points is 0.
                            String text = points > 0
                                    ? String.format("调试暴击加成已设为 +%.1f 点，当前暴击率 %.1f%%（硬顶 %.0f%%，重登后失效）。", points, chance, 60.0)
                                    : String.format("已移除调试暴击加成，当前暴击率 %.1f%%。", chance);
                            player.m_213846_(Component.m_237113_(text));
                            return 1;
                        }));
    }

    /**
     * "cursedEnergy set <n>" changes the base maximum, and "cursedEnergy fill" tops the current
     * pool up to the maximum. The set argument must be 0 or more.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCursedEnergyCheatBranch() {
        return Commands.m_82127_("cursedEnergy")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int value = IntegerArgumentType.getInteger(ctx, "value");
                                    // setBaseMaxForCheat changes only the base value. applyAll
                                    // then runs the grade bonuses again, so the effective maximum
                                    // can be rebuilt on top of the new base.
                                    PlayerCursedEnergyData.setBaseMaxForCheat(player, value);
                                    CursedGradeBonuses.applyAll(player);
                                    // Checked after the new base and bonuses are in place, so a
                                    // value that makes the player heavenly restricted grants the
                                    // matching advancement straight away.
                                    if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
                                        com.caldanor.jujutsukaisenzone.advancement.HeavenlyRestrictionAdvancements.grant(player);
                                    }
                                    // The reply reads max and current back from the data holder
                                    // instead of echoing the argument, so it shows the result
                                    // after bonuses have been applied.
                                    player.m_213846_(Component.m_237113_("咒力总量已设为 "
                                            + PlayerCursedEnergyData.getMax(player) + "（剩余："
                                            + PlayerCursedEnergyData.getCurrent(player) + "）"));
                                    return 1;
                                })))
                .then(Commands.m_82127_("fill")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // The pool is filled up to the effective maximum. The sync sends max
                            // as both current and maximum, so the client shows a full bar without
                            // waiting for another sync.
                            int max = PlayerCursedEnergyData.getMax(player);
                            PlayerCursedEnergyData.setCurrent(player, max);
                            ModNetwork.sendCursedEnergySync(player, max, max);
                            player.m_213846_(Component.m_237113_("咒力已填满至 " + max + "。"));
                            return 1;
                        }));
    }

    /**
     * "techniqueIntel add <n>" (n ≥ 1) and "techniqueIntel get" both work on the intel stored
     * under the player's current innate technique id.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTechniqueIntelCheatBranch() {
        return Commands.m_82127_("techniqueIntel")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                    return executeTechniqueIntelAdd(player, amount);
                                })))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> executeTechniqueIntelGet(ctx.getSource().m_81375_())));
    }

    /**
     * Intel is keyed by technique id. Changing the innate technique later starts a different
     * counter, and the points added here stay under the old id.
     */
    private static int executeTechniqueIntelAdd(ServerPlayer player, int amount) {
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        // A blank id or the literal "none" both mean no innate technique. Both are refused, so no
        // intel is ever stored under those keys.
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            player.m_213846_(Component.m_237113_("当前未选择生得术式，无法增加术式情报。"));
            return 0;
        }
        // The total is read back after the add, so the message shows the stored sum and not just
        // the amount added.
        PlayerTechniqueIntelData.addIntel(player, techniqueId, amount);
        int total = PlayerTechniqueIntelData.getIntel(player, techniqueId);
        player.m_213846_(Component.m_237113_("已为术式【" + techniqueId + "】增加 " + amount
                + " 点术式情报（当前：" + total + "）。"));
        return 1;
    }

    /**
     * Read-only counterpart of executeTechniqueIntelAdd. It uses the same no-technique guard and
     * returns 0 when the player has none.
     */
    private static int executeTechniqueIntelGet(ServerPlayer player) {
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            player.m_213846_(Component.m_237113_("当前未选择生得术式。"));
            return 0;
        }
        int total = PlayerTechniqueIntelData.getIntel(player, techniqueId);
        player.m_213846_(Component.m_237113_("术式【" + techniqueId + "】术式情报：" + total));
        return 1;
    }

    /**
     * SP cheats. "add" takes only positive amounts, and "get" prints the available, total,
     * spent-on-liberation and allocated-to-nodes figures from PlayerSpData.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSpCheatBranch() {
        return Commands.m_82127_("sp")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                    // After the add, the message shows both available and total
                                    // SP, so the operator can see how much of the grant is still
                                    // unspent.
                                    PlayerSpData.add(player, amount);
                                    player.m_213846_(Component.m_237113_("SP +" + amount + "（可用 "
                                            + PlayerSpData.getAvailable(player) + " / 总量 " + PlayerSpData.getTotal(player) + "）"));
                                    return 1;
                                })))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            player.m_213846_(Component.m_237113_("SP 可用=" + PlayerSpData.getAvailable(player)
                                    + " 总量=" + PlayerSpData.getTotal(player)
                                    + " 解放已花=" + PlayerSpData.getSpentLiberation(player)
                                    + " 节点占用=" + PlayerSpData.getAllocatedToNodes(player)));
                            return 1;
                        }));
    }

    /**
     * Debug commands for the SP node shelf: unlock an offered node by instance id, reset all
     * nodes, run the paid shelf refresh, resync the shelf to experience, and list lit and offered
     * nodes.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSpNodeCheatBranch() {
        return Commands.m_82127_("spNode")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("unlock")
                        .then(Commands.m_82129_("instanceId", StringArgumentType.string())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String instanceId = StringArgumentType.getString(ctx, "instanceId");
                                    // tryUnlock reports its outcome as an enum. The message prints
                                    // it together with the quality pool's occupied/cap and
                                    // allowance, because those figures often explain why an unlock
                                    // is refused.
                                    PlayerSpNodeData.SpNodeUnlockResult result = PlayerSpNodeData.tryUnlock(player, instanceId);
                                    player.m_213846_(Component.m_237113_("SP节点解锁结果: " + result
                                            + "（质量 " + PlayerQualityPoolData.occupied(player) + "/"
                                            + PlayerQualityPoolData.cap(player) + "，宽限 +"
                                            + PlayerQualityPoolData.allowance(player) + "）"));
                                    // Only SUCCESS counts as a successful command. Every other
                                    // result value returns 0.
                                    return result == PlayerSpNodeData.SpNodeUnlockResult.SUCCESS ? 1 : 0;
                                })))
                .then(Commands.m_82127_("reset")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // resetAll clears lit nodes. The follow-up message reads available SP
                            // afterwards, which shows the refunded amount.
                            PlayerSpNodeData.resetAll(player);
                            player.m_213846_(Component.m_237113_("已重置 SP 节点，SP 已退回（可用 "
                                    + PlayerSpData.getAvailable(player) + "）"));
                            return 1;
                        }))
                .then(Commands.m_82127_("refresh")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // Runs the same paid refresh the normal shelf uses, so any cost or
                            // limit inside tryPaidRefresh still applies to this cheat.
                            com.caldanor.jujutsukaisenzone.player.SpNodeShelfLogic.RefreshResult result =
                                    com.caldanor.jujutsukaisenzone.player.SpNodeShelfLogic.tryPaidRefresh(player);
                            player.m_213846_(Component.m_237113_("SP货架刷新: " + result));
                            return result == com.caldanor.jujutsukaisenzone.player.SpNodeShelfLogic.RefreshResult.SUCCESS ? 1 : 0;
                        }))
                .then(Commands.m_82127_("resync")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // After syncing the shelf with experience, the message prints tier,
                            // quality cap, allowance and the sizes of the offer and lit lists, so
                            // the effect can be checked in one line.
                            com.caldanor.jujutsukaisenzone.player.SpNodeShelfLogic.syncWithExperience(player);
                            player.m_213846_(Component.m_237113_("已按经验同步货架：tier="
                                    + com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData.getTier(player)
                                    + " 质量=" + com.caldanor.jujutsukaisenzone.player.PlayerQualityPoolData.cap(player)
                                    + " 宽限=" + com.caldanor.jujutsukaisenzone.player.PlayerQualityPoolData.allowance(player)
                                    + " 在售=" + com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData.getOffers(player).size()
                                    + " 已点=" + com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData.getLit(player).size()));
                            return 1;
                        }))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // Header line with tier and quality usage, followed by one line per
                            // lit node and then one per offered node.
                            player.m_213846_(Component.m_237113_("tier=" + com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData.getTier(player)
                                    + " 质量 " + com.caldanor.jujutsukaisenzone.player.PlayerQualityPoolData.occupied(player)
                                    + "/" + com.caldanor.jujutsukaisenzone.player.PlayerQualityPoolData.cap(player)
                                    + "（宽限 +" + com.caldanor.jujutsukaisenzone.player.PlayerQualityPoolData.allowance(player) + "）"));
                            player.m_213846_(Component.m_237113_("已点亮:"));
                            for (SpNodeInstance node : com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData.getLit(player)) {
                                // Lit nodes show only the first 8 characters of the instance id,
                                // while offers below show the full id. The full id is what "spNode
                                // unlock" needs.
                                player.m_213846_(Component.m_237113_("  " + node.instanceId().substring(0, 8)
                                        + " " + node.family().id()
                                        + " cost=" + node.spCost()
                                        + " phys+" + node.physicalBonus()
                                        + " tech+" + node.techniqueBonus()
                                        + " attr+" + node.attributeBonus()));
                            }
                            player.m_213846_(Component.m_237113_("在售:"));
                            for (SpNodeInstance node : com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData.getOffers(player)) {
                                // The full instance id is printed here so it can be copied into
                                // "spNode unlock <instanceId>".
                                player.m_213846_(Component.m_237113_("  " + node.instanceId()
                                        + " " + node.family().id()
                                        + " cost=" + node.spCost()
                                        + " phys+" + node.physicalBonus()
                                        + " tech+" + node.techniqueBonus()
                                        + " attr+" + node.attributeBonus()));
                            }
                            return 1;
                        }));
    }

    /**
     * SE loadout cheats: equip and unequip by SE id, plus a list that dumps the loadout, quality
     * pool, current trait, every registered SE definition and each equipped entry's trait and
     * penalty.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSeCheatBranch() {
        return Commands.m_82127_("se")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("equip")
                        .then(Commands.m_82129_("seId", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String seId = StringArgumentType.getString(ctx, "seId");
                                    // tryEquip decides whether the SE fits. The reply adds the
                                    // equipped ids and the quality pool figures, which the result
                                    // alone does not show.
                                    com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData.SeEquipResult result =
                                            PlayerSeLoadoutData.tryEquip(player, seId);
                                    player.m_213846_(Component.m_237113_("SE 装载结果: " + result
                                            + " 已装载=" + PlayerSeLoadoutData.getEquippedIds(player)
                                            + " 质量=" + PlayerQualityPoolData.occupied(player)
                                            + "/" + PlayerQualityPoolData.cap(player)
                                            + "（宽限 +" + PlayerQualityPoolData.allowance(player) + "）"));
                                    // As with SP nodes, only a SUCCESS result returns 1.
                                    return result == PlayerSeLoadoutData.SeEquipResult.SUCCESS ? 1 : 0;
                                })))
                .then(Commands.m_82127_("unequip")
                        .then(Commands.m_82129_("seId", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String seId = StringArgumentType.getString(ctx, "seId");
                                    // Unequip uses the same result enum as equip, so SUCCESS is
                                    // again the only outcome that returns 1.
                                    com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData.SeEquipResult result =
                                            PlayerSeLoadoutData.tryUnequip(player, seId);
                                    player.m_213846_(Component.m_237113_("SE 卸下结果: " + result
                                            + " 已装载=" + PlayerSeLoadoutData.getEquippedIds(player)));
                                    return result == PlayerSeLoadoutData.SeEquipResult.SUCCESS ? 1 : 0;
                                })))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // Loadout summary. Overload is printed next to occupied/cap/allowance,
                            // so a loadout above its cap is visible here.
                            player.m_213846_(Component.m_237113_("当前已装载 SE: "
                                    + PlayerSeLoadoutData.getEquippedIds(player)));
                            player.m_213846_(Component.m_237113_("质量占用 "
                                    + PlayerQualityPoolData.occupied(player)
                                    + "/" + PlayerQualityPoolData.cap(player)
                                    + "（宽限 +" + PlayerQualityPoolData.allowance(player)
                                    + "，超载 " + PlayerQualityPoolData.overload(player) + "）"));
                            player.m_213846_(Component.m_237113_("当前咒力特质: "
                                    + PlayerCursedEnergyTraitData.getTrait(player).id()));
                            // Lists every definition in SeEffectRegistry, not just equipped ones,
                            // so ids valid for "se equip" can be found here.
                            for (com.caldanor.jujutsukaisenzone.technique.se.SeEffectDef def : com.caldanor.jujutsukaisenzone.technique.se.SeEffectRegistry.all()) {
                                player.m_213846_(Component.m_237113_("  " + def.seId()
                                        + " item=" + def.item()
                                        + " trigger=" + def.trigger()
                                        + " quality=" + def.quality()
                                        + " scope=" + def.scope()));
                            }
                            // Each equipped entry stores the trait it was equipped under and a
                            // penalty. Both are printed so they can be compared with the current
                            // trait shown above.
                            for (java.util.Map.Entry<String, SeEquippedEntry> e :
                                    PlayerSeLoadoutData.getEquippedMap(player).entrySet()) {
                                // penalty is read as a field of SeEquippedEntry, and its stat id
                                // and amount are printed as "stat -amount".
                                com.caldanor.jujutsukaisenzone.technique.se.SePenalty p = e.getValue().penalty;
                                player.m_213846_(Component.m_237113_("  equipped " + e.getKey()
                                        + " trait=" + e.getValue().traitId
                                        + " penalty=" + p.stat().id() + " -" + p.amount()));
                            }
                            return 1;
                        }));
    }

    /**
     * Sets or shows the cursed energy trait. Tab completion offers every id from
     * CursedEnergyTrait.values().
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTraitCheatBranch() {
        return Commands.m_82127_("trait")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("trait", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggestions are built from the enum every time, so adding a
                                    // constant to CursedEnergyTrait adds it here with no change in
                                    // this file.
                                    for (CursedEnergyTrait t : CursedEnergyTrait.values()) {
                                        builder.suggest(t.id());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String raw = StringArgumentType.getString(ctx, "trait");
                                    // The typed text is passed to byId, and the reply prints both
                                    // the resolved id and the raw input, so the operator can see
                                    // what byId made of the text.
                                    CursedEnergyTrait t = CursedEnergyTrait.byId(raw);
                                    PlayerCursedEnergyTraitData.setTrait(player, t);
                                    player.m_213846_(Component.m_237113_("咒力特质设为 " + t.id() + "（输入 " + raw + "）"));
                                    return 1;
                                })))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            player.m_213846_(Component.m_237113_("当前咒力特质: "
                                    + PlayerCursedEnergyTraitData.getTrait(player).id()));
                            return 1;
                        }));
    }

    /**
     * "stats" on its own shows combat power to anyone. "stats add <physical|technique> <n>" is
     * gated separately on the add node, and each kind has an English and a Chinese literal.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCombatPowerBranch() {
        // The requires predicate is placed on "add" and not on "stats", which is why the read-only
        // view stays ungated.
        LiteralArgumentBuilder<CommandSourceStack> add = Commands.m_82127_("add")
                .requires(source -> source.m_6761_(2));
        add.then(powerAddLiteral("physical", true));
        add.then(powerAddLiteral("体术", true));
        add.then(powerAddLiteral("technique", false));
        add.then(powerAddLiteral("术式", false));
        return Commands.m_82127_("stats")
                .executes(ctx -> executeCombatPowerShow(ctx.getSource().m_81375_()))
                .then(add);
    }

    /**
     * One delta slot is filled and the other gets 0, chosen by the physical flag. For example,
     * "stats add 术式 50" calls executeCombatPowerAdd(player, 0, 50). Negative amounts down to
     * -10000 lower the bonus.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> powerAddLiteral(String literal, boolean physical) {
        return Commands.m_82127_(literal)
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-10000, 10000))
                        .executes(ctx -> executeCombatPowerAdd(ctx.getSource().m_81375_(),
                                physical ? IntegerArgumentType.getInteger(ctx, "amount") : 0,
                                physical ? 0 : IntegerArgumentType.getInteger(ctx, "amount"))));
    }

    private static int executeCombatPowerShow(ServerPlayer player) {
        // resolve builds both totals and their lists of contributions. Each list is printed under
        // its own header, one labelled amount per line.
        CombatPowerStats stats = PlayerCombatPowerData.resolve(player);
        player.m_213846_(Component.m_237113_("体术强度: " + stats.physicalPower()
                + "　术式强度: " + stats.techniquePower()));
        player.m_213846_(Component.m_237113_("[体术强度构成]"));
        for (CombatPowerStats.Contribution contribution : stats.physicalBreakdown()) {
            player.m_213846_(Component.m_237113_("  · " + contribution.label() + ": " + contribution.amount()));
        }
        player.m_213846_(Component.m_237113_("[术式强度构成]"));
        for (CombatPowerStats.Contribution contribution : stats.techniqueBreakdown()) {
            player.m_213846_(Component.m_237113_("  · " + contribution.label() + ": " + contribution.amount()));
        }
        return 1;
    }

    /**
     * addBonus changes only the stored bonus. The totals are then resolved again, so the reply
     * shows the combined power and not the delta.
     */
    private static int executeCombatPowerAdd(ServerPlayer player, int physicalDelta, int techniqueDelta) {
        PlayerCombatPowerData.addBonus(player, physicalDelta, techniqueDelta);
        CombatPowerStats stats = PlayerCombatPowerData.resolve(player);
        player.m_213846_(Component.m_237113_("已调整强度 → 体术 " + stats.physicalPower()
                + "　术式 " + stats.techniquePower()));
        return 1;
    }

    /**
     * Debug domain sphere. The place command either takes a radius from 4 to 64 followed by a
     * skybox, or only a skybox with DomainSphereDebugLogic.defaultRadius(). close removes it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildDomainSphereDebugBranch() {
        LiteralArgumentBuilder<CommandSourceStack> place = Commands.m_82127_("place")
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(4, 64))
                        .then(Commands.m_82129_("skybox", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                    String skybox = StringArgumentType.getString(ctx, "skybox");
                                    // The boolean from DomainSphereDebugLogic.place is returned as
                                    // 1 or 0. Any feedback to the player comes from that logic and
                                    // not from this handler.
                                    return DomainSphereDebugLogic.place(player, skybox, radius) ? 1 : 0;
                                })))
                .then(Commands.m_82129_("skybox", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            String skybox = StringArgumentType.getString(ctx, "skybox");
                            // Same call as above, with the radius taken from defaultRadius() when
                            // only a skybox is given.
                            return DomainSphereDebugLogic.place(player, skybox,
                                    DomainSphereDebugLogic.defaultRadius()) ? 1 : 0;
                        }));
        return Commands.m_82127_("domainSphere")
                .requires(source -> source.m_6761_(2))
                .then(place)
                .then(Commands.m_82127_("close")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            return DomainSphereDebugLogic.close(player) ? 1 : 0;
                        }));
    }

    /**
     * Ungated test command that combines a battle-mode switch, a fall animation and a camera
     * packet.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildFallTestBranch() {
        return Commands.m_82127_("falltest")
                .executes(ctx -> executeFallTest(ctx.getSource().m_81375_()));
    }

    /**
     * Turns on battle mode through EpicFightCompat, plays the fall-to-the-ground animation, then
     * sends a back-view camera packet that looks at a point 2.2 blocks ahead in the player's
     * facing direction.
     */
    private static int executeFallTest(ServerPlayer player) {
        EpicFightCompat.setBattleMode(player, true);
        EpicFightCompat.playPlayerFellToTheGroundAnimation(player);
        Vec3 pos = player.m_20182_();
        // The yaw read from m_146908_ is in degrees and is converted before the trigonometry
        // below.
        double yawRad = Math.toRadians(player.m_146908_());
        // This matches the facing vector (-sin yaw, cos yaw) on the horizontal plane. With yaw 0
        // the look point is (x, z + 2.2); with yaw 90 it is (x - 2.2, z). The vertical position is
        // not part of the look target.
        double lookX = pos.f_82479_ + (-Math.sin(yawRad) * 2.2);
        double lookZ = pos.f_82481_ + (Math.cos(yawRad) * 2.2);
        // The camera packet gets the player's full position plus the horizontal look target worked
        // out above.
        NetworkSenders.toPlayer(player, MainQuest13CmdCamS2CPacket.backView(
                pos.f_82479_, pos.f_82480_, pos.f_82481_, lookX, lookZ));
        player.m_213846_(Component.m_237113_("falltest：战斗模式 + Instantly 倒地 + 1.3 背影 cmdcam。"));
        return 1;
    }

    /**
     * Ungated "shackle technique_atk_obj" with three forms: wl and bl replace the player's
     * technique-target list with the selected entities, and clear removes it. The mode string
     * passed on is exactly the literal typed.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildShackleBranch() {
        return Commands.m_82127_("shackle")
                .then(Commands.m_82127_("technique_atk_obj")
                        .then(Commands.m_82127_("wl")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .executes(ctx -> executeTechniqueAtkObjReplace(
                                                ctx.getSource().m_81375_(),
                                                "wl",
                                                EntityArgument.m_91461_(ctx, "targets")))))
                        .then(Commands.m_82127_("bl")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .executes(ctx -> executeTechniqueAtkObjReplace(
                                                ctx.getSource().m_81375_(),
                                                "bl",
                                                EntityArgument.m_91461_(ctx, "targets")))))
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> executeTechniqueAtkObjClear(ctx.getSource().m_81375_()))));
    }

    /**
     * Keeps only the UUIDs of living entities from the selector result. A selector that also
     * matches items or projectiles therefore leaves those out, and the count in the reply can be
     * lower than the number matched.
     */
    private static int executeTechniqueAtkObjReplace(ServerPlayer player, String mode,
                                                      java.util.Collection<? extends net.minecraft.world.entity.Entity> targets) {
        // A LinkedHashSet drops duplicate UUIDs and keeps the selector's order.
        java.util.LinkedHashSet<UUID> ids = new java.util.LinkedHashSet<>();
        for (net.minecraft.world.entity.Entity entity : targets) {
            if (entity instanceof LivingEntity) {
                ids.add(entity.m_20148_());
            }
        }
        // replace overwrites the previous list for this mode as a whole, so running the command
        // again does not add to it.
        TechniqueAtkObjShackle.replace(player, mode, ids);
        // Any mode other than "wl" is labelled blacklist. Only the two literals registered above
        // ever reach here.
        String label = "wl".equals(mode) ? "白名单" : "黑名单";
        player.m_213846_(Component.m_237113_("术式伤害对象已设为" + label + "（" + ids.size() + "）。"));
        return 1;
    }

    /**
     * Removes the restriction and confirms. It always returns 1, even when no restriction was set.
     */
    private static int executeTechniqueAtkObjClear(ServerPlayer player) {
        TechniqueAtkObjShackle.clear(player);
        player.m_213846_(Component.m_237113_("已清除术式伤害对象限定。"));
        return 1;
    }

    /**
     * Adds one literal per id from JjkzLivingEntitySummons.ids() at registration time. Ids added
     * to that registry later only appear once commands are registered again.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildLivingEntityBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("living_entity")
                .requires(source -> source.m_6761_(2));
        for (String id : JjkzLivingEntitySummons.ids()) {
            // Each lambda captures its own id from the loop variable, so every literal spawns a
            // different entity.
            root.then(Commands.m_82127_(id)
                    .executes(ctx -> executeSummonLivingEntity(ctx.getSource(), id)));
        }
        return root;
    }

    private static int executeSummonLivingEntity(CommandSourceStack source, String id) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        // Spawns at the source's position, not the player's, so "execute positioned ..." works.
        // The last argument comes from the source's rotation through m_81376_().
        var summoned = JjkzLivingEntitySummons.spawn(id, level, pos, source.m_81376_().f_82471_);
        // A null from spawn is turned into a failure message. The id in that message always comes
        // from the registry's own list.
        if (summoned == null) {
            source.m_81352_(Component.m_237113_("召唤失败：未知或不支持的 living_entity id：" + id));
            return 0;
        }
        // The confirmation is passed to m_288197_ with true. The read-only notices elsewhere in
        // this file pass false.
        source.m_288197_(() -> Component.m_237113_("已召唤 " + id + "。"), true);
        return 1;
    }

    /**
     * With no argument the black hole gets a Schwarzschild radius of 3.0. An explicit value must
     * be between 0.1 and 20.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBlackholeABranch() {
        return Commands.m_82127_("summonBlackholeA")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> executeSummonBlackholeA(ctx.getSource(), 3.0f))
                .then(Commands.m_82129_("schwarzschildRadius", FloatArgumentType.floatArg(0.1f, 20.0f))
                        .executes(ctx -> executeSummonBlackholeA(ctx.getSource(),
                                FloatArgumentType.getFloat(ctx, "schwarzschildRadius"))));
    }

    private static int executeSummonBlackholeA(CommandSourceStack source, float schwarzschildRadius) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        // The entity is created from its registered type. A null is treated as a creation failure
        // and nothing is added to the level.
        BlackHoleEntity entity = ModEntities.BLACK_HOLE_A.get().m_20615_(level);
        if (entity == null) {
            source.m_81352_(Component.m_237113_("召唤失败：黑洞_A 实体创建失败。"));
            return 0;
        }
        // Position, then radius, are set before the entity is added with m_7967_, so it enters the
        // world already configured.
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, source.m_81376_().f_82471_, 0.0f);
        entity.setSchwarzschildRadius(schwarzschildRadius);
        level.m_7967_(entity);
        source.m_288197_(() -> Component.m_237113_("已召唤黑洞_A（史瓦西半径 " + schwarzschildRadius + " 格）。"), true);
        return 1;
    }

    /**
     * Same pattern as the black hole: create from the registered type, check for null, place at
     * the source, add to the level. This entity takes no extra setting.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildDemonSubduingShrineBranch() {
        return Commands.m_82127_("summonDemonSubduingShrine")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    ServerLevel level = source.m_81372_();
                    Vec3 pos = source.m_81371_();
                    DemonSubduingShrineEntity entity = ModEntities.DEMON_SUBDUING_SHRINE.get().m_20615_(level);
                    if (entity == null) {
                        source.m_81352_(Component.m_237113_("召唤失败：伏魔神龛实体创建失败。"));
                        return 0;
                    }
                    entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, source.m_81376_().f_82471_, 0.0f);
                    level.m_7967_(entity);
                    source.m_288197_(() -> Component.m_237113_("已召唤伏魔神龛。"), true);
                    return 1;
                });
    }

    /**
     * Same create–place–add pattern with no settings. It exists to drop a SpecialEffectEntity at
     * the source's position.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSpecialEffectBranch() {
        return Commands.m_82127_("summonSpecialEffect")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    ServerLevel level = source.m_81372_();
                    Vec3 pos = source.m_81371_();
                    SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
                    if (entity == null) {
                        source.m_81352_(Component.m_237113_("召唤失败：实体创建失败。"));
                        return 0;
                    }
                    entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, source.m_81376_().f_82471_, 0.0f);
                    level.m_7967_(entity);
                    source.m_288197_(() -> Component.m_237113_("已召唤 SpecialEffectEntity。"), true);
                    return 1;
                });
    }

    /**
     * Spawns a faction wedge. Only sorcerer, curse_user and curse_spirit are offered, each under
     * an English and a Chinese literal, so a civilian wedge cannot be spawned here.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildWedgeSpawnBranch() {
        LiteralArgumentBuilder<CommandSourceStack> wedge = Commands.m_82127_("wedge")
                .requires(source -> source.m_6761_(2));
        wedge.then(wedgeFactionLiteral("sorcerer", "sorcerer"));
        wedge.then(wedgeFactionLiteral("咒术师", "sorcerer"));
        wedge.then(wedgeFactionLiteral("curse_user", "curse_user"));
        wedge.then(wedgeFactionLiteral("诅咒师", "curse_user"));
        wedge.then(wedgeFactionLiteral("curse_spirit", "curse_spirit"));
        wedge.then(wedgeFactionLiteral("咒灵", "curse_spirit"));
        return wedge;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> wedgeFactionLiteral(String literal, String factionId) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeSpawnWedge(ctx.getSource(), factionId));
    }

    /**
     * Replaces rather than duplicates. An existing wedge of the same faction found in this level
     * is handled first, then a new one is created, given its faction, placed, healed and added.
     */
    private static int executeSpawnWedge(CommandSourceStack source, String factionId) {
        ServerLevel level = source.m_81372_();
        // findInFaction searches only the level the command runs in, so a wedge of the same
        // faction in another dimension is left alone.
        WedgeEntity existing = WedgeEntity.findInFaction(level, factionId);
        if (existing != null) {
            existing.m_6074_();
        }
        WedgeEntity wedge = ModEntities.WEDGE.get().m_20615_(level);
        if (wedge == null) {
            source.m_81352_(Component.m_237113_("楔生成失败：实体创建失败。"));
            return 0;
        }
        // The faction id is set before the entity joins the world, so anything that runs on
        // joining already sees the correct faction.
        wedge.setFactionId(factionId);
        Vec3 pos = source.m_81371_();
        wedge.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, source.m_81376_().f_82471_, 0.0f);
        // Health is set to the value read from m_21233_ before joining, so the wedge starts at
        // that value.
        wedge.m_21153_(wedge.m_21233_());
        // The add result is checked. If the level refuses the entity, the reply says a wedge of
        // this faction may already exist in the dimension and returns 0.
        if (!level.m_7967_(wedge)) {
            source.m_81352_(Component.m_237113_("楔生成失败：无法加入世界（该阵营在本维度可能已有楔）。"));
            return 0;
        }
        String factionName = PlayerFactionData.getDisplayName(factionId);
        source.m_288197_(() -> Component.m_237113_("已生成【" + factionName + "】之楔。"), true);
        return 1;
    }

    /**
     * Sets curse spirit spawn points inside a Tengen wedge barrier. Grades three, two, one and
     * special each have a Chinese and an English literal. There is no grade-four option.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCurseSpiritSpawnBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("curseSpiritSpawn")
                .requires(source -> source.m_6761_(2));
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        set.then(curseSpiritSpawnGradeLiteral("三级", CurseSpiritSpawnGrade.GRADE_3));
        set.then(curseSpiritSpawnGradeLiteral("二级", CurseSpiritSpawnGrade.GRADE_2));
        set.then(curseSpiritSpawnGradeLiteral("一级", CurseSpiritSpawnGrade.GRADE_1));
        set.then(curseSpiritSpawnGradeLiteral("特级", CurseSpiritSpawnGrade.SPECIAL));
        set.then(curseSpiritSpawnGradeLiteral("grade_3", CurseSpiritSpawnGrade.GRADE_3));
        set.then(curseSpiritSpawnGradeLiteral("grade_2", CurseSpiritSpawnGrade.GRADE_2));
        set.then(curseSpiritSpawnGradeLiteral("grade_1", CurseSpiritSpawnGrade.GRADE_1));
        set.then(curseSpiritSpawnGradeLiteral("special", CurseSpiritSpawnGrade.SPECIAL));
        root.then(set);
        return root;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> curseSpiritSpawnGradeLiteral(
            String literal, CurseSpiritSpawnGrade grade) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeSetCurseSpiritSpawn(ctx.getSource(), grade));
    }

    /**
     * Three checks run in order: the source must be a player, that player must be inside a barrier
     * they own, and the source position must lie inside that barrier. Only then is the point
     * added.
     */
    private static int executeSetCurseSpiritSpawn(CommandSourceStack source, CurseSpiritSpawnGrade grade) {
        // Uses an instanceof check on the source entity, so a console or command block gets a
        // readable error instead of the handler going on without a player.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("咒灵刷新点须由玩家设置。"));
            return 0;
        }
        // findOwnedBarrierInside only finds a barrier the caller owns. Standing inside someone
        // else's barrier still counts as not found.
        TengenWedgeBarrierLogic.TengenWedgeBarrier barrier = TengenWedgeBarrierLogic.findOwnedBarrierInside(player);
        if (barrier == null) {
            source.m_81352_(Component.m_237113_("须站在已构建完成的天元之楔结界内（setup 执行者）。"));
            return 0;
        }
        Vec3 pos = source.m_81371_();
        // addSpawnPoint does its own containment test against the barrier and returns false for an
        // outside position. Nothing is stored in that case.
        if (!TengenWedgeCurseSpiritSpawns.addSpawnPoint(barrier, pos, grade)) {
            source.m_81352_(Component.m_237113_("刷新点位置不在结界内。"));
            return 0;
        }
        // The reply includes the running total from countForBarrier and the note that at least six
        // points are needed.
        int total = TengenWedgeCurseSpiritSpawns.countForBarrier(barrier);
        source.m_288197_(() -> Component.m_237113_("已设置【" + grade.getDisplayName()
                + "】咒灵刷新点（当前共 " + total + " 个，至少需 6 个）。"), true);
        return 1;
    }

    /**
     * Lifecycle of the Tengen wedge barrier: setup builds it around the caller, close removes the
     * caller's barrier in the current dimension, and start begins the event. Each step requires a
     * player source.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTengenWedgeBranch() {
        return Commands.m_82127_("tengen_wedge")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("setup")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            if (!(source.m_81373_() instanceof ServerPlayer player)) {
                                source.m_81352_(Component.m_237113_("天元之楔结界须由玩家执行 setup。"));
                                return 0;
                            }
                            ServerLevel level = source.m_81372_();
                            // The center is the source position converted to a BlockPos, which is
                            // what setup receives and what the reply prints.
                            BlockPos center = BlockPos.m_274446_(source.m_81371_());
                            // setup returns false on failure and the handler then replies with a
                            // generic message. The radius shown in the success message is fixed
                            // text, not read from the barrier.
                            if (!TengenWedgeBarrierLogic.setup(level, center, player)) {
                                source.m_81352_(Component.m_237113_("天元之楔结界部署失败。"));
                                return 0;
                            }
                            source.m_288197_(() -> Component.m_237113_("已开始构建天元之楔结界（半径 128"
                                    + "，中心 " + center.m_123341_() + ", " + center.m_123342_() + ", " + center.m_123343_() + "）"), true);
                            return 1;
                        }))
                .then(Commands.m_82127_("close")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            if (!(source.m_81373_() instanceof ServerPlayer player)) {
                                source.m_81352_(Component.m_237113_("天元之楔结界须由 setup 执行者关闭。"));
                                return 0;
                            }
                            // close looks only for the caller's own barrier. False means none was
                            // found in the caller's current dimension.
                            if (!TengenWedgeBarrierLogic.close(player)) {
                                source.m_81352_(Component.m_237113_("未找到你在当前维度部署的天元之楔结界。"));
                                return 0;
                            }
                            source.m_288197_(() -> Component.m_237113_("已关闭天元之楔结界，结界壁已清除并复原方块。"), true);
                            return 1;
                        }))
                .then(Commands.m_82127_("start")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            if (!(source.m_81373_() instanceof ServerPlayer player)) {
                                source.m_81352_(Component.m_237113_("天元之楔须由 setup 执行者开始。"));
                                return 0;
                            }
                            // start returns a result object. On failure its own message is shown
                            // when present, otherwise a generic line.
                            TengenWedgeStartResult result = TengenWedgeBarrierLogic.start(player);
                            if (!result.isSuccess()) {
                                // failureMessage may be null, so the fallback text below is used
                                // in that case.
                                Component message = result.failureMessage();
                                source.m_81352_(message != null
                                        ? message
                                        : Component.m_237113_("无法开始天元之楔。"));
                                return 0;
                            }
                            source.m_288197_(() -> Component.m_237113_("天元之楔已开始，状态：进行中。"), true);
                            return 1;
                        }));
    }

    /**
     * Client white overlay. "on" uses alpha 0.4, "off" sends disabled with alpha 0, and "alpha
     * <0–100>" enables it at that percentage.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildWhiteOverlayBranch() {
        return Commands.m_82127_("whiteOverlay")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("on")
                        .executes(ctx -> executeWhiteOverlaySet(ctx.getSource().m_81375_(), true, 0.4f)))
                .then(Commands.m_82127_("off")
                        .executes(ctx -> executeWhiteOverlaySet(ctx.getSource().m_81375_(), false, 0.0f)))
                .then(Commands.m_82127_("alpha")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int value = IntegerArgumentType.getInteger(ctx, "value");
                                    // The integer percentage becomes the alpha fraction, for
                                    // example 25 → 0.25f. Using alpha always enables the overlay.
                                    return executeWhiteOverlaySet(player, true, value / 100.0f);
                                })));
    }

    /**
     * The sync is sent before the message, including when disabling. Only the message differs
     * between on and off.
     */
    private static int executeWhiteOverlaySet(ServerPlayer player, boolean enabled, float alpha) {
        ModNetwork.sendWhiteOverlaySync(player, enabled, alpha);
        if (!enabled) {
            player.m_213846_(Component.m_237113_("白色滤镜已关闭。"));
            return 1;
        }
        // Converts the fraction back to a percentage for display. Rounding absorbs float error, so
        // 0.4f prints as 40.
        int alphaPercent = Math.round(alpha * 100f);
        player.m_213846_(Component.m_237113_("白色滤镜已开启，透明度：" + alphaPercent + "%。"));
        return 1;
    }

    /**
     * Plays the domain white curtain effect for 105 ticks by default, or for 1 to 400 ticks when
     * given.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildWhiteCurtainBranch() {
        return Commands.m_82127_("whiteCurtain")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("play")
                        .executes(ctx -> executeWhiteCurtainPlay(ctx.getSource().m_81375_(), 105))
                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 400))
                                .executes(ctx -> executeWhiteCurtainPlay(ctx.getSource().m_81375_(),
                                        IntegerArgumentType.getInteger(ctx, "ticks")))));
    }

    /**
     * Sends only the duration to this player's client. Nothing on the server tracks the effect
     * afterwards.
     */
    private static int executeWhiteCurtainPlay(ServerPlayer player, int durationTicks) {
        ModNetwork.sendDomainWhiteCurtainSync(player, durationTicks);
        player.m_213846_(Component.m_237113_("已播放领域白幕演出（" + durationTicks + " tick）。"));
        return 1;
    }

    /**
     * Space warp toggle. "on" uses 55% by default; "on <p>" and "intensity <p>" enable it at p%;
     * "off" sends disabled with 0.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSpaceWarpBranch() {
        return Commands.m_82127_("spaceWarp")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("on")
                        .executes(ctx -> executeSpaceWarpSet(ctx.getSource().m_81375_(), true, 55))
                        .then(Commands.m_82129_("percent", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> executeSpaceWarpSet(ctx.getSource().m_81375_(), true,
                                        IntegerArgumentType.getInteger(ctx, "percent")))))
                .then(Commands.m_82127_("off")
                        .executes(ctx -> executeSpaceWarpSet(ctx.getSource().m_81375_(), false, 0)))
                .then(Commands.m_82127_("intensity")
                        .then(Commands.m_82129_("percent", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int percent = IntegerArgumentType.getInteger(ctx, "percent");
                                    return executeSpaceWarpSet(player, true, percent);
                                })));
    }

    private static int executeSpaceWarpSet(ServerPlayer player, boolean enabled, int percent) {
        // The percentage is clamped to 0–100 and scaled to a fraction before sending, for example
        // 55 → 0.55. The argument types already limit input to that range.
        float intensity = Math.max(0, Math.min(100, percent)) / 100f;
        ModNetwork.sendSpaceWarpSync(player, enabled, intensity);
        if (!enabled) {
            player.m_213846_(Component.m_237113_("空间扭曲已关闭。"));
            return 1;
        }
        player.m_213846_(Component.m_237113_("空间扭曲已开启，强度：" + percent + "%。"));
        return 1;
    }

    /**
     * Sets the seance technique level through one literal per enum constant, and "get" shows the
     * level and its maintenance-cost reduction.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSeanceTechniqueCheatBranch() {
        return Commands.m_82127_("seanceTechnique")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .then(seanceTechniqueLevelLiteral("unlearned", "未习得", SeanceTechniqueLevel.UNLEARNED))
                        .then(seanceTechniqueLevelLiteral("beginner", "初习", SeanceTechniqueLevel.BEGINNER))
                        .then(seanceTechniqueLevelLiteral("mastered", "掌握", SeanceTechniqueLevel.MASTERED))
                        .then(seanceTechniqueLevelLiteral("complete", "完全掌握", SeanceTechniqueLevel.COMPLETE)))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            SeanceTechniqueLevel level = PlayerSeanceTechniqueData.getLevel(player);
                            // The reduction fraction is shown as a whole percentage by truncating,
                            // not rounding. For example 0.155 becomes 15.
                            int reductionPercent = (int)(level.getMaintainCostReduction() * 100.0);
                            player.m_213846_(Component.m_237113_("当前降灵术等级：" + getSeanceLevelDisplayName(level) +
                                    "（维持消耗减免：" + reductionPercent + "%）"));
                            return 1;
                        }));
    }

    /**
     * Same set/get layout as the seance branch, but for the strengthen technique level. Its "get"
     * shows only the level name, with no cost reduction.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildStrengthenTechniqueCheatBranch() {
        return Commands.m_82127_("strengthenTechnique")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .then(strengthenTechniqueLevelLiteral("unlearned", "未习得", com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel.UNLEARNED))
                        .then(strengthenTechniqueLevelLiteral("beginner", "初习", com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel.BEGINNER))
                        .then(strengthenTechniqueLevelLiteral("mastered", "掌握", com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel.MASTERED))
                        .then(strengthenTechniqueLevelLiteral("complete", "完全掌握", com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel.COMPLETE)))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel level =
                                    com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData.getLevel(player);
                            player.m_213846_(Component.m_237113_("当前强化术等级：" + getStrengthenLevelDisplayName(level)));
                            return 1;
                        }));
    }

    /**
     * Same set/get layout for the barrier technique level. The "get" reply includes the
     * maintenance-cost reduction.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBarrierTechniqueCheatBranch() {
        return Commands.m_82127_("barrierTechnique")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .then(barrierTechniqueLevelLiteral("unlearned", "未习得", BarrierTechniqueLevel.UNLEARNED))
                        .then(barrierTechniqueLevelLiteral("beginner", "初习", BarrierTechniqueLevel.BEGINNER))
                        .then(barrierTechniqueLevelLiteral("mastered", "掌握", BarrierTechniqueLevel.MASTERED))
                        .then(barrierTechniqueLevelLiteral("complete", "完全掌握", BarrierTechniqueLevel.COMPLETE)))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            BarrierTechniqueLevel level = PlayerBarrierTechniqueData.getLevel(player);
                            int reductionPercent = (int)(level.getMaintainCostReduction() * 100.0);
                            player.m_213846_(Component.m_237113_("当前结界术等级：" + getBarrierLevelDisplayName(level) +
                                    "（维持消耗减免：" + reductionPercent + "%）"));
                            return 1;
                        }));
    }

    /**
     * Grant and revoke for domain expansion, plus setters and a viewer for its name and costs, all
     * through the DomainExpansionServerLogic singleton.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildDomainExpansionCheatBranch() {
        return Commands.m_82127_("domainExpansion")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("grant")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            DomainExpansionServerLogic logic = DomainExpansionServerLogic.getInstance();
                            // Grant refuses when already learned, and also unless
                            // PlayerBarrierTechniqueData reports the barrier technique as learned.
                            // Setting the barrier level above unlearned first is the cheat path to
                            // a grant.
                            if (logic.hasLearnedDomainExpansion(player)) {
                                player.m_213846_(Component.m_237113_("你已经习得了领域展开。"));
                                return 0;
                            }
                            if (!PlayerBarrierTechniqueData.hasLearned(player)) {
                                player.m_213846_(Component.m_237113_("需要先习得结界术才能解锁领域展开。"));
                                return 0;
                            }
                            logic.setLearnedDomainExpansion(player, true);
                            player.m_213846_(Component.m_237113_("已习得领域展开（当前为作弊获取）。"));
                            return 1;
                        }))
                .then(Commands.m_82127_("revoke")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            DomainExpansionServerLogic logic = DomainExpansionServerLogic.getInstance();
                            if (!logic.hasLearnedDomainExpansion(player)) {
                                player.m_213846_(Component.m_237113_("你尚未习得领域展开。"));
                                return 0;
                            }
                            logic.setLearnedDomainExpansion(player, false);
                            player.m_213846_(Component.m_237113_("已撤销领域展开。"));
                            return 1;
                        }))
                .then(Commands.m_82127_("setName")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String name = StringArgumentType.getString(ctx, "name");
                                    DomainExpansionServerLogic logic = DomainExpansionServerLogic.getInstance();
                                    // setDomainName takes no player, so the name is stored on the
                                    // shared singleton and not for the caller. The same is true of
                                    // the two cost setters below.
                                    logic.setDomainName(name);
                                    player.m_213846_(Component.m_237113_("领域名称已设为：「" + name + "」"));
                                    return 1;
                                })))
                .then(Commands.m_82127_("setCost")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int cost = IntegerArgumentType.getInteger(ctx, "value");
                                    DomainExpansionServerLogic logic = DomainExpansionServerLogic.getInstance();
                                    // The setCost and setMaintainCost arguments accept any value
                                    // of 0 or more. The value is stored through the singleton's
                                    // setter as given.
                                    logic.setDomainExpansionCost(cost);
                                    player.m_213846_(Component.m_237113_("领域展开消耗咒力已设为：" + cost));
                                    return 1;
                                })))
                .then(Commands.m_82127_("setMaintainCost")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int cost = IntegerArgumentType.getInteger(ctx, "value");
                                    DomainExpansionServerLogic logic = DomainExpansionServerLogic.getInstance();
                                    logic.setDomainMaintainCost(cost);
                                    player.m_213846_(Component.m_237113_("维持领域消耗咒力已设为：" + cost));
                                    return 1;
                                })))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            DomainExpansionServerLogic logic = DomainExpansionServerLogic.getInstance();
                            boolean learned = logic.hasLearnedDomainExpansion(player);
                            String name = logic.getDomainName();
                            int expandCost = logic.getDomainExpansionCost();
                            int maintainCost = logic.getDomainMaintainCost();
                            player.m_213846_(Component.m_237113_("========== 领域展开 =========="));
                            player.m_213846_(Component.m_237113_("习得状态: " + (learned ? "已习得" : "未习得")));
                            // An empty name prints a placeholder; otherwise the name is shown in
                            // Japanese-style quote brackets. The maintenance cost is labelled as
                            // per second.
                            player.m_213846_(Component.m_237113_("领域名称: " + (name.isEmpty() ? "（未设置）" : "「" + name + "」")));
                            player.m_213846_(Component.m_237113_("展开消耗咒力: " + expandCost));
                            player.m_213846_(Component.m_237113_("维持消耗咒力: " + maintainCost + "/秒"));
                            return 1;
                        }));
    }

    /**
     * The literal word and the Chinese display name are passed in separately. The display name
     * given at registration is what the confirmation echoes.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> strengthenTechniqueLevelLiteral(
            String literal, String displayName, com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel level) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeStrengthenTechniqueSet(ctx.getSource().m_81375_(), displayName, level));
    }

    /**
     * Writes the level and echoes the display name that was fixed when the literal was built.
     */
    private static int executeStrengthenTechniqueSet(ServerPlayer player, String displayName,
            com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel level) {
        com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData.setLevel(player, level);
        player.m_213846_(Component.m_237113_("强化术等级已设为：" + displayName));
        return 1;
    }

    /**
     * Maps each enum constant to its Chinese label. A switch expression over an enum has to cover
     * every constant, so adding a level without a case here will not compile.
     */
    private static String getStrengthenLevelDisplayName(com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel level) {
        return switch (level) {
            case UNLEARNED -> "未习得";
            case BEGINNER -> "初习";
            case MASTERED -> "掌握";
            case COMPLETE -> "完全掌握";
        };
    }

    /**
     * Builds one set literal for a seance level, binding the typed word, its display label and the
     * enum constant.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> seanceTechniqueLevelLiteral(
            String literal, String displayName, SeanceTechniqueLevel level) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeSeanceTechniqueSet(ctx.getSource().m_81375_(), displayName, level));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> barrierTechniqueLevelLiteral(
            String literal, String displayName, BarrierTechniqueLevel level) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeBarrierTechniqueSet(ctx.getSource().m_81375_(), displayName, level));
    }

    /**
     * Stores the level, then derives the reduction percentage from the stored constant with the
     * same truncation as the get command.
     */
    private static int executeSeanceTechniqueSet(ServerPlayer player, String displayName, SeanceTechniqueLevel level) {
        PlayerSeanceTechniqueData.setLevel(player, level);
        int reductionPercent = (int)(level.getMaintainCostReduction() * 100.0);
        player.m_213846_(Component.m_237113_("降灵术等级已设为：" + displayName +
                "（维持消耗减免：" + reductionPercent + "%）"));
        return 1;
    }

    private static int executeBarrierTechniqueSet(ServerPlayer player, String displayName, BarrierTechniqueLevel level) {
        PlayerBarrierTechniqueData.setLevel(player, level);
        int reductionPercent = (int)(level.getMaintainCostReduction() * 100.0);
        player.m_213846_(Component.m_237113_("结界术等级已设为：" + displayName +
                "（维持消耗减免：" + reductionPercent + "%）"));
        return 1;
    }

    /**
     * Exhaustive label switch for barrier levels. It mirrors the strengthen and seance switches
     * word for word.
     */
    private static String getBarrierLevelDisplayName(BarrierTechniqueLevel level) {
        return switch (level) {
            case UNLEARNED -> "未习得";
            case BEGINNER -> "初习";
            case MASTERED -> "掌握";
            case COMPLETE -> "完全掌握";
        };
    }

    /**
     * Exhaustive label switch for seance levels, used only by the seance get command.
     */
    private static String getSeanceLevelDisplayName(SeanceTechniqueLevel level) {
        return switch (level) {
            case UNLEARNED -> "未习得";
            case BEGINNER -> "初习";
            case MASTERED -> "掌握";
            case COMPLETE -> "完全掌握";
        };
    }

    /**
     * Bare "ask" lists the category names joined with "、". One child per category is then added
     * from ASK_CATEGORIES, in the map's order.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildAskBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("ask")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    player.m_213846_(Component.m_237113_(
                            "【JJKZ 教程】输入分类名以查看主题，按 Tab 选择。可用分类："
                                    + String.join("、", ASK_CATEGORIES.keySet())));
                    return 1;
                });
        // Iterates the static map at registration time, so changes to the map's content would need
        // commands to be registered again to show up.
        for (Map.Entry<String, Map<String, String>> categoryEntry : ASK_CATEGORIES.entrySet()) {
            root.then(buildAskCategoryBranch(categoryEntry.getKey(), categoryEntry.getValue()));
        }
        return root;
    }

    /**
     * A category node lists its topics when run bare. Each topic becomes a literal child that
     * prints the stored answer.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildAskCategoryBranch(
            String category, Map<String, String> topics) {
        LiteralArgumentBuilder<CommandSourceStack> categoryNode = Commands.m_82127_(category)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    player.m_213846_(Component.m_237113_(
                            "【" + category + "】按 Tab 选择主题：" + String.join("、", topics.keySet())));
                    return 1;
                });
        // Category, topic and answer are copied into effectively final locals each time round the
        // loop, so every topic's lambda keeps its own values.
        for (Map.Entry<String, String> topicEntry : topics.entrySet()) {
            String topic = topicEntry.getKey();
            String answer = topicEntry.getValue();
            categoryNode.then(Commands.m_82127_(topic)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        return executeAsk(player, category, topic, answer);
                    }));
        }
        return categoryNode;
    }

    /**
     * Prints a "【category · topic】" header, then the answer line by line.
     */
    private static int executeAsk(ServerPlayer player, String category, String topic, String answer) {
        player.m_213846_(Component.m_237113_("【" + category + " · " + topic + "】"));
        // Splitting on '\n' turns the multi-line hotkey text into separate chat lines. Blank lines
        // are skipped and each line is stripped, so leftover indentation never reaches chat.
        for (String line : answer.split("\n")) {
            if (!line.isBlank()) {
                player.m_213846_(Component.m_237113_(line.strip()));
            }
        }
        return 1;
    }

    /**
     * Bare "modRules" is ungated and prints a summary of every rule. Each rule sub-branch,
     * registered under an English and a Chinese literal, carries its own requires gate.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildModRulesBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("modRules")
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    // The summary lines pass false to m_288197_, unlike the setters, which pass
                    // true.
                    source.m_288197_(() -> Component.m_237113_("========== 模组规则（全服） =========="), false);
                    source.m_288197_(() -> Component.m_237113_("空战："
                            + (ModRules.AerialCombat.isEnabled() ? "已开启" : "已关闭")), false);
                    source.m_288197_(() -> Component.m_237113_(ModRules.AerialCombat.serverStatusLine()), false);
                    source.m_288197_(() -> Component.m_237113_("术式技能无冷却："
                            + (ModRules.SkillNoCooldown.isEnabled() ? "已开启" : "已关闭")), false);
                    source.m_288197_(() -> Component.m_237113_("饱食度消耗倍率："
                            + ModRules.HungerConsumption.getMode().zhLabel()), false);
                    source.m_288197_(() -> Component.m_237113_("StylizedDamage 跳字联动："
                            + (ModRules.StylizedDamageStyles.isEnabled() ? "已开启" : "已关闭")), false);
                    source.m_288197_(() -> Component.m_237113_(ModRules.StylizedDamageStyles.serverStatusLine()), false);
                    return 1;
                });
        // Each rule is registered under two literals built by the same method, so both spellings
        // behave the same.
        root.then(buildModRulesAerialCombatBranch("aerialCombat"));
        root.then(buildModRulesAerialCombatBranch("空战"));
        root.then(buildModRulesSkillNoCooldownBranch("skillNoCooldown"));
        root.then(buildModRulesSkillNoCooldownBranch("技能无冷却"));
        root.then(buildModRulesHungerConsumptionBranch("hungerConsumption"));
        root.then(buildModRulesHungerConsumptionBranch("饱食度"));
        root.then(buildModRulesStylizedDamageBranch("stylizedDamage"));
        root.then(buildModRulesStylizedDamageBranch("跳字联动"));
        return root;
    }

    /**
     * The aerial combat node prints status when run bare, "set" changes the rule, and "check"
     * reports whether aerial combat can actually work for the caller.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildModRulesAerialCombatBranch(String literal) {
        LiteralArgumentBuilder<CommandSourceStack> aerial = Commands.m_82127_(literal)
                .requires(source -> source.m_6761_(2));
        aerial.then(buildModRulesAerialCombatSetBranch());
        aerial.then(Commands.m_82127_("check")
                .executes(ctx -> executeModRulesAerialCombatCheck(ctx.getSource().m_81375_())));
        // The bare node's executes is set after its children are added. Brigadier allows this
        // order because executes and then() are independent on a builder.
        aerial.executes(ctx -> executeModRulesAerialCombatGet(ctx.getSource().m_81375_()));
        return aerial;
    }

    /**
     * on/off and their Chinese equivalents, each bound to a fixed boolean.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildModRulesAerialCombatSetBranch() {
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        set.then(modRulesAerialCombatLiteral("on", true));
        set.then(modRulesAerialCombatLiteral("off", false));
        set.then(modRulesAerialCombatLiteral("开启", true));
        set.then(modRulesAerialCombatLiteral("关闭", false));
        return set;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> modRulesAerialCombatLiteral(String literal, boolean enabled) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeModRulesAerialCombatSet(ctx.getSource(), enabled));
    }

    /**
     * trySetEnabled returns a failure text, or null on success. Any non-null value is shown as an
     * error and nothing is confirmed.
     */
    private static int executeModRulesAerialCombatSet(CommandSourceStack source, boolean enabled) {
        String failure = ModRules.AerialCombat.trySetEnabled(enabled);
        if (failure != null) {
            source.m_81352_(Component.m_237113_(failure));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("空战："
                + (enabled ? "已开启" : "已关闭")), true);
        return 1;
    }

    /**
     * Shows the rule, the server status line and this player's status line. It adds a warning when
     * the rule is on but hasPlayerMods is false for this client.
     */
    private static int executeModRulesAerialCombatGet(ServerPlayer player) {
        player.m_213846_(Component.m_237113_("空战："
                + (ModRules.AerialCombat.isEnabled() ? "已开启" : "已关闭")));
        player.m_213846_(Component.m_237113_(ModRules.AerialCombat.serverStatusLine()));
        player.m_213846_(Component.m_237113_(ModRules.AerialCombat.playerStatusLine(player)));
        if (ModRules.AerialCombat.isEnabled() && !ModRules.AerialCombat.hasPlayerMods(player)) {
            player.m_213846_(Component.m_237113_(
                    "提示：你已开启空战，但客户端未安装全部所需模组，空战功能可能无法正常使用。"));
        }
        return 1;
    }

    /**
     * "Ready" needs both a ready server and the required client mods on this player. Either one
     * missing prints "否" (no).
     */
    private static int executeModRulesAerialCombatCheck(ServerPlayer player) {
        player.m_213846_(Component.m_237113_("========== 空战模组检测 =========="));
        player.m_213846_(Component.m_237113_(ModRules.AerialCombat.serverStatusLine()));
        player.m_213846_(Component.m_237113_(ModRules.AerialCombat.playerStatusLine(player)));
        boolean ready = ModRules.AerialCombat.isServerReady()
                && ModRules.AerialCombat.hasPlayerMods(player);
        player.m_213846_(Component.m_237113_("空战可用：" + (ready ? "是" : "否")));
        return 1;
    }

    /**
     * Skill-no-cooldown rule: a bare run shows the current state, and on/off literals in English
     * and Chinese set it. setEnabled here has no failure path, unlike the aerial and
     * stylized-damage rules.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildModRulesSkillNoCooldownBranch(String literal) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(literal)
                .requires(source -> source.m_6761_(2));
        root.then(modRulesSkillNoCooldownLiteral("on", true));
        root.then(modRulesSkillNoCooldownLiteral("off", false));
        root.then(modRulesSkillNoCooldownLiteral("开启", true));
        root.then(modRulesSkillNoCooldownLiteral("关闭", false));
        // The state is read once into a local before the message lambda, so the reply shows the
        // value from when the command ran.
        root.executes(ctx -> {
            boolean enabled = ModRules.SkillNoCooldown.isEnabled();
            ctx.getSource().m_288197_(() -> Component.m_237113_("术式技能无冷却（全服）："
                    + (enabled ? "已开启" : "已关闭")), false);
            return 1;
        });
        return root;
    }

    /**
     * Sets the server-wide flag and confirms. It always returns 1.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> modRulesSkillNoCooldownLiteral(
            String literal, boolean enabled) {
        return Commands.m_82127_(literal)
                .executes(ctx -> {
                    ModRules.SkillNoCooldown.setEnabled(enabled);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("术式技能无冷却（全服）："
                            + (enabled ? "已开启" : "已关闭")), true);
                    return 1;
                });
    }

    /**
     * Hunger consumption mode: a bare run shows the current mode label, and "set" picks NONE, LOW
     * or VANILLA through English or Chinese literals.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildModRulesHungerConsumptionBranch(String literal) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(literal)
                .requires(source -> source.m_6761_(2));
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        set.then(modRulesHungerModeLiteral("none", ModRules.HungerConsumption.Mode.NONE));
        set.then(modRulesHungerModeLiteral("low", ModRules.HungerConsumption.Mode.LOW));
        set.then(modRulesHungerModeLiteral("vanilla", ModRules.HungerConsumption.Mode.VANILLA));
        set.then(modRulesHungerModeLiteral("不消耗", ModRules.HungerConsumption.Mode.NONE));
        set.then(modRulesHungerModeLiteral("0.1倍", ModRules.HungerConsumption.Mode.LOW));
        set.then(modRulesHungerModeLiteral("原版", ModRules.HungerConsumption.Mode.VANILLA));
        root.then(set);
        // Read-only view. The label comes from the mode's zhLabel(), the same source the summary
        // in buildModRulesBranch uses.
        root.executes(ctx -> {
            ModRules.HungerConsumption.Mode mode = ModRules.HungerConsumption.getMode();
            ctx.getSource().m_288197_(() -> Component.m_237113_("饱食度消耗倍率（全服）："
                    + mode.zhLabel()), false);
            return 1;
        });
        return root;
    }

    /**
     * Each literal is bound to one Mode constant, so two literals can select the same mode.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> modRulesHungerModeLiteral(
            String literal, ModRules.HungerConsumption.Mode mode) {
        return Commands.m_82127_(literal)
                .executes(ctx -> {
                    ModRules.HungerConsumption.setMode(mode);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("饱食度消耗倍率（全服）："
                            + mode.zhLabel()), true);
                    return 1;
                });
    }

    /**
     * StylizedDamage integration rule with the same get/set/check layout as aerial combat.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildModRulesStylizedDamageBranch(String literal) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(literal)
                .requires(source -> source.m_6761_(2));
        root.then(buildModRulesStylizedDamageSetBranch());
        root.then(Commands.m_82127_("check")
                .executes(ctx -> executeModRulesStylizedDamageCheck(ctx.getSource().m_81375_())));
        root.executes(ctx -> executeModRulesStylizedDamageGet(ctx.getSource().m_81375_()));
        return root;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildModRulesStylizedDamageSetBranch() {
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        set.then(modRulesStylizedDamageLiteral("on", true));
        set.then(modRulesStylizedDamageLiteral("off", false));
        set.then(modRulesStylizedDamageLiteral("开启", true));
        set.then(modRulesStylizedDamageLiteral("关闭", false));
        return set;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> modRulesStylizedDamageLiteral(
            String literal, boolean enabled) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeModRulesStylizedDamageSet(ctx.getSource(), enabled));
    }

    /**
     * After trySetEnabled succeeds, styles are registered if the integration is present and the
     * new state is synced to all players. The confirmation follows, plus an extra hint when
     * disabling.
     */
    private static int executeModRulesStylizedDamageSet(CommandSourceStack source, boolean enabled) {
        String failure = ModRules.StylizedDamageStyles.trySetEnabled(enabled);
        if (failure != null) {
            source.m_81352_(Component.m_237113_(failure));
            return 0;
        }
        // Runs for both enable and disable. The method's name says it only registers styles when
        // the integration is present.
        com.caldanor.jujutsukaisenzone.compat.StylizedDamageIntegrationRegistrar.registerStylesIfPresent();
        // Pushes the new state to every connected client, not just the caller, so all clients
        // follow the server-wide rule.
        com.caldanor.jujutsukaisenzone.network.ModNetwork.syncStylizedDamageStylesRuleToAll(enabled);
        source.m_288197_(() -> Component.m_237113_("StylizedDamage 跳字联动："
                + (enabled ? "已开启" : "已关闭")), true);
        // Only the disable path sends this hint about what stays in place after turning it off and
        // what re-enabling restores.
        if (!enabled) {
            source.m_288197_(() -> Component.m_237113_(
                    "提示：关闭后停止投影叙事 ID；样式仍保留。对方 /stylizeddamage reload 后需再开一次或重进服以重建选择器。"), false);
        }
        return 1;
    }

    /**
     * Same status layout as the aerial get. Here the warning depends on hasPlayerMod, a single
     * client mod, not a set of mods.
     */
    private static int executeModRulesStylizedDamageGet(ServerPlayer player) {
        player.m_213846_(Component.m_237113_("StylizedDamage 跳字联动："
                + (ModRules.StylizedDamageStyles.isEnabled() ? "已开启" : "已关闭")));
        player.m_213846_(Component.m_237113_(ModRules.StylizedDamageStyles.serverStatusLine()));
        player.m_213846_(Component.m_237113_(ModRules.StylizedDamageStyles.playerStatusLine(player)));
        if (ModRules.StylizedDamageStyles.isEnabled() && !ModRules.StylizedDamageStyles.hasPlayerMod(player)) {
            player.m_213846_(Component.m_237113_(
                    "提示：联动已开启，但你的客户端未安装 StylizedDamage，无法看到定制跳字。"));
        }
        return 1;
    }

    /**
     * Reports readiness as the server being ready and this client having the mod; both must be
     * true.
     */
    private static int executeModRulesStylizedDamageCheck(ServerPlayer player) {
        player.m_213846_(Component.m_237113_("========== StylizedDamage 模组检测 =========="));
        player.m_213846_(Component.m_237113_(ModRules.StylizedDamageStyles.serverStatusLine()));
        player.m_213846_(Component.m_237113_(ModRules.StylizedDamageStyles.playerStatusLine(player)));
        boolean ready = ModRules.StylizedDamageStyles.isServerReady()
                && ModRules.StylizedDamageStyles.hasPlayerMod(player);
        player.m_213846_(Component.m_237113_("跳字联动可用：" + (ready ? "是" : "否")));
        return 1;
    }

    /**
     * Grants every Ten Shadows shikigami as tamed. "tameAll" and "调伏全部" run the same handler.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTenShadowsCheatBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("tenShadows")
                .requires(source -> source.m_6761_(2));
        root.then(Commands.m_82127_("tameAll")
                .executes(ctx -> executeTenShadowsTameAll(ctx.getSource())));
        root.then(Commands.m_82127_("调伏全部")
                .executes(ctx -> executeTenShadowsTameAll(ctx.getSource())));
        return root;
    }

    /**
     * grantAllTamed runs first, then the reply lists every TenShadowsShikigami constant, which are
     * the names that were just granted.
     */
    private static int executeTenShadowsTameAll(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        PlayerTenShadowsContractData.grantAllTamed(player);
        StringBuilder names = new StringBuilder();
        // "、" is appended before every name except the first, because the builder is still empty
        // at that point. For three names A, B, C this gives "A、B、C".
        for (TenShadowsShikigami shikigami : TenShadowsShikigami.values()) {
            if (!names.isEmpty()) {
                names.append("、");
            }
            names.append(shikigami.displayName());
        }
        player.m_213846_(Component.m_237113_("已调伏全部十影式神（作弊）："
                + names + "。"));
        return 1;
    }

    /**
     * Gated command that calls RushIntoTheZoneClimaxEffect.grant on the caller, with no argument
     * and no precondition.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildRushIntoTheZoneClimaxBranch() {
        return Commands.m_82127_("rushIntoTheZoneClimax")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    RushIntoTheZoneClimaxEffect.grant(player);
                    player.m_213846_(Component.m_237113_(
                            "已获得 Rush Into The ZONE 最高潮：ZONE III + 下一次体术攻击必定黑闪。"));
                    return 1;
                });
    }

    /**
     * Sets or reads the role of a Jujutsu Council staff entity the caller is looking at or
     * standing near. Each of the four roles has an English and a Chinese literal.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCouncilStaffBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("councilStaff")
                .requires(source -> source.m_6761_(2));
        LiteralArgumentBuilder<CommandSourceStack> role = Commands.m_82127_("role");
        role.then(councilStaffRoleLiteral("reception", StaffRole.RECEPTION));
        role.then(councilStaffRoleLiteral("接待", StaffRole.RECEPTION));
        role.then(councilStaffRoleLiteral("contract", StaffRole.CONTRACT));
        role.then(councilStaffRoleLiteral("委托", StaffRole.CONTRACT));
        role.then(councilStaffRoleLiteral("dispatch", StaffRole.DISPATCH));
        role.then(councilStaffRoleLiteral("出击", StaffRole.DISPATCH));
        role.then(councilStaffRoleLiteral("generic", StaffRole.GENERIC));
        role.then(councilStaffRoleLiteral("其他事务", StaffRole.GENERIC));
        root.then(role);
        root.then(Commands.m_82127_("get")
                .executes(ctx -> executeCouncilStaffGet(ctx.getSource().m_81375_())));
        return root;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> councilStaffRoleLiteral(String literal, StaffRole role) {
        return Commands.m_82127_(literal)
                .executes(ctx -> executeCouncilStaffSetRole(ctx.getSource().m_81375_(), role));
    }

    /**
     * Targets the entity chosen by findLookedCouncilStaff. If none is found, the same "look at or
     * approach a staff member" reply is given and it returns 0.
     */
    private static int executeCouncilStaffSetRole(ServerPlayer player, StaffRole role) {
        JujutsuCouncilStaffEntity staff = findLookedCouncilStaff(player);
        if (staff == null) {
            player.m_213846_(Component.m_237113_("未找到工作人员：请看向或靠近一名咒术议会工作人员。"));
            return 0;
        }
        staff.setStaffRole(role);
        // The reply joins a literal prefix, the role's translatable key and the raw role id in
        // brackets, so the client translates the name while the id stays readable.
        player.m_213846_(Component.m_237113_("已将该工作人员岗位设为：")
                .m_7220_(Component.m_237115_(role.translationKey()))
                .m_7220_(Component.m_237113_("（" + role.getId() + "）")));
        return 1;
    }

    /**
     * Read-only counterpart of the role setter, using the same lookup and the same reply layout.
     */
    private static int executeCouncilStaffGet(ServerPlayer player) {
        JujutsuCouncilStaffEntity staff = findLookedCouncilStaff(player);
        if (staff == null) {
            player.m_213846_(Component.m_237113_("未找到工作人员：请看向或靠近一名咒术议会工作人员。"));
            return 0;
        }
        StaffRole role = staff.getStaffRole();
        player.m_213846_(Component.m_237113_("当前岗位：")
                .m_7220_(Component.m_237115_(role.translationKey()))
                .m_7220_(Component.m_237113_("（" + role.getId() + "）")));
        return 1;
    }

    /** 先沿视线查找工作人员，找不到时取附近最近的一名。 */
    private static @javax.annotation.Nullable JujutsuCouncilStaffEntity findLookedCouncilStaff(ServerPlayer player) {
        // Both the ray and the fallback search use this 8-block reach.
        double reach = 8.0;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f);
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        // The search box is the player's bounding box stretched 8 blocks along the look vector,
        // then grown by 1 on every side, so entities near the ray's edge fall inside the sweep.
        AABB sweep = player.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0);
        // The ray test keeps only living council staff. reach * reach is 64, the squared form of
        // the 8-block reach that this last argument takes.
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                sweep,
                entity -> entity instanceof JujutsuCouncilStaffEntity && entity.m_6084_(),
                reach * reach
        );
        // The instanceof check both confirms the type and binds the result, so a ray hit returns
        // straight away.
        if (hit != null && hit.m_82443_() instanceof JujutsuCouncilStaffEntity staff) {
            return staff;
        }

        // Fallback when nothing is on the line of sight. It searches a cube that reaches 8 blocks
        // out from the bounding box on each axis, so a candidate in a corner can be farther than 8
        // blocks in a straight line.
        AABB near = player.m_20191_().m_82400_(reach);
        JujutsuCouncilStaffEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        // Only living staff are taken from the box. The smallest m_20280_ value wins, and a tie
        // keeps the candidate found first. With no candidates the method returns null.
        for (JujutsuCouncilStaffEntity candidate : player.m_9236_().m_6443_(JujutsuCouncilStaffEntity.class, near, Entity::m_6084_)) {
            double dist = candidate.m_20280_(player);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Ungated locate guidance. liaison and 连络所 start guidance to the plains liaison office, and
     * clear and 清除 stop it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildLocateBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("locate");
        root.then(Commands.m_82127_("liaison")
                .executes(ctx -> executeLocateLiaison(ctx.getSource().m_81375_())));
        root.then(Commands.m_82127_("连络所")
                .executes(ctx -> executeLocateLiaison(ctx.getSource().m_81375_())));
        root.then(Commands.m_82127_("clear")
                .executes(ctx -> {
                    PlayerLocateGuidance.clear(ctx.getSource().m_81375_());
                    return 1;
                }));
        root.then(Commands.m_82127_("清除")
                .executes(ctx -> {
                    PlayerLocateGuidance.clear(ctx.getSource().m_81375_());
                    return 1;
                }));
        return root;
    }

    /**
     * Returns PlayerLocateGuidance.start's boolean as 1 or 0. Any message to the player comes from
     * that call.
     */
    private static int executeLocateLiaison(ServerPlayer player) {
        return PlayerLocateGuidance.start(player, StructureLocateTarget.PLAINS_LIAISON_OFFICE) ? 1 : 0;
    }

    /**
     * Ungated main quest commands, each with an English and a Chinese literal: track, untrack,
     * status, complete and reset. Every subcommand works on the caller's own quest data.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildQuestBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("quest");
        root.then(Commands.m_82127_("track")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            String id = StringArgumentType.getString(ctx, "id");
                            // Passes true as the third argument of track. Success depends on the
                            // boolean that track returns.
                            return MainQuestLogic.track(player, id, true) ? 1 : 0;
                        })));
        root.then(Commands.m_82127_("追踪")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            String id = StringArgumentType.getString(ctx, "id");
                            return MainQuestLogic.track(player, id, true) ? 1 : 0;
                        })));
        root.then(Commands.m_82127_("untrack")
                .executes(ctx -> {
                    MainQuestLogic.untrack(ctx.getSource().m_81375_(), true);
                    return 1;
                }));
        root.then(Commands.m_82127_("取消追踪")
                .executes(ctx -> {
                    MainQuestLogic.untrack(ctx.getSource().m_81375_(), true);
                    return 1;
                }));
        root.then(Commands.m_82127_("status")
                .executes(ctx -> executeQuestStatus(ctx.getSource().m_81375_())));
        root.then(Commands.m_82127_("状态")
                .executes(ctx -> executeQuestStatus(ctx.getSource().m_81375_())));
        root.then(Commands.m_82127_("complete")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // complete is called with the typed id and true, and the command
                            // returns 1 whatever complete does with that id.
                            MainQuestLogic.complete(player, StringArgumentType.getString(ctx, "id"), true);
                            return 1;
                        })));
        root.then(Commands.m_82127_("完成")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            MainQuestLogic.complete(player, StringArgumentType.getString(ctx, "id"), true);
                            return 1;
                        })));
        root.then(Commands.m_82127_("reset")
                .executes(ctx -> {
                    // Clears all quest progress, then sends a translatable confirmation key that
                    // the client resolves.
                    MainQuestLogic.resetAll(ctx.getSource().m_81375_());
                    ctx.getSource().m_81375_().m_213846_(Component.m_237115_("message.jujutsukaisenzone.quest.reset"));
                    return 1;
                }));
        root.then(Commands.m_82127_("重置")
                .executes(ctx -> {
                    MainQuestLogic.resetAll(ctx.getSource().m_81375_());
                    ctx.getSource().m_81375_().m_213846_(Component.m_237115_("message.jujutsukaisenzone.quest.reset"));
                    return 1;
                }));
        return root;
    }

    /**
     * Gated music commands: list the tracks, stop playback, and play a track with an optional
     * priority.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildMusicBranch() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("music")
                .requires(source -> source.m_6761_(2));
        root.then(Commands.m_82127_("list")
                .executes(ctx -> executeMusicList(ctx.getSource().m_81375_())));
        root.then(Commands.m_82127_("stop")
                .executes(ctx -> {
                    // stop is called with 0 as its second argument and confirmed with a
                    // translatable message.
                    ModMusic.stop(ctx.getSource().m_81375_(), 0);
                    ctx.getSource().m_81375_().m_213846_(Component.m_237115_("message.jujutsukaisenzone.music.stopped"));
                    return 1;
                }));
        root.then(Commands.m_82127_("play")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (ModMusicTrack track : ModMusicTracks.all()) {
                                builder.suggest(track.id());
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> executeMusicPlay(
                                ctx.getSource().m_81375_(),
                                StringArgumentType.getString(ctx, "id"),
                                MusicPriority.STORY
                        ))
                        .then(Commands.m_82129_("priority", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    builder.suggest("story");
                                    builder.suggest("combat");
                                    builder.suggest("appreciation");
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> executeMusicPlay(
                                        ctx.getSource().m_81375_(),
                                        StringArgumentType.getString(ctx, "id"),
                                        parseMusicPriority(StringArgumentType.getString(ctx, "priority"))
                                )))));
        return root;
    }

    /**
     * Lower-cases the input, then matches English or Chinese names. Anything unrecognised,
     * including "story", falls back to STORY, so a typo plays at story priority instead of
     * failing.
     */
    private static MusicPriority parseMusicPriority(String raw) {
        return switch (raw.toLowerCase()) {
            case "combat", "战斗" -> MusicPriority.COMBAT;
            case "appreciation", "鉴赏" -> MusicPriority.APPRECIATION;
            default -> MusicPriority.STORY;
        };
    }

    /**
     * An unknown id is reported with a translatable message and returns 0. A known track is played
     * with its own loop flag and the value 400, then confirmed with the id and the priority name.
     */
    private static int executeMusicPlay(ServerPlayer player, String trackId, MusicPriority priority) {
        if (ModMusicTracks.byId(trackId) == null) {
            player.m_213846_(Component.m_237110_("message.jujutsukaisenzone.music.unknown", trackId));
            return 0;
        }
        var track = ModMusicTracks.byId(trackId);
        ModMusic.play(player, trackId, priority, track.loop(), 400);
        player.m_213846_(Component.m_237110_("message.jujutsukaisenzone.music.playing", trackId, priority.name()));
        return 1;
    }

    /**
     * An empty track list sends a translatable notice and still returns 1. Otherwise each track
     * gets one line: its id, then its title and source components.
     */
    private static int executeMusicList(ServerPlayer player) {
        if (ModMusicTracks.isEmpty()) {
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.music.empty"));
            return 1;
        }
        for (ModMusicTrack track : ModMusicTracks.all()) {
            player.m_213846_(Component.m_237113_("- " + track.id() + " | ")
                    .m_7220_(track.title())
                    .m_7220_(Component.m_237113_(" | "))
                    .m_7220_(track.source()));
        }
        return 1;
    }

    /**
     * Shows the tracked quest id, or "无" (none) when there is none, then one line per
     * MainQuestDefs entry with its status name. Titles are resolved on the server with getString,
     * so the language used is whatever the server resolves the translation key to.
     */
    private static int executeQuestStatus(ServerPlayer player) {
        String tracked = PlayerQuestData.getTrackedId(player);
        player.m_213846_(Component.m_237113_("追踪中: " + (tracked == null ? "无" : tracked)));
        for (MainQuestDef def : MainQuestDefs.all()) {
            MainQuestStatus status = PlayerQuestData.status(player, def);
            player.m_213846_(Component.m_237113_("- " + def.id() + " [" + status.name() + "] "
                    + Component.m_237115_(def.titleKey()).getString()));
        }
        return 1;
    }
}
