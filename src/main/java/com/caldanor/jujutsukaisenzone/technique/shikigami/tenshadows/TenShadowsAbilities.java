/*
 * Declares every Ten Shadows shikigami ability as one unmodifiable list, which
 * TenShadowsShikigamiMode returns from abilities(). Each entry ties together a public id string,
 * the id of the shikigami that owns it, a cast mode, a display name, a cooldown in ticks and the
 * static method that performs the cast. The cooldown and id constants feed that list. The private
 * shikigami-id shortcuts are read from TenShadowsShikigami before the list is built. The class
 * holds no mutable state and cannot be instantiated.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiCastMode;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.DivineDogsBiteLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.DivineDogsPounceLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.DivineDogsTrackLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.GreatSerpentAmbushLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.MaxElephantMeteorLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.MaxElephantRamLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.MaxElephantWaterFloodLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.MaxElephantWaterJetLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.NueDiveLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.NueLightningLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.NueRideLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.PiercingOxChargeLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.RabbitEscapeBurstLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.RabbitEscapeCageLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.RoundDeerNeutralizeLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.RoundDeerPositiveEnergyLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.TigerFuneralRoarLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.ToadPullLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.ToadRestrainLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaMeleeAutos;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaSonicLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * 十种影法术 · 所有能力注册表。
 */
public final class TenShadowsAbilities {

    // ====================================================================
    // 冷却（tick）
    // ====================================================================
    private static final int TRACK_CD        = 160;  // 8s 玉犬·追踪
    /**
     * All cooldowns are counted in server ticks, and each seconds note is the tick value divided
     * by 20, so 80 ticks is the 4 s shown. Each constant is used by exactly one ALL entry, so
     * changing a value affects only that ability.
     */
    private static final int BITE_CD         = 80;   // 4s 玉犬·撕咬
    private static final int POUNCE_CD       = 120;  // 6s 玉犬·扑击
    private static final int NUE_LIGHTNING_CD = 160; // 8s 鵺·雷击
    private static final int NUE_DIVE_CD     = 120; // 6s 鵺·俯冲
    private static final int SERPENT_AMBUSH_CD = 200; // 10s 大蛇·突袭
    private static final int TOAD_RESTRAIN_CD = 100;  // 5s 蛤蟆·牵制
    private static final int TOAD_PULL_CD     = 120; // 6s 蛤蟆·牵引
    private static final int ELEPHANT_JET_CD = 120;  // 6s 满象·水柱
    private static final int ELEPHANT_FLOOD_CD = 160;// 8s 满象·水流
    /**
     * At 280 ticks this is the longest cooldown in the class. It belongs to the only entry whose
     * fourth argument is 3.
     */
    private static final int ELEPHANT_METEOR_CD = 280;// 14s 满象·陨石坠
    private static final int ELEPHANT_RAM_CD  = 80;   // 4s 满象·顶击
    private static final int RABBIT_BURST_CD = 240;  // 12s 脱兔·爆发
    private static final int RABBIT_CAGE_CD  = 160;  // 8s 脱兔·囚笼
    private static final int DEER_POSITIVE_CD = 120; // 6s 圆鹿·正向能量
    private static final int DEER_NEUTRALIZE_CD = 100;// 5s 圆鹿·中和
    private static final int OX_CHARGE_CD   = 160;  // 8s 贯牛·蓄力冲锋
    private static final int TIGER_ROAR_CD   = 200; // 10s 虎葬·咆哮
    private static final int MAHORAGA_SONIC_CD = 160; // 8s 魔虚罗·声波攻击
    private static final int MAHORAGA_SLAM_CD  = 120; // 6s 魔虚罗·砸地
    private static final int MAHORAGA_LAUNCH_CD = 100;// 5s 魔虚罗·击飞
    private static final int MAHORAGA_THROW_CD  = 120;// 6s 魔虚罗·投掷
    /**
     * This line and the next two have no seconds note: 100 ticks is 5 s and 140 ticks is 7 s at 20
     * ticks per second.
     */
    private static final int MAHORAGA_PUNCH_CD  = 100;
    private static final int MAHORAGA_SWORD_CD = 100; 
    private static final int MAHORAGA_WHEEL_CD  = 140;

