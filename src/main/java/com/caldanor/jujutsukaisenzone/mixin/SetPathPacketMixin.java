package com.caldanor.jujutsukaisenzone.mixin;

import com.caldanor.jujutsukaisenzone.client.JudgmentDomainCmdCamClient;
import com.caldanor.jujutsukaisenzone.client.LimitlessDomainCmdCamClient;
import com.caldanor.jujutsukaisenzone.client.MainQuest11CabinCmdCamClient;
import com.caldanor.jujutsukaisenzone.client.ShrineDomainCmdCamClient;

import java.util.Set;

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
 * Camera-scene save without OP for the mod's own cutscene scenes: replaces the
 * server handling of {@link SetPathPacket} by rebuilding the {@link CamScene}
 * from the packet and storing it directly via {@link CMDCamServer#set}, then
 * reporting the result to the player. Any other scene id is left to CMDCam's
 * own handling, with its OP requirement.
 */
@Mixin(value = SetPathPacket.class, remap = false)
public class SetPathPacketMixin {
    @Shadow
    public String id;

    @Shadow
    public CompoundTag nbt;

    @Inject(method = "executeServer", at = @At("HEAD"), cancellable = true)
    private void jjkz$saveSceneWithoutOp(ServerPlayer player, CallbackInfo ci) {
        // The ids are compile-time constants, so no client class is loaded here.
        if (!Set.of(JudgmentDomainCmdCamClient.CMDCAM_PATH_A_NAME, JudgmentDomainCmdCamClient.CMDCAM_PATH_B_NAME,
                LimitlessDomainCmdCamClient.CMDCAM_PATH_A_NAME, LimitlessDomainCmdCamClient.CMDCAM_PATH_B_NAME,
                ShrineDomainCmdCamClient.CMDCAM_PATH_NAME, MainQuest11CabinCmdCamClient.PATH_CABIN,
                MainQuest11CabinCmdCamClient.PATH_XIAOSHIZI, MainQuest11CabinCmdCamClient.PATH_KIRO).contains(id)) {
            return;
        }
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
