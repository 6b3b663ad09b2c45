/*
 * Registers the technique-related network messages on a Forge SimpleChannel, binding each packet
 * class to a numeric id, a travel direction, and that class's own encode, decode and handle
 * methods. Server-to-client entries push state down to the client, while client-to-server entries
 * carry player input up to the server. The caller supplies the channel and must run register on
 * both sides before any of these packets are sent, because the receiver uses the id to pick the
 * decoder. The ids are not contiguous, and the gaps between them are left unused by this class.
 */
package com.caldanor.jujutsukaisenzone.network.registration;

import com.caldanor.jujutsukaisenzone.network.packet.AdjustCastRangeTierC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.EmotionalReleaseC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ReverseTechniqueTickC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ShikigamiAbilityC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncEmotionalReleaseStateS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncMaxOutputChargeInterruptS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncMimicryS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncReverseTechniqueS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSeanceTechniqueLearnedS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncStrengthenTechniqueLearnedS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTechniqueS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTenShadowsContractS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTenShadowsFalseDeathS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTenShadowsModeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TechniqueHoldReleaseC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TechniqueMaxOutputC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TechniqueSpecialMoveC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TenShadowsShikigamiC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ToggleMimicryC2SPacket;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds no state; all work happens in the single static register call.
 */
public final class TechniquePacketRegistrar {

    /**
     * The private constructor blocks instantiation, so the class serves only as a home for
     * register.
     */
    private TechniquePacketRegistrar() {
    }

