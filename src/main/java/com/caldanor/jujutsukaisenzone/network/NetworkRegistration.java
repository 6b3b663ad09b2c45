/*
 * Registers all of the mod's messages on a channel by handing it to five topic registrars in a
 * fixed sequence; ModNetwork.register() calls it.
 */
package com.caldanor.jujutsukaisenzone.network;

import com.caldanor.jujutsukaisenzone.network.registration.DomainPacketRegistrar;
import com.caldanor.jujutsukaisenzone.network.registration.PlayerPacketRegistrar;
import com.caldanor.jujutsukaisenzone.network.registration.SkillPacketRegistrar;
import com.caldanor.jujutsukaisenzone.network.registration.TechniquePacketRegistrar;
import com.caldanor.jujutsukaisenzone.network.registration.VisualPacketRegistrar;

import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistration {

    private NetworkRegistration() {
    }

    /**
     * Both sides run this same sequence, so reordering or adding a registrar should go with a new
     * protocol version in ModNetwork.
     */
    public static void register(SimpleChannel channel) {
        PlayerPacketRegistrar.register(channel);
        TechniquePacketRegistrar.register(channel);
        SkillPacketRegistrar.register(channel);
        DomainPacketRegistrar.register(channel);
        VisualPacketRegistrar.register(channel);
    }
}
