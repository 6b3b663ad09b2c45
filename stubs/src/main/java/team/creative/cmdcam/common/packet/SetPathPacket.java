// Stand-in for team.creative.cmdcam.common.packet.SetPathPacket: only the members this mod calls.
package team.creative.cmdcam.common.packet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import team.creative.cmdcam.common.scene.CamScene;
import team.creative.cmdcam.server.CMDCamServer;
import team.creative.creativecore.common.util.registry.exception.RegistryException;

/** A client's request to save a camera scene under a name. */
public class SetPathPacket {
    public String id;
    public CompoundTag nbt;

    public SetPathPacket(String id, CompoundTag nbt) {
        this.id = id;
        this.nbt = nbt;
    }

    public void executeServer(ServerPlayer player) {
        try {
            CMDCamServer.set(player.m_9236_(), id, new CamScene(nbt));
        } catch (RegistryException e) {
            e.printStackTrace();
        }
    }
}
