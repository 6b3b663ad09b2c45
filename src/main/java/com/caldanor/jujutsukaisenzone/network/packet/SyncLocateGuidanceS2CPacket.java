/*
 * Sets or clears the locate-guidance HUD target on the client. An active flag, a display name and
 * integer coordinates are encoded in that order. handle either calls LocateGuidanceHud.setTarget
 * with the name and coordinates or calls LocateGuidanceHud.clear. The clear factory builds the
 * inactive form, whose other fields are placeholders that handle never reads.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.LocateGuidanceHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C: 定位导引 HUD；{@code active=false} 时清除。 */
public class SyncLocateGuidanceS2CPacket {
    private final boolean active;
    private final String displayName;
    private final int x;
    private final int y;
    private final int z;

    public SyncLocateGuidanceS2CPacket(boolean active, String displayName, int x, int y, int z) {
        this.active = active;
        // A null name becomes an empty string, so encode always has a string to write.
        this.displayName = displayName != null ? displayName : "";
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Builds an inactive packet with an empty name and coordinates 0, 0, 0; these values are still
     * sent even though the client ignores them.
     */
    public static SyncLocateGuidanceS2CPacket clear() {
        return new SyncLocateGuidanceS2CPacket(false, "", 0, 0, 0);
    }

    public static void encode(SyncLocateGuidanceS2CPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.active);
        buffer.m_130070_(message.displayName);
        buffer.writeInt(message.x);
        buffer.writeInt(message.y);
        buffer.writeInt(message.z);
    }

    public static SyncLocateGuidanceS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncLocateGuidanceS2CPacket(
                buffer.readBoolean(),
                buffer.m_130277_(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readInt());
    }

    public static void handle(SyncLocateGuidanceS2CPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Only the flag picks the branch, so an active packet with an empty name still sets a
            // target at the given coordinates.
            if (message.active) {
                LocateGuidanceHud.setTarget(message.displayName, message.x, message.y, message.z);
            } else {
                LocateGuidanceHud.clear();
            }
        });
        context.setPacketHandled(true);
    }
}
