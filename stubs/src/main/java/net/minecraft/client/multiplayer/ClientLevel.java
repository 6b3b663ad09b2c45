// Stand-in for net.minecraft.client.multiplayer.ClientLevel: only the members this mod calls. The client's copy of a level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    /** The server's level whose chunks the client has been sent: its blocks are the ones the client sees. */
    private final Level sent;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, Level sent) {
        super(dimension, registryAccess, true);
        this.sent = sent;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return sent.m_8055_(pos);
    }

    /** setGameTime, setDayTime: the server's time packet sets the client's clock. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** players */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : m_8583_()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return m_8583_();
    }
}
