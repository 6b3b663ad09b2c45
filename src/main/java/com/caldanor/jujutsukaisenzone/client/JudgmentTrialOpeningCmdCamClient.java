/*
 * Plays a short CMDCam shot that frames the local player from the front, and hides the chat panel
 * while it runs. playOpeningCamera checks for a player and a client command dispatcher, sets the
 * shared hideChatTicks counter, builds four commands from the given position and yaw, and starts
 * the chain at index 0 with no delay. scheduleCommandChain posts each step to the client thread
 * through mc.execute; a step that still has to wait parks itself in TICK_QUEUE. At the end of each
 * client tick, ClientEventHandlers drains that queue and counts hideChatTicks down, and it cancels
 * the chat panel overlay while the counter is positive.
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

public final class JudgmentTrialOpeningCmdCamClient {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Delay is counted in client ticks. The first command gets no delay; every later command
     * waits this many ticks.
     */
    private static final int TICKS_AFTER_NORMAL_COMMAND = 2;
    /** 登場カメラ再生中はチャットHUDを非表示にする */
    private static final int HIDE_CHAT_TICKS = 5 * 20 + 3 * TICKS_AFTER_NORMAL_COMMAND;

    private static final String CAM_START_PLAYBACK = "cam start 5s";

    private static final double FORWARD_DIST = 2.0;
    private static final double CAMERA_HEIGHT_OFFSET = 1.5;
    private static final float ROLL = 0.0F;
    private static final float FOV_DEFAULT = 70.0F;

    /**
     * Written by playOpeningCamera and read by both event handlers; a second call restarts the
     * countdown at the full 106 rather than adding to it.
     */
    private static int hideChatTicks = 0;

    /** Chain steps waiting for the next client tick. */
    private static final List<Runnable> TICK_QUEUE = new ArrayList<>();

    private JudgmentTrialOpeningCmdCamClient() {}

    public static void playOpeningCamera(double px, double py, double pz, float playerYRot) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            LOGGER.warn("[CMDCam] Trial opening camera skipped: local player is null.");
            return;
        }
        if (ClientCommandHandler.getDispatcher() == null) {
            LOGGER.warn("[CMDCam] Trial opening camera skipped: client command dispatcher not ready.");
            return;
        }

        // Set before any command is scheduled, so the chat is already hidden when the first camera
        // command runs.
        hideChatTicks = HIDE_CHAT_TICKS;

        List<String> commands = buildCommandList(px, py, pz, playerYRot);
        LOGGER.info("[CMDCam] Trial opening: scheduling {} camera commands.", commands.size());
        // Index 0 with delay 0 runs "cam mode outside" as soon as the client thread picks up the
        // task; each later command waits TICKS_AFTER_NORMAL_COMMAND ticks.
        scheduleCommandChain(commands, 0, 0);
    }

    private static List<String> buildCommandList(double px, double py, double pz, float yRot) {
        // The look target is 1.5 blocks above the player's position, and the camera sits at the
        // same height 2 blocks along the facing direction, so the shot looks back at the player.
        double lookX = px;
        double lookY = py + CAMERA_HEIGHT_OFFSET;
        double lookZ = pz;

        Vec3 forward = horizontalForward(yRot);
        double camX = px + forward.f_82479_ * FORWARD_DIST;
        double camZ = pz + forward.f_82481_ * FORWARD_DIST;
        double camY = py + CAMERA_HEIGHT_OFFSET;

        // Example: yRot 0 gives forward (0, 0, 1) and a camera at (px, py + 1.5, pz + 2); dx is 0
        // and dz is -2, so the yaw is ±180 degrees, facing back toward -Z. With dy 0 the pitch is
        // 0.
        float yaw = yawToward(camX, camY, camZ, lookX, lookY, lookZ);
        float pitch = pitchToward(camX, camY, camZ, lookX, lookY, lookZ);

        String camAdd = camAddWithOrientation(camX, camY, camZ, yaw, pitch, FOV_DEFAULT);

        // "cam clear" must come before "cam add" so that points left from an earlier path are not
        // played along with this one.
        List<String> commands = new ArrayList<>(4);
        commands.add("cam mode outside");
        commands.add("cam clear");
        commands.add(camAdd);
        commands.add(CAM_START_PLAYBACK);
        return commands;
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator, so a comma-decimal locale cannot produce
     * "1,500" for the command parser to read.
     */
    private static String camAddWithOrientation(double x, double y, double z, float yaw, float pitch, float fov) {
        return String.format(
                Locale.ROOT,
                "cam add %.3f %.3f %.3f %.1f %.1f %.1f %.1f",
                x, y, z, yaw, pitch, ROLL, fov);
    }

    /**
     * Unit vector in the horizontal plane: yRot 0 gives +Z, and yRot 90 gives (-1, 0, 0), that is
     * -X.
     */
    private static Vec3 horizontalForward(float yRot) {
        double yawRad = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
    }

    private static float yawToward(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // atan2(-dx, dz) is the inverse of horizontalForward: it returns the yaw whose forward
        // vector points from the camera toward the target.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static float pitchToward(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        double dx = toX - fromX;
        double dy = toY - fromY;
        double dz = toZ - fromZ;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Negated so that a target above the camera gives a negative pitch. The camera and target
        // share a height here, so the result is 0.
        return (float) -Math.toDegrees(Math.atan2(dy, horiz));
    }

    /**
     * Each pass either counts ticksBeforeRun down by re-queueing itself for the next client tick,
     * or runs the command at index and queues the next one. The player check only stops new
     * passes from being queued; a pass that is already queued still runs.
     */
    private static void scheduleCommandChain(List<String> commands, int index, int ticksBeforeRun) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        if (index >= commands.size()) {
            return;
        }

        // Example of the delay: a call with ticksBeforeRun 2 re-queues with 1, runs again after
        // the next tick drain, re-queues with 0, and runs the command after the following drain.
        mc.execute(() -> {
            if (ticksBeforeRun > 0) {
                TICK_QUEUE.add(() -> scheduleCommandChain(commands, index, ticksBeforeRun - 1));
                return;
            }
            String command = commands.get(index);
            runCamImmediate(command);
            // Returning without scheduling after the last index ends the chain; hideChatTicks then
            // runs out on its own.
            if (index + 1 < commands.size()) {
                scheduleCommandChain(commands, index + 1, TICKS_AFTER_NORMAL_COMMAND);
            }
        });
    }

    private static void runCamImmediate(String commandWithoutSlash) {
        // A false result is only logged; the chain still continues to the next command.
        boolean consumed = ClientCommandHandler.runCommand(commandWithoutSlash);
        if (!consumed) {
            LOGGER.warn("[CMDCam] Trial opening command not handled (is CMDCam installed?): {}", commandWithoutSlash);
            return;
        }
        LOGGER.info("[CMDCam] Trial opening: {}", commandWithoutSlash);
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ClientEventHandlers {

        private ClientEventHandlers() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Filtering to the END phase makes both the countdown and the queue drain happen once
            // per tick, not twice.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            if (hideChatTicks > 0) {
                hideChatTicks--;
            }
            if (!TICK_QUEUE.isEmpty()) {
                // Copy then clear: steps that run here add new entries to TICK_QUEUE, and those
                // entries must wait for the next tick rather than be modified while it is being
                // iterated.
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
            // Cancelling only the CHAT_PANEL pre-render skips that one overlay; the rest of the
            // HUD still draws.
            if (event.getOverlay().equals(VanillaGuiOverlay.CHAT_PANEL.type())) {
                event.setCanceled(true);
            }
        }
    }
}
