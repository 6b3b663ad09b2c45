// Stand-in for net.minecraft.server.level.ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The server side of a player. What it is sent (chat, action bar) is printed to standard output,
 * one line each, with a short prefix.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_;
    public ServerGamePacketListenerImpl connection;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), level.m_220361_(), profile);
        this.f_8924_ = server;
        this.server = server;
    }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = pos == null ? Level.f_46428_ : dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public BlockPos m_8961_() { return respawnPosition; }
    public float m_8962_() { return respawnAngle; }
    public boolean m_8964_() { return respawnForced; }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }

    /** Moves the player into the given level (a dimension change when it differs) at that place. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        m_7678_(x, y, z, yRot, xRot);
        if (level != from) {
            from.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
            m_146912_();
            setLevel(level);
            level.m_7967_(this);
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        }
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8999_(level, x, y, z, yRot, xRot);
    }

    @Override
    public boolean m_264318_(ServerLevel level, double x, double y, double z, java.util.Set<net.minecraft.world.entity.RelativeMovement> relative, float yRot, float xRot) {
        m_8999_(level, x, y, z, yRot, xRot);
        m_5616_(yRot);
        return true;
    }

    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().m_11296_(this); }

    /** The integrated server's owner holds permission level 4. */
    @Override public boolean m_20310_(int level) { return level <= 4; }

    /** Host side: what the lines printed for this player start with ("" for the host's own player, else its name). */
    public String hostLabel = "";

    @Override public void m_213846_(Component message) { System.out.println("[" + hostLabel + "chat] " + message.getString()); }
    public void sendSystemMessage(Component message) { m_213846_(message); }
    @Override public boolean m_6999_() { return true; }
    @Override public boolean m_7028_() { return true; }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[" + hostLabel + (actionBar ? "actionbar] " : "chat] ") + message.getString());
    }
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    /** On the server a dropped stack also enters the level. */
    @Override
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        ItemEntity item = super.m_36176_(stack, includeThrower);
        if (item != null) m_9236_().m_7967_(item);
        return item;
    }

    @Override
    public boolean m_142265_(net.minecraft.world.level.Level level, BlockPos pos) {
        return super.m_142265_(level, pos) && level == m_9236_();
    }
}
