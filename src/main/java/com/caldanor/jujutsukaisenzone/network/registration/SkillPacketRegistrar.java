/*
 * Binds each listed message class to a fixed discriminator and direction on the SimpleChannel
 * passed to register, along with the class's encode, decode and handle methods. No state is kept.
 * The entries fill the unbroken block 31 to 48, between the player registrar's 0 to 30 and the
 * domain registrar's numbers from 49 upward. register has to run on both client and server before
 * any of these messages are sent, so both sides map each number to the same class.
 */
package com.caldanor.jujutsukaisenzone.network.registration;

import com.caldanor.jujutsukaisenzone.network.packet.EquipSeC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.RefreshSpOffersC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ResetSpNodesC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSeLoadoutS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillBarConfigC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillBarConfigRequestC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillBarConfigS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillLevelsS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSkillUnlocksS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSpNodesS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSpS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TechniqueSkillUseC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UnequipSeC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UnlockSkillC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UnlockSkillS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UnlockSpNodeC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UpgradeSkillC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.UpgradeSkillS2CPacket;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers the messages for skill casts, the development screen, SP nodes, technique intel, SE loadout and the skill bar. Static-only, like TechniquePacketRegistrar.
 */
public final class SkillPacketRegistrar {

    /**
     * Private and empty, so no other class can create an instance; register is used statically.
     */
    private SkillPacketRegistrar() {
    }

