/*
 * Turns raw key and mouse input into skill requests sent to the server, once per client tick and
 * only while Epic Fight battle mode is active and f_91080_ is null. The middle mouse button cycles
 * an adjust mode, and mouse buttons 4 and 5 send a -1 or +1 step for that mode. Tab plus 1-3 picks
 * a slot group, and 1-3 alone trigger the mapped global slot as a special move, a plain use, a
 * hold-release charge or a max-output charge. Per-hotkey hold state lives in parallel static
 * arrays indexed by hotkey index, and is cleared on release, on abort and on interruption by
 * damage.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.client.ClientSkillBarCache;
import com.caldanor.jujutsukaisenzone.client.MaxOutputChargeHud;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.technique.skillset.IInnateTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * 术式战斗技能热键采集。仅在 Epic Fight 战斗模式下启用。
 *
 * <p>技能槽位分为 3 组，每组 3 个槽位：
 * <ul>
 *   <li>按住 <b>Tab</b> 再按 <b>1/2/3</b> 切换到第 1/2/3 组</li>
 *   <li>数字键 <b>1-3</b> 对应当前组内的槽位（第 1 组 = 槽位 1-3，第 2 组 = 槽位 4-6，第 3 组 = 槽位 7-9）</li>
 * </ul>
 * Tab 按住期间数字键 1-3 仅用于切换组。</p>
 */
