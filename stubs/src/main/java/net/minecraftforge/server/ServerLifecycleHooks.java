// Stand-in for net.minecraftforge.server.ServerLifecycleHooks: only the members this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** The host calls this as its integrated server starts. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    /** The host calls this once its server has stopped. */
    public static void handleServerStopped(MinecraftServer server) {
        currentServer = null;
    }
}
