// Stand-in for team.creative.cmdcam.common.scene.CamScene: only the members this mod calls.
package team.creative.cmdcam.common.scene;

import net.minecraft.nbt.CompoundTag;

import team.creative.creativecore.common.util.registry.exception.RegistryException;

/** A camera scene, kept as the tag it was saved as. */
public class CamScene {
    public final CompoundTag nbt;

    public CamScene(CompoundTag nbt) throws RegistryException {
        if (nbt == null) {
            throw new RegistryException("no scene data");
        }
        this.nbt = nbt;
    }
}
