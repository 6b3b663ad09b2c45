// Stand-in for net.minecraftforge.network.simple.SimpleChannel: only the members this mod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * One-JVM loopback channel: a sent message is encoded into a FriendlyByteBuf, decoded back and handled at once on the receiving side.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Message<M>(int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    private synchronized <M> void add(Class<M> type, Message<M> message) {
        if (byIndex.containsKey(message.index()) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Duplicate message " + type.getName() + " / index " + message.index() + " on " + name);
        }
        byType.put(type, message);
        byIndex.put(message.index(), message);
    }

    /**
     * To the server: handled with the connected player as sender. To clients: handled once if the
     * connected player's client is a receiver. A message whose registered direction is not the
     * target's is dropped, as the receiving side would.
     */
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        }
        ServerPlayer player = NetworkEvent.Context.connectedPlayer;
        // Only the single connected player can receive a message, so a target naming another
        // player, or no player being connected, drops the message silently. Forge instead delivers
        // it to every client the target names.
        if (player == null || !target.reaches(player) || registered.direction() != target.getDirection()) {
            return;
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        if (registered.encoder() != null) {
            registered.encoder().accept(message, buffer);
        }
        M decoded = registered.decoder() == null ? null : registered.decoder().apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(target.getDirection(),
                target.getDirection() == NetworkDirection.PLAY_TO_SERVER ? player : null);
        if (registered.handler() != null) {
            registered.handler().accept(decoded, () -> context);
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler, run on the game thread (here: at once). */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = (message, context) -> {
                handler.accept(message, context);
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(type, new Message<>(index, direction, encoder, decoder, handler));
        }
    }
}
