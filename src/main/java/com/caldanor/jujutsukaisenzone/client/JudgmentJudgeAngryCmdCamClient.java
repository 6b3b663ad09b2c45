/*
 * Plays a one-frame CMDCam shot facing the judge's face and hides the chat panel for a while.
 * playJudgeFaceCamera checks the client state, sets the 60-tick chat hide counter and starts
 * scheduleCommandChain on the list from buildCommandList. The chain runs each command through
 * Forge's client command handler. It delays the next one by parking re-entries in TICK_QUEUE,
 * which ClientEventHandlers.onClientTick drains once per client tick. The same handler counts
 * hideChatTicks down, and onRenderGuiOverlayPre cancels the chat panel while that count is
 * positive.
 */
package com.caldanor.jujutsukaisenzone.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 审判者发怒时，用 CMDCam 命令链在审判者正前方录一帧对脸镜头，再 {@code cam start 2s} 播放。
 * <p>
 * 需安装 CMDCam；播放期间隐藏聊天框。
 */
public final class JudgmentJudgeAngryCmdCamClient {

    private static final Logger LOGGER = LogManager.getLogger();

    /** 每条命令执行后，下一条命令前的等待 tick 数 */
    private static final int TICKS_AFTER_NORMAL_COMMAND = 2;
    /**
     * The chat panel stays hidden for this many client ticks after playJudgeFaceCamera.
     */
    private static final int HIDE_CHAT_TICKS = 60;
    private static final String CAM_START_PLAYBACK = "cam start 2s";

    private static final double FORWARD_DIST = 2.0D;
    /**
     * The camera and the look point are both this high above the judge's position, so the shot is
     * level.
     */
    private static final double JUDGE_CAMERA_HEIGHT = 7.0D;

    private static final float ROLL = 0F;
    private static final float FOV_DEFAULT = 70F;

    /**
     * Shared with ClientEventHandlers, which counts it down at each tick end and checks it before
     * the chat panel is drawn.
     */
    private static int hideChatTicks;

    /** Chain steps waiting for the next client tick. */
    private static final List<Runnable> TICK_QUEUE = new ArrayList<>();

    private JudgmentJudgeAngryCmdCamClient() {
    }

    /**
     * 构建命令链并从第一条开始执行。
     */
    public static void playJudgeFaceCamera(double judgeX, double judgeY, double judgeZ, float judgeYRot) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            LOGGER.warn("[CMDCam] Judge angry camera skipped: local player is null.");
            return;
        }
        if (ClientCommandHandler.getDispatcher() == null) {
            LOGGER.warn("[CMDCam] Judge angry camera skipped: client command dispatcher not ready.");
            return;
        }

        // Set before the chain starts, so the chat is already hidden for the first command;
        // another call restarts the count.
        hideChatTicks = HIDE_CHAT_TICKS;

        List<String> commands = buildCommandList(judgeX, judgeY, judgeZ, judgeYRot);
        LOGGER.info("[CMDCam] Judge angry: scheduling {} camera commands.", commands.size());
        // Index 0 with no wait runs the first command inside the first mc.execute task, without
        // passing through TICK_QUEUE.
        scheduleCommandChain(commands, 0, 0);
    }

    private static List<String> buildCommandList(double judgeX, double judgeY, double judgeZ, float judgeYRot) {
        double lookX = judgeX;
        double lookY = judgeY + JUDGE_CAMERA_HEIGHT;
        double lookZ = judgeZ;

        Vec3 forward = horizontalForward(judgeYRot);
        // Example: judgeYRot 0 gives forward (0, 0, 1) and a camera at judge + (0, 7, 2); then
        // dx=0 and dz=-2, so the yaw is 180 and the pitch 0, looking back at the judge.
        double camX = judgeX + forward.f_82479_ * FORWARD_DIST;
        double camZ = judgeZ + forward.f_82481_ * FORWARD_DIST;
        double camY = judgeY + JUDGE_CAMERA_HEIGHT;

        float yaw = yawToward(camX, camY, camZ, lookX, lookY, lookZ);
        float pitch = pitchToward(camX, camY, camZ, lookX, lookY, lookZ);
        String camAdd = camAddWithOrientation(camX, camY, camZ, yaw, pitch, FOV_DEFAULT);

        // Mode and clear come before the single add, so the stored path holds only this frame,
        // which start then plays.
        List<String> commands = new ArrayList<>(4);
        commands.add("cam mode outside");
        commands.add("cam clear");
        commands.add(camAdd);
        commands.add(CAM_START_PLAYBACK);
        return commands;
    }

    private static String camAddWithOrientation(double x, double y, double z, float yaw, float pitch, float fov) {
        return String.format(Locale.ROOT, "cam add %.3f %.3f %.3f %.1f %.1f %.1f %.1f",
                x, y, z, yaw, pitch, ROLL, fov);
    }

    private static Vec3 horizontalForward(float yRot) {
        // Minecraft's forward vector for a yaw: 0 degrees faces +Z and 90 faces -X.
        double yawRad = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yawRad), 0D, Math.cos(yawRad));
    }

    private static float yawToward(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static float pitchToward(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        double dx = toX - fromX;
        double dy = toY - fromY;
        double dz = toZ - fromZ;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        return (float) -Math.toDegrees(Math.atan2(dy, horiz));
    }

    /**
     * Each remaining wait count costs one more client tick before the command runs.
     * The chain is dropped at the next step if the local player is gone.
     */
    private static void scheduleCommandChain(List<String> commands, int index, int ticksBeforeRun) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        if (index >= commands.size()) {
            return;
        }
        final int runIndex = index;
        // A positive wait re-enters with one less and goes through TICK_QUEUE. Example: a wait of
        // 2 passes two tick drains, (1,1) and then (1,0), before command 1 runs.
        mc.execute(() -> {
            if (ticksBeforeRun > 0) {
                TICK_QUEUE.add(() -> scheduleCommandChain(commands, runIndex, ticksBeforeRun - 1));
                return;
            }
            String command = commands.get(runIndex);
            runCamImmediate(command);
            // The chain continues even when a command was not consumed, because runCamImmediate
            // only logs that case.
            if (runIndex + 1 < commands.size()) {
                scheduleCommandChain(commands, runIndex + 1, TICKS_AFTER_NORMAL_COMMAND);
            }
        });
    }

    private static void runCamImmediate(String commandWithoutSlash) {
        // runCommand takes the text without a leading slash and returns whether a client command
        // handled it.
        boolean consumed = ClientCommandHandler.runCommand(commandWithoutSlash);
        if (!consumed) {
            LOGGER.warn("[CMDCam] Judge angry command not handled (is CMDCam installed?): {}", commandWithoutSlash);
            return;
        }
        LOGGER.info("[CMDCam] Judge angry: {}", commandWithoutSlash);
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ClientEventHandlers {

        private ClientEventHandlers() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Runs once per tick at END. The copy means steps re-queued while running wait for the
            // next tick, rather than changing the list being iterated.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            if (hideChatTicks > 0) {
                hideChatTicks--;
            }
            if (!TICK_QUEUE.isEmpty()) {
                List<Runnable> due = new ArrayList<>(TICK_QUEUE);
                TICK_QUEUE.clear();
                due.forEach(Runnable::run);
            }
        }

        @SubscribeEvent
        public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
            if (hideChatTicks <= 0) {
                return;
            }
            // Only the chat panel is cancelled; other overlays draw as usual.
            if (event.getOverlay().equals(VanillaGuiOverlay.CHAT_PANEL.type())) {
                event.setCanceled(true);
            }
        }
    }
}
