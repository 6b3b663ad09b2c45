// Stand-in for Minecraft's CommandSourceStack: only the members this mod calls.
// Who runs a command, where and with which permission level; its feedback goes to standard output
// ("[cmd] " for success, "[cmd-fail] " for failure) unless output is suppressed.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int permission) {
        return new CommandSourceStack(source, worldPosition, rotation, level, permission, textName, displayName, server, entity, silent);
    }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true);
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return worldPosition;
    }

    /** getRotation: x is the pitch, y the yaw. */
    public Vec2 m_81376_() {
        return rotation;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getEntity */
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored and the source is never asked; in Minecraft the message reaches
        // the source only if it accepts success, and allowLogging also lets it be broadcast to
        // operators.
        if (!silent) {
            System.out.println("[cmd] " + message.get().getString());
        }
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // In Minecraft the message goes to the source in red, and only if the source accepts
        // failures; here the source is not consulted.
        if (!silent) {
            System.out.println("[cmd-fail] " + message.getString());
        }
    }
}
