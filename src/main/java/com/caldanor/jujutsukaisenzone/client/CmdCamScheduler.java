/*
 * Runs a queue of client commands, waiting a per-command number of client ticks between them. Each
 * instance adds itself to a shared static list when created, and ClientTickDriver ticks every
 * listed instance at the end of each client tick. A tick runs the beforeTick hook and counts down
 * the delay; pumpNextLocked then takes one command, runs it through ClientCommandHandler, calls
 * afterCommand and sets the next delay from delayAfter. The queue and the counter are guarded by
 * lock.
 */
package com.caldanor.jujutsukaisenzone.client;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 将 CMDCam 指令排成序列，按指令类型在相邻指令之间等待若干客户端 tick。
 * 在客户端每 tick 末尾推进下一条指令，并把指令在<strong>本帧内同步</strong>交给 {@link ClientCommandHandler#runCommand(String)}。
 */
public final class CmdCamScheduler {
    private static final Logger LOGGER = LogManager.getLogger();
    /** 所有实例在此注册，由 {@link TickEvent.ClientTickEvent} 驱动 */
    private static final List<CmdCamScheduler> REGISTERED = new CopyOnWriteArrayList<>();

    /** 普通指令执行后，下一条至少间隔的客户端 tick 数 */
    public static final int TICKS_AFTER_NORMAL_COMMAND = 1;
    /** save/load 指令执行后，下一条前等待的客户端 tick 数 */
    public static final int TICKS_AFTER_SAVE_OR_LOAD = 5;

    /**
     * afterCommand and delayAfter run while this is held; beforeTick runs before it is taken.
     */
    private final Object lock = new Object();
    private final ArrayDeque<String> queue = new ArrayDeque<>();
    private final ToIntFunction<String> delayAfter;
    /**
     * Ticks left before the next pump. For example, a delay of 5 after a save means ticks 1 to 4
     * only count down and tick 5 runs the next command.
     */
    private int ticksUntilNext;
    private Consumer<String> afterCommand = c -> {};
    private Runnable beforeTick = () -> {};

    private CmdCamScheduler(ToIntFunction<String> delayAfter) {
        this.delayAfter = delayAfter;
        REGISTERED.add(this);
    }

    /**
     * @param delayAfter 执行完单条指令后，返回在发下一条前要等待的<strong>客户端 tick</strong> 数
     */
    public static CmdCamScheduler create(ToIntFunction<String> delayAfter) {
        return new CmdCamScheduler(delayAfter);
    }

    /** 使用 {@link #defaultDelayAfter(String)} 中的推荐延迟 */
    public static CmdCamScheduler createDefaultDelays() {
        return create(CmdCamScheduler::defaultDelayAfter);
    }

    /**
     * 每条指令派发后调用。
     */
    public CmdCamScheduler afterEach(Consumer<String> afterCommand) {
        this.afterCommand = afterCommand == null ? s -> {} : afterCommand;
        return this;
    }

    /**
     * 每个 client tick 参与延迟计数前执行一次。
     */
    public CmdCamScheduler beforeEachTick(Runnable beforeTick) {
        this.beforeTick = beforeTick == null ? () -> {} : beforeTick;
        return this;
    }

    /** 客户端命令调度器是否可用 */
    public static boolean dispatcherReady() {
        return ClientCommandHandler.getDispatcher() != null;
    }

    /**
     * Matches on the leading text, so the string must have no leading slash and must include the
     * trailing space: "cam save x" waits 5 ticks, and "cam start" waits 1.
     */
    public static int defaultDelayAfter(String commandJustRun) {
        if (commandJustRun.startsWith("cam save ") || commandJustRun.startsWith("cam load ")) {
            return TICKS_AFTER_SAVE_OR_LOAD;
        }
        return TICKS_AFTER_NORMAL_COMMAND;
    }

    /** 清空队列与内部延迟（不改变 {@link #afterCommand}） */
    public void clear() {
        synchronized (lock) {
            queue.clear();
            ticksUntilNext = 0;
        }
    }

    /**
     * 用一批指令替换当前队列并<strong>立即执行第一条</strong>（无前置延迟）。
     */
    public void replaceAndStart(String... commands) {
        replaceAndStart(Arrays.asList(commands));
    }

    public void replaceAndStart(Collection<String> commands) {
        synchronized (lock) {
            queue.clear();
            ticksUntilNext = 0;
            queue.addAll(commands);
            // The first command runs inside this call, on the calling thread, with lock held.
            pumpNextLocked();
        }
    }

    /**
     * 在队尾追加指令，由后续 tick 派发。
     */
    public void append(String... commands) {
        synchronized (lock) {
            // Appending doesn't pump. The delay is only set while commands remain, so after the
            // queue drains the counter stays as it was, usually 0, and the next tick runs the
            // first appended command.
            queue.addAll(Arrays.asList(commands));
        }
    }

    private void tick() {
        beforeTick.run();
        synchronized (lock) {
            // Decrement first, then pump on the tick that reaches zero, so a delay of 1 runs the
            // next command on the following tick.
            if (ticksUntilNext > 0) {
                ticksUntilNext--;
                if (ticksUntilNext > 0) {
                    return;
                }
            }
            pumpNextLocked();
        }
    }

    private void pumpNextLocked() {
        if (queue.isEmpty()) {
            return;
        }
        String cmd = queue.pollFirst();
        if (cmd == null) {
            return;
        }
        runCamImmediate(cmd);
        afterCommand.accept(cmd);
        if (!queue.isEmpty()) {
            ticksUntilNext = delayAfter.applyAsInt(cmd);
        }
    }

    private static void runCamImmediate(String commandWithoutSlash) {
        // runCommand reports whether a client command took the string. An unhandled command is
        // only logged, and the queue moves on.
        boolean consumed = ClientCommandHandler.runCommand(commandWithoutSlash);
        if (!consumed) {
            LOGGER.warn("[CMDCam] Command not handled as client command (is CMDCam installed on this client?): {}", commandWithoutSlash);
        }
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ClientTickDriver {
        private ClientTickDriver() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            // Iteration over the CopyOnWriteArrayList uses a snapshot, so creating a scheduler
            // during this loop causes no error; the new one is first ticked on the next client
            // tick.
            for (CmdCamScheduler s : REGISTERED) {
                s.tick();
            }
        }
    }
}
