package standin;

import com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The game as the start command runs it, shared by the tests of one test class (each class runs in
 * its own JVM, since the mod's registries are static). The join-offer screen a new player gets is
 * closed, as a person would close it. The talent lottery and the cursed-energy pool of a first login
 * are random; the tests start from a player who drew no talent and has a full pool of 500.
 */
public final class TestGame {
    private static Game game;

    private TestGame() {
    }

    public static synchronized Game game() {
        if (game == null) {
            game = new Game();
            game.start();
            game.login();
            InnateTalentData.set(game.player, null, InnateTalentSource.NONE);
            game.run("esc");
            game.run("/jjkz cursedEnergy set 500");
            game.run("/jjkz cursedEnergy fill");
        }
        return game;
    }

    /**
     * Dev as a sorcerer at 0.5 -60 -20 in battle mode, ready to expand the domain of the technique
     * the item binds: a pool of 10000, the complete barrier technique, domain expansion and a full
     * domain gauge.
     */
    public static void domainCaster(String techniqueItem) {
        ServerPlayer player = player();
        run("/jjkz faction sorcerer");
        InnateTalentData.set(player, null, InnateTalentSource.NONE);
        run("tp 0.5 -60 -20", "/jjkz cursedEnergy set 10000", "/jjkz cursedEnergy fill", "give " + techniqueItem, "use",
                "/jjkz barrierTechnique set complete", "/jjkz domainExpansion grant", "battle on");
        for (int i = 0; i < 5; i++) PlayerDomainGaugeData.addChargeFromBlackFlash(player);
    }

    /** Runs the lines as typed into the start command and returns what the game printed. */
    public static String run(String... lines) {
        Game g = game();
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                System.out.println("> " + line);
                g.run(line);
            }
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }

    /** What the game printed while the mod's code ran, called as a client or a handler would call it. */
    public static String said(Runnable call) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public static ServerPlayer player() {
        return game().player;
    }

    public static LocalPlayer localPlayer() {
        return game().localPlayer;
    }

    public static MinecraftServer server() {
        return game().server;
    }

    public static Set<KeyMapping> registeredKeyMappings() {
        return game().keyMappings.getKeyMappings();
    }
}
