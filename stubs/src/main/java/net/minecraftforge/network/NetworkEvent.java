// Stand-in for net.minecraftforge.network.NetworkEvent: only the members this mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** What a message handler gets: the direction, the sender (client to server only), and a work queue. */
    public static class Context {
        /**
         * The player whose client is connected (the host sets it at login and clears it at logout):
         * the sender of client-to-server messages, and the one client that server-to-client ones reach.
         */
        public static ServerPlayer connectedPlayer;

        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The sending player for a message to the server; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** The one-JVM loopback already runs on the game thread: the work runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