    /**
     * Discriminators are unique on the shared channel and skip those TechniquePacketRegistrar
     * holds. Renumbering an entry breaks connections between builds that disagree.
     */
    public static void register(final SimpleChannel channel) {
        // 31 directly follows the player registrar's last number. Each chain ends with add, which
        // commits the entry to the channel, and consumerMainThread wraps handle so it runs from a
        // task queued on the receiving side's main thread.
        channel.messageBuilder(EquipSeC2SPacket.class, 31, NetworkDirection.PLAY_TO_SERVER)
                .encoder(EquipSeC2SPacket::encode)
                .decoder(EquipSeC2SPacket::decode)
                .consumerMainThread(EquipSeC2SPacket::handle)
                .add();
        // PLAY_TO_SERVER: the client encodes the message, and the server decodes it and runs
        // handle. NetworkEvent.Context.getSender there returns the sending player.
        channel.messageBuilder(RefreshSpOffersC2SPacket.class, 32, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RefreshSpOffersC2SPacket::encode)
                .decoder(RefreshSpOffersC2SPacket::decode)
                .consumerMainThread(RefreshSpOffersC2SPacket::handle)
                .add();
        channel.messageBuilder(ResetSpNodesC2SPacket.class, 33, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ResetSpNodesC2SPacket::encode)
                .decoder(ResetSpNodesC2SPacket::decode)
                .consumerMainThread(ResetSpNodesC2SPacket::handle)
                .add();
        channel.messageBuilder(SyncSeLoadoutS2CPacket.class, 34, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSeLoadoutS2CPacket::encode)
                .decoder(SyncSeLoadoutS2CPacket::decode)
                .consumerMainThread(SyncSeLoadoutS2CPacket::handle)
                .add();
        // 35, 36 and 37 are three classes for the skill bar config, two C2S and one S2C. Each
        // registration binds a single direction, so traffic both ways needs separate classes and
        // numbers.
        channel.messageBuilder(SyncSkillBarConfigC2SPacket.class, 35, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SyncSkillBarConfigC2SPacket::encode)
                .decoder(SyncSkillBarConfigC2SPacket::decode)
                .consumerMainThread(SyncSkillBarConfigC2SPacket::handle)
                .add();
        channel.messageBuilder(SyncSkillBarConfigRequestC2SPacket.class, 36, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SyncSkillBarConfigRequestC2SPacket::encode)
                .decoder(SyncSkillBarConfigRequestC2SPacket::decode)
                .consumerMainThread(SyncSkillBarConfigRequestC2SPacket::handle)
                .add();
        channel.messageBuilder(SyncSkillBarConfigS2CPacket.class, 37, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSkillBarConfigS2CPacket::encode)
                .decoder(SyncSkillBarConfigS2CPacket::decode)
                .consumerMainThread(SyncSkillBarConfigS2CPacket::handle)
                .add();
        // 38 to 41 are consecutive PLAY_TO_CLIENT entries. Forge's direction check keeps them from
        // being handled if they arrive on the server.
        channel.messageBuilder(SyncSkillLevelsS2CPacket.class, 38, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSkillLevelsS2CPacket::encode)
                .decoder(SyncSkillLevelsS2CPacket::decode)
                .consumerMainThread(SyncSkillLevelsS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncSkillUnlocksS2CPacket.class, 39, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSkillUnlocksS2CPacket::encode)
                .decoder(SyncSkillUnlocksS2CPacket::decode)
                .consumerMainThread(SyncSkillUnlocksS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncSpNodesS2CPacket.class, 40, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSpNodesS2CPacket::encode)
                .decoder(SyncSpNodesS2CPacket::decode)
                .consumerMainThread(SyncSpNodesS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncSpS2CPacket.class, 41, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSpS2CPacket::encode)
                .decoder(SyncSpS2CPacket::decode)
                .consumerMainThread(SyncSpS2CPacket::handle)
                .add();
        // Calls are listed by class name and numbered in that order. A new class sorted into the
        // middle would need either a fresh number outside 31 to 48 or a shift of every later id.
        channel.messageBuilder(TechniqueSkillUseC2SPacket.class, 42, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TechniqueSkillUseC2SPacket::encode)
                .decoder(TechniqueSkillUseC2SPacket::decode)
                .consumerMainThread(TechniqueSkillUseC2SPacket::handle)
                .add();
        channel.messageBuilder(UnequipSeC2SPacket.class, 43, NetworkDirection.PLAY_TO_SERVER)
                .encoder(UnequipSeC2SPacket::encode)
                .decoder(UnequipSeC2SPacket::decode)
                .consumerMainThread(UnequipSeC2SPacket::handle)
                .add();
        // UnlockSkillC2SPacket at 44 and UnlockSkillS2CPacket at 45 are distinct classes with
        // adjacent numbers, one per direction, and UpgradeSkill repeats the pattern at 47 and 48.
        // Their encoders and decoders are separate, so the two formats need not match.
        channel.messageBuilder(UnlockSkillC2SPacket.class, 44, NetworkDirection.PLAY_TO_SERVER)
                .encoder(UnlockSkillC2SPacket::encode)
                .decoder(UnlockSkillC2SPacket::decode)
                .consumerMainThread(UnlockSkillC2SPacket::handle)
                .add();
        channel.messageBuilder(UnlockSkillS2CPacket.class, 45, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(UnlockSkillS2CPacket::encode)
                .decoder(UnlockSkillS2CPacket::decode)
                .consumerMainThread(UnlockSkillS2CPacket::handle)
                .add();
        // The encoder and decoder of each class must keep the same field order, since the
        // receiver's decoder reads exactly what the sender's encoder wrote.
        channel.messageBuilder(UnlockSpNodeC2SPacket.class, 46, NetworkDirection.PLAY_TO_SERVER)
                .encoder(UnlockSpNodeC2SPacket::encode)
                .decoder(UnlockSpNodeC2SPacket::decode)
                .consumerMainThread(UnlockSpNodeC2SPacket::handle)
                .add();
        channel.messageBuilder(UpgradeSkillC2SPacket.class, 47, NetworkDirection.PLAY_TO_SERVER)
                .encoder(UpgradeSkillC2SPacket::encode)
                .decoder(UpgradeSkillC2SPacket::decode)
                .consumerMainThread(UpgradeSkillC2SPacket::handle)
                .add();
        // 48 ends this block. The domain registrar takes 49, so the next free number for a skill
        // message cannot be 49.
        channel.messageBuilder(UpgradeSkillS2CPacket.class, 48, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(UpgradeSkillS2CPacket::encode)
                .decoder(UpgradeSkillS2CPacket::decode)
                .consumerMainThread(UpgradeSkillS2CPacket::handle)
                .add();
    }
}