    // ====================================================================
    // 注册
    // ====================================================================
    public static final String TRACK         = "divine_dogs_track";
    /**
     * These ids are public so other code can name an ability. All twenty-six are distinct, and
     * each is the first argument of exactly one ALL entry.
     */
    public static final String BITE          = "divine_dogs_bite";
    public static final String POUNCE        = "divine_dogs_pounce";
    public static final String NUE_LIGHTNING = "nue_lightning";
    public static final String NUE_RIDE      = "nue_ride";
    public static final String NUE_DIVE      = "nue_dive";
    public static final String SERPENT_AMBUSH = "great_serpent_ambush";
    public static final String TOAD_RESTRAIN = "toad_restrain";
    public static final String TOAD_PULL     = "toad_pull";
    public static final String ELEPHANT_WATER_JET    = "max_elephant_water_jet";
    public static final String ELEPHANT_WATER_FLOOD  = "max_elephant_water_flood";
    public static final String ELEPHANT_METEOR       = "max_elephant_meteor";
    public static final String ELEPHANT_RAM          = "max_elephant_ram";
    public static final String RABBIT_BURST          = "rabbit_escape_burst";
    public static final String RABBIT_CAGE           = "rabbit_escape_cage";
    public static final String DEER_POSITIVE         = "round_deer_positive_energy";
    public static final String DEER_NEUTRALIZE       = "round_deer_neutralize";
    public static final String OX_CHARGE             = "piercing_ox_charge";
    public static final String TIGER_ROAR            = "tiger_funeral_roar";
    public static final String MAHORAGA_SONIC        = "mahoraga_sonic";
    public static final String MAHORAGA_SLAM         = "mahoraga_slam";
    public static final String MAHORAGA_LAUNCH       = "mahoraga_launch";
    public static final String MAHORAGA_THROW        = "mahoraga_throw";
    public static final String MAHORAGA_PUNCH        = "mahoraga_punch_combo";
    public static final String MAHORAGA_SWORD        = "mahoraga_sword_combo";
    public static final String MAHORAGA_WHEEL        = "mahoraga_wheel_slash";

    // 十种式神 id 简写引用
    private static final String DOGS      = TenShadowsShikigami.DIVINE_DOGS.id();
    private static final String NUE       = TenShadowsShikigami.NUE.id();
    private static final String SERPENT   = TenShadowsShikigami.GREAT_SERPENT.id();
    private static final String TOAD      = TenShadowsShikigami.TOAD.id();
    private static final String ELEPHANT  = TenShadowsShikigami.MAX_ELEPHANT.id();
    private static final String RABBIT    = TenShadowsShikigami.RABBIT_ESCAPE.id();
    private static final String DEER      = TenShadowsShikigami.ROUND_DEER.id();
    private static final String OX        = TenShadowsShikigami.PIERCING_OX.id();
    private static final String TIGER     = TenShadowsShikigami.TIGER_FUNERAL.id();
    private static final String MAHORAGA  = TenShadowsShikigami.MAHORAGA.id();