@Mod.EventBusSubscriber(
        modid = "jujutsukaisenzone",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class TechniqueSkillKeyEvents {

    /**
     * Only a rising edge counts: each new press advances currentAdjustMode by one and wraps at the
     * mode count.
     */
    public static final KeyMapping KEY_ADJUST_MODE = new KeyMapping(
            "key.jujutsukaisenzone.adjust_mode",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_MIDDLE,
            "key.categories.jujutsukaisenzone"
    );

    /**
     * Each rising edge sends a delta of -1 to whichever setting the current adjust mode selects.
     */
    public static final KeyMapping KEY_ADJUST_TIER_DOWN = new KeyMapping(
            "key.jujutsukaisenzone.adjust_tier_down",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_4,
            "key.categories.jujutsukaisenzone"
    );

    /**
     * Each rising edge sends a delta of +1 to the setting chosen by the current adjust mode.
     */
    public static final KeyMapping KEY_ADJUST_TIER_UP = new KeyMapping(
            "key.jujutsukaisenzone.adjust_tier_up",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_5,
            "key.categories.jujutsukaisenzone"
    );

    private TechniqueSkillKeyEvents() {}

    /** 每组槽位数量。 */
    private static final int SLOTS_PER_GROUP = 3;
    /**
     * Three groups of three slots give the global slot range 1-9 that hotkeyIndexToServerSlot
     * produces.
     */
    private static final int SLOT_GROUP_COUNT = 3;

    /** 当前选中的技能组（0-2）。 */
    private static int currentSkillSlotGroup = 0;

    /** 数字键 1-3（GLFW）— 实际含义取决于 Tab 修饰。 */
    private static final int[] HOTKEY_KEYS = {
            GLFW.GLFW_KEY_1,
            GLFW.GLFW_KEY_2,
            GLFW.GLFW_KEY_3
    };

    /**
     * Holds each hotkey's down state from the previous tick, for press and release edge detection.
     * It is also updated while Tab is held, so releasing Tab while a number key is still down does
     * not create a fresh press.
     */
    private static final boolean[] LAST_HOTKEY_STATES =
            new boolean[HOTKEY_KEYS.length];

    /** Tab 修饰时用于切换组的独立边沿状态（避免与 skill slot 逻辑混淆）。 */
    private static final boolean[] LAST_GROUP_SELECT_KEY_STATES =
            new boolean[HOTKEY_KEYS.length];

    /**
     * Holds the tick at which a tracked hold began, or -1 when no hold is tracked; the static
     * block and the reset helpers restore the -1.
     */
    private static final int[] SLOT_HOLD_ORIGIN_TICK = new int[HOTKEY_KEYS.length];
    /**
     * For hold-release skills this equals the press tick. For max-output skills it stays -1 during
     * the tap window and is set once the threshold is passed, so -1 here with an origin set means
     * "not yet charging".
     */
    private static final int[] SLOT_CHARGE_BEGIN_TICK = new int[HOTKEY_KEYS.length];
    /**
     * Holds the charge length a hold needs, copied from the skill set when the hold starts, so
     * later changes to the skill do not alter a hold already in progress.
     */
    private static final int[] SLOT_CHARGE_REQUIRED_TICKS = new int[HOTKEY_KEYS.length];

    /**
     * A max-output key must stay down this many ticks before charging starts. For example, a press
     * at tick 100 enters charge at tick 112, while a release at tick 110 sends a plain skill use
     * instead.
     */
    private static final int MAX_OUTPUT_HOLD_THRESHOLD_TICKS = 12;
    /**
     * Marks holds that use the hold-release protocol rather than max output; the release branch
     * and abortSlotHold both choose their packet by this flag.
     */
    private static final boolean[] SLOT_HOLD_RELEASE_MODE = new boolean[HOTKEY_KEYS.length];
    /**
     * Set when an auto-completing hold reaches its required ticks while the key is still down.
     * After that, release and abort send no hold-release packet.
     */
    private static final boolean[] SLOT_HOLD_RELEASE_COMPLETED = new boolean[HOTKEY_KEYS.length];

    /**
     * Previous-tick states of the three mouse bindings. They are cleared whenever input is
     * disabled, so a button held through that period acts as a new press afterwards.
     */
    private static boolean lastMouseButton4Down;
    private static boolean lastMouseButton5Down;
    private static boolean lastMouseMiddleDown;

    // ----------- 中键模式枚举 ------------
    /** 施法距离调节模式。 */
    private static final int ADJUST_MODE_CAST_RANGE = 0;
    /** 结界半径调节模式。 */
    private static final int ADJUST_MODE_BARRIER_RADIUS = 1;
    /** 星星标记模式（爱人领域）。 */
    private static final int ADJUST_MODE_STAR_MARK = 2;
    /** 普通术式可见模式数量。 */
    private static final int ADJUST_MODE_COUNT_BASE = 2;
    /** 爱人领域专属模式数量。 */
    private static final int ADJUST_MODE_COUNT_LOVE_RENDEZVOUS = 3;

    /**
     * Persists across ticks. It is clamped back to cast range when the available mode count
     * shrinks below it.
     */
    private static int currentAdjustMode = ADJUST_MODE_CAST_RANGE;

    /**
     * Set when a hold is aborted or interrupted while its key is still physically down. It blocks
     * the hotbar branch until the key is seen up, so the same press cannot start a new hold or
     * send a use on release.
     */
    private static final boolean[] SLOT_IGNORE_HOLD_UNTIL_RELEASE =
            new boolean[HOTKEY_KEYS.length];

    // ----------- 双击 Shift 清除星星标记 ------------
    private static final int STAR_MARK_CLEAR_DOUBLE_TAP_TICKS = 8;
    private static boolean lastShiftDown;
    /**
     * A value of -1 means no first Shift tap is pending.
     */
    private static int lastShiftPressTick = -1;

    static {
        // The int arrays default to 0, which would read as a valid tick, so -1 is filled in as the
        // "no hold" sentinel.
        Arrays.fill(SLOT_HOLD_ORIGIN_TICK, -1);
        Arrays.fill(SLOT_CHARGE_BEGIN_TICK, -1);
        lastShiftPressTick = -1;
    }

    /**
     * 返回当前选中的技能组（0-2）。
     * 第 1 组 = 槽位 1-3，第 2 组 = 槽位 4-6，第 3 组 = 槽位 7-9。
     */
    public static int getCurrentSkillSlotGroup() {
        return currentSkillSlotGroup;
    }

    /**
     * 将当前组视角的热键索引转换为全局服务端槽位。
     * @param hotkeyIndex 0-2（键盘上的 1-3）
     * @return 全局槽位 1-9
     */
    public static int hotkeyIndexToServerSlot(int hotkeyIndex) {
        // Depends on the group selected at call time. For example, group index 1 with hotkey index
        // 2 (key 3) gives 1*3+2+1 = 6.
        return currentSkillSlotGroup * SLOTS_PER_GROUP + hotkeyIndex + 1;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase handles input once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // When there is no player, f_91080_ is set, or battle mode is off, all hold and edge state
        // is dropped. The slot group returns to 0, and no cancel packets are sent.
        if (minecraft.f_91074_ == null
                || minecraft.f_91080_ != null
                || !EpicFightCompat.isBattleMode(minecraft.f_91074_)) {
            resetChargeInputState();
            lastMouseButton4Down = false;
            lastMouseButton5Down = false;
            lastMouseMiddleDown = false;
            return;
        }

        // The GLFW window handle is used for the raw reads of Tab, modifiers, Shift and the number
        // keys; the mouse bindings go through KeyMapping instead.
        long window = minecraft.m_91268_().m_85439_();

        boolean mouse4Down = KEY_ADJUST_TIER_DOWN.m_90857_();
        boolean mouse5Down = KEY_ADJUST_TIER_UP.m_90857_();
        boolean mouseMiddleDown = KEY_ADJUST_MODE.m_90857_();

        int adjustModeCount = resolveAdjustModeCount(minecraft.f_91074_);
        // For example, if the mode count falls from 3 to 2 while star-mark mode (2) is selected,
        // the mode is reset to cast range.
        if (currentAdjustMode >= adjustModeCount) {
            currentAdjustMode = ADJUST_MODE_CAST_RANGE;
        }

        if (mouseMiddleDown && !lastMouseMiddleDown) {
            // With a mode count of 3, mode 2 wraps to 0; the new mode name is passed to m_5661_.
            currentAdjustMode = (currentAdjustMode + 1) % adjustModeCount;
            minecraft.f_91074_.m_5661_(
                    Component.m_237113_("切换至：" + adjustModeName(currentAdjustMode) + " 调节模式"), true);
        }
        lastMouseMiddleDown = mouseMiddleDown;

        if (mouse4Down && !lastMouseButton4Down) {
            applyAdjustModeDelta(currentAdjustMode, -1);
        }
        if (mouse5Down && !lastMouseButton5Down) {
            applyAdjustModeDelta(currentAdjustMode, 1);
        }

        lastMouseButton4Down = mouse4Down;
        lastMouseButton5Down = mouse5Down;

        // Runs before the skill-set check, so the Shift double tap works even when the skill set
        // rejects hotbar and special input.
        handleStarMarkDoubleTapClear(minecraft, window);

        Optional<IInnateTechniqueSkillSet> setOpt =
                TechniqueSkillSetRegistry.get(PlayerTechniqueData.getInnateTechnique(minecraft.f_91074_));
        // When no skill set is registered for the technique, both flags are false and the hotkeys
        // are disabled.
        boolean acceptHotbar = setOpt.map(s -> s.acceptsClientHotbarInput(minecraft.f_91074_)).orElse(false);
        boolean acceptSpecial = setOpt.map(s -> s.acceptsClientSpecialMoveInput(minecraft.f_91074_)).orElse(false);

        // Only the charge and key state is reset here; the mouse edge flags already hold this
        // tick's values.
        if (!acceptHotbar && !acceptSpecial) {
            resetChargeInputState();
            return;
        }

        // ---------- 检测 Tab 键 ----------
        boolean tabDown = glfwKeyPressed(window, GLFW.GLFW_KEY_TAB);

        // The bits are 1 for Shift, 2 for Control and 4 for Alt; any bit set turns a number key
        // press into a special move instead of a hotbar use.
        int modifierMask = buildModifierMask(window);
        int playerTick = minecraft.f_91074_.f_19797_;

        // Pressing any modifier or Tab during a hold cancels every tracked slot. The hotkeys stay
        // ignored until released, so they cannot restart a hold. This runs before the group
        // switch, so the cancel names the slots of the group the hold began in.
        if (modifierMask != 0 || tabDown) {
            for (int i = 0; i < SLOT_HOLD_ORIGIN_TICK.length; i++) {
                if (SLOT_HOLD_ORIGIN_TICK[i] >= 0) {
                    abortSlotHold(i, true);
                }
            }
        }

        // 处理组切换（仅在按住 Tab 时响应键 1-3）
        handleSkillSlotGroupSwitch(minecraft, window, tabDown);

        for (int i = 0; i < HOTKEY_KEYS.length; i++) {
            boolean isDown = GLFW.glfwGetKey(window, HOTKEY_KEYS[i]) == GLFW.GLFW_PRESS;
            boolean wasDown = LAST_HOTKEY_STATES[i];
            // Computed after the group switch, so a key pressed in the same tick as Tab selects a
            // slot in the new group.
            int slot = hotkeyIndexToServerSlot(i);  // 全局槽位编号

            // The ignore flag is cleared before the Tab check, so releasing a key while Tab is
            // held still re-enables it.
            if (!isDown) {
                SLOT_IGNORE_HOLD_UNTIL_RELEASE[i] = false;
            }

            // 按住 Tab 时，数字键 1-3 仅用于切换组
            if (tabDown) {
                LAST_HOTKEY_STATES[i] = isDown;
                continue;
            }

            if (isDown && !wasDown) {
                // A new number key press cancels any pending first Shift tap, so Shift, then a
                // number, then Shift does not clear the star marks.
                lastShiftPressTick = -1;
            }

            // Special moves fire on the press edge only and start no hold tracking.
            if (modifierMask != 0 && acceptSpecial && isDown && !wasDown) {
                ModNetwork.sendTechniqueSpecialMoveToServer(modifierMask, slot);
            } else if (modifierMask == 0 && acceptHotbar && !SLOT_IGNORE_HOLD_UNTIL_RELEASE[i]
                    && !PlayerTenShadowsModeData.isShikigamiMode(minecraft.f_91074_)) {
                // The hotbar branch runs only with no modifiers, when the key is not ignored and
                // when not in shikigami mode. The skill id and its charge lengths are resolved
                // again each tick.
                String techniqueId = PlayerTechniqueData.getInnateTechnique(minecraft.f_91074_);
                String skillId = resolveConfiguredSkillId(techniqueId, slot, setOpt);
                // An empty skill id yields 0, so the slot falls through to plain use or no hold.
                int holdReleaseChargeTicks = skillId.isEmpty()
                        ? 0
                        : setOpt.map(skillSet -> skillSet.getHoldReleaseChargeTicksBySkill(minecraft.f_91074_, skillId)).orElse(0);
                boolean requiresHoldRelease = holdReleaseChargeTicks > 0;
                int maxOutputChargeTicks = resolveMaxOutputChargeTicks(minecraft.f_91074_, setOpt, skillId);
                // Hold-release takes precedence over max output: a skill that reports both uses
                // only hold-release.
                boolean supportsMaxOutput = !requiresHoldRelease && maxOutputChargeTicks > 0;

                if (!wasDown && isDown) {
                    if (requiresHoldRelease) {
                        // Hold-release charging starts at the press itself; phase 0 is sent and
                        // the HUD begins with the skill's display label.
                        SLOT_HOLD_ORIGIN_TICK[i] = playerTick;
                        SLOT_CHARGE_BEGIN_TICK[i] = playerTick;
                        SLOT_CHARGE_REQUIRED_TICKS[i] = holdReleaseChargeTicks;
                        SLOT_HOLD_RELEASE_MODE[i] = true;
                        ModNetwork.sendTechniqueHoldReleaseToServer((byte) 0, slot);
                        MaxOutputChargeHud.begin(slot, SLOT_CHARGE_REQUIRED_TICKS[i], resolveSkillChargeLabel(setOpt, skillId), playerTick);
                    } else if (supportsMaxOutput) {
                        // A max-output press only records its origin; nothing is sent until the
                        // threshold is reached or the key is released.
                        SLOT_HOLD_ORIGIN_TICK[i] = playerTick;
                        SLOT_CHARGE_BEGIN_TICK[i] = -1;
                        SLOT_CHARGE_REQUIRED_TICKS[i] = maxOutputChargeTicks;
                        SLOT_HOLD_RELEASE_MODE[i] = false;
                    } else {
                        // Skills with no charge of either kind are used immediately on the press
                        // edge.
                        ModNetwork.sendTechniqueSkillUseToServer(slot);
                    }
                }

                // Enters charge once the hold reaches the threshold; the check on
                // SLOT_CHARGE_BEGIN_TICK stops it from firing again on later ticks.
                if (isDown && SLOT_HOLD_ORIGIN_TICK[i] >= 0 && SLOT_CHARGE_BEGIN_TICK[i] < 0 && supportsMaxOutput) {
                    int heldTicks = playerTick - SLOT_HOLD_ORIGIN_TICK[i];
                    if (heldTicks >= MAX_OUTPUT_HOLD_THRESHOLD_TICKS) {
                        enterSlotCharge(i, slot, playerTick);
                    }
                }

                // Only the one skill id named in holdReleaseAutoCompletesWithoutKeyRelease
                // finishes while the key is still held. This marks the hold completed and closes
                // the HUD locally but sends no packet.
                if (isDown && SLOT_HOLD_RELEASE_MODE[i] && SLOT_HOLD_ORIGIN_TICK[i] >= 0
                        && !SLOT_HOLD_RELEASE_COMPLETED[i] && holdReleaseAutoCompletesWithoutKeyRelease(skillId)) {
                    int heldTicks = playerTick - SLOT_HOLD_ORIGIN_TICK[i];
                    if (heldTicks >= SLOT_CHARGE_REQUIRED_TICKS[i]) {
                        SLOT_HOLD_RELEASE_COMPLETED[i] = true;
                        MaxOutputChargeHud.end();
                    }
                }

                // On release of a tracked hold, one final packet is sent according to the hold
                // kind, and then the slot is cleared.
                if (wasDown && !isDown && SLOT_HOLD_ORIGIN_TICK[i] >= 0) {
                    if (SLOT_HOLD_RELEASE_MODE[i]) {
                        if (!SLOT_HOLD_RELEASE_COMPLETED[i]) {
                            // For example, with 20 required ticks and a press at tick 100, release
                            // at tick 115 sends phase 1 and release at tick 120 sends phase 2.
                            int heldTicks = playerTick - SLOT_HOLD_ORIGIN_TICK[i];
                            if (heldTicks >= SLOT_CHARGE_REQUIRED_TICKS[i]) {
                                ModNetwork.sendTechniqueHoldReleaseToServer((byte) 2, slot);
                            } else {
                                ModNetwork.sendTechniqueHoldReleaseToServer((byte) 1, slot);
                            }
                        }
                        MaxOutputChargeHud.end();
                    } else if (SLOT_CHARGE_BEGIN_TICK[i] < 0) {
                        // Released inside the max-output tap window, which counts as a plain use.
                        ModNetwork.sendTechniqueSkillUseToServer(slot);
                        MaxOutputChargeHud.end();
                    } else {
                        // Timed from the charge start, not from the press. For example, with the
                        // press at 100, charge from 112 and 30 required ticks, any release from
                        // tick 142 on sends phase 2.
                        int chargeHeldTicks = playerTick - SLOT_CHARGE_BEGIN_TICK[i];
                        if (chargeHeldTicks >= SLOT_CHARGE_REQUIRED_TICKS[i]) {
                            ModNetwork.sendTechniqueMaxOutputToServer((byte) 2, slot);
                        } else {
                            ModNetwork.sendTechniqueMaxOutputToServer((byte) 1, slot);
                        }
                        MaxOutputChargeHud.end();
                    }
                    clearSlotHold(i);
                }
            }

            // Updated for every branch, including ignored keys and shikigami mode, so the edges
            // stay correct.
            LAST_HOTKEY_STATES[i] = isDown;
        }
    }

    /**
     * 处理技能组切换。仅在按住 Tab 时响应键 1-3。
     */
    private static void handleSkillSlotGroupSwitch(Minecraft minecraft, long window, boolean tabDown) {
        // The group edge state is kept separately from LAST_HOTKEY_STATES, so a number key held
        // when Tab goes down is not taken as a group press.
        if (!tabDown) {
            // 重置选择边沿状态，避免松开后立即选中
            Arrays.fill(LAST_GROUP_SELECT_KEY_STATES, false);
            return;
        }
        for (int i = 0; i < HOTKEY_KEYS.length; i++) {
            boolean isDown = GLFW.glfwGetKey(window, HOTKEY_KEYS[i]) == GLFW.GLFW_PRESS;
            // Only a rising edge switches the group, and the group number shown is one-based.
            if (isDown && !LAST_GROUP_SELECT_KEY_STATES[i]) {
                // 按下数字键 i+1 → 组 i（最多3组）
                if (i < SLOT_GROUP_COUNT) {
                    currentSkillSlotGroup = i;
                    minecraft.f_91074_.m_5661_(
                            Component.m_237113_("招式组 " + (i + 1)), true);
                }
            }
            LAST_GROUP_SELECT_KEY_STATES[i] = isDown;
        }
    }

    /**
     * Only positive damage to the local player interrupts, and only while a charge HUD is visible
     * or a hold is tracked.
     */
    @SubscribeEvent
    public static void onClientLivingHurt(LivingHurtEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        if (event.getEntity() != minecraft.f_91074_) return;
        if (event.getAmount() <= 0.0F) return;
        if (MaxOutputChargeHud.isVisible() || hasAnySlotHoldTracked()) {
            forceInterruptLocalCharge();
        }
    }

    /**
     * Drops every hold locally without sending cancel packets, and marks any number key still down
     * as ignored until released. Edge states and the slot group are kept.
     */
    public static void forceInterruptLocalCharge() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91268_() != null) {
            long window = minecraft.m_91268_().m_85439_();
            for (int i = 0; i < HOTKEY_KEYS.length; i++) {
                if (GLFW.glfwGetKey(window, HOTKEY_KEYS[i]) == GLFW.GLFW_PRESS) {
                    SLOT_IGNORE_HOLD_UNTIL_RELEASE[i] = true;
                }
            }
        }
        Arrays.fill(SLOT_HOLD_ORIGIN_TICK, -1);
        Arrays.fill(SLOT_CHARGE_BEGIN_TICK, -1);
        Arrays.fill(SLOT_CHARGE_REQUIRED_TICKS, 0);
        Arrays.fill(SLOT_HOLD_RELEASE_MODE, false);
        Arrays.fill(SLOT_HOLD_RELEASE_COMPLETED, false);
        MaxOutputChargeHud.end();
    }

    private static int resolveAdjustModeCount(Player player) {
        return PlayerTechniqueData.isLoveRendezvous(player) ? ADJUST_MODE_COUNT_LOVE_RENDEZVOUS : ADJUST_MODE_COUNT_BASE;
    }

    private static String adjustModeName(int mode) {
        // Any unknown mode value falls back to the cast-range name.
        return switch (mode) {
            case ADJUST_MODE_BARRIER_RADIUS -> "结界半径";
            case ADJUST_MODE_STAR_MARK -> "星星标记";
            default -> "施法距离";
        };
    }

    /**
     * Any unknown mode value falls back to cast range, mirroring adjustModeName.
     */
    private static void applyAdjustModeDelta(int mode, int delta) {
        switch (mode) {
            case ADJUST_MODE_BARRIER_RADIUS -> ModNetwork.sendAdjustBarrierRadiusTierToServer(delta);
            case ADJUST_MODE_STAR_MARK -> ModNetwork.sendSelectStarMarkToServer(delta);
            default -> ModNetwork.sendAdjustCastRangeTierToServer(delta);
        }
    }

    /**
     * True if any slot has a hold origin or a charge start recorded.
     */
    private static boolean hasAnySlotHoldTracked() {
        for (int i = 0; i < SLOT_HOLD_ORIGIN_TICK.length; i++) {
            if (SLOT_HOLD_ORIGIN_TICK[i] >= 0 || SLOT_CHARGE_BEGIN_TICK[i] >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends max-output phase 0 and labels the HUD with the global slot number.
     */
    private static void enterSlotCharge(int hotkeyIndex, int slot, int beginTick) {
        SLOT_CHARGE_BEGIN_TICK[hotkeyIndex] = beginTick;
        ModNetwork.sendTechniqueMaxOutputToServer((byte) 0, slot);
        MaxOutputChargeHud.begin(
                slot,
                SLOT_CHARGE_REQUIRED_TICKS[hotkeyIndex],
                "最大输出 · " + slot,
                beginTick
        );
    }

    /**
     * The skill set's per-player value is used first. Otherwise the first positive
     * maxOutputChargeTicks from a configurable skill with this id is used, and 0 when the id is
     * empty or nothing matches.
     */
    private static int resolveMaxOutputChargeTicks(
            Player player,
            Optional<IInnateTechniqueSkillSet> setOpt,
            String skillId
    ) {
        if (skillId.isEmpty()) {
            return 0;
        }
        int ticks = setOpt.map(skillSet -> skillSet.getMaxOutputChargeTicksBySkill(player, skillId)).orElse(0);
        if (ticks > 0) {
            return ticks;
        }
        return setOpt.flatMap(skillSet -> skillSet.getConfigurableSkills().stream()
                        .filter(skill -> skill.skillId().equals(skillId))
                        .map(TechniqueSkill::maxOutputChargeTicks)
                        .filter(chargeTicks -> chargeTicks > 0)
                        .findFirst())
                .orElse(0);
    }

    /**
     * Sends phase 1 only for an unfinished hold-release or an active max-output charge; a
     * max-output hold still in the tap window sends nothing. The slot is computed with the current
     * group, which is unchanged because onClientTick calls this before the group switch.
     */
    private static void abortSlotHold(int hotkeyIndex, boolean sendCancelIfCharging) {
        if (sendCancelIfCharging) {
            if (SLOT_HOLD_RELEASE_MODE[hotkeyIndex]
                    && SLOT_HOLD_ORIGIN_TICK[hotkeyIndex] >= 0
                    && !SLOT_HOLD_RELEASE_COMPLETED[hotkeyIndex]) {
                ModNetwork.sendTechniqueHoldReleaseToServer((byte) 1, hotkeyIndexToServerSlot(hotkeyIndex));
            } else if (SLOT_CHARGE_BEGIN_TICK[hotkeyIndex] >= 0) {
                ModNetwork.sendTechniqueMaxOutputToServer((byte) 1, hotkeyIndexToServerSlot(hotkeyIndex));
            }
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91268_() != null && GLFW.glfwGetKey(minecraft.m_91268_().m_85439_(), HOTKEY_KEYS[hotkeyIndex]) == GLFW.GLFW_PRESS) {
            SLOT_IGNORE_HOLD_UNTIL_RELEASE[hotkeyIndex] = true;
        }
        clearSlotHold(hotkeyIndex);
        // The HUD is ended only if it belongs to this slot, so a charge on another hotkey keeps
        // its display.
        if (MaxOutputChargeHud.getChargingSlot() == hotkeyIndexToServerSlot(hotkeyIndex)) {
            MaxOutputChargeHud.end();
        }
    }

    /**
     * Leaves the ignore flag and the edge state untouched; callers set those themselves.
     */
    private static void clearSlotHold(int hotkeyIndex) {
        SLOT_HOLD_ORIGIN_TICK[hotkeyIndex] = -1;
        SLOT_CHARGE_BEGIN_TICK[hotkeyIndex] = -1;
        SLOT_CHARGE_REQUIRED_TICKS[hotkeyIndex] = 0;
        SLOT_HOLD_RELEASE_MODE[hotkeyIndex] = false;
        SLOT_HOLD_RELEASE_COMPLETED[hotkeyIndex] = false;
    }

    /**
     * Uses the client skill bar cache first, then the first configurable skill whose default slot
     * matches, and otherwise "".
     */
    private static String resolveConfiguredSkillId(
            String techniqueId,
            int slot,
            Optional<IInnateTechniqueSkillSet> setOpt
    ) {
        String skillId = ClientSkillBarCache.getSkillId(techniqueId, slot);
        if (!skillId.isEmpty()) return skillId;
        return setOpt.flatMap(set -> set.getConfigurableSkills().stream()
                        .filter(skill -> skill.defaultSlot() == slot)
                        .map(TechniqueSkill::skillId)
                        .findFirst())
                .orElse("");
    }

    /**
     * Falls back to the skill id when no skill matches or its display name is blank.
     */
    private static String resolveSkillChargeLabel(Optional<IInnateTechniqueSkillSet> setOpt, String skillId) {
        return setOpt.flatMap(set -> set.getConfigurableSkills().stream()
                        .filter(skill -> skill.skillId().equals(skillId))
                        .findFirst())
                .map(skill -> skill.displayName().getString())
                .filter(name -> !name.isBlank())
                .orElse(skillId);
    }

    /**
     * Only this exact skill id completes its hold-release without a key release.
     */
    private static boolean holdReleaseAutoCompletesWithoutKeyRelease(String skillId) {
        return "limitless_remote_murasaki".equals(skillId);
    }

    /**
     * A full reset, unlike forceInterruptLocalCharge: it also clears the edge states, the ignore
     * flags and the Shift tracking, and it sets the group back to 0.
     */
    private static void resetChargeInputState() {
        Arrays.fill(LAST_HOTKEY_STATES, false);
        Arrays.fill(LAST_GROUP_SELECT_KEY_STATES, false);
        Arrays.fill(SLOT_HOLD_ORIGIN_TICK, -1);
        Arrays.fill(SLOT_CHARGE_BEGIN_TICK, -1);
        Arrays.fill(SLOT_CHARGE_REQUIRED_TICKS, 0);
        Arrays.fill(SLOT_HOLD_RELEASE_MODE, false);
        Arrays.fill(SLOT_HOLD_RELEASE_COMPLETED, false);
        Arrays.fill(SLOT_IGNORE_HOLD_UNTIL_RELEASE, false);
        currentSkillSlotGroup = 0;
        lastShiftDown = false;
        lastShiftPressTick = -1;
        MaxOutputChargeHud.end();
    }

    /**
     * Acts on the rising edge of either Shift key, and only for players for whom isLoveRendezvous
     * is true. For example, taps at ticks 50 and 57 (7 ≤ 8) send a clear, while a second tap at
     * tick 59 just becomes the new first tap.
     */
    private static void handleStarMarkDoubleTapClear(Minecraft minecraft, long window) {
        boolean shiftDown = glfwKeyPressed(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || glfwKeyPressed(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
        if (!shiftDown) {
            lastShiftDown = false;
            return;
        }
        // Holding Shift down counts as one tap; only a new press after a release is considered.
        if (lastShiftDown) return;
        lastShiftDown = true;
        if (minecraft.f_91074_ == null || !PlayerTechniqueData.isLoveRendezvous(minecraft.f_91074_)) {
            lastShiftPressTick = -1;
            return;
        }
        int now = minecraft.f_91074_.f_19797_;
        if (lastShiftPressTick >= 0 && now - lastShiftPressTick <= STAR_MARK_CLEAR_DOUBLE_TAP_TICKS) {
            lastShiftPressTick = -1;
            ModNetwork.sendStarMarkClearToServer();
        } else {
            lastShiftPressTick = now;
        }
    }

    /**
     * For example, Shift plus Alt gives 1 | 4 = 5. The left and right keys of a pair set the same
     * bit.
     */
    private static int buildModifierMask(long window) {
        int m = 0;
        if (glfwKeyPressed(window, GLFW.GLFW_KEY_LEFT_SHIFT) || glfwKeyPressed(window, GLFW.GLFW_KEY_RIGHT_SHIFT)) {
            m |= 1;
        }
        if (glfwKeyPressed(window, GLFW.GLFW_KEY_LEFT_CONTROL) || glfwKeyPressed(window, GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            m |= 2;
        }
        if (glfwKeyPressed(window, GLFW.GLFW_KEY_LEFT_ALT) || glfwKeyPressed(window, GLFW.GLFW_KEY_RIGHT_ALT)) {
            m |= 4;
        }
        return m;
    }

    /** 直接通过 GLFW 读取按键状态。 */
    private static boolean glfwKeyPressed(long window, int key) {
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }
}
