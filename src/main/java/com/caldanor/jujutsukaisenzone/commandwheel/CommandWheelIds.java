/*
 * String ids shared by the entry definitions and the switch in CommandWheelActions.handle.
 * Dispatch matches these exact values, so renaming one changes both sides.
 */
package com.caldanor.jujutsukaisenzone.commandwheel;

/** 命令轮盘条目 ID。客户端渲染 / 服务端响应都用这里的语义化字符串匹配。 */
public final class CommandWheelIds {

    // general 槽位
    public static final String DOMAIN_EXPANSION = "general.domain_expansion";
    public static final String DOMAIN_MODE = "general.domain_mode";

    // 十影咒术术式槽位
    public static final String TEN_SHADOWS_SHIKIGAMI_MODE = "ten_shadows.shikigami_mode";
    public static final String TEN_SHADOWS_STANCE_TOGGLE = "ten_shadows.stance_toggle";
    public static final String TEN_SHADOWS_ATTACK_ORDER = "ten_shadows.attack_order";

    // Mahoraga 骑乘条目（玩家瞄准 Mahoraga 时使用）
    public static final String MAHORAGA_RIDE = "mahoraga.ride";

    private CommandWheelIds() {
    }
}
