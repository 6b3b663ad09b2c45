// Stand-in for Minecraft's MinecraftServer: only the members this mod calls.
// Only the members this mod calls, plus what the host needs to run it (adding levels, counting
// ticks). Keeps its levels, player list, commands, scoreboard and tick count; tasks handed to
// tell() run after the next tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
    }

    /** For the host: makes a level part of this server. */
    public void addLevel(ResourceKey<Level> dimension, ServerLevel level) {
        levels.put(dimension, level);
    }

    /** For the host: one server tick; then the tasks handed to tell() run. */
    public void tickServer() {
        tickCount++;
        List<TickTask> due = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        due.forEach(TickTask::run);
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    public int getTickCount() {
        return m_129921_();
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    public PlayerList getPlayerList() {
        return m_6846_();
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return m_129880_(dimension);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** getScoreboard */
    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    /** execute: the host runs the server on one thread, so the task runs now, as vanilla does there. */
    public void execute(Runnable task) {
        task.run();
    }

    /** tell: queued; runs after the next tick. */
    public void tell(TickTask task) {
        pendingTasks.add(task);
    }
}
