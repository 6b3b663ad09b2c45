/*
 * A deprecated wrapper: averageMaxHealth returns OnlinePowerProbe.averageMaxHealth for the same
 * server, with no further work.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.heaven.scale.OnlinePowerProbe;

import net.minecraft.server.MinecraftServer;

/**
 * @deprecated 委托 {@link OnlinePowerProbe#averageMaxHealth(net.minecraft.server.MinecraftServer)}。
 */
@Deprecated
public final class ServerOnlineHealthAverage {

    private ServerOnlineHealthAverage() {}

    public static double averageMaxHealth(MinecraftServer server) {
        return OnlinePowerProbe.averageMaxHealth(server);
    }
}
