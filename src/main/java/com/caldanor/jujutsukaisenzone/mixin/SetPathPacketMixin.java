package com.caldanor.jujutsukaisenzone.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import team.creative.cmdcam.common.packet.SetPathPacket;
import team.creative.cmdcam.common.scene.CamScene;
import team.creative.cmdcam.server.CMDCamServer;
import team.creative.creativecore.common.util.registry.exception.RegistryException;

/**
 * Camera-scene save without OP: replaces the server handling of
 * {@link SetPathPacket} by rebuilding the {@link CamScene} from the packet
 * and storing it directly via {@link CMDCamServer#set}, then reporting the
 * result to the player.
 */
@Mixin(value = SetPathPacket.class, remap = false)
public class SetPathPacketMixin {
    @Shadow
    public String id;

    @Shadow
    public CompoundTag nbt;

    @Inject(method = "executeServer", at = @At("HEAD"), cancellable = true)
    private void jjkz$saveSceneWithoutOp(ServerPlayer player, CallbackInfo ci) {
        try {
            CamScene path = new CamScene(nbt);
            CMDCamServer.set(player.m_9236_(), id, path);
            player.m_213846_(Component.m_237110_("scene.save", new Object[]{id}));
        } catch (RegistryException e) {
            e.printStackTrace();
            player.m_213846_(Component.m_237115_("scenes.save_fail"));
        }
        ci.cancel();
    }
}
