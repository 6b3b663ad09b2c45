// Stand-in for net.minecraftforge.event.ServerChatEvent: only the members this mod calls.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** A player sends a chat line; cancelling keeps it from being broadcast. */
public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private final String rawText;
    private Component message;

    public ServerChatEvent(ServerPlayer player, String rawText, Component message) {
        this.player = player;
        this.rawText = rawText;
        this.message = message;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public String getRawText() {
        return rawText;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
