/*
 * Binds each listed message class to a fixed discriminator and direction on the SimpleChannel
 * passed to register, along with the class's encode, decode and handle methods. The class holds no
 * state, and its only effect is on the channel. register has to run on both client and server
 * before these messages flow, so both sides map each number to the same class. Its numbers are 0
 * to 30, with 3 to 6, 8, 9, 11, 12 and 20 to 24 not assigned here.
 */
package com.caldanor.jujutsukaisenzone.network.registration;

import com.caldanor.jujutsukaisenzone.network.packet.AerialMultiJumpC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.JoinOfferSetModRuleC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.MainQuestJoinOfferC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.OpenMainQuestJoinOfferS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SelectStarMarkC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.StarMarkClearC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCombatPowerS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCursedEnergyS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCursedEnergyTraitS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCursedGradeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncFactionS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncInnateTalentS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncLocateGuidanceS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncModConfigS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestProgressS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestTrackS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncStarMarksS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TrackQuestC2SPacket;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers the messages for player data syncs, quests, the join offer and locate guidance. Static-only, like TechniquePacketRegistrar.
 */
public final class PlayerPacketRegistrar {

    /**
     * Private and empty, so no other class can create an instance; register is used statically.
     */
    private PlayerPacketRegistrar() {
    }

    /**
     * Discriminators are unique on the shared channel and skip those TechniquePacketRegistrar
     * holds. Renumbering an entry breaks connections between builds that disagree.
     */
    public static void register(final SimpleChannel channel) {
        // 0 is an ordinary discriminator, not a reserved slot. As a PLAY_TO_SERVER entry the
        // client encodes it, and the server decodes it and runs handle on its main thread, because
        // consumerMainThread queues the call and marks the packet handled.
        channel.messageBuilder(AerialMultiJumpC2SPacket.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AerialMultiJumpC2SPacket::encode)
                .decoder(AerialMultiJumpC2SPacket::decode)
                .consumerMainThread(AerialMultiJumpC2SPacket::handle)
                .add();
        channel.messageBuilder(JoinOfferSetModRuleC2SPacket.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(JoinOfferSetModRuleC2SPacket::encode)
                .decoder(JoinOfferSetModRuleC2SPacket::decode)
                .consumerMainThread(JoinOfferSetModRuleC2SPacket::handle)
                .add();
        // Ids are explicit, so the order of these calls does not matter on the wire. After 2 the
        // numbering jumps to 7.
        channel.messageBuilder(MainQuestJoinOfferC2SPacket.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MainQuestJoinOfferC2SPacket::encode)
                .decoder(MainQuestJoinOfferC2SPacket::decode)
                .consumerMainThread(MainQuestJoinOfferC2SPacket::handle)
                .add();
        // 7 is the only PLAY_TO_CLIENT entry below 14, and 3 to 6 stay unassigned. Giving one of
        // them to a new message needs a check of every registrar on the same channel first, since
        // one number cannot stand for two classes.
        channel.messageBuilder(OpenMainQuestJoinOfferS2CPacket.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenMainQuestJoinOfferS2CPacket::encode)
                .decoder(OpenMainQuestJoinOfferS2CPacket::decode)
                .consumerMainThread(OpenMainQuestJoinOfferS2CPacket::handle)
                .add();
        // 8 and 9 are skipped before this entry, and 11 and 12 after it.
        channel.messageBuilder(SelectStarMarkC2SPacket.class, 10, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SelectStarMarkC2SPacket::encode)
                .decoder(SelectStarMarkC2SPacket::decode)
                .consumerMainThread(SelectStarMarkC2SPacket::handle)
                .add();
        channel.messageBuilder(StarMarkClearC2SPacket.class, 13, NetworkDirection.PLAY_TO_SERVER)
                .encoder(StarMarkClearC2SPacket::encode)
                .decoder(StarMarkClearC2SPacket::decode)
                .consumerMainThread(StarMarkClearC2SPacket::handle)
                .add();
        // 14 to 19 are consecutive PLAY_TO_CLIENT entries: the server encodes them, and the client
        // decodes them and runs handle on its main thread. Forge's direction check keeps them from
        // being handled on the server.
        channel.messageBuilder(SyncCombatPowerS2CPacket.class, 14, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncCombatPowerS2CPacket::encode)
                .decoder(SyncCombatPowerS2CPacket::decode)
                .consumerMainThread(SyncCombatPowerS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncCursedEnergyS2CPacket.class, 15, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncCursedEnergyS2CPacket::encode)
                .decoder(SyncCursedEnergyS2CPacket::decode)
                .consumerMainThread(SyncCursedEnergyS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncCursedEnergyTraitS2CPacket.class, 16, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncCursedEnergyTraitS2CPacket::encode)
                .decoder(SyncCursedEnergyTraitS2CPacket::decode)
                .consumerMainThread(SyncCursedEnergyTraitS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncCursedGradeS2CPacket.class, 17, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncCursedGradeS2CPacket::encode)
                .decoder(SyncCursedGradeS2CPacket::decode)
                .consumerMainThread(SyncCursedGradeS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncFactionS2CPacket.class, 18, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncFactionS2CPacket::encode)
                .decoder(SyncFactionS2CPacket::decode)
                .consumerMainThread(SyncFactionS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncInnateTalentS2CPacket.class, 19, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncInnateTalentS2CPacket::encode)
                .decoder(SyncInnateTalentS2CPacket::decode)
                .consumerMainThread(SyncInnateTalentS2CPacket::handle)
                .add();
        // After 19 the numbers jump to 25, and 25 to 30 then run without gaps.
        channel.messageBuilder(SyncLocateGuidanceS2CPacket.class, 25, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncLocateGuidanceS2CPacket::encode)
                .decoder(SyncLocateGuidanceS2CPacket::decode)
                .consumerMainThread(SyncLocateGuidanceS2CPacket::handle)
                .add();
        // The encoder and decoder of each class must keep the same field order, since the client's
        // decoder reads exactly what the server's encoder wrote.
        channel.messageBuilder(SyncModConfigS2CPacket.class, 26, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncModConfigS2CPacket::encode)
                .decoder(SyncModConfigS2CPacket::decode)
                .consumerMainThread(SyncModConfigS2CPacket::handle)
                .add();
        // 27 and 28 are separate classes, each with its own number, decoder and handle, so each is
        // decoded and handled on its own.
        channel.messageBuilder(SyncQuestProgressS2CPacket.class, 27, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestProgressS2CPacket::encode)
                .decoder(SyncQuestProgressS2CPacket::decode)
                .consumerMainThread(SyncQuestProgressS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncQuestTrackS2CPacket.class, 28, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestTrackS2CPacket::encode)
                .decoder(SyncQuestTrackS2CPacket::decode)
                .consumerMainThread(SyncQuestTrackS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncStarMarksS2CPacket.class, 29, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncStarMarksS2CPacket::encode)
                .decoder(SyncStarMarksS2CPacket::decode)
                .consumerMainThread(SyncStarMarksS2CPacket::handle)
                .add();
        // 30 is the highest number here and the only C2S entry above 13. The skill registrar
        // starts at 31, so the ranges meet without overlapping.
        channel.messageBuilder(TrackQuestC2SPacket.class, 30, NetworkDirection.PLAY_TO_SERVER)
                .encoder(TrackQuestC2SPacket::encode)
                .decoder(TrackQuestC2SPacket::decode)
                .consumerMainThread(TrackQuestC2SPacket::handle)
                .add();
    }
}
