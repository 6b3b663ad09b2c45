package com.caldanor.jujutsukaisenzone.photon;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Photon commands that are run as the entity itself, so the {@code @s} selector
 * refers to that entity.
 */
public final class PhotonFxCommands {
    /**
     * Same values as OwnerOnlyPhotonFxParams.SPOTLIGHT, but seen by all clients instead of chosen
     * viewers.
     */
    public static final String SPOTLIGHT_MOUNT =
            "photon fx photon:spotlight entity @s 0 0 0 0 0 0 1 1 1 0 true false none";

    public static final String SPOTLIGHT_REMOVE =
            "photon fx remove entity @s false photon:spotlight";

    private PhotonFxCommands() {
    }

    /**
     * Does nothing on the client side or when no server is available.
     */
    public static void perform(Entity entity, String command) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || level.m_7654_() == null) {
            return;
        }

        // Permission level 2, with command feedback suppressed
        CommandSourceStack source = entity.m_20203_()
                .m_81325_(2)
                .m_81324_();
        // The command runs as the entity, so @s in the command strings resolves to it.
        level.m_7654_().m_129892_().m_230957_(source, command);
    }
}
