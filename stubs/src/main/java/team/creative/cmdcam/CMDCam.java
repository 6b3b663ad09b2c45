// Stand-in for the CMDCam mod's client side: its `cam` client commands and the playing of a path.
package team.creative.cmdcam;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.network.NetworkEvent;

import team.creative.cmdcam.common.packet.SetPathPacket;
import team.creative.cmdcam.common.scene.CamScene;
import team.creative.cmdcam.server.CMDCamServer;

/**
 * The client builds a path with "cam clear", "cam add x y z [yaw pitch [roll fov]]", "cam mode" and
 * "cam smooth_start", saves it on the server under a name (a SetPathPacket), loads a saved one back
 * (a name never saved fails), and "cam start 4s" plays the path for that time, printing a
 * {@code [camera]} line when it starts and when it ends. Nothing is drawn.
 */
public final class CMDCam {
    private static final ListTag POINTS = new ListTag();
    private static String mode = "default";
    private static boolean smoothStart = true;
    private static int ticksLeft;

    private CMDCam() {
    }

    /** What the mod does when it is constructed: the client commands at client setup, playback on client ticks. */
    public static void init(IEventBus modBus) {
        modBus.addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class,
                event -> ClientCommandHandler.getDispatcher().register(command()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class, CMDCam::tick);
    }

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        DoubleArgumentType coordinate = DoubleArgumentType.doubleArg(-Double.MAX_VALUE, Double.MAX_VALUE);
        FloatArgumentType angle = FloatArgumentType.floatArg(-Float.MAX_VALUE, Float.MAX_VALUE);
        return LiteralArgumentBuilder.<CommandSourceStack>literal("cam")
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("clear").executes(c -> {
                    POINTS.clear();
                    return 1;
                }))
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("add").then(argument("x", coordinate)
                        .then(argument("y", coordinate).then(argument("z", coordinate).executes(c -> add(c, "x", "y", "z"))
                                .then(argument("yaw", angle).then(argument("pitch", angle).executes(c -> add(c, "x", "y", "z", "yaw", "pitch"))
                                        .then(argument("roll", angle).then(argument("fov", angle)
                                                .executes(c -> add(c, "x", "y", "z", "yaw", "pitch", "roll", "fov"))))))))))
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("mode").then(argument("mode", StringArgumentType.word())
                        .executes(c -> {
                            mode = StringArgumentType.getString(c, "mode");
                            return 1;
                        })))
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("smooth_start").then(argument("value", StringArgumentType.word())
                        .executes(c -> {
                            smoothStart = Boolean.parseBoolean(StringArgumentType.getString(c, "value"));
                            return 1;
                        })))
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("start").then(argument("time", StringArgumentType.word())
                        .executes(c -> start(StringArgumentType.getString(c, "time")))))
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("save").then(argument("name", StringArgumentType.word())
                        .executes(c -> save(StringArgumentType.getString(c, "name")))))
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("load").then(argument("name", StringArgumentType.word())
                        .executes(c -> load(StringArgumentType.getString(c, "name")))));
    }

    static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    static int add(CommandContext<CommandSourceStack> context, String... names) {
        CompoundTag point = new CompoundTag();
        for (String name : names) {
            point.m_128347_(name, context.getArgument(name, Number.class).doubleValue());
        }
        POINTS.add(point);
        return 1;
    }

    static int save(String name) {
        // Forge's NetworkEvent.Context has no static connected player; a packet's sender comes
        // from each context instead. Here the packet's server side runs directly within this same
        // call rather than being sent over a connection.
        ServerPlayer player = NetworkEvent.Context.connectedPlayer;
        if (player == null) {
            System.out.println("[camera] cannot save " + name + ": not connected to a server");
            return 0;
        }
        CompoundTag scene = new CompoundTag();
        scene.m_128365_("points", POINTS.m_6426_());
        scene.m_128359_("mode", mode);
        scene.m_128379_("smooth_start", smoothStart);
        new SetPathPacket(name, scene).executeServer(player);
        System.out.println("[camera] saved path " + name + " (" + POINTS.size() + " points)");
        return 1;
    }

    static int load(String name) {
        ServerPlayer player = NetworkEvent.Context.connectedPlayer;
        CamScene scene = player == null ? null : CMDCamServer.get(player.m_9236_(), name);
        if (scene == null) {
            System.out.println("[camera] could not load " + name + ": no path was saved under that name");
            return 0;
        }
        POINTS.clear();
        POINTS.addAll(scene.nbt.m_128437_("points", Tag.TAG_COMPOUND).m_6426_());
        mode = scene.nbt.m_128461_("mode");
        smoothStart = scene.nbt.m_128471_("smooth_start");
        return 1;
    }

    static int start(String time) {
        int ticks = time.endsWith("ms") ? Integer.parseInt(time.substring(0, time.length() - 2)) / 50
                : time.endsWith("s") ? (int) (Double.parseDouble(time.substring(0, time.length() - 1)) * 20) : -1;
        if (ticks <= 0 || POINTS.isEmpty()) {
            System.out.println("[camera] cannot start " + time + ": " + (ticks <= 0 ? "give a time such as 4s or 500ms" : "the path has no points"));
            return 0;
        }
        ticksLeft = ticks;
        System.out.println("[camera] playing " + POINTS.size() + " points for " + time + " (" + ticks + " ticks), mode " + mode
                + (smoothStart ? "" : ", no smooth start") + ", from " + where(POINTS.m_128728_(0)) + " to " + where(POINTS.m_128728_(POINTS.size() - 1)));
        return 1;
    }

    static String where(CompoundTag point) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", point.m_128459_("x"), point.m_128459_("y"), point.m_128459_("z"));
    }

    static void tick(TickEvent.ClientTickEvent event) {
        // Playback here only counts ticks down and prints once at zero; the camera is never moved,
        // whereas the mod moves the player's view along the path on each client tick while a path
        // plays.
        if (event.phase == TickEvent.Phase.END && ticksLeft > 0 && --ticksLeft == 0) {
            System.out.println("[camera] path played to its end");
        }
    }
}