    /**
     * List.of builds an unmodifiable list and throws on a null element. Entries are grouped by
     * shikigami. Across all 26, the fourth argument is 0 for every AUTO entry and 1 to 3 for the
     * others. The int after the name is 0 for every AUTO entry. The int after the cooldown is 0
     * for every ACTIVE entry and positive for all others. NUE_RIDE alone passes a literal 0
     * cooldown instead of a constant. The six Mahoraga AUTO entries are ordered by their last int,
     * from 35 down to 15.
     */
    public static final List<ShikigamiAbility> ALL = List.of(
            // 玉犬
            new ShikigamiAbility(TRACK,  DOGS, ShikigamiCastMode.ACTIVE, 1,
                    Component.m_237113_("玉犬 · 追踪"),  10, TRACK_CD, 0,  DivineDogsTrackLogic::cast),
            new ShikigamiAbility(BITE,   DOGS, ShikigamiCastMode.AUTO,   0,
                    Component.m_237113_("玉犬 · 撕咬"),  0, BITE_CD, 10, DivineDogsBiteLogic::cast),
            new ShikigamiAbility(POUNCE, DOGS, ShikigamiCastMode.AUTO,   0,
                    Component.m_237113_("玉犬 · 扑击"), 0, POUNCE_CD, 20,  DivineDogsPounceLogic::cast),
            // 鵺
            new ShikigamiAbility(NUE_LIGHTNING, NUE, ShikigamiCastMode.BOTH,   1,
                    Component.m_237113_("鵺 · 雷击"), 15, NUE_LIGHTNING_CD, 10, NueLightningLogic::cast),
            new ShikigamiAbility(NUE_RIDE,      NUE, ShikigamiCastMode.ACTIVE, 2,
                    Component.m_237113_("鵺 · 骑乘"), 0, 0, 0, NueRideLogic::cast),
            new ShikigamiAbility(NUE_DIVE,      NUE, ShikigamiCastMode.AUTO,   0,
                    Component.m_237113_("鵺 · 俯冲"), 0, NUE_DIVE_CD, 20, NueDiveLogic::cast),
            // 大蛇
            new ShikigamiAbility(SERPENT_AMBUSH, SERPENT, ShikigamiCastMode.BOTH, 1,
                    Component.m_237113_("大蛇 · 突袭"), 18, SERPENT_AMBUSH_CD, 10, GreatSerpentAmbushLogic::cast),
            // 蛤蟆
            new ShikigamiAbility(TOAD_RESTRAIN, TOAD, ShikigamiCastMode.AUTO,   0,
                    Component.m_237113_("蛤蟆 · 牵制"), 0, TOAD_RESTRAIN_CD, 10, ToadRestrainLogic::cast),
            new ShikigamiAbility(TOAD_PULL,     TOAD, ShikigamiCastMode.ACTIVE, 1,
                    Component.m_237113_("蛤蟆 · 牵引"), 12, TOAD_PULL_CD, 0, ToadPullLogic::cast),
            // 满象
            new ShikigamiAbility(ELEPHANT_WATER_JET,   ELEPHANT, ShikigamiCastMode.BOTH,   1,
                    Component.m_237113_("满象 · 水柱"), 14, ELEPHANT_JET_CD, 20, MaxElephantWaterJetLogic::cast),
            new ShikigamiAbility(ELEPHANT_WATER_FLOOD, ELEPHANT, ShikigamiCastMode.BOTH,   2,
                    Component.m_237113_("满象 · 水流"), 16, ELEPHANT_FLOOD_CD, 10, MaxElephantWaterFloodLogic::cast),
            new ShikigamiAbility(ELEPHANT_METEOR,      ELEPHANT, ShikigamiCastMode.ACTIVE, 3,
                    Component.m_237113_("满象 · 陨石坠"), 28, ELEPHANT_METEOR_CD, 0, MaxElephantMeteorLogic::cast),
            new ShikigamiAbility(ELEPHANT_RAM,         ELEPHANT, ShikigamiCastMode.AUTO,   0,
                    Component.m_237113_("满象 · 顶击"), 0, ELEPHANT_RAM_CD, 30, MaxElephantRamLogic::cast),
            // 脱兔
            new ShikigamiAbility(RABBIT_BURST, RABBIT, ShikigamiCastMode.ACTIVE, 1,
                    Component.m_237113_("脱兔 · 爆发"), 20, RABBIT_BURST_CD, 0, RabbitEscapeBurstLogic::cast),
            new ShikigamiAbility(RABBIT_CAGE,  RABBIT, ShikigamiCastMode.ACTIVE, 2,
                    Component.m_237113_("脱兔 · 囚笼"), 14, RABBIT_CAGE_CD, 0, RabbitEscapeCageLogic::cast),
            // 圆鹿
            new ShikigamiAbility(DEER_NEUTRALIZE,      DEER, ShikigamiCastMode.AUTO, 0,
                    Component.m_237113_("圆鹿 · 中和"), 0, DEER_NEUTRALIZE_CD, 20, RoundDeerNeutralizeLogic::cast),
            new ShikigamiAbility(DEER_POSITIVE,        DEER, ShikigamiCastMode.AUTO, 0,
                    Component.m_237113_("圆鹿 · 正向能量"), 0, DEER_POSITIVE_CD, 10, RoundDeerPositiveEnergyLogic::cast),
            // 贯牛
            new ShikigamiAbility(OX_CHARGE,     OX,    ShikigamiCastMode.BOTH, 1,
                    Component.m_237113_("贯牛 · 蓄力冲锋"), 18, OX_CHARGE_CD, 10, PiercingOxChargeLogic::cast),
            // 虎葬
            new ShikigamiAbility(TIGER_ROAR,    TIGER, ShikigamiCastMode.BOTH, 1,
                    Component.m_237113_("虎葬 · 咆哮"), 20, TIGER_ROAR_CD, 10, TigerFuneralRoarLogic::cast),
            // 魔虚罗
            new ShikigamiAbility(MAHORAGA_SONIC,   MAHORAGA, ShikigamiCastMode.BOTH, 1,
                    Component.m_237113_("魔虚罗 · 声波攻击"), 25, MAHORAGA_SONIC_CD, 8, MahoragaSonicLogic::cast),
            new ShikigamiAbility(MAHORAGA_WHEEL,   MAHORAGA, ShikigamiCastMode.AUTO,       0,
                    Component.m_237113_("魔虚罗 · 劈径斩"), 0, MAHORAGA_WHEEL_CD, 35, MahoragaMeleeAutos::castWheelSlash),
            new ShikigamiAbility(MAHORAGA_SWORD,   MAHORAGA, ShikigamiCastMode.AUTO,       0,
                    Component.m_237113_("魔虚罗 · 连续挥剑"), 0, MAHORAGA_SWORD_CD, 30, MahoragaMeleeAutos::castSwordCombo),
            new ShikigamiAbility(MAHORAGA_PUNCH,   MAHORAGA, ShikigamiCastMode.AUTO,       0,
                    Component.m_237113_("魔虚罗 · 连续拳击"), 0, MAHORAGA_PUNCH_CD, 25, MahoragaMeleeAutos::castPunchCombo),
            new ShikigamiAbility(MAHORAGA_SLAM,    MAHORAGA, ShikigamiCastMode.AUTO,       0,
                    Component.m_237113_("魔虚罗 · 砸地"), 0, MAHORAGA_SLAM_CD, 20, MahoragaMeleeAutos::castSlam),
            new ShikigamiAbility(MAHORAGA_LAUNCH,  MAHORAGA, ShikigamiCastMode.AUTO,       0,
                    Component.m_237113_("魔虚罗 · 击飞"), 0, MAHORAGA_LAUNCH_CD, 18, MahoragaMeleeAutos::castLaunch),
            new ShikigamiAbility(MAHORAGA_THROW,   MAHORAGA, ShikigamiCastMode.AUTO,       0,
                    Component.m_237113_("魔虚罗 · 投掷攻击"), 0, MAHORAGA_THROW_CD, 15, MahoragaMeleeAutos::castThrow)
    );

    /**
     * Private and empty, so the class only holds static definitions.
     */
    private TenShadowsAbilities() {}
}