    /**
     * Every chain follows the same steps: messageBuilder fixes the class, id and direction;
     * encoder writes the packet to a buffer; decoder rebuilds it on the other side;
     * consumerMainThread runs handle on the game's main thread rather than the network thread, so
     * handlers can touch world and player state; and add commits the entry, without which the
     * message is never registered.
     */
    public static void register(final SimpleChannel channel) {
        // Id 3 is the lowest here. Each id must map to the same class on client and server. For
        // example, a packet arriving with id 9 is rebuilt with
        // AdjustCastRangeTierC2SPacket::decode, so swapping two ids on one side only would decode
        // bytes with the wrong reader.
        channel.messageBuilder(SyncReverseTechniqueS2CPacket.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncReverseTechniqueS2CPacket::encode)
                .decoder(SyncReverseTechniqueS2CPacket::decode)
                .consumerMainThread(SyncReverseTechniqueS2CPacket::handle)
                .add();

        channel.messageBuilder(SyncTechniqueS2CPacket.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncTechniqueS2CPacket::encode)
                .decoder(SyncTechniqueS2CPacket::decode)
                .consumerMainThread(SyncTechniqueS2CPacket::handle)
                .add();
        // PLAY_TO_CLIENT restricts this message to the server-to-client direction, so it is only
        // handled on the client.
        channel.messageBuilder(SyncMaxOutputChargeInterruptS2CPacket.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncMaxOutputChargeInterruptS2CPacket::encode)
                .decoder(SyncMaxOutputChargeInterruptS2CPacket::decode)
                .consumerMainThread(SyncMaxOutputChargeInterruptS2CPacket::handle)
                .add();
        // This is the first PLAY_TO_SERVER entry, so its handle runs on the server for input sent
        // by a client.
        channel.messageBuilder(ReverseTechniqueTickC2SPacket.class, 6, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ReverseTechniqueTickC2SPacket::encode)
                .decoder(ReverseTechniqueTickC2SPacket::decode)
                .consumerMainThread(ReverseTechniqueTickC2SPacket::handle)
                .add();
        // The id jumps from 6 to 8, leaving 7 unused here, and the next entries skip 10 as well.
        channel.messageBuilder(TechniqueSpecialMoveC2SPacket.class, 8, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TechniqueSpecialMoveC2SPacket::encode)
                .decoder(TechniqueSpecialMoveC2SPacket::decode)
                .consumerMainThread(TechniqueSpecialMoveC2SPacket::handle)
                .add();
        channel.messageBuilder(AdjustCastRangeTierC2SPacket.class, 9, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AdjustCastRangeTierC2SPacket::encode)
                .decoder(AdjustCastRangeTierC2SPacket::decode)
                .consumerMainThread(AdjustCastRangeTierC2SPacket::handle)
                .add();
        // Ids 11 and 12 close the first block of general technique input before the numbering
        // jumps to 20.
        channel.messageBuilder(TechniqueMaxOutputC2SPacket.class, 11, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TechniqueMaxOutputC2SPacket::encode)
                .decoder(TechniqueMaxOutputC2SPacket::decode)
                .consumerMainThread(TechniqueMaxOutputC2SPacket::handle)
                .add();
        channel.messageBuilder(TechniqueHoldReleaseC2SPacket.class, 12, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TechniqueHoldReleaseC2SPacket::encode)
                .decoder(TechniqueHoldReleaseC2SPacket::decode)
                .consumerMainThread(TechniqueHoldReleaseC2SPacket::handle)
                .add();
        // The Ten Shadows block spans ids 20 to 24 and mixes directions: mode, contract and
        // false-death state go down to the client, while shikigami selection and ability use go up
        // to the server.
        channel.messageBuilder(SyncTenShadowsModeS2CPacket.class, 20, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncTenShadowsModeS2CPacket::encode)
                .decoder(SyncTenShadowsModeS2CPacket::decode)
                .consumerMainThread(SyncTenShadowsModeS2CPacket::handle)
                .add();
        channel.messageBuilder(TenShadowsShikigamiC2SPacket.class, 21, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TenShadowsShikigamiC2SPacket::encode)
                .decoder(TenShadowsShikigamiC2SPacket::decode)
                .consumerMainThread(TenShadowsShikigamiC2SPacket::handle)
                .add();
        channel.messageBuilder(ShikigamiAbilityC2SPacket.class, 22, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ShikigamiAbilityC2SPacket::encode)
                .decoder(ShikigamiAbilityC2SPacket::decode)
                .consumerMainThread(ShikigamiAbilityC2SPacket::handle)
                .add();
        channel.messageBuilder(SyncTenShadowsContractS2CPacket.class, 23, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncTenShadowsContractS2CPacket::encode)
                .decoder(SyncTenShadowsContractS2CPacket::decode)
                .consumerMainThread(SyncTenShadowsContractS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncTenShadowsFalseDeathS2CPacket.class, 24, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncTenShadowsFalseDeathS2CPacket::encode)
                .decoder(SyncTenShadowsFalseDeathS2CPacket::decode)
                .consumerMainThread(SyncTenShadowsFalseDeathS2CPacket::handle)
                .add();
        // Mimicry uses a pair of ids: the toggle request goes up at 54, and the resulting state
        // comes back down at 55.
        channel.messageBuilder(ToggleMimicryC2SPacket.class, 54, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ToggleMimicryC2SPacket::encode)
                .decoder(ToggleMimicryC2SPacket::decode)
                .consumerMainThread(ToggleMimicryC2SPacket::handle)
                .add();
        channel.messageBuilder(SyncMimicryS2CPacket.class, 55, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncMimicryS2CPacket::encode)
                .decoder(SyncMimicryS2CPacket::decode)
                .consumerMainThread(SyncMimicryS2CPacket::handle)
                .add();
        // Ids 56 and 57 carry learned-technique flags to the client only, with no matching
        // client-to-server message in this class.
        channel.messageBuilder(SyncSeanceTechniqueLearnedS2CPacket.class, 56, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSeanceTechniqueLearnedS2CPacket::encode)
                .decoder(SyncSeanceTechniqueLearnedS2CPacket::decode)
                .consumerMainThread(SyncSeanceTechniqueLearnedS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncStrengthenTechniqueLearnedS2CPacket.class, 57, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncStrengthenTechniqueLearnedS2CPacket::encode)
                .decoder(SyncStrengthenTechniqueLearnedS2CPacket::decode)
                .consumerMainThread(SyncStrengthenTechniqueLearnedS2CPacket::handle)
                .add();
        // Emotional release follows the same request-and-sync pairing as mimicry: the request
        // travels up at 58 and the state returns at 59.
        channel.messageBuilder(EmotionalReleaseC2SPacket.class, 58, NetworkDirection.PLAY_TO_SERVER)
                .encoder(EmotionalReleaseC2SPacket::encode)
                .decoder(EmotionalReleaseC2SPacket::decode)
                .consumerMainThread(EmotionalReleaseC2SPacket::handle)
                .add();
        channel.messageBuilder(SyncEmotionalReleaseStateS2CPacket.class, 59, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncEmotionalReleaseStateS2CPacket::encode)
                .decoder(SyncEmotionalReleaseStateS2CPacket::decode)
                .consumerMainThread(SyncEmotionalReleaseStateS2CPacket::handle)
                .add();
        // The fully qualified class name replaces an import but registers exactly like the entries
        // above. Id 62 follows 59, leaving 60 and 61 unused by this class.
        channel.messageBuilder(com.caldanor.jujutsukaisenzone.network.packet.SyncTechniqueIntelS2CPacket.class, 62, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(com.caldanor.jujutsukaisenzone.network.packet.SyncTechniqueIntelS2CPacket::encode)
                .decoder(com.caldanor.jujutsukaisenzone.network.packet.SyncTechniqueIntelS2CPacket::decode)
                .consumerMainThread(com.caldanor.jujutsukaisenzone.network.packet.SyncTechniqueIntelS2CPacket::handle)
                .add();
    }
}
