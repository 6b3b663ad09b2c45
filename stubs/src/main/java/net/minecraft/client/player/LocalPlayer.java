// Stand-in for net.minecraft.client.player.LocalPlayer: only the members this mod calls. The player on the client side.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_;
    /** input */
    public Input f_108618_ = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
    }
}
