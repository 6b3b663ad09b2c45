// Stand-in for net.minecraft.client.player.LocalPlayer: only the members this mod calls. The player on the client side.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_;
    /** input */
    public Input f_108618_ = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
    }

    /** displayClientMessage: shown in the chat or above the hotbar, so printed as the server's messages are. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
