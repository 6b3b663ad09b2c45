/*
 * Sends packets as the client would and checks their effect on the server player and on the client
 * copy of the player. It then reads the two SimpleChannels' private maps by reflection. It lists
 * every file in the packet package whose name ends in Packet.class and requires each class to be
 * registered on exactly one of the main and command-wheel channels.
 */
package com.caldanor.jujutsukaisenzone.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Packets go through the channel (encode, decode, handle) and reach their logic; every packet is on it. */
class NetworkTest {

    @Test
    void reverseTechniqueTickFromTheClientHealsThePlayer() {
        TestGame.run("/jjkz reverseTechnique grant", "battle on", "hurt 8");
        ServerPlayer player = TestGame.player();
        // Health after the hurt is the baseline; one tick packet must raise it, and 20 ticks of
        // holding the key must raise it by more than 1.
        float hurt = player.m_21223_();
        ModNetwork.sendReverseTechniqueTickToServer();
        assertTrue(player.m_21223_() > hurt);
        // Holding G does the same, one packet per client tick.
        TestGame.run("key key.jujutsukaisenzone.reverse_technique 20");
        assertTrue(player.m_21223_() > hurt + 1.0F, TestGame.run("status"));
    }

    @Test
    void learnedFlagsReachTheClient() {
        TestGame.run("/jjkz reverseTechnique grant");
        // The grant made on the server must show on the client copy of the player, while meltdown
        // repair stays unlearned until it is granted on its own.
        assertTrue(PlayerReverseTechniqueData.hasReverseTechnique(TestGame.localPlayer()));
        assertFalse(PlayerMeltdownRepairData.hasLearned(TestGame.localPlayer()));
        TestGame.run("/jjkz meltdownRepair grant");
        assertTrue(PlayerMeltdownRepairData.hasLearned(TestGame.localPlayer()));
    }

    @Test
    void everyPacketClassIsOnTheChannelOnce() throws Exception {
        // The game is obtained first, so the channel maps are read only after the game has been
        // set up.
        TestGame.game();
        Map<Class<?>, ?> main = registered(ModNetwork.CHANNEL, "byType");
        Map<Class<?>, ?> wheel = registered(CommandWheelNetwork.CHANNEL, "byType");
        // Matching byType and byIndex sizes mean each registered type has exactly one index entry.
        assertEquals(main.size(), registered(ModNetwork.CHANNEL, "byIndex").size());
        Set<Class<?>> both = new HashSet<>(main.keySet());
        // The intersection of the two channels' types must be empty, so no packet class is
        // registered on both.
        both.retainAll(wheel.keySet());
        assertEquals(Set.of(), both);
        List<String> missing = packetClasses().stream()
                .filter(c -> !main.containsKey(c) && !wheel.containsKey(c)).map(Class::getSimpleName).toList();
        assertEquals(List.of(), missing);
    }

    @SuppressWarnings("unchecked")
    static Map<Class<?>, ?> registered(SimpleChannel channel, String field) throws ReflectiveOperationException {
        // Reads SimpleChannel's private field by name; if the field does not exist,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        Field f = SimpleChannel.class.getDeclaredField(field);
        f.setAccessible(true);
        return (Map<Class<?>, ?>) f.get(channel);
    }

    static List<Class<?>> packetClasses() throws IOException, URISyntaxException {
        String pkg = "com.caldanor.jujutsukaisenzone.network.packet";
        // The package is resolved as a directory through the class loader; Paths.get on the URI
        // works only when the classes sit in a directory on the file system, not inside a jar.
        Path dir = Paths.get(NetworkTest.class.getClassLoader().getResource(pkg.replace('.', '/')).toURI());
        try (Stream<Path> files = Files.list(dir)) {
            // Files.list does not descend into sub-packages, and only files ending in Packet.class
            // are kept; cutting the .class suffix gives the class name.
            return files.map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith("Packet.class"))
                    .map(n -> load(pkg + "." + n.substring(0, n.length() - ".class".length())))
                    .collect(Collectors.toList());
        }
    }

    static Class<?> load(String name) {
        try {
            // Passing false loads each class without running its static initialisers; a class that
            // cannot be found becomes an IllegalStateException.
            return Class.forName(name, false, NetworkTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
