// Stand-in for net.minecraftforge.client.event.RenderPlayerEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A player is drawn. No player is drawn here, so the host does not fire it. (Forge's constructor
 * also takes the PlayerRenderer, which has no stand-in.)
 */
public class RenderPlayerEvent extends PlayerEvent {
    private final PoseStack poseStack;

    protected RenderPlayerEvent(Player player, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource,
            int packedLight) {
        super(player);
        this.poseStack = poseStack;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** Cancelling skips drawing the player. */
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
            super(player, partialTick, poseStack, multiBufferSource, packedLight);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
