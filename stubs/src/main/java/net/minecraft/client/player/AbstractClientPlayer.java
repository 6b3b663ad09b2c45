// Stand-in for net.minecraft.client.player.AbstractClientPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    /** clientLevel */
    public final ClientLevel f_108545_;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_108545_ = level;
    }

    /** getSkinTextureLocation: no skins are downloaded here, the default one */
    public ResourceLocation m_108560_() {
        return DEFAULT_SKIN;
    }
}
