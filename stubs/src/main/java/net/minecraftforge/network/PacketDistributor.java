// Stand-in for net.minecraftforge.network.PacketDistributor: only the members this mod calls.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Who a message goes to. Here there is one client (NetworkEvent.Context.connectedPlayer): a target
 * says whether that player's client is among its receivers.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            target -> player -> target.get() == player);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            target -> player -> player.m_9236_().m_46472_().equals(target.get()));
    /**
     * Here any player in the same level as the entity counts as a receiver, while Forge sends only
     * to the players tracking that entity, plus the entity itself when it is a player.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            target -> player -> target.get() == player || target.get().m_9236_() == player.m_9236_());
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
            target -> player -> true);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER,
            target -> player -> true);

    private final NetworkDirection direction;
    private final Function<Supplier<T>, Predicate<ServerPlayer>> reaches;

    private PacketDistributor(NetworkDirection direction, Function<Supplier<T>, Predicate<ServerPlayer>> reaches) {
        this.direction = direction;
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(direction, reaches.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(direction, reaches.apply(() -> null));
    }

    public static class PacketTarget {
        private final NetworkDirection direction;
        private final Predicate<ServerPlayer> reaches;

        PacketTarget(NetworkDirection direction, Predicate<ServerPlayer> reaches) {
            this.direction = direction;
            this.reaches = reaches;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** Whether the client of that player receives it (for a message to the server: its sender). */
        public boolean reaches(ServerPlayer player) {
            return reaches.test(player);
        }
    }
}
